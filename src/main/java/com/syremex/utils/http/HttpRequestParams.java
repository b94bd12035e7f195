/*
 * An ordered string map of request parameters that also carries a command name fixed at
 * construction; LinkedHashMap keeps the insertion order.
 */
package com.syremex.utils.http;

import java.util.LinkedHashMap;

/**
 * 接口命令及其参数
 */
public class HttpRequestParams extends LinkedHashMap<String, String> {

    private final String command;

    public HttpRequestParams(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
