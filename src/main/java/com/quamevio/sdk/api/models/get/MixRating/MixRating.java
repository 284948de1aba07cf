package com.quamevio.sdk.api.models.get.MixRating;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to GET mix_rating: the average rating of one mix and how many votes it is made of.
 */
public class MixRating {

    @SerializedName("mix_id")
    @Expose
    private String mix_id;

    @SerializedName("mix_rating")
    @Expose
    private String mix_rating;

    @SerializedName("number_votes")
    @Expose
    private String number_votes;

    public String getMix_id() {
        return mix_id;
    }

    public String getMix_rating() {
        return mix_rating;
    }

    public String getNumber_votes() {
        return number_votes;
    }
}
