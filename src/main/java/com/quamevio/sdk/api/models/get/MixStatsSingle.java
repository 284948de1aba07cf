package com.quamevio.sdk.api.models.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Play statistics of one mix when mix_stats is read as a single object.
 */
public class MixStatsSingle {

    @SerializedName("content_id")
    @Expose
    private int content_id;

    @SerializedName("mix_rating")
    @Expose
    private double mix_rating;

    @SerializedName("number_votes")
    @Expose
    private int number_votes;

    @SerializedName("mix_downloads")
    @Expose
    private int mix_downloads;

    public int getContent_id() {
        return content_id;
    }

    public double getMix_rating() {
        return mix_rating;
    }

    public int getNumber_votes() {
        return number_votes;
    }

    public int getMix_downloads() {
        return mix_downloads;
    }
}
