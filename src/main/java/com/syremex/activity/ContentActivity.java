/*
 * Hosts a WebView page chosen by the "type" extra (1 or 2) and signs its URL with stored user
 * fields. It bridges that page to native phone calls, photo capture and image upload. Five
 * singleton notifiers are registered in onCreate and removed in onDestroy, so other code can
 * change the title, reload the page, toggle the loading dialog or report an upload error. Photo
 * flows start in showSelectImagePop or requestReadExternalPermission, which store the upload
 * parameters first, then pass through the permission result and the picker. They end in
 * onActivityResult, which scales the chosen images and uploads them with those stored parameters.
 */
package com.syremex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syremex.R;
import com.syremex.base.BaseActivity;
import com.syremex.network.api.GyBaseApis;
import com.syremex.notify.NotifyBackChange;
import com.syremex.notify.NotifyBase;
import com.syremex.notify.NotifyMessageChange;
import com.syremex.notify.NotifyShowloadingChange;
import com.syremex.notify.NotifyUploadErrorChange;
import com.syremex.notify.NotifyWebRefreshChange;
import com.syremex.notify.NotifyWebTitleChange;
import com.syremex.uploadimage.UploadApis;
import com.syremex.utils.FileUtils;
import com.syremex.utils.ImageUtils;
import com.syremex.utils.LogUtil;
import com.syremex.utils.MD5;
import com.syremex.utils.ProgressWebView;
import com.syremex.utils.WebviewUtils;
import com.syremex.utils.actionsheet.ActionSheet;

import org.xutils.common.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

public class ContentActivity extends BaseActivity {

    private ProgressWebView mWebview;
    private LinearLayout back;
    private TextView title;
    private TextView backText;
    private String url;
    /**
     * Read from the "loginType" extra, default 0; only the value 1 makes userLogout clear the
     * stored user info.
     */
    private int loginType;
    /**
     * True from onCreate until a type-1 page reports the title "上传成功"; while true, back on a
     * type-1 page asks for confirmation before leaving.
     */
    private boolean showDialog;
    /**
     * Read from the "type" extra, default 1: 1 loads the photo page, 2 the help-message page; any
     * other value leaves url and the initial title unset.
     */
    private int type;
    /**
     * Last intercepted tel: URL, kept so takePhone can still dial after the CALL_PHONE permission
     * result arrives with request code 1.
     */
    private String telUrl;

    /**
     * Any NotifyBackChange notification leaves the screen through userLogout; the Boolean is
     * ignored.
     */
    NotifyBackChange.Observer notifyBack = new NotifyBackChange.Observer() {

        @Override
        public void notify(NotifyBase.NotifyType type, Boolean aBoolean) {
            userLogout();
        }
    };

