/*
 * Turns a parameter map into an xUtils request and sends it asynchronously. GET sends the entries
 * as the query string and POST sends them as body fields. Results come back through
 * GyJsonHttpResponseHandler.
 */
package com.syremex.utils.http;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * 经由 xUtils 发出请求
 */
public class HttpProxy {

    public static void get(String url, HttpRequestParams params, HttpCallback callback, GyJsonHttpResponseHandler.GyRequestParams requestParams) {
        RequestParams request = new RequestParams(url);
        // Entries are added in the map's insertion order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        x.http().get(request, new GyJsonHttpResponseHandler(callback));
    }

    public static void post(String url, HttpRequestParams params, HttpCallback callback, GyJsonHttpResponseHandler.GyRequestParams requestParams) {
        RequestParams request = new RequestParams(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.addBodyParameter(entry.getKey(), entry.getValue());
        }
        x.http().post(request, new GyJsonHttpResponseHandler(callback));
    }
}
