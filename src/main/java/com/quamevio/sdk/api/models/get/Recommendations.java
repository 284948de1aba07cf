package com.quamevio.sdk.api.models.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to recommended_stations: the recommended mix ids in one comma-separated string.
 */
public class Recommendations {

    @SerializedName("mix_id")
    @Expose
    private String mix_id;

    public String getMix_id() {
        return mix_id;
    }
}
