package com.quamevio.sdk.api.models.get.ExisitingDjsResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to dj_id_list: every DJ id in one comma-separated string.
 */
public class ExistingDjsResponse {

    @SerializedName("dj_id")
    @Expose
    private String djId;

    public String getDjId() {
        return djId;
    }
}
