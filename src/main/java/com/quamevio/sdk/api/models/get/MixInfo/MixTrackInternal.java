package com.quamevio.sdk.api.models.get.MixInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One track of a mix's track listing as the API sends it; track_begin is "hh:mm:ss" into the mix.
 */
public class MixTrackInternal {

    @SerializedName("track_number")
    @Expose
    private String track_number;

    @SerializedName("trackartist")
    @Expose
    private String trackartist;

    @SerializedName("track_title")
    @Expose
    private String track_title;

    @SerializedName("track_begin")
    @Expose
    private String track_begin;

    public String getTrack_number() {
        return track_number;
    }

    public String getTrackartist() {
        return trackartist;
    }

    public String getTrack_title() {
        return track_title;
    }

    public String getTrack_begin() {
        return track_begin;
    }
}
