/*
 * Gson maps the JSON keys "id", "addr", "xm" and "sfz" onto the four string fields of this
 * serializable person record.
 */
package com.syremex.network.model;

import com.google.gson.annotations.SerializedName;

public class PersonModel extends GyBaseModel {
    @SerializedName("id")
    public String id;
    @SerializedName("addr")
    public String address;
    @SerializedName("xm")
    public String name;
    @SerializedName("sfz")
    public String identitycard;
}
