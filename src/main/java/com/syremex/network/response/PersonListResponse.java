/*
 * Response envelope carrying a "message" string and a "data" array parsed into a list of
 * PersonModel records.
 */
package com.syremex.network.response;

import com.syremex.network.model.PersonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PersonListResponse extends GyBaseResponse {

    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public ArrayList<PersonModel> personModels;
}
