/*
 * Gson model for one item holding a numeric type, a title and a url, each read from the JSON key
 * of the same name.
 */
package com.syremex.network.model;

import com.google.gson.annotations.SerializedName;

public class FCBModel extends GyBaseModel {
    @SerializedName("type")
    public int type;
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;
}
