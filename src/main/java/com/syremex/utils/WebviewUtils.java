/*
 * Bridge object exposed to page JavaScript; each annotated method turns a page call into an app
 * action. Back and title calls are broadcast through the NotifyBackChange and NotifyWebTitleChange
 * singletons. Camera, re-upload and alert calls go straight to the hosting activity, and only when
 * the stored context is of the matching activity type.
 */
package com.syremex.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;

import com.syremex.activity.ContentActivity;
import com.syremex.base.BaseActivity;
import com.syremex.notify.NotifyBackChange;
import com.syremex.notify.NotifyWebTitleChange;

public class WebviewUtils {
    Context mContext;
    public WebviewUtils(Context context){
        mContext = context;
    }
    /**
     * WebView runs JavaScript interface calls on a background thread, and notify calls observers
     * synchronously, so observers run on that thread rather than the UI thread.
     */
    @JavascriptInterface
    public void backToHomepage(){
        NotifyBackChange.getInstance().notify(true);
    }
    @JavascriptInterface
    public void setWebpageTitle(String title){
        NotifyWebTitleChange.getInstance().notify(title);
    }
    @JavascriptInterface
    public void openCamera(int type,String pk_phhd,int uploadNumber,int canSelectNumber){
        LogUtil.e("type="+type+"-----pk_phhd="+pk_phhd+
        "--uploadNumber ="+uploadNumber+"---canSelectNumber = "+canSelectNumber);
        // If the context is not a ContentActivity, the call is only logged and then dropped.
        if(mContext instanceof ContentActivity){
            ((ContentActivity)mContext).showSelectImagePop(mContext,type,pk_phhd,uploadNumber,canSelectNumber);
        }
    }

    @JavascriptInterface
    public void reUpload(String pk_phrec,String imageUrl,int canDel){
        LogUtil.e("pk_phrec="+pk_phrec+"------imageUrl="+imageUrl+
                "-----canDel="+canDel);
        // Needs a BaseActivity context; the three values are passed through unchanged.
        if(mContext instanceof BaseActivity){
            ((BaseActivity)mContext).openImage(pk_phrec,imageUrl,canDel);
        }
    }

    @JavascriptInterface
    public void showAlert(String msg){
        LogUtil.e("msg="+msg);
        // The alert always uses the same fixed title text, and its only button just dismisses it.
        if(mContext instanceof BaseActivity){
            ((BaseActivity)mContext).showDialog(mContext, "温馨提示", msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }
}
