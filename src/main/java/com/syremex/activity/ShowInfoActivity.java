/*
 * Confirms a user's name and identity-card number with the server and, once they are accepted,
 * moves on to the content screen. Both fields and the address line are prefilled from launch
 * extras. The confirm button checks that neither field is empty, and only then does auth send
 * them. On acceptance, the name, the returned id and the card number are saved under
 * MainActivity's keys, and the returned address is shown before the next screen opens.
 */
package com.syremex.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.syremex.network.response.CommonResponse;
import com.syremex.utils.http.HttpCallback;

public class ShowInfoActivity extends BaseActivity {

    private EditText mNameEt;
    private EditText mNumberEt;
    private Button mBtnconfirm;
    private TextView mAddress;
    private String identitycard;
    private String address;
    private String name;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_info);
        LinearLayout mback = (LinearLayout) findViewById(R.id.titlebar_back);
        mback.setVisibility(View.VISIBLE);
        mback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setText("首页");
        // Defaults to 1 when absent and is only forwarded to ContentActivity after a successful
        // check.
        type=getIntent().getIntExtra("type",1);
        initView();
    }

    private void initView(){
        mNameEt=(EditText)findViewById(R.id.nametv);
        mNumberEt=(EditText)findViewById(R.id.numbertv);
        mAddress=(TextView)findViewById(R.id.address);
        mBtnconfirm=(Button)findViewById(R.id.btn_confirm);
        mBtnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The name is checked before the card number, so with both empty only the name
                    // prompt appears.
                    if (TextUtils.isEmpty(mNameEt.getText().toString())) {
                        Toast.makeText(ShowInfoActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                    } else if(TextUtils.isEmpty(mNumberEt.getText().toString())){
                        Toast.makeText(ShowInfoActivity.this, "请输入身份证", Toast.LENGTH_SHORT).show();
                    } else {
                        // auth takes the card number first and the name second, the reverse of the
                        // order checked above.
                        auth(mNumberEt.getText().toString(), mNameEt.getText().toString());
                    }
                }
        });
        // Missing extras leave the fields empty, so the user types both values.
        if(getIntent()!=null){
            name=getIntent().getStringExtra("name");
            identitycard=getIntent().getStringExtra("identitycard");
            address=getIntent().getStringExtra("address");
            mNameEt.setText(name);
            mNumberEt.setText(identitycard);
            mAddress.setText(address);
        }
    }
    public void auth(final String identityCard,final String name) {
       showLoading(true);
        CommonApis.auth(identityCard,name, new HttpCallback<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse baseData) {
                // The loading indicator is dropped before the response is inspected, so it clears
                // on acceptance, rejection and network failure alike.
                showLoading(false);
                if (baseData.isSuccess()){
                    saveString(MainActivity.NAME, name);
                    // The saved id is taken from the returned address object, not from the form.
                    saveString(MainActivity.ID, baseData.address.id);
                    saveString(MainActivity.IDENTITYCARD, identityCard);
                    mAddress.setText(baseData.address.address);
                    mAddress.setTextColor(Color.parseColor("#000000"));
                    // The next screen opens after 1000 ms, so the returned address stays visible
                    // in black for about a second before this screen finishes.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent=new Intent(ShowInfoActivity.this,ContentActivity.class);
                            intent.putExtra("type",type);
                            startActivity(intent);
                            finish();
                        }
                    },1000);
                }else{
                    // A rejection is shown in red in the address line, prefixed with "*". A
                    // network failure hides the loading indicator and says so.
                    mAddress.setText("*"+baseData.message);
                    mAddress.setTextColor(Color.parseColor("#FF0000"));
                }
            }

            @Override
            public void onFailed(CommonResponse failData, Throwable error) {
                showLoading(false);
                Toast.makeText(ShowInfoActivity.this,"请稍后再试",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
