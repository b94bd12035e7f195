/*
 * Gson-mapped version payload: a version string, a description read from the "depiction" key, and
 * an Android update address.
 */
package com.syremex.network.model;

import com.google.gson.annotations.SerializedName;

public class VersionModel extends GyBaseModel {
    @SerializedName("version")
    public String version;
    @SerializedName("depiction")
    public String dec;
    @SerializedName("android_update_addr")
    public String android_update_addr;
}
