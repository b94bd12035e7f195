/*
 * Client calls for the server. Each method builds parameters under a command name, adds its form
 * fields, and posts through the base class, which appends the command to the server URL. The
 * callback's response type differs per call.
 */
package com.syremex.network.api;

import com.syremex.network.response.CommonResponse;
import com.syremex.network.response.FCBContentResponse;
import com.syremex.network.response.GyBaseResponse;
import com.syremex.network.response.MessageNumResponse;
import com.syremex.network.response.PersonListResponse;
import com.syremex.network.response.VersionResponse;
import com.syremex.utils.LogUtil;
import com.syremex.utils.http.HttpCallback;
import com.syremex.utils.http.HttpRequestParams;

public class CommonApis extends GyBaseApis {

    public static void getMessage(String mobile, HttpCallback<GyBaseResponse> callback) {
    	HttpRequestParams params = new HttpRequestParams("sendMessage");
        params.put("mobile", mobile);
        post(params, callback);
    }

    public static void login(String mobile, String verifyCode, HttpCallback<GyBaseResponse> callback) {
        HttpRequestParams params = new HttpRequestParams("login");
        params.put("mobile", mobile);
        params.put("code", verifyCode);
        post(params, callback);
    }

    /**
     * idAuth and helpMessageNum take the same sfz and xm fields under different commands.
     */
    public static void auth(String identityCard, String name, HttpCallback<CommonResponse> callback) {
        HttpRequestParams params = new HttpRequestParams("idAuth");
        params.put("sfz", identityCard);
        params.put("xm", name);
        post(params, callback);
    }

    public static void getMessageNum(String identityCard, String name, HttpCallback<MessageNumResponse> callback) {
        HttpRequestParams params = new HttpRequestParams("helpMessageNum");
        params.put("sfz", identityCard);
        params.put("xm", name);
        post(params, callback);
    }

    /**
     * getVersion and fcb send only the command, with no fields.
     */
    public static void getVersion(HttpCallback<VersionResponse> callback) {
        HttpRequestParams params = new HttpRequestParams("getVersion");
        post(params, callback);
    }

    public static void getFcb(HttpCallback<FCBContentResponse> callback) {
        HttpRequestParams params = new HttpRequestParams("fcb");
        post(params, callback);
    }

    public static void getPersonList(String mobile, HttpCallback<PersonListResponse> callback) {
        HttpRequestParams params = new HttpRequestParams("getPersonList");
        params.put("mobile", mobile);
        post(params, callback);
    }

    public static void deleteImage(String pk_phrec, HttpCallback<GyBaseResponse> callback) {
        HttpRequestParams params = new HttpRequestParams("delImg");
        params.put("pk_phrec", pk_phrec);
        // Logs the record id before the request is posted.
        LogUtil.e("deleteImage ----- pk_phrec == " + pk_phrec);
        post(params, callback);
    }
}
