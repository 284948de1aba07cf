package com.quamevio.sdk.api.models.get.DjInfoResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One DJ as dj_info returns it, keyed by dj id in the answer map.
 */
public class DjInfoResponse {

    @SerializedName("dj_id")
    @Expose
    private String dj_id;

    @SerializedName("dj_name")
    @Expose
    private String dj_name;

    @SerializedName("dj_photo")
    @Expose
    private String dj_photo;

    public String getDj_id() {
        return dj_id;
    }

    public String getDj_name() {
        return dj_name;
    }

    public String getDj_photo() {
        return dj_photo;
    }
}
