/*
 * Writes error logs using the tag and on/off switch of a replaceable LogConfiguration. A
 * default-built configuration is used until init supplies another.
 */
package com.syremex.utils;

import android.util.Log;

/**
 * 日志工具, 按 LogConfiguration 的标签和开关输出
 */
public class LogUtil {

    private static LogConfiguration configuration = new LogConfiguration.Builder().builder();

    public static void init(LogConfiguration logConfiguration) {
        configuration = logConfiguration;
    }

    public static void e(String msg) {
        if (configuration.isShowLog) {
            // String.valueOf turns a null message into the text "null".
            Log.e(configuration.logTag, String.valueOf(msg));
        }
    }

    public static void e(String msg, String value) {
        e(msg + value);
    }
}
