/*
 * Builds multipart POST requests to the server's image upload endpoints with xUtils and passes
 * progress and results to the caller's callback. Both upload methods take their URL from getUrl,
 * which appends a method name to SERVER_URL. Each method attaches its identifying fields and then
 * one file part per local path.
 */
package com.syremex.uploadimage;

import com.syremex.network.api.GyBaseApis;
import com.syremex.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UploadApis {
    public static String SERVER_URL = "http://" + GyBaseApis.baseUrl + "/home/api/";

    public static void uploadImage(int type, String pk_phhd, ArrayList<String> files,
                                                 Callback.ProgressCallback<String> callback) {
        RequestParams params = new RequestParams(UploadApis.getUrl("multiUpload"));
        params.setMultipart(true);
        // The integer type is sent as decimal text, e.g. 3 becomes "3".
        params.addBodyParameter("type", "" + type);
        params.addBodyParameter("pk_phhd", pk_phhd);
        LogUtil.e("uploadImage ---type == "+type+"-- pk_phhd == "+pk_phhd);
        // Each file gets its own part name, so three paths become parts file0, file1 and file2; an
        // empty list sends only the two fields.
        for (int i = 0; i <files.size() ; i++) {
            params.addBodyParameter("file"+i, new File(files.get(i)));
        }
        x.http().post(params, callback);
    }

    public static void reUploadImage(String pk_phrec, ArrayList<String> files,
                                     Callback.ProgressCallback<String> callback) {
        RequestParams params = new RequestParams(UploadApis.getUrl("reUpload"));
        params.setMultipart(true);
        params.addBodyParameter("pk_phrec", pk_phrec);
        LogUtil.e("reUploadImage ----  pk_phrec == "+pk_phrec);
        for (int i = 0; i <files.size() ; i++) {
            // Unlike uploadImage, every file part here has the same name, "file".
            params.addBodyParameter("file", new File(files.get(i)));
        }
        x.http().post(params, callback);
    }

    /**
     * For example, getUrl("reUpload") returns SERVER_URL followed by reUpload.
     */
    public static String getUrl(String method) {
        return SERVER_URL + method;
    }
}
