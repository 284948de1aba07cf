package com.quamevio.sdk.api.models.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to mix_checksum: the ids of the mixes changed since the requested modified_date.
 */
public class MixChecksum {

    @SerializedName("updated_mixes")
    @Expose
    private List<String> updatedMixes = new ArrayList<>();

    public List<String> getUpdatedMixes() {
        return updatedMixes;
    }
}
