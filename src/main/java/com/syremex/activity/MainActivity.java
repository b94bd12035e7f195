/*
 * Home screen with three entry buttons, a register link and a message-count badge. The two feature
 * buttons record a type of 1 or 2. When the stored login flag is 0 they open LoginActivity;
 * otherwise they open a screen chosen by whether a name is stored. The register link opens login
 * with type 3. getMessageNum fills the badge on creation, and again whenever NotifyMessageChange
 * delivers true to the observer registered here.
 */
package com.syremex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syremex.R;
import com.syremex.base.BaseActivity;
import com.syremex.network.api.CommonApis;
import com.syremex.network.response.MessageNumResponse;
import com.syremex.notify.NotifyBase;
import com.syremex.notify.NotifyMessageChange;
import com.syremex.utils.http.HttpCallback;

public class MainActivity extends BaseActivity {
	private ImageView mCamera, mHelpinfo, mFcb, mNoticeNumberiv;
	private TextView mNoticeNumbertv, mRegister;
	/**
	 * Storage keys shared with other screens and read here through getInt and getString.
	 * LoginActivity writes MOBILE and HAS_LOGIN.
	 */
	public static String HAS_LOGIN = "login", NAME="name",ID = "id", IDENTITYCARD = "identitycard", MOBILE = "mobile";
	/**
	 * Set by the last button tapped and forwarded as the "type" extra; goNextPage relies on a
	 * click having set it first.
	 */
	private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
		NotifyMessageChange.getInstance().addObserver(notifyMessage);
        TextView title = (TextView) findViewById(R.id.titlebar_title);
        title.setText("福村宝");
        title.setVisibility(View.VISIBLE);
        initView();
        getMessageNum();

    }
	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume because login happens in LoginActivity, so returning from a
		// successful login hides the link.
		showRegisterBtn();
	}

	@Override
	protected void onDestroy() {
		NotifyMessageChange.getInstance().removeObserver(notifyMessage);
		super.onDestroy();
	}

	private void showRegisterBtn(){
		if(getInt(HAS_LOGIN) == 0){
			mRegister.setVisibility(View.VISIBLE);
		}else{
			mRegister.setVisibility(View.GONE);
		}
	}
	private void goNextPage() {
		// With no stored name the user goes to TestPersonListActivity, otherwise to
		// ContentActivity; both receive the same type.
		if(TextUtils.isEmpty(getString(NAME))){
			Intent intent = new Intent(MainActivity.this, TestPersonListActivity.class);
			intent.putExtra("type",type);
			startActivity(intent);
		}else{
			Intent intent = new Intent(MainActivity.this, ContentActivity.class);
			intent.putExtra("type",type);
			startActivity(intent);
		}
	}
	private void initView(){
		mCamera = (ImageView) findViewById(R.id.camera);
		mHelpinfo = (ImageView) findViewById(R.id.helpinfo);
		mFcb = (ImageView) findViewById(R.id.fcb);
		mRegister = (TextView)findViewById(R.id.registertv);
		mRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type=3;
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.putExtra("type",type);
				startActivity(intent);
			}
		});
		mCamera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type=1;
				if(getInt(HAS_LOGIN)==0){
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					intent.putExtra("type",type);
					startActivity(intent);
					return;
				}
				goNextPage();
			}
		});
		mHelpinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type=2;
				if(getInt(HAS_LOGIN)==0){
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					intent.putExtra("type",type);
					startActivity(intent);
					return;
				}
				goNextPage();

			}
		});
		mFcb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, FCBContentActivity.class));
			}
		});
		mNoticeNumberiv = (ImageView) findViewById(R.id.notice_number_iv);
		mNoticeNumbertv = (TextView)findViewById(R.id.notice_number_tv);
	}
	private void getMessageNum(){
		// Without a stored name there is nothing to query, so the badge is hidden and no request
		// is made.
		if(TextUtils.isEmpty(getString(NAME))){
			showMessageNum(false);
			return;
		}
		CommonApis.getMessageNum(getString(IDENTITYCARD),getString(NAME),new HttpCallback<MessageNumResponse>(){
			@Override
			public void onSuccess(MessageNumResponse baseData) {
				if(baseData.isSuccess()){
					int messageNum =baseData.messageNum;
					// A count of 0 or less hides the badge, while a count of 3, for example, shows
					// "3". A failed request or an unsuccessful response leaves the badge as it
					// was.
					if(messageNum>0){
						showMessageNum(true);
						mNoticeNumbertv.setText(""+messageNum);
					}else{
						showMessageNum(false);
					}

				}
			}

			@Override
			public void onFailed(MessageNumResponse failData, Throwable error) {

			}
		});
	}
	private void showMessageNum(boolean show){
		if(show){
			mNoticeNumberiv.setVisibility(View.VISIBLE);
			mNoticeNumbertv.setVisibility(View.VISIBLE);
		}else{
			mNoticeNumberiv.setVisibility(View.GONE);
			mNoticeNumbertv.setVisibility(View.GONE);
		}

	}
	/**
	 * Registered in onCreate and removed in onDestroy. FCBContentActivity fires it with true as it
	 * closes, so the count is refetched; the type argument is ignored.
	 */
	private NotifyMessageChange.Observer notifyMessage = new NotifyMessageChange.Observer() {
		@Override
		public void notify(NotifyBase.NotifyType type, Boolean aBoolean) {
			if(aBoolean){
				getMessageNum();
			}
		}
	};
}
