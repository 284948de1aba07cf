package com.quamevio.sdk.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quamevio.sdk.api.models.get.MixInfo.MixTagInternal;
import com.quamevio.sdk.utils.StringUtil;

/**
 * A tag of a mix (a genre, for example) with its weight. Moves between the API model, a row of
 * the "mix_tags" table and a Parcel. Two tags are equal when mix id, tag and tag type match.
 */
public class MixTag implements Parcelable {
    private int mixId;
    private String tag;
    private String tagType;
    private int weight;

    /**
     * The mix id is not part of the API model; the caller sets it. A weight that is not numeric
     * stays 0.
     */
    public MixTag(MixTagInternal internalTag) {
        tag = internalTag.getTag();
        tagType = internalTag.getTag_type();
        if (StringUtil.isNumeric(internalTag.getWeight())) {
            weight = (int) Double.parseDouble(internalTag.getWeight());
        }
    }

    public MixTag(Cursor cursor) {
        mixId = cursor.getInt(cursor.getColumnIndexOrThrow("mix_id"));
        tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
        tagType = cursor.getString(cursor.getColumnIndexOrThrow("tag_type"));
        weight = cursor.getInt(cursor.getColumnIndexOrThrow("weight"));
    }

    /**
     * Read order must match writeToParcel.
     */
    protected MixTag(Parcel in) {
        mixId = in.readInt();
        tag = in.readString();
        tagType = in.readString();
        weight = in.readInt();
    }

    public void setMixId(int mixId) {
        this.mixId = mixId;
    }

    public String getTag() {
        return tag == null ? "" : tag;
    }

    /**
     * Keys are the "mix_tags" column names the Cursor constructor reads.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("mix_id", mixId);
        cv.put("tag", getTag());
        cv.put("tag_type", tagType == null ? "" : tagType);
        cv.put("weight", weight);
        return cv;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MixTag)) {
            return false;
        }
        MixTag that = (MixTag) obj;
        return mixId == that.mixId
                && getTag().equals(that.getTag())
                && String.valueOf(tagType).equals(String.valueOf(that.tagType));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * mixId + getTag().hashCode()) + String.valueOf(tagType).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mixId);
        dest.writeString(tag);
        dest.writeString(tagType);
        dest.writeInt(weight);
    }

    public static final Creator<MixTag> CREATOR = new Creator<MixTag>() {
        public MixTag createFromParcel(Parcel in) {
            return new MixTag(in);
        }

        public MixTag[] newArray(int size) {
            return new MixTag[size];
        }
    };
}