    NotifyWebTitleChange.Observer notifyTitle = new NotifyWebTitleChange.Observer() {

        @Override
        public void notify(NotifyBase.NotifyType t, final String s) {
            // Applied 10 ms later on the activity's handler. For type 2, a title of "补助信息" or
            // "上传成功" sets the back label to "首页" and any other title sets "返回". For type 1, only
            // "上传成功" changes the label and also clears showDialog, so back then leaves without
            // confirming.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    title.setText(s);
                    if (type == 2) {
                        if (s.equals("补助信息"))
                            backText.setText("首页");
                        else {
                            backText.setText("返回");
                        }
                        if (s.equals("上传成功")) {
                            backText.setText("首页");
                        }
                    }
                    if (type == 1) {
                        if (s.equals("上传成功")) {
                            backText.setText("首页");
                            showDialog = false;
                        }
                    }
                }
            }, 10);

        }
    };

    NotifyWebRefreshChange.Observer webRefresh = new NotifyWebRefreshChange.Observer() {

        @Override
        public void notify(NotifyBase.NotifyType type, Boolean aBoolean) {
            // Only true reloads; false is ignored.
            if (aBoolean)
                mWebview.reload();
        }
    };

    NotifyShowloadingChange.Observer showloading = new NotifyShowloadingChange.Observer() {
        @Override
        public void notify(NotifyBase.NotifyType type, Boolean aBoolean) {
            // true shows the same "图片上传中..." loading dialog that onActivityResult uses; false
            // hides it.
            if (aBoolean)
                showLoading(true, true, "图片上传中...");
            else
                showLoading(false, false);
        }
    };

    NotifyUploadErrorChange.Observer uploadError = new NotifyUploadErrorChange.Observer() {
        @Override
        public void notify(NotifyBase.NotifyType type, Boolean aBoolean) {
            // true shows a one-button alert; false does nothing. The upload's onError in this
            // class posts true here, so its own failures surface through this observer.
            if (aBoolean) {
                showDialog(ContentActivity.this, "温馨提示", "上传失败", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // Each of these five registrations has a matching removeObserver in onDestroy.
        NotifyBackChange.getInstance().addObserver(notifyBack);
        NotifyWebTitleChange.getInstance().addObserver(notifyTitle);
        NotifyWebRefreshChange.getInstance().addObserver(webRefresh);
        NotifyShowloadingChange.getInstance().addObserver(showloading);
        NotifyUploadErrorChange.getInstance().addObserver(uploadError);
        back = (LinearLayout) findViewById(R.id.titlebar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 leaves at once once the upload has succeeded, otherwise it asks first.
                // Other types leave when the label reads "首页". Otherwise they step back in web
                // history, or leave when there is none.
                if (type == 1) {
                    if (!showDialog) {
                        userLogout();
                    } else {
                        showDialog(ContentActivity.this, "您的信息未上传,确定要返回首页吗?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                userLogout();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                } else {
                    if (backText.getText().equals("首页"))
                        userLogout();
                    else if (mWebview.canGoBack()) {
                        mWebview.goBack();
                        // The previous page is reloaded 300 ms after goBack, so it is fetched
                        // again rather than shown as it was left.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mWebview.reload();
                            }
                        }, 300);
                    } else
                        userLogout();
                }
            }
        });
        backText = (TextView) findViewById(R.id.back_text);
        title = (TextView) findViewById(R.id.titlebar_title);
        title.setVisibility(View.VISIBLE);
        TextView username = (TextView) findViewById(R.id.titlebar_username);
        // The user name in the title bar appears only when the stored NAME is non-empty.
        if (!TextUtils.isEmpty(getString(MainActivity.NAME))) {
            username.setText(getString(MainActivity.NAME));
            username.setVisibility(View.VISIBLE);
        }
        TextView exit = (TextView) findViewById(R.id.titlebar_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming clears stored user info, opens TestPersonListActivity with the same
                // type and finishes this screen; cancelling only dismisses the dialog.
                showDialog(ContentActivity.this, "确定要退出" + getString(MainActivity.NAME) + "的登录状态吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearUserinfo();
                        Intent intent = new Intent(ContentActivity.this, TestPersonListActivity.class);
                        intent.putExtra("type", type);
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });
        exit.setVisibility(View.VISIBLE);
        // Starts true so a type-1 back press asks for confirmation until an upload succeeds.
        showDialog = true;
        loginType = getIntent().getIntExtra("loginType", 0);
        type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            title.setText("拍一拍");
            url = "http://" + GyBaseApis.baseUrl + "/home/photo/index";
        } else if (type == 2) {
            title.setText("补助信息");
            url = "http://" + GyBaseApis.baseUrl + "/home/help/message";
        }
        // The back label starts as "首页", so back leaves a type-2 page until the title observer
        // changes the label.
        backText.setText("首页");
        // Runs after url is set because initView ends by loading it.
        initView();
    }

    @Override
    protected void onDestroy() {
        NotifyBackChange.getInstance().removeObserver(notifyBack);
        NotifyWebTitleChange.getInstance().removeObserver(notifyTitle);
        NotifyWebRefreshChange.getInstance().removeObserver(webRefresh);
        NotifyShowloadingChange.getInstance().removeObserver(showloading);
        NotifyUploadErrorChange.getInstance().removeObserver(uploadError);
        NotifyMessageChange.getInstance().notify(true);
        super.onDestroy();
    }

    private void initView() {

        mWebview = (ProgressWebView) findViewById(R.id.webview);

        WebSettings mWebSettings = mWebview.getSettings();
        // JavaScript must be on for the page to call the "back" bridge object.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setAllowFileAccess(true);

        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowContentAccess(true);
        // LOAD_NO_CACHE sends every load and reload to the network, including the reloads after
        // goBack and after upload success.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The page reaches this WebviewUtils instance as the JavaScript object named "back".
        mWebview.addJavascriptInterface(new WebviewUtils(this), "back");
        // FCBWebClient decides which links stay inside the WebView.
        mWebview.setWebViewClient(new FCBWebClient());
        openUrl();
    }

    /**
     * 加载url
     */
    private void openUrl() {
        // Nothing is loaded unless HAS_LOGIN is non-zero, so a logged-out user sees an empty
        // WebView.
        if (getInt(MainActivity.HAS_LOGIN) != 0) {
            String idCard = getString(MainActivity.IDENTITYCARD);
            String name = getString(MainActivity.NAME);
            String timeToken = getTimeToken();
            String md5_str = MD5.md5(name + timeToken);
            // sign is Base64 of the lower-cased ID card (an "X" becomes "x"), plus MD5 of name
            // followed by the timestamp, plus a fixed suffix. Base64.DEFAULT wraps lines and ends
            // with a newline; Uri.encode below escapes that newline along with '+', '/' and '='.
            String needCode = idCard.toLowerCase() + md5_str + "SIGN_SALT_PLACEHOLDER";
            String sign = new String(Base64.encode(needCode.getBytes(), Base64.DEFAULT));

            StringBuffer sb = new StringBuffer();
            sb.append(url);

            sb.append("?");
            sb.append("sign=").append(Uri.encode(sign));
            sb.append("&");
            // The time parameter is the same timestamp string that went into the MD5, so both
            // parts of the request agree.
            sb.append("time=").append(timeToken);
            sb.append("&");
            sb.append("id=").append(getString(MainActivity.ID));
            String desUrl = sb.toString();
            mWebview.loadUrl(desUrl);
        }
    }

    /**
     * 获取时间戳
     */
    private String getTimeToken() {
        // Seconds since the epoch: 1500000000123 ms becomes "1500000000".
        long time = System.currentTimeMillis() / 1000;//获取系统时间的10位的时间戳
        return String.valueOf(time);
    }

    /**
     * Intercepts link navigation inside the WebView.
     */
    public class FCBWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            LogUtil.e("shouldOverrideUrlLoading   url = ", url);
            if (url.contains("tel:")) {
                telUrl = url;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    takePhone();
                } else {
                    if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                            Toast.makeText(ContentActivity.this, "拨打电话需要电话权限", Toast.LENGTH_SHORT).show();
                        }
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                        return true;
                    } else {
                        takePhone();
                        return true;
                    }
                }
            } else if (Uri.parse(ContentActivity.this.url).getHost().equals(Uri.parse(url).getHost()))
                view.loadUrl(url);
            else
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only handles request code 1111, which takeCamera uses, with RESULT_OK and a non-null
        // result.
        if (resultCode == RESULT_OK && requestCode == 1111 && data != null) {
            ArrayList<String> photos =
                    data.getStringArrayListExtra("SELECTED_PHOTOS");

            ArrayList<Bitmap> tempBitmaps = new ArrayList<>();
            // A single photo is rotated by the degree getBitmapDegree reports; several photos are
            // decoded without rotation.
            if (photos.size() == 1) {
                int degree = getBitmapDegree(photos.get(0));
                tempBitmaps.add(rotateBitmapByDegree(BitmapFactory.decodeFile(photos.get(0)), degree));
            } else {
                Iterator<String> paths = photos.iterator();
                while (paths.hasNext()) {
                    tempBitmaps.add(BitmapFactory.decodeFile(paths.next()));
                }
            }
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            ArrayList<String> files = new ArrayList<>();
            Bitmap bitmap;
            int i = 0;
            Iterator<Bitmap> bitmapsIterator = tempBitmaps.iterator();
            while (bitmapsIterator.hasNext()) {
                bitmap = bitmapsIterator.next();
                // Files that decode to null are skipped, and i counts only saved images, so names
                // stay consecutive: tempiamge0.jpg, tempiamge1.jpg, and so on.
                if (bitmap == null)
                    continue;
                float bitmapW = bitmap.getWidth();
                float bitmapH = bitmap.getHeight();
                // The longer side is capped at 1000 px, keeping the ratio: 4000x3000 becomes
                // 1000x750, and 2000x3000 becomes about 667x1000. Square images over 1000 take
                // this first branch; smaller images are saved unscaled.
                if (bitmapW >= bitmapH && bitmapW > 1000) {
                    bitmapH = 1000 * bitmapH / bitmapW;
                    bitmapW = 1000;
                    Bitmap b = ImageUtils.zoomImage(bitmap, bitmapW, bitmapH);
                    bitmaps.add(b);
                    files.add(FileUtils.saveBitmap(b, "tempiamge" + i + ".jpg"));
                    i++;
                } else if (bitmapH > bitmapW && bitmapH > 1000) {
                    bitmapW = 1000 * bitmapW / bitmapH;
                    bitmapH = 1000;
                    Bitmap b = ImageUtils.zoomImage(bitmap, bitmapW, bitmapH);
                    bitmaps.add(b);
                    files.add(FileUtils.saveBitmap(b, "tempiamge" + i + ".jpg"));
                    i++;
                } else {
                    bitmaps.add(bitmap);
                    files.add(FileUtils.saveBitmap(bitmap, "tempiamge" + i + ".jpg"));
                    i++;
                }
            }

            // If no image could be decoded, nothing is uploaded and no loading dialog appears.
            if (files.size() == 0)
                return;
            showLoading(true, true, "图片上传中...");
            // Sends the saved files together with the type and pk_phhd stored before the
            // permission prompt or picker.
            UploadApis.uploadImage(cameraType, cameraPkphhd, files, new Callback.ProgressCallback<String>() {
                @Override
                public void onWaiting() {
                    LogUtil.e("onWaiting");
                }

                @Override
                public void onStarted() {
                    LogUtil.e("onStarted");
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    LogUtil.e("onLoading-----" + total + "------" + current + "-----" + isDownloading);
                }

                @Override
                public void onSuccess(String result) {
                    showLoading(false, false);
                    LogUtil.e("onSuccess=" + result);
                    // On success the temporary image folder is deleted and the page reloaded so it
                    // shows the new upload.
                    FileUtils.deleteFile(new File(FileUtils.path + FileUtils.tempParentFile));
                    mWebview.reload();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    showLoading(false, false);
                    // Hides the dialog and then broadcasts the error, which this activity's own
                    // uploadError observer turns into an alert.
                    NotifyUploadErrorChange.getInstance().notify(true);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    showLoading(false, false);
                }

                @Override
                public void onFinished() {
                    // onFinished hides the loading dialog again, so it is hidden however the
                    // request ended.
                    showLoading(false, false);
                    LogUtil.e("onFinished");
                }
            });
        }
    }

    public void takePhone() {
        try {
            // Keeps the text after the last ':' and rebuilds a tel: URI, e.g. "tel:12345" gives
            // "12345". A SecurityException from a missing permission is swallowed, so no call
            // happens.
            String mobile = telUrl.substring(telUrl.lastIndexOf(":") + 1);
            Uri uri = Uri.parse("tel:" + mobile);
            Intent intent = new Intent(Intent.ACTION_CALL, uri);
            startActivity(intent);
        } catch (SecurityException e) {

        }
    }

    public void takeCamera() {
        // Opens the picker limited to one photo and starting in camera mode; the result returns to
        // onActivityResult under 1111.
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        PhotoPickerIntent.setPhotoCount(intent, 1);
        PhotoPickerIntent.setShowCamera(intent, true);
        PhotoPickerIntent.setOpenCamera(intent, true);
        startActivityForResult(intent, 1111);
    }

    /**
     * android 6.0 权限申请
     */
    @SuppressLint("NewApi")
    public void requestReadExternalPermission(Context mContext, int type, String pk_phhd, int uploadNumber, int canSelectNumber) {
        // The parameters are stored first so that result code 0 in onRequestPermissionsResult can
        // call openCamera with the same values once storage access is granted. It is only called
        // from Android M on, in showSelectImagePop.
        cameraType = type;
        cameraPkphhd = pk_phhd;
        cameraUploadNumber = uploadNumber;
        cameraCanSelectNumber = canSelectNumber;
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "选择照片需要存储权限", Toast.LENGTH_SHORT).show();
            }
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        } else
            openCamera(mContext, type, pk_phhd, uploadNumber, cameraCanSelectNumber);
    }


    /**
     * Camera variant: only CAMERA is checked, but CAMERA and storage are requested together under
     * the caller's requestCode (2 from showSelectImagePop), which routes the grant to takeCamera.
     * cameraCanSelectNumber is left as it was.
     */
    @SuppressLint("NewApi")
    public void requestReadExternalPermission(Context mContext, int type, String pk_phhd, int uploadNumber, int requestCode, boolean camera) {
        cameraType = type;
        cameraPkphhd = pk_phhd;
        cameraUploadNumber = uploadNumber;
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                Toast.makeText(this, "拍照需要相机权限", Toast.LENGTH_SHORT).show();
            }
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else
            takeCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 (storage) opens the album picker with the stored values, 1 (phone) dials telUrl,
        // 2 (camera) opens takeCamera. Only the first result is checked, and an empty array does
        // nothing.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    openCamera(this, cameraType, cameraPkphhd, cameraUploadNumber, cameraCanSelectNumber);
                break;
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhone();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    takeCamera();
                break;
        }
    }


    public void showSelectImagePop(final Context mContext, final int type, final String pk_phhd, final int uploadNumber, final int canSelectNumber) {
        cameraType = type;
        cameraPkphhd = pk_phhd;
        cameraUploadNumber = uploadNumber;
        cameraCanSelectNumber = canSelectNumber;
        // Sheet index 0 takes a photo, 1 picks from the album, 2 cancels. Below Android M there
        // are no runtime permissions, so both actions start directly.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setOtherButtonTitles("拍照", "从相册中选择", "取消")
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean b) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int i) {
                switch (i) {
                    case 0:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            takeCamera();
                        } else {
                            requestReadExternalPermission(mContext, type, pk_phhd, uploadNumber, 2, true);
                        }
                        break;
                    case 1:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            openCamera(mContext, type, pk_phhd, uploadNumber, cameraCanSelectNumber);
                        } else
                            requestReadExternalPermission(mContext, type, pk_phhd, uploadNumber, cameraCanSelectNumber);
                        break;
                    case 2:
                        // The cancel button dismisses the sheet itself.
                        actionSheet.dismiss();
                        break;
                }
            }
        }).show();
    }

    /**
     * Clears stored user info only when loginType is 1, then finishes; onDestroy then sends true
     * to NotifyMessageChange.
     */
    public void userLogout() {
        if (loginType == 1) {
            clearUserinfo();
        }
        finish();
    }
}
