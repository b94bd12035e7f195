/*
 * Base response envelope holding the numeric "status" that every subclass here shares with its own
 * data and message.
 */
package com.syremex.network.response;

import com.syremex.network.model.GyBaseModel;
import com.google.gson.annotations.SerializedName;

public class GyBaseResponse extends GyBaseModel {
	@SerializedName("status")
    public int status;
    
    /**
     * Success means status is exactly 1; if the JSON has no status, the int keeps its default 0
     * and reads as failure.
     */
    public boolean isSuccess() {
        return status == 1;
    }
}
