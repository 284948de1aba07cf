/*
 * Tracks the progress of one mix download and carries it between a database row, an Android Parcel
 * and a debug string. The Cursor constructor reads the same column names that getContentValues
 * writes. The Parcel constructor reads fields in the order writeToParcel writes them. Equality and
 * hash use the mix id alone, so two records for the same mix compare equal whatever their download
 * ids.
 */
package com.quamevio.sdk.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class MixDownload implements Parcelable {
    private long downloadId;
    private int mixId;
    private int progress;
    private long remainingTime;
    private int bytesDownloaded;
    private int bytesTotal;

    /**
     * Byte counts start at 0 here, so getBytesTotal reports 1 until the counts come from a row or
     * parcel.
     */
    public MixDownload(long downloadId, int mixId, int progress, long remainingTime) {
        this.downloadId = downloadId;
        this.mixId = mixId;
        this.progress = progress;
        this.remainingTime = remainingTime;
    }

    public MixDownload(Cursor cursor) {
        this.downloadId = cursor.getLong(cursor.getColumnIndexOrThrow("download_id"));
        this.mixId = cursor.getInt(cursor.getColumnIndexOrThrow("mix_id"));
        this.progress = cursor.getInt(cursor.getColumnIndexOrThrow("progress"));
        this.remainingTime = cursor.getLong(cursor.getColumnIndexOrThrow("remaining_time"));
        this.bytesDownloaded = cursor.getInt(cursor.getColumnIndexOrThrow("bytes_downloaded"));
        this.bytesTotal = cursor.getInt(cursor.getColumnIndexOrThrow("bytes_total"));
    }

    public int getBytesDownloaded() {
        // A negative count reads as 0.
        return Math.max(this.bytesDownloaded, 0);
    }

    public int getBytesTotal() {
        // Never below 1, so code dividing by it cannot divide by zero; a stored total of 0 or -1
        // reads as 1.
        return Math.max(this.bytesTotal, 1);
    }

    public long getDownloadId() {
        return downloadId;
    }

    public int getMixId() {
        return mixId;
    }

    public int getProgress() {
        return progress;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    @Override
    public boolean equals(Object obj) {
        boolean same = false;

        if (obj instanceof MixDownload)
            same = this.getMixId() == ((MixDownload) obj).getMixId();

        return same;
    }

    /**
     * Matches equals: the mix id alone.
     */
    @Override
    public int hashCode() {
        return getMixId();
    }

    /**
     * Field order must match writeToParcel.
     */
    protected MixDownload(Parcel in) {
        downloadId = in.readLong();
        mixId = in.readInt();
        progress = in.readInt();
        remainingTime = in.readLong();
        bytesDownloaded = in.readInt();
        bytesTotal = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(downloadId);
        dest.writeInt(mixId);
        dest.writeInt(progress);
        dest.writeLong(remainingTime);
        dest.writeInt(bytesDownloaded);
        dest.writeInt(bytesTotal);
    }

    public static final Creator<MixDownload> CREATOR = new Creator<MixDownload>() {
        public MixDownload createFromParcel(Parcel in) {
            return new MixDownload(in);
        }

        public MixDownload[] newArray(int size) {
            return new MixDownload[size];
        }
    };

    @Override
    public String toString() {
        return "{ downloadId : " + downloadId + ", mixId : " + mixId + ", progress : " + progress + ", remainingTime : " + remainingTime + ", bytesDownloaded : " + bytesDownloaded + ", bytesTotal: " + bytesTotal + " }";
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("download_id", getDownloadId());
        cv.put("mix_id", getMixId());
        cv.put("progress", getProgress());
        cv.put("remaining_time", getRemainingTime());
        // Writes the clamped getter values rather than the raw fields, so a row saved with a total
        // of 0 reads back as 1.
        cv.put("bytes_downloaded", getBytesDownloaded());
        cv.put("bytes_total", getBytesTotal());

        return cv;
    }
}
