/*
 * Lets the user choose the person whose name, id and identity card are saved before opening
 * ContentActivity. Rows 1 to n of the list come from a server fetch keyed by the stored mobile
 * number. Row 0 takes a typed name and identity card and checks them through CommonApis.auth,
 * which returns an id and an address. Choosing a row, or a successful check, fills userName,
 * userId and userIdentityCard and sets the confirm button; confirm saves those three values,
 * passes the incoming type on and finishes. The activity and its adapter share these fields,
 * inputStatus and the row highlight, so any edit in row 0 undoes the check and disables confirm.
 */
package com.syremex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syremex.R;
import com.syremex.base.BaseActivity;
import com.syremex.network.api.CommonApis;
import com.syremex.network.model.PersonModel;
import com.syremex.network.response.CommonResponse;
import com.syremex.network.response.PersonListResponse;
import com.syremex.utils.http.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Both the person-list fetch and the identity check run through callbacks, so every field below is
 * written from either click handlers or network callbacks.
 */
public class PersonListActivity extends BaseActivity {
    private ListView mListView;
    private PersonListAdapter mAdapter;
    private Button mConfirm;
    /**
     * The currently chosen person, which confirm saves; a list row or a successful check in row 0
     * writes these.
     */
    private String userName;
    private String userId;
    private String userIdentityCard;
    /**
     * Last successful result from the row 0 check, kept so that reselecting row 0 after picking a
     * list row restores it; these stay null until a check succeeds.
     */
    private String tempUserName;
    private String tempUserId;
    private String tempUserIdentityCard;
    private boolean canSubmit;
    /**
     * True only while row 0 holds a successfully checked name and card; any text edit in row 0
     * resets it, and it decides whether selecting row 0 enables confirm.
     */
    private boolean inputStatus;
    private ArrayList<PersonModel> personModels;
    /**
     * Passed through unchanged to ContentActivity; it defaults to 1 when the launching intent has
     * no "type" extra.
     */
    private int type;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_list);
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
        TextView title = (TextView) findViewById(R.id.titlebar_title);
        title.setVisibility(View.VISIBLE);
        title.setText("个人信息");
        this.type = getIntent().getIntExtra("type", 1);
        // Must exist before initView, because the adapter's getCount reads it and the fetch
        // callback appends to it.
        this.personModels = new ArrayList<>();
        this.canSubmit = false;
        this.inputStatus = false;
        initView();
    }

    private void initView() {
        mConfirm = (Button) findViewById(R.id.btn_confirm);
        // Confirm starts disabled, so nothing can be saved until a row is chosen or a check
        // succeeds.
        setConfirmBtnStatus(false);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whatever the user fields hold at click time; the button is only enabled
                // after one of the selection paths has filled them.
                saveString(MainActivity.NAME, userName);
                saveString(MainActivity.ID, userId);
                saveString(MainActivity.IDENTITYCARD, userIdentityCard);
                Intent intent = new Intent(PersonListActivity.this, ContentActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
                // Finishing removes this screen, so going back from ContentActivity skips the
                // picker.
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new PersonListAdapter();
        mListView.setAdapter(mAdapter);
        // Runs once, so the append in the success callback does not duplicate rows.
        getPersonList(getString(MainActivity.MOBILE));
    }

    /**
     * Enabled, clickable and background colour are changed together, so the grey or blue colour
     * always matches whether confirm responds.
     */
    private void setConfirmBtnStatus(boolean b) {
        if (b) {
            mConfirm.setClickable(true);
            mConfirm.setEnabled(true);
            mConfirm.setBackgroundColor(getResources().getColor(R.color.common_blue));
        } else {
            mConfirm.setClickable(false);
            mConfirm.setBackgroundColor(Color.GRAY);
            mConfirm.setEnabled(false);
        }
    }

    /**
     * Shows the loading indicator until either callback runs; a response that is not a success
     * leaves the list with only the entry row 0.
     */
    private void getPersonList(String mobile) {
        showLoading(true);
        CommonApis.getPersonList(mobile, new HttpCallback<PersonListResponse>() {
            @Override
            public void onSuccess(PersonListResponse baseData) {
                showLoading(false);
                if (baseData.isSuccess()) {
                    personModels.addAll(baseData.personModels);
                    // Row count grows from 1 to size + 1, so the new people appear below the entry
                    // row.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(PersonListResponse failData, Throwable error) {
                showLoading(false);
            }
        });
    }

    /**
     * Checks a typed name and identity card; mAddress is row 0's address view, which shows either
     * the returned address or the error message.
     */
    public void auth(final String identityCard, final String name, final TextView mAddress) {
        showLoading(true);
        CommonApis.auth(identityCard, name, new HttpCallback<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse baseData) {
                showLoading(false);
                // The address view becomes visible on every reply, holding either the address or
                // the red error text.
                mAddress.setVisibility(View.VISIBLE);
                if (baseData.isSuccess()) {
                    tempUserId = baseData.address.id;
                    tempUserName = name;
                    tempUserIdentityCard = identityCard;
                    // A successful check also makes row 0's result the current choice at once, so
                    // confirm can be pressed without reselecting the row.
                    userName = tempUserName;
                    userId = tempUserId;
                    userIdentityCard = tempUserIdentityCard;
                    mAddress.setText(baseData.address.address);
                    mAddress.setTextColor(Color.BLACK);
                    setConfirmBtnStatus(true);
                    inputStatus = true;
                } else {
                    // The server message is shown with a leading asterisk in red, and confirm
                    // stays disabled until a later check succeeds.
                    mAddress.setText("*" + baseData.message);
                    mAddress.setTextColor(Color.RED);
                    setConfirmBtnStatus(false);
                    inputStatus = false;
                }
            }

            @Override
            public void onFailed(CommonResponse failData, Throwable error) {
                // A transport failure hides the loading indicator and says so; the address, button
                // state and inputStatus keep their previous values.
                showLoading(false);
                Toast.makeText(PersonListActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds row 0 from personlist_auth_item and every later row from personlist_item, inflating a
     * new view on each call instead of reusing convertView.
     */
    public class PersonListAdapter extends BaseAdapter {
        public class ViewHolder {
            TextView nameTv;
            TextView identityTv;
            TextView addressTv;
        }

        /**
         * Maps each row position to the selection indicator of the view most recently built for
         * it; setSelect recolours through this map.
         */
        private HashMap<Integer, ImageView> selectIv = new HashMap<Integer, ImageView>();

        @Override
        public int getCount() {
            // One extra row for the entry row: with 3 people the list shows 4 rows, and row k
            // shows personModels.get(k - 1).
            return personModels.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Rows are never looked up through getItem or getItemId; click handlers read
            // personModels by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Position of the highlighted row, or -1 before anything has been selected.
         */
        private int curSelect = -1;

        public int getCurSelect() {
            return curSelect;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            if (position == 0) {
                convertView = LayoutInflater.from(PersonListActivity.this).inflate(R
                        .layout.personlist_auth_item, null);
                final EditText nameEt = (EditText) convertView.findViewById(R.id.nametv);
                final EditText numberEt = (EditText) convertView.findViewById(R.id.numbertv);
                final TextView address = (TextView) convertView.findViewById(R.id.address);
                ImageView selectV = (ImageView) convertView.findViewById(R.id.selectstatus);
                Button queryBtn = (Button) convertView.findViewById(R.id.btn_confirm);
                queryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is highlighted before validation, so an empty field still
                        // selects row 0 while a toast asks for the missing value.
                        setSelect(position);
                        if (TextUtils.isEmpty(nameEt.getText().toString())) {
                            Toast.makeText(PersonListActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(numberEt.getText().toString())) {
                            Toast.makeText(PersonListActivity.this, "请输入身份证",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            auth(numberEt.getText().toString(),
                                    nameEt.getText().toString(), address);
                        }
                    }
                });
                selectIv.put(position, selectV);
                // Clicking or focusing row 0 or either of its fields makes it current: the user
                // fields are restored from the last successful check, and confirm follows
                // inputStatus, so an unchecked or edited entry keeps confirm disabled.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userName = tempUserName;
                        userId = tempUserId;
                        userIdentityCard = tempUserIdentityCard;
                        setSelect(position);
                        if (inputStatus) {
                            setConfirmBtnStatus(true);
                        } else {
                            setConfirmBtnStatus(false);
                        }
                    }
                });
                nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        userName = tempUserName;
                        userId = tempUserId;
                        userIdentityCard = tempUserIdentityCard;
                        setSelect(position);
                        if (inputStatus) {
                            setConfirmBtnStatus(true);
                        } else {
                            setConfirmBtnStatus(false);
                        }
                    }
                });
                numberEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        userName = tempUserName;
                        userId = tempUserId;
                        userIdentityCard = tempUserIdentityCard;
                        setSelect(position);
                        if (inputStatus) {
                            setConfirmBtnStatus(true);
                        } else {
                            setConfirmBtnStatus(false);
                        }
                    }
                });
                nameEt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userName = tempUserName;
                        userId = tempUserId;
                        userIdentityCard = tempUserIdentityCard;
                        setSelect(position);
                        if (inputStatus) {
                            setConfirmBtnStatus(true);
                        } else {
                            setConfirmBtnStatus(false);
                        }
                    }
                });
                numberEt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userName = tempUserName;
                        userId = tempUserId;
                        userIdentityCard = tempUserIdentityCard;
                        setSelect(position);
                        if (inputStatus) {
                            setConfirmBtnStatus(true);
                        } else {
                            setConfirmBtnStatus(false);
                        }
                    }
                });
                numberEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Any change to the card text undoes a previous check: the address hides
                        // and confirm turns off until the query succeeds again.
                        inputStatus = false;
                        address.setVisibility(View.GONE);
                        setConfirmBtnStatus(false);
                    }
                });
                nameEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Same reset as the card field, so editing the name also requires a fresh
                        // check.
                        inputStatus = false;
                        address.setVisibility(View.GONE);
                        setConfirmBtnStatus(false);
                    }
                });
            } else {
                // The holder is filled for this one binding only and is not attached to the view.
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(PersonListActivity.this).inflate(R.layout
                        .personlist_item, null);
                holder.nameTv = (TextView) convertView.findViewById(R.id.nametv);
                holder.identityTv = (TextView) convertView.
                        findViewById(R.id.identitycardtv);
                holder.addressTv = (TextView) convertView.findViewById(R.id.addresstv);
                ImageView selectV = (ImageView) convertView.findViewById(R.id.selectstatus);
                selectIv.put(position, selectV);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position != 0) {
                            // List row k maps to personModels index k - 1; choosing one always
                            // enables confirm, because list entries need no check.
                            PersonModel model = personModels.get(position - 1);
                            userName = model.name;
                            userId = model.id;
                            userIdentityCard = model.identitycard;
                        }
                        setSelect(position);
                        setConfirmBtnStatus(true);
                    }
                });
                // Binding also reapplies the stored highlight, so a row rebuilt after scrolling
                // gets its colour back.
                setData(position, holder);
            }
            return convertView;
        }

        /**
         * Fills a list row from personModels at position - 1; the size check skips binding when
         * the list is empty.
         */
        public void setData(int position, ViewHolder holder) {
            if (personModels != null && personModels.size() > 0) {
                PersonModel model = personModels.get(position - 1);
                holder.nameTv.setText(model.name);
                holder.identityTv.setText(model.identitycard);
                holder.addressTv.setText(model.address);
                // Reapplies the current highlight after each bind, because the newly built
                // indicator would otherwise show no selection colour.
                if (curSelect != -1) {
                    setSelect(curSelect);
                }
            }
        }

        /**
         * Clears every indicator to the unselected colour, then colours the given row and records
         * it as curSelect.
         */
        public void setSelect(int position) {
            // Walks keys 0 through size - 1, so this expects the map to hold consecutive row
            // positions starting at 0.
            for (int i = 0; i < selectIv.size(); i++) {
                selectIv.get(i).setBackgroundColor(getResources().getColor(R.color
                        .item_unselect));
            }
            selectIv.get(position).setBackgroundColor(getResources().getColor(R
                    .color.item_select));
            curSelect = position;
        }
    }
}
