/*
 * Response envelope whose "data" object is parsed as a VersionModel, plus a message and the
 * inherited status.
 */
package com.syremex.network.response;

import com.syremex.network.model.VersionModel;
import com.google.gson.annotations.SerializedName;

public class VersionResponse extends GyBaseResponse {
    @SerializedName("data")
    public VersionModel versionModel;
    @SerializedName("message")
    public String message;
}
