/*
 * Builds request URLs and hands requests to HttpProxy. The host comes from the fcb.server system
 * property, falling back to a fixed address.
 */
package com.syremex.network.api;

import com.syremex.utils.http.GyJsonHttpResponseHandler;
import com.syremex.utils.http.HttpCallback;
import com.syremex.utils.http.HttpProxy;
import com.syremex.utils.http.HttpRequestParams;

import java.util.HashMap;

public class GyBaseApis {
    public static String baseUrl = System.getProperty("fcb.server", "203.0.113.10");
    /**
     * Computed once at class initialization, so later changes to baseUrl do not affect it.
     */
    public static String SERVER_URL = "http://" + baseUrl + "/home/api/";

    protected static void get(HttpRequestParams params, HttpCallback responseHandler) {
        get(params, responseHandler, null);
    }

    protected static void get(HttpRequestParams params, HttpCallback responseHandler, GyJsonHttpResponseHandler.GyRequestParams requestParams) {
        HttpProxy.get(getAbsoluteUrl(params), params, responseHandler, requestParams);
    }

    protected static void post(HttpRequestParams params, HttpCallback responseHandler) {
        post(params, responseHandler, null);
    }

    protected static void post(HttpRequestParams params, HttpCallback responseHandler, GyJsonHttpResponseHandler.GyRequestParams requestParams) {
        HttpProxy.post(getAbsoluteUrl(params), params, responseHandler, requestParams);
    }

    private static String getAbsoluteUrl(HttpRequestParams params) {
        // Appends the command to the base path. For example, command "login" becomes SERVER_URL
        // followed by login.
        return SERVER_URL + params.getCommand();
    }

    protected static void addCommonParams(HashMap<String, String> params) {
        addCommonParams(params, true);
    }

    protected static void addCommonParams(HashMap<String, String> params, boolean addToken) {
    }
}
