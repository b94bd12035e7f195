/*
 * Response envelope whose "data" field is a plain integer count, plus a message string.
 */
package com.syremex.network.response;

import com.google.gson.annotations.SerializedName;

public class MessageNumResponse extends GyBaseResponse {
    @SerializedName("data")
    public int messageNum;
    @SerializedName("message")
    public String message;
}
