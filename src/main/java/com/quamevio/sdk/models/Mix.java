/*
 * Holds one mix's metadata and moves it between four forms: the API model, a database row, an
 * Android Parcel and JSON. The constructors from the API model and from a Cursor parse their
 * sources into the same fields. getContentValues writes the row that the Cursor constructor reads
 * back, using the same column names and a 1/0 explicit flag. Getters turn null strings and lists
 * into empty values, so toJSON and getContentValues never emit nulls for them. Tags and tracks
 * travel in the parcel and the JSON but not in the database row, and equality rests on the id.
 */
package com.quamevio.sdk.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quamevio.sdk.api.models.get.MixInfo.MixInternal;
import com.quamevio.sdk.api.models.get.MixInfo.MixTagInternal;
import com.quamevio.sdk.api.models.get.MixInfo.MixTrackInternal;
import com.quamevio.sdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mix implements Parcelable {
    private int id;
    private String title;
    private String mp3File;
    private String aacFile;
    private String art;
    private int djId;
    private String bpm;
    private String bpmClass;
    /**
     * Whole-number length taken as given from mix_length; a value that fails the numeric check
     * becomes 0.
     */
    private int length;
    private String description;
    private boolean explicit;
    private int numVotes;
    private double rating;
    private int downloads;
    private List<String> genre;
    /**
     * When set through the String overload, this is a count of seconds parsed from hh:mm:ss.
     */
    private long technicalLength;

    /**
     * These start empty so that a mix built from a Cursor, which never fills them, still has
     * lists.
     */
    private ArrayList<MixTag> tagList = new ArrayList<>();
    private ArrayList<MixTrack> trackListing = new ArrayList<>();

    /**
     * The lists must exist before readFromParcel runs, because readStringList and readTypedList
     * fill the given lists in place rather than returning new ones.
     */
    public Mix(Parcel in) {
        this.genre = new ArrayList<>();
        this.tagList = new ArrayList<>();
        this.trackListing = new ArrayList<>();

        readFromParcel(in);
    }

    public Mix(MixInternal internalMix) {
        // A non-numeric id leaves id at its default of 0, and the DJ id below works the same way.
        if (StringUtil.isNumeric(internalMix.getMix_id()))
            setId(Integer.parseInt(internalMix.getMix_id()));
        setTitle(internalMix.getMix_title());
        setMp3File(internalMix.getMix_file());
        setAacFile(internalMix.getMix_stream_file());
        // Art is stored as a full URL made from the media address (a setting) plus the relative
        // path from the API.
        setArt(System.getProperty("quamevio.media.url", "https://media-cdn.example/") + internalMix.getLargeMixArt());
        if (StringUtil.isNumeric(internalMix.getMix_dj_id()))
            setDjId(Integer.parseInt(internalMix.getMix_dj_id()));

        setBpm(internalMix.getMix_bpm());
        setBpmClass(internalMix.getMix_bpm_class());
        setLength((StringUtil.isNumeric(internalMix.getMix_length())) ? Integer.parseInt(internalMix.getMix_length()) : 0);
        setDescription(internalMix.getMix_description());
        // Only the exact string "False" marks the mix as not explicit, and every other value sets
        // explicit.
        setExplicit(!internalMix.getExplicitlyrics().equals("False"));
        setNumVotes((StringUtil.isNumeric(internalMix.getNumber_votes())) ? Integer.parseInt(internalMix.getNumber_votes()) : 0);
        // Whether a decimal such as "4.5" is kept or becomes 0 depends on what
        // StringUtil.isNumeric accepts.
        setRating((StringUtil.isNumeric(internalMix.getMix_rating())) ? Double.parseDouble(internalMix.getMix_rating()) : 0);
        setTechnicalLength(internalMix.getTechnical_mix_length());
        setDownloads((StringUtil.isNumeric(internalMix.getMix_downloads())) ? Integer.parseInt(internalMix.getMix_downloads()) : 0);
        // The regex eats the spaces around each comma, so "House , Deep House" gives ["House",
        // "Deep House"]. Arrays.asList returns a fixed-size list backed by the array.
        setGenre(Arrays.asList(internalMix.getMix_genres().split("\\s*,\\s*")));

        // Tags and tracks are stamped with this mix's id, so setId above must run before these
        // loops.
        tagList = new ArrayList<>();
        for (MixTagInternal internalMixTag : internalMix.getUser_tags()) {
            MixTag mixTag = new MixTag(internalMixTag);
            mixTag.setMixId(this.getId());
            tagList.add(mixTag);
        }

        trackListing = new ArrayList<>();
        for (MixTrackInternal internalMixTrack : internalMix.getMix_tracklisting()) {
            MixTrack mixTrack = new MixTrack(internalMixTrack);
            mixTrack.setMixId(this.getId());
            trackListing.add(mixTrack);
        }
    }

    /**
     * Reads one row that the cursor must already be positioned on, with columns named as
     * getContentValues writes them. A missing column throws IllegalArgumentException from
     * getColumnIndexOrThrow. A cursor that is off any row is caught below, which leaves the fields
     * read so far set and the rest at their defaults.
     */
    public Mix(Cursor cursor) {
        try {
            setId(cursor.getInt(cursor.getColumnIndexOrThrow("mix_id")));
            // Doubled single quotes are collapsed, so a stored "Rock''n''Roll" reads back as
            // "Rock'n'Roll", and the description gets the same treatment.
            setTitle(cursor.getString(cursor.getColumnIndexOrThrow("mix_title")).replace("''", "'"));
            setMp3File(cursor.getString(cursor.getColumnIndexOrThrow("mix_file")));
            setAacFile(cursor.getString(cursor.getColumnIndexOrThrow("mix_stream_file")));
            setArt(cursor.getString(cursor.getColumnIndexOrThrow("mix_art")));
            String genres = cursor.getString(cursor.getColumnIndexOrThrow("mix_genres"));
            // A null or blank column leaves genre null, which getGenre reports as an empty list.
            if (genres != null && !genres.trim().equals(""))
                setGenre(Arrays.asList(genres.split("\\s*,\\s*")));
            setDjId(cursor.getInt(cursor.getColumnIndexOrThrow("mix_dj_id")));

            // Upper-case TO becomes lower case, so "120 TO 128" reads as "120 to 128".
            setBpm(cursor.getString(cursor.getColumnIndexOrThrow("mix_bpm")).replace("TO", "to"));
            setBpmClass(cursor.getString(cursor.getColumnIndexOrThrow("mix_bpm_class")));
            setLength(cursor.getInt(cursor.getColumnIndexOrThrow("mix_length")));
            setTechnicalLength(cursor.getLong(cursor.getColumnIndexOrThrow("technical_mix_length")));
            setDescription(cursor.getString(cursor.getColumnIndexOrThrow("mix_description")).replace("''", "'"));
            // Any stored value other than 1 reads as not explicit.
            setExplicit(cursor.getInt(cursor.getColumnIndexOrThrow("explicitlyrics")) == 1);
            setDownloads(cursor.getInt(cursor.getColumnIndexOrThrow("mix_downloads")));
            setRating(cursor.getDouble(cursor.getColumnIndexOrThrow("mix_rating")));
            setNumVotes(cursor.getInt(cursor.getColumnIndexOrThrow("number_votes")));
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        // A null string comes back as "", and the string getters below follow the same rule.
        return this.title == null ? "" : this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMp3File() {
        return this.mp3File == null ? "" : this.mp3File;
    }

    public void setMp3File(String mp3File) {
        this.mp3File = mp3File;
    }

    public String getAacFile() {
        return this.aacFile == null ? "" : this.aacFile;
    }

    public void setAacFile(String aacFile) {
        this.aacFile = aacFile;
    }

    public String getArt() {
        return this.art == null ? "" : this.art;
    }

    public void setArt(String art) {
        this.art = art;
    }

    public int getDjId() {
        return this.djId;
    }

    public void setDjId(int djId) {
        this.djId = djId;
    }

    public String getBpm() {
        return this.bpm == null ? "" : this.bpm;
    }

    public void setBpm(String bpm) {
        this.bpm = bpm;
    }

    public String getBpmClass() {
        return this.bpmClass == null ? "" : this.bpmClass;
    }

    public void setBpmClass(String bpmClass) {
        this.bpmClass = bpmClass;
    }

    public int getLength() {
        return this.length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getDescription() {
        return this.description == null ? "" : this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isExplicit() {
        return this.explicit;
    }

    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    public int getNumVotes() {
        return this.numVotes;
    }

    public void setNumVotes(int numVotes) {
        this.numVotes = numVotes;
    }

    public double getRating() {
        return this.rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getDownloads() {
        return this.downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public List<String> getGenre() {
        // A null genre yields a fresh empty list on each call, so adding to that list does not
        // change this mix.
        return this.genre == null ? new ArrayList<String>() : this.genre;
    }

    public void setGenre(List<String> genre) {
        this.genre = genre;
    }

    public long getTechnicalLength() {
        return technicalLength;
    }

    public void setTechnicalLength(long technicalLength) {
        this.technicalLength = technicalLength;
    }

    @Override
    public boolean equals(Object obj) {
        // Two mixes whose ids could not be parsed both hold 0 and compare equal.
        boolean same = false;

        if (obj instanceof Mix)
            same = this.getId() == ((Mix) obj).getId();

        return same;
    }

    /**
     * Matches equals: the id alone.
     */
    @Override
    public int hashCode() {
        return getId();
    }

    // Parses an "hh:mm:ss" string into seconds; "mm:ss" and "ss" lack only the leading parts
    public void setTechnicalLength(String technical_mix_length) {
        // Null or empty input keeps the previous value. Each part multiplies the running total by
        // 60 before adding itself: "01:02:03" gives 1, then 1*60+2=62, then 62*60+3=3723 seconds.
        // A non-numeric part throws NumberFormatException.
        if (technical_mix_length != null && !technical_mix_length.isEmpty()) {
            this.technicalLength = 0;
            for (String part : technical_mix_length.split(":")) {
                this.technicalLength = this.technicalLength * 60 + Long.parseLong(part);
            }
        }
    }

    public void setMixTags(ArrayList<MixTag> tagList) {
        // Stores the caller's list itself, so later changes to that list show in this mix.
        this.tagList = tagList;
    }

    public ArrayList<MixTag> getMixTags() {
        return this.tagList == null ? new ArrayList<MixTag>() : this.tagList;
    }

    public void setTrackListing(ArrayList<MixTrack> trackListing) {
        this.trackListing = trackListing;
    }

    public ArrayList<MixTrack> getTrackListing() {
        return this.trackListing == null ? new ArrayList<MixTrack>() : this.trackListing;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match readFromParcel exactly, because a Parcel carries no field
        // names.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(mp3File);
        dest.writeString(aacFile);
        dest.writeString(art);
        dest.writeInt(djId);
        dest.writeString(bpm);
        dest.writeString(bpmClass);
        dest.writeInt(length);
        dest.writeString(description);
        dest.writeByte((byte) (explicit ? 1 : 0));
        dest.writeDouble(rating);
        dest.writeInt(downloads);
        dest.writeInt(numVotes);
        dest.writeLong(technicalLength);
        // The lists are written through their getters, so null lists go out as empty ones.
        dest.writeStringList(new ArrayList<>(getGenre()));
        dest.writeTypedList(getMixTags());
        dest.writeTypedList(getTrackListing());
    }

    public void readFromParcel(Parcel source) {
        id = source.readInt();
        title = source.readString();
        mp3File = source.readString();
        aacFile = source.readString();
        art = source.readString();
        djId = source.readInt();
        bpm = source.readString();
        bpmClass = source.readString();
        length = source.readInt();
        description = source.readString();
        explicit = source.readByte() != 0;
        rating = source.readDouble();
        downloads = source.readInt();
        numVotes = source.readInt();
        technicalLength = source.readLong();

        // These fill the existing lists in place, so the lists must not be null, which the Parcel
        // constructor ensures.
        source.readStringList(genre);
        source.readTypedList(tagList, MixTag.CREATOR);
        source.readTypedList(trackListing, MixTrack.CREATOR);
    }

    public static final Creator<Mix> CREATOR = new Creator<Mix>() {
        public Mix createFromParcel(Parcel source) {
            return new Mix(source);
        }

        public Mix[] newArray(int size) {
            return new Mix[size];
        }
    };

    /**
     * Keys differ from the database column names (mix_mp3_file here against mix_file in
     * getContentValues), so this output does not match the Cursor columns.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("mix_id", getId());
            jsonObject.put("mix_title", getTitle());
            jsonObject.put("mix_mp3_file", getMp3File());
            jsonObject.put("mix_aac_file", getAacFile());
            jsonObject.put("mix_art", getArt());
            jsonObject.put("mix_dj_id", getDjId());
            jsonObject.put("mix_bpm", getBpm());
            jsonObject.put("mix_bpm_class", getBpmClass());
            jsonObject.put("mix_length", getLength());
            jsonObject.put("description", getDescription());
            jsonObject.put("explicit", isExplicit());
            jsonObject.put("rating", getRating());
            jsonObject.put("downloads", getDownloads());
            jsonObject.put("numVotes", getNumVotes());
            jsonObject.put("technical_length", getTechnicalLength());
            // Lists go as JSON arrays; tags and tracks as objects of their fields.
            jsonObject.putOpt("genres", new JSONArray(getGenre()));
            // Gson writes the list as a JSON string, which the JSONArray constructor parses back
            // into nested objects.
            jsonObject.putOpt("tags", new JSONArray(new Gson().toJson(getMixTags())));
            jsonObject.putOpt("tracks", new JSONArray(new Gson().toJson(getTrackListing())));
        } catch (JSONException e) {
            // On a JSONException, the keys added so far stay and the partial object is returned.
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Column names match those Mix(Cursor) reads, explicit is stored as 1 or 0, and genres are
     * joined with commas for the split on read.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("mix_id", getId());
        cv.put("mix_title", getTitle());
        cv.put("mix_art", getArt());
        cv.put("mix_file", getMp3File());
        cv.put("mix_stream_file", getAacFile());
        cv.put("mix_dj_id", getDjId());
        cv.put("mix_bpm", getBpm());
        cv.put("mix_bpm_class", getBpmClass());
        cv.put("mix_length", getLength());
        cv.put("mix_description", getDescription());
        cv.put("explicitlyrics", isExplicit() ? 1 : 0);
        cv.put("mix_rating", getRating());
        cv.put("mix_downloads", getDownloads());
        cv.put("number_votes", getNumVotes());
        cv.put("technical_mix_length", getTechnicalLength());
        // An empty genre list gives an empty string, which the Cursor constructor treats as no
        // genres.
        cv.put("mix_genres", TextUtils.join(",", getGenre()));

        return cv;
    }
}
