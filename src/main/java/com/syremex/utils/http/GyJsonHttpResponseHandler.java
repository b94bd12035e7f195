/*
 * Adapts an xUtils string callback to an HttpCallback. A successful body is parsed by Gson into
 * the type the callback declares and passed to onSuccess. Parse errors, an empty result, request
 * errors and cancellation all reach onFailed with null data.
 */
package com.syremex.utils.http;

import com.google.gson.Gson;
import com.syremex.utils.LogUtil;

import org.xutils.common.Callback;

/**
 * 把接口返回的 JSON 解析成回调声明的类型, 在主线程回调
 */
public class GyJsonHttpResponseHandler implements Callback.CommonCallback<String> {

    private final HttpCallback callback;

    public GyJsonHttpResponseHandler(HttpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result) {
        Object data;
        try {
            data = new Gson().fromJson(result, callback.getDataType());
        } catch (RuntimeException e) {
            // Parse failures go through onError so they are logged the same way as request errors.
            onError(e, false);
            return;
        }
        // Gson returns null for an empty body, which ends up here.
        if (data == null) {
            onError(new IllegalStateException("empty response"), false);
            return;
        }
        callback.onSuccess(data);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogUtil.e("request failed: ", String.valueOf(ex));
        callback.onFailed(null, ex);
    }

    @Override
    public void onCancelled(CancelledException cex) {
        // Cancellation skips the log line that onError writes.
        callback.onFailed(null, cex);
    }

    @Override
    public void onFinished() {
    }

    /**
     * 单个请求的附加设置
     */
    public static class GyRequestParams {
    }
}
