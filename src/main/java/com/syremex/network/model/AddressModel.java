/*
 * Gson maps the JSON keys "id" and "addr" onto this serializable address payload.
 */
package com.syremex.network.model;

import com.google.gson.annotations.SerializedName;

public class AddressModel extends GyBaseModel {
    @SerializedName("id")
    public String id;
    @SerializedName("addr")
    public String address;
}
