/*
 * Shows the installed app version and, on tap, asks the server for the latest one. If the server's
 * version string differs in any way from the installed versionName, the new version is shown in
 * blue. A dialog then offers to open the update address in a browser. Equal strings show a plain
 * up-to-date message in the label's normal colour. downLoadFile is a separate path: it fetches a
 * file over HttpURLConnection into external storage and hands it to the package installer.
 */
package com.syremex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syremex.R;
import com.syremex.base.BaseActivity;
import com.syremex.network.api.CommonApis;
import com.syremex.network.response.VersionResponse;
import com.syremex.utils.http.HttpCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VersionActivity extends BaseActivity{
    private LinearLayout mCheckUpdate;
    private LinearLayout mVersionDec;
    private TextView mCheckResultTv;
    private TextView mVersionTv;
    private String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
    LinearLayout back = (LinearLayout) findViewById(R.id.titlebar_back);
    back.setVisibility(View.VISIBLE);
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
    TextView backTv = (TextView) findViewById(R.id.back_text);
    backTv.setText("返回");
    TextView title = (TextView) findViewById(R.id.titlebar_title);
    title.setText("版本信息");
        title.setVisibility(View.VISIBLE);
        initView();
    }
    private void initView(){
        mCheckUpdate=(LinearLayout)findViewById(R.id.check_update_layout);
        mVersionDec=(LinearLayout)findViewById(R.id.version_dec_layout);
        mCheckResultTv=(TextView)findViewById(R.id.checkresulttv);
        mCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVersion();
            }
        });
        mVersionDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mVersionTv=(TextView)findViewById(R.id.versiontv);
        // Reads versionName for this package from PackageManager. On any exception the label keeps
        // its layout text.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
            mVersionTv.setText("当前版本 "+versionName);
        } catch (Exception e) {
        }
    }
    private void getVersion(){
        showLoading(true);
        CommonApis.getVersion(new HttpCallback<VersionResponse>() {
            @Override
            public void onSuccess(VersionResponse baseData) {
                showLoading(false);
                if (baseData.isSuccess()){
                    // A plain string comparison, not an ordering: any difference, including an
                    // older server version, counts as an update.
                    if (!versionName.equals(baseData.versionModel.version)){//该去更新了
                        mCheckResultTv.setText(baseData.versionModel.version);
                        mCheckResultTv.setTextColor(getResources().getColor(R.color.common_blue));
                        showUpdateDialog(baseData.versionModel.dec);
                        // Stored after the dialog is requested. It is read only when the user taps
                        // the update button, by which time it has been set.
                        android_update_addr=baseData.versionModel.android_update_addr;
                    }else{
                        mCheckResultTv.setText("已是最新版本");
                        mCheckResultTv.setTextColor(mVersionTv.getCurrentTextColor());
                    }
                }
            }

            @Override
            public void onFailed(VersionResponse failData, Throwable error) {
                showLoading(false);
            }
        });
    }
    private void showUpdateDialog(String msg){
        // The positive button opens the browser and then dismisses the dialog; the negative button
        // only dismisses it.
        showDialog(this, "请更新至最新版本!", "更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openBrowser();
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
    }
    private void openBrowser(){
        // Parses android_update_addr as given and lets the system choose a handler for
        // ACTION_VIEW.
        Uri uri = Uri.parse(android_update_addr);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }
    private String android_update_addr;
    private File downLoadFile(String httpUrl){
        // Creates the update directory when it is absent, so the FileOutputStream below has a
        // parent.
        final File tmpFile = new File("/sdcard/update");
        if (!tmpFile.exists()){
            tmpFile.mkdir();
        }

        final File file =new File("/sdcard/update/updata.apk");
        try{
            URL url =new URL(httpUrl);
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // try-with-resources closes both streams before the finally block disconnects the
                // connection.
                try (InputStream is = conn.getInputStream();
                     FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buf = new byte[256];
                conn.connect();
                double count = 0;
                // A response code of 400 or more skips both writing and installing; the file
                // object is still returned.
                if (conn.getResponseCode() >= 400){
                    Toast.makeText(this,"连接超时",Toast.LENGTH_SHORT).show();
                }else{
                    int numRead=0;
                    // count never changes, so the loop ends only when read returns 0 or less,
                    // which is the end of the stream.
                    while (count <= 100){
                        if (null != is){
                            numRead = is.read(buf);
                            if (numRead <= 0) {
                                break;
                            }else{
                                fos.write(buf,0,numRead);
                            }
                        }else{
                            break;
                        }
                    }
                    // The installer is started only after the whole body has been written and the
                    // loop has exited.
                    openFile(file);
                }
                } finally {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch(MalformedURLException e) {
            e.printStackTrace();
        }
        return file;
    }
    private void openFile(File file) {
        Intent intent = new Intent();
        // The NEW_TASK flag lets the installer screen start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        // The APK MIME type routes the intent to the package installer.
        intent.setDataAndType(Uri.fromFile(file), type);
        startActivity(intent);
    }
}
