/*
 * Holds one mix's data exactly as Gson reads it from the API, each field filled from the JSON key
 * in its @SerializedName, with the tags and the track listing as nested lists. Nothing here checks
 * or converts a value, and the getters hand the fields back unchanged.
 */
package com.quamevio.sdk.api.models.get.MixInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One mix as mix_info_newtable returns it, keyed by mix id in the answer map. The API sends every
 * scalar as a string; Mix converts them.
 */
public class MixInternal {

    /**
     * Kept as text, not a number. Integer.parseInt throws on a non-numeric value, which is why Dj
     * and MixTag check StringUtil.isNumeric before they parse similar fields.
     */
    @SerializedName("mix_id")
    @Expose
    private String mix_id;

    @SerializedName("mix_title")
    @Expose
    private String mix_title;

    @SerializedName("mix_file")
    @Expose
    private String mix_file;

    @SerializedName("mix_stream_file")
    @Expose
    private String mix_stream_file;

    /**
     * Path of the large cover art, relative to the media host.
     */
    @SerializedName("large_mix_art")
    @Expose
    private String largeMixArt;

    @SerializedName("mix_dj_id")
    @Expose
    private String mix_dj_id;

    @SerializedName("mix_bpm")
    @Expose
    private String mix_bpm;

    @SerializedName("mix_bpm_class")
    @Expose
    private String mix_bpm_class;

    @SerializedName("mix_length")
    @Expose
    private String mix_length;

    @SerializedName("mix_description")
    @Expose
    private String mix_description;

    /**
     * "True" or "False".
     */
    @SerializedName("explicitlyrics")
    @Expose
    private String explicitlyrics;

    /**
     * number_votes, mix_rating and mix_downloads also come from mix_stats, where MixStats reads
     * them as numbers and writes them over the stored mix row.
     */
    @SerializedName("number_votes")
    @Expose
    private String number_votes;

    @SerializedName("mix_rating")
    @Expose
    private String mix_rating;

    /**
     * Playing time as "hh:mm:ss".
     */
    @SerializedName("technical_mix_length")
    @Expose
    private String technical_mix_length;

    @SerializedName("mix_downloads")
    @Expose
    private String mix_downloads;

    /**
     * Comma-separated genre names.
     */
    @SerializedName("mix_genres")
    @Expose
    private String mix_genres;

    /**
     * Starts as an empty list, so an answer without user_tags gives no tags rather than null. An
     * explicit JSON null still replaces it with null. The entries carry no mix id.
     */
    @SerializedName("user_tags")
    @Expose
    private List<MixTagInternal> user_tags = new ArrayList<>();

    @SerializedName("mix_tracklisting")
    @Expose
    private List<MixTrackInternal> mix_tracklisting = new ArrayList<>();

    /**
     * Each getter returns null for a key the answer left out. The list getters return the lists
     * themselves, not copies.
     */
    public String getMix_id() {
        return mix_id;
    }

    public String getMix_title() {
        return mix_title;
    }

    public String getMix_file() {
        return mix_file;
    }

    public String getMix_stream_file() {
        return mix_stream_file;
    }

    public String getLargeMixArt() {
        return largeMixArt;
    }

    public String getMix_dj_id() {
        return mix_dj_id;
    }

    public String getMix_bpm() {
        return mix_bpm;
    }

    public String getMix_bpm_class() {
        return mix_bpm_class;
    }

    public String getMix_length() {
        return mix_length;
    }

    public String getMix_description() {
        return mix_description;
    }

    public String getExplicitlyrics() {
        return explicitlyrics;
    }

    public String getNumber_votes() {
        return number_votes;
    }

    public String getMix_rating() {
        return mix_rating;
    }

    public String getTechnical_mix_length() {
        return technical_mix_length;
    }

    public String getMix_downloads() {
        return mix_downloads;
    }

    public String getMix_genres() {
        return mix_genres;
    }

    public List<MixTagInternal> getUser_tags() {
        return user_tags;
    }

    public List<MixTrackInternal> getMix_tracklisting() {
        return mix_tracklisting;
    }
}
