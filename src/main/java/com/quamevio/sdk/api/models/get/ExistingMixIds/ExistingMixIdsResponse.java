package com.quamevio.sdk.api.models.get.ExistingMixIds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to mix_id_list: the mix ids in one comma-separated string, in the requested order.
 */
public class ExistingMixIdsResponse {

    @SerializedName("mix_id")
    @Expose
    private String mix_id;

    public String getMix_id() {
        return mix_id;
    }
}
