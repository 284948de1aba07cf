package com.quamevio.sdk.api.models.get;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Play statistics of one mix, as mix_stats returns them keyed by mix id.
 */
public class MixStats {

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

    /**
     * Keys are the "mixes" column names, so the values update the stored mix row.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("mix_rating", mix_rating);
        cv.put("number_votes", number_votes);
        cv.put("mix_downloads", mix_downloads);
        return cv;
    }
}
