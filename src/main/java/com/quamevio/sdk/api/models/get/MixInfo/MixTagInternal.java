package com.quamevio.sdk.api.models.get.MixInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One tag of a mix as the API sends it: the tag text, its type (e.g. "genre") and a weight
 * saying how strongly the tag fits the mix.
 */
public class MixTagInternal {

    @SerializedName("tag")
    @Expose
    private String tag;

    @SerializedName("tag_type")
    @Expose
    private String tag_type;

    @SerializedName("weight")
    @Expose
    private String weight;

    public String getTag() {
        return tag;
    }

    public String getTag_type() {
        return tag_type;
    }

    public String getWeight() {
        return weight;
    }
}
