/*
 * Response envelope whose "data" object is parsed as an AddressModel, with a "message" string
 * beside the inherited status.
 */
package com.syremex.network.response;

import com.syremex.network.model.AddressModel;
import com.google.gson.annotations.SerializedName;

public class CommonResponse extends GyBaseResponse {

    @SerializedName("data")
    public AddressModel address;
    @SerializedName("message")
    public String message;
}
