/*
 * Gson maps the JSON key "id" onto this single-field serializable payload.
 */
package com.syremex.network.model;

import com.google.gson.annotations.SerializedName;

public class CommonModel extends GyBaseModel {
   @SerializedName("id")
   public String id;
}
