/*
 * Response envelope whose "data" array becomes a list of FCBModel entries, alongside a "message"
 * string and the inherited status.
 */
package com.syremex.network.response;

import com.syremex.network.model.FCBModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FCBContentResponse extends GyBaseResponse {

    @SerializedName("data")
    public ArrayList<FCBModel> fcbModels;
    @SerializedName("message")
    public String message;
}
