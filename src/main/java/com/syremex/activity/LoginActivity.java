/*
 * Logs a user in with a phone number and an SMS code, both sent through CommonApis. The code
 * button and the confirm button validate the fields before calling getVerifyCode or login. A
 * successful code request starts a 60-second countdown on the code button. On login success the
 * phone number and a logged-in flag are saved. The "type" extra chosen on the home screen then
 * decides whether to just close or go on to TestPersonListActivity.
 */
package com.syremex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syremex.R;
import com.syremex.base.BaseActivity;
import com.syremex.network.api.CommonApis;
import com.syremex.network.response.GyBaseResponse;
import com.syremex.utils.CountDownTimerUtils;
import com.syremex.utils.http.HttpCallback;

public class LoginActivity extends BaseActivity {
	private EditText mPhone,mVerifycode;
	private TextView mGetVerifycode;
	private Button mConfirm;
	/**
	 * Set by MainActivity: 1 or 2 for its two feature buttons and 3 for its register link; it
	 * defaults to 1 when the extra is absent.
	 */
	private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
		LinearLayout back = (LinearLayout) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView backText = (TextView) findViewById(R.id.back_text);
		backText.setText("首页");
		type = getIntent().getIntExtra("type",1);
        initView();
    }
	private void initView(){
		mPhone = (EditText) findViewById(R.id.et_phone);
		mVerifycode = (EditText) findViewById(R.id.et_verifycode);
		mGetVerifycode = (TextView) findViewById(R.id.tv_getverifycode);
		mConfirm = (Button) findViewById(R.id.btn_confirm);
		mGetVerifycode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(mPhone.getText().toString())){
					Toast.makeText(LoginActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
					return;
				}
				// Only a minimum of 11 characters is enforced, so longer input passes and is sent
				// as is.
				if(mPhone.getText().toString().length()<11){
					Toast.makeText(LoginActivity.this,"手机号不正确",Toast.LENGTH_SHORT).show();
					return;
				}
				getVerifyCode(mPhone.getText().toString());
			}
		});
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(mPhone.getText().toString())){
					Toast.makeText(LoginActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
					return;
				}
				if(mPhone.getText().toString().length()<11){
					Toast.makeText(LoginActivity.this,"手机号不正确",Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(mVerifycode.getText().toString())){
					Toast.makeText(LoginActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
					return;
				}
				login(mPhone.getText().toString(),mVerifycode.getText().toString());
			}
		});
	}
	public void getVerifyCode(String phone) {
		CommonApis.getMessage(phone,new HttpCallback<GyBaseResponse>(){
			@Override
			public void onSuccess(GyBaseResponse baseData) {
				if(baseData.isSuccess()){
					// Runs for 60000 ms with a 1000 ms tick, which gives 60 ticks. It starts only
					// when the server reports success.
					CountDownTimerUtils timer=new CountDownTimerUtils(mGetVerifycode,60000,1000);
					timer.start();
					Toast.makeText(LoginActivity.this,"验证码已发送",Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(LoginActivity.this,"请稍后再试",Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailed(GyBaseResponse failData, Throwable error) {
				Toast.makeText(LoginActivity.this,"请稍后再试",Toast.LENGTH_SHORT).show();
			}
		});

		
	}
	public void login(final String phone, String verifyCode){
		showLoading(true);
		CommonApis.login(phone, verifyCode, new HttpCallback<GyBaseResponse>(){
			@Override
			public void onSuccess(GyBaseResponse baseData) {
				showLoading(false);
				if(baseData.isSuccess()){
					// MainActivity reads these keys: a HAS_LOGIN other than 0 lets its buttons
					// skip login, and its register link hides on the next onResume.
					saveString(MainActivity.MOBILE,phone);
					saveInt(MainActivity.HAS_LOGIN,1);
					// Type 3 comes from the register link, which needs only the login itself, so
					// the screen just closes and returns to the one that opened it.
					if(type==3){
						finish();
						return;
					}
					// Calling finish() after starting the next screen keeps this login screen out
					// of the back stack.
					Intent intent = new Intent(LoginActivity.this, TestPersonListActivity.class);
					intent.putExtra("type",type);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(LoginActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onFailed(GyBaseResponse failData, Throwable error) {
				showLoading(false);
				Toast.makeText(LoginActivity.this,"请稍后再试",Toast.LENGTH_SHORT).show();
			}
		});
	}
}
