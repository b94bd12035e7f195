/*
 * Lets the user type or pick a person's name and ID-card number, checks the pair with the server,
 * and on success stores it and opens ContentActivity. On start it loads the people for the value
 * stored under MainActivity.MOBILE. Their names and ID numbers fill two parallel lists that back a
 * drop-down popup under the name field. Picking from the popup and pressing confirm both call
 * auth, but only confirm moves on. confirmByInput records whether a popup check has succeeded
 * since the last edit, and that choice sets the delay before leaving. A refused check shows the
 * server message with its trailing phone number made tappable to place a call.
 */
package com.syremex.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syremex.R;
import com.syremex.base.BaseActivity;
import com.syremex.network.api.CommonApis;
import com.syremex.network.model.PersonModel;
import com.syremex.network.response.CommonResponse;
import com.syremex.network.response.PersonListResponse;
import com.syremex.utils.LogUtil;
import com.syremex.utils.http.HttpCallback;

import java.util.ArrayList;

public class TestPersonListActivity extends BaseActivity{
    private EditText mNameEt;
    private EditText mNumberEt;
    private TextView mAddress;
    private PopupWindow mPopupW;
    private Button mConfirm;
    private ListView popupListView;
    /**
     * Extra 'type' from the launching intent, default 1. It is passed on unchanged to
     * ContentActivity.
     */
    private int type;
    /**
     * Overlay shown while the popup is open. Tapping it dismisses the popup, and the dismiss
     * listener hides it again.
     */
    private RelativeLayout popviewBg;
    private LinearLayout mMoreNameBtn;
    private ImageView mUpDownArrow;
    /**
     * Set to 0 by any edit to either field and to 1 after a popup pick whose auth succeeded. A
     * confirming auth reads it to wait 1000 ms when it is 0 and 0 ms when it is 1.
     */
    private int confirmByInput;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_person_list);
    LinearLayout back = (LinearLayout) findViewById(R.id.titlebar_back);
    back.setVisibility(View.VISIBLE);
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    TextView backTv = (TextView) findViewById(R.id.back_text);
    backTv.setText("首页");
    TextView title = (TextView) findViewById(R.id.titlebar_title);
    title.setVisibility(View.VISIBLE);
    title.setText("输入补助对象信息");
        type = getIntent().getIntExtra("type",1);
        // The three lists are created before initView because initView starts getPersonList, whose
        // callback appends to them.
        personModels=new ArrayList<>();
        nameList=new ArrayList<>();
        identitycardList=new ArrayList<>();
        confirmByInput=0;
        initView();
    }
    private void initView(){
        mNameEt=(EditText)findViewById(R.id.nametv);
        mNumberEt=(EditText)findViewById(R.id.numbertv);
        mAddress=(TextView)findViewById(R.id.address);
        mConfirm=(Button)findViewById(R.id.btn_confirm);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID number is lower-cased before sending. isFinish true means a successful
                // check leads on to ContentActivity.
                auth(mNumberEt.getText().toString().toLowerCase(), mNameEt.getText().toString(),true);
            }
        });
        mMoreNameBtn=(LinearLayout)findViewById(R.id.morename);
        // Stays disabled until the person list returns at least one entry.
        mMoreNameBtn.setEnabled(false);
        mUpDownArrow=(ImageView)findViewById(R.id.updownarraow);
        mNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the previous result only when both fields are blank. Any edit still resets
                // confirmByInput, so the next confirm waits 1000 ms.
                if (mNameEt.getText().toString().trim().length()==0&&mNumberEt.getText().toString().trim().length()==0){
                    mAddress.setVisibility(View.GONE);
                }
                confirmByInput=0;
            }
        });
        mNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the name watcher, so editing either field invalidates a check made
                // through the popup.
                if (mNameEt.getText().toString().trim().length()==0&&mNumberEt.getText().toString().trim().length()==0){
                    mAddress.setVisibility(View.GONE);
                }
                confirmByInput=0;
            }
        });
        // Starts the person-list load with the mobile value read under MainActivity.MOBILE.
        getPersonList(getString(MainActivity.MOBILE));
    }
    /**
     * Called once, lazily, when the first non-empty list arrives; mPopupW stays null until then.
     */
    private void initPopupWindow(){
        popviewBg=(RelativeLayout)findViewById(R.id.popviewbg);
        View popupView= getLayoutInflater().inflate(R.layout.popup_window_layout,null,false);
        // The popup takes the name field's width so the drop-down lines up beneath it. Before
        // layout, getWidth returns 0.
        int w=mNameEt.getWidth();
        mPopupW = new PopupWindow(popupView,w,ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupW.setOutsideTouchable(true);
        mPopupW.setFocusable(true);
        // A background drawable is set alongside the outside-touchable flag so that taps outside
        // and the back key can dismiss the popup on older platform versions.
        mPopupW.setBackgroundDrawable(new BitmapDrawable());
        popupListView=(ListView)popupView.findViewById(R.id.popup_list);
        mPopupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the overlay and the down arrow however the popup closes: an item pick,
                // an outside tap or back.
                popviewBg.setVisibility(View.GONE);
                mUpDownArrow.setBackgroundResource(R.mipmap.under);
            }
        });
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopupW.dismiss();
                // The position indexes both parallel lists, which were filled in the same order.
                // setText fires both text watchers, which reset confirmByInput to 0. Only the
                // success branch of the auth below sets it to 1.
                mNameEt.setText(nameList.get(position));
                mNumberEt.setText(identitycardList.get(position));
                // isFinish false: the check only shows the address and the user stays on this
                // screen.
                auth(identitycardList.get(position),nameList.get(position),false);
            }
        });
    }
    /**
     * Phone number cut from the last refused auth message; takePhone dials it.
     */
    private String mobile;
    /**
     * Parallel lists: entry i of nameList and of identitycardList is taken from entry i of
     * personModels.
     */
    private ArrayList<PersonModel> personModels;
    private ArrayList<String>nameList;
    private ArrayList<String>identitycardList;
    private void getPersonList(String mobile){
        showLoading(true);
        CommonApis.getPersonList(mobile, new HttpCallback<PersonListResponse>() {
            @Override
            public void onSuccess(PersonListResponse baseData) {
                showLoading(false);
                if (baseData.isSuccess()){
                    // The loop copies the name and ID of each stored model into the parallel
                    // lists, keeping index i aligned across all three.
                    personModels.addAll(baseData.personModels);
                    for (int i=0;i<personModels.size();i++){
                        nameList.add(personModels.get(i).name);
                        identitycardList.add(personModels.get(i).identitycard);
                    }
                    // With no people, the more-names button is disabled and made INVISIBLE, so it
                    // keeps its layout space.
                    if (personModels.size()>0){
                        if (mPopupW==null){
                            initPopupWindow();
                        }
                        // A new adapter is set so the ListView reads the current nameList size.
                        popupListView.setAdapter(new PopupAdapter());
                        mMoreNameBtn.setVisibility(View.VISIBLE);
                        mMoreNameBtn.setEnabled(true);
                        mMoreNameBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Drops the popup directly below the name field with zero offsets
                                // and flips the arrow up; the dismiss listener flips it back.
                                mPopupW.showAsDropDown(mNameEt,0,0);
                                mUpDownArrow.setBackgroundResource(R.mipmap.up);
                                popviewBg.setVisibility(View.VISIBLE);
                                popviewBg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mPopupW.dismiss();
                                    }
                                });
                            }
                        });
                    }else{
                        mMoreNameBtn.setEnabled(false);
                        mMoreNameBtn.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onFailed(PersonListResponse failData, Throwable error) {
                showLoading(false);
            }
        });
    }
    /**
     * Feeds the popup rows from nameList by position. The item listener indexes the lists directly
     * rather than calling getItem.
     */
    public class PopupAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return nameList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(TestPersonListActivity.this).inflate(R.layout.namelist_item, null);
            TextView name=(TextView)view.findViewById(R.id.name);
            name.setText(nameList.get(position));
            return view;
        }
    }
    /**
     * Set by a confirming auth before the delayed jump: 0 when the checked ID matches a loaded
     * person, 1 otherwise. It is sent to ContentActivity as 'loginType'.
     */
    private int loginType;
    /**
     * Checks an ID number and name with the server and writes the result into mAddress. On success
     * with isFinish, it saves the name, the server id and the ID number, then opens
     * ContentActivity after a delay. Without isFinish it only sets confirmByInput to 1. A refusal
     * shows the message in red with its phone number linked.
     */
    public void auth(final String identityCard, final String name, final boolean isFinish){
        showLoading(true);
        CommonApis.auth(identityCard,name, new HttpCallback<CommonResponse>() {
            @Override
            public void onSuccess(final CommonResponse baseData) {
                showLoading(false);
                mAddress.setVisibility(View.VISIBLE);
                if (baseData.isSuccess()){
                    mAddress.setText(baseData.address.address);
                    mAddress.setTextColor(Color.BLACK);
                    if (isFinish) {
                        // Worked case: after typing by hand, confirmByInput is 0 and the jump
                        // waits 1000 ms so the address can be read. After a successful popup pick
                        // it is 1 and the jump is immediate.
                        int delayedTime = 0;
                        if (confirmByInput == 0) {
                            delayedTime = 1000;
                        } else if (confirmByInput == 1) {
                            delayedTime = 0;
                        }
                        int existPerson = 0;
                        // Matches against the loaded people without regard to case. The loop stops
                        // at the first hit, so existPerson ends at 0 or 1.
                        for (int i = 0; i < personModels.size(); i++) {
                            PersonModel personModel = personModels.get(i);
                            if (identityCard.toLowerCase().equals(personModel.identitycard.toLowerCase())) {
                                existPerson++;
                                break;
                            }
                        }
                        LogUtil.e(existPerson + "");
                        if (existPerson == 0) {
                            loginType = 1;
                        } else {
                            loginType = 0;
                        }
                        // All saving happens inside the runnable, so nothing is stored if the
                        // activity is finishing when it runs.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A second confirm within the delay posts a second run; the first has left.
                                if (isFinishing()) return;
                                TestPersonListActivity.this.saveString(MainActivity.NAME, name);
                                TestPersonListActivity.this.saveString(MainActivity.ID, baseData.address.id);
                                TestPersonListActivity.this.saveString(MainActivity.IDENTITYCARD, identityCard);
                                Intent intent = new Intent(TestPersonListActivity.this, ContentActivity.class);
                                intent.putExtra("type", type);
                                intent.putExtra("loginType", loginType);
                                startActivity(intent);
                                // Finishing removes this screen, so going back from
                                // ContentActivity does not return here.
                                finish();
                            }
                        }, delayedTime);
                    }else{
                        confirmByInput=1;
                    }
                }else{
                    // Red marks a refused check; the success branch sets the colour back to black.
                    mAddress.setTextColor(Color.RED);
                    // The phone number sits in the last 12 characters of the message, followed by one closing character
                    String phone=baseData.message.substring(baseData.message.length()-12);
                    // Worked example: a message ending in an 11-digit number plus one closing
                    // character yields those 11 digits, which mobile then holds for takePhone.
                    phone=phone.substring(0,phone.length()-1);
                    mobile=phone;
                    SpannableString spannableInfo = new SpannableString(baseData.message);
                    // The span runs from length-12 to length-1, covering exactly the digits and
                    // leaving the closing character plain.
                    spannableInfo.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Below Android 6.0 the permission is granted at install, so the call
                            // is placed straight away.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                takePhone();
                            }else {
                                if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                                    != PackageManager.PERMISSION_GRANTED){
                                    // When a rationale is due it is shown first; the request is made
                                    // either way.
                                    if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)){
                                        Toast.makeText(TestPersonListActivity.this,"拨打电话需要电话权限",Toast.LENGTH_SHORT).show();
                                    }
                                    // Request code 1 is matched in onRequestPermissionsResult,
                                    // which dials once the permission is granted.
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},1);
                                }else {
                                    takePhone();
                                }
                            }
                        }
                    }, baseData.message.length()-12,baseData.message.length()-12+phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Uses the same range as the clickable span, coloured blue so the number reads
                    // as a link.
                    spannableInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_blue))
                        ,baseData.message.length()-12,baseData.message.length()-12+phone.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mAddress.setText(spannableInfo);
                    // Without LinkMovementMethod, the TextView does not deliver taps to the
                    // ClickableSpan.
                    mAddress.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

            @Override
            public void onFailed(CommonResponse failData, Throwable error) {
                showLoading(false);
            }
        });
    }
    /**
     * Places a direct call to mobile with ACTION_CALL. A SecurityException when the permission is
     * missing is caught and ignored, and the user stays on this screen.
     */
    public void takePhone(){
        try {
            Uri phone = Uri.parse("tel:"+mobile);
            Intent intent = new Intent(Intent.ACTION_CALL, phone);
            startActivity(intent);
        }catch (SecurityException e){

        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 1:
                // grantResults is empty when the request is cancelled; only an explicit grant
                // dials.
                if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    takePhone();
                }
                break;
            default:
                break;
        }
    }
}
