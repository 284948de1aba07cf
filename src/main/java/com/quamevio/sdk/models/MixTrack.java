/*
 * Models one track of a mix: its number, title, artist and start offset in seconds. A track can be
 * built from an API track, from a database cursor row or from a Parcel. getContentValues writes
 * the same five columns the cursor constructor reads, and writeToParcel writes the fields in the
 * order the Parcel constructor reads them. The string form of setTrackStart turns clock-style API
 * times into the same numeric seconds the other forms carry.
 */
package com.quamevio.sdk.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quamevio.sdk.api.models.get.MixInfo.MixTrackInternal;
import com.quamevio.sdk.utils.StringUtil;

public class MixTrack implements Parcelable {

	/**
	 * Never set by the API constructor, so it stays 0 until setMixId is called.
	 */
	private int mixId;
	private int trackNumber;
	private String trackTitle;
	private String trackArtist;
	private long trackBegin; //track start time in seconds.
	
	public MixTrack() {
		super();
	}
	
	//Convert a track as it was returned by API into a Parcelable MixTrack
	public MixTrack(MixTrackInternal internalTrack) {
		super();
		// A non-numeric track number is skipped, leaving the field at 0 rather than letting
		// parseInt throw.
		if(StringUtil.isNumeric(internalTrack.getTrack_number())) {
			setTrackNumber(Integer.parseInt(internalTrack.getTrack_number()));
		}
		setTrackArtist(internalTrack.getTrackartist());
		setTrackTitle(internalTrack.getTrack_title());
		setTrackStart(internalTrack.getTrack_begin());
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one side without
	 * the other mixes up the values.
	 */
	protected MixTrack(Parcel in) {
		mixId = in.readInt();
		trackNumber = in.readInt();
		trackTitle = in.readString();
		trackArtist = in.readString();
		trackBegin = in.readLong();
	}
	
	public MixTrack(Cursor cursor) {
		super();
		setMixId(cursor.getInt(cursor.getColumnIndexOrThrow(
				"mix_id"
		)));
		setTrackNumber(cursor.getInt(cursor.getColumnIndexOrThrow(
				"track_number"
		)));
		// Each doubled single quote in the stored text is turned back into one. The artist and
		// title columns must not be null, since replace is called on them.
		setTrackArtist(cursor.getString(cursor.getColumnIndexOrThrow(
				"trackartist"
		)).replace("''","'"));
		setTrackTitle(cursor.getString(cursor.getColumnIndexOrThrow(
				"track_title"
		)).replace("''","'"));
		setTrackStart(cursor.getLong(cursor.getColumnIndexOrThrow(
				"track_start_time"
		)));
	}
	
	public int getMixId() {
		return mixId;
	}

	public void setMixId(int mixId) {
		this.mixId = mixId;
	}

	public int getTrackNumber() {
		return trackNumber;
	}

	public void setTrackNumber(int trackNumber) {
		this.trackNumber = trackNumber;
	}

	public String getTrackTitle() {
		return trackTitle;
	}

	public void setTrackTitle(String trackTitle) {
		this.trackTitle = trackTitle;
	}

	public String getTrackArtist() {
		return trackArtist;
	}

	public void setTrackArtist(String trackArtist) {
		this.trackArtist = trackArtist;
	}

	public long getTrackStart() {
		return trackBegin;
	}

	/**
	 * Converts "hh:mm:ss" to seconds, e.g. "01:02:03" gives 3600 + 120 + 3 = 3723, and "mm:ss" or
	 * "ss" likewise, e.g. "02:03" gives 123. Null or empty gives 0, and any part that is not
	 * numeric adds nothing.
	 */
	public void setTrackStart(String startTimeString) {
		long startTime = 0;
		if(startTimeString != null && !startTimeString.isEmpty()) {
			String[] components = startTimeString.split(":");
			//We expect a string of the format "00:00:00"; a shorter one lacks the leading parts
			int hourIndex = Math.min(components.length, 3) - 3;
			if(hourIndex >= 0 && StringUtil.isNumeric(components[hourIndex])) {
				startTime += Long.parseLong(components[hourIndex])*60*60; //hours
			}
			if(hourIndex + 1 >= 0 && StringUtil.isNumeric(components[hourIndex + 1])) {
				startTime += Long.parseLong(components[hourIndex + 1])*60; //mins
			}
			// Needs no bounds check, as hourIndex + 2 is at least 0 whenever the split gave at
			// least one part.
			if(StringUtil.isNumeric(components[hourIndex + 2])) {
				startTime += Long.parseLong(components[hourIndex + 2]); //secs
			}
		}
		this.trackBegin = startTime;
	}
	
	public void setTrackStart(long trackBegin) {
		this.trackBegin = trackBegin;
	}
	
	/**
	 * @return true if all significant fields of #that track match this track.
	 */
	@Override
	public boolean equals(final Object that) {
		// Artist and title compare without regard to case, so "ABBA" and "abba" count as the same
		// track.
		return 
		(that instanceof MixTrack) &&
		(getMixId()         == ((MixTrack)that).getMixId())         &&
		(getTrackStart()    == ((MixTrack)that).getTrackStart())    &&
		(getTrackNumber()   == ((MixTrack)that).getTrackNumber())   &&
		(getTrackArtist().equalsIgnoreCase(((MixTrack)that).getTrackArtist())) &&
		(getTrackTitle().equalsIgnoreCase(((MixTrack)that).getTrackTitle()));
	}

	/**
	 * Built from the numeric fields that equals compares, so equal tracks hash alike.
	 */
	@Override
	public int hashCode() {
		return 31 * (31 * getMixId() + Long.hashCode(getTrackStart())) + getTrackNumber();
	}
	
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		// Keys match the columns the cursor constructor reads, so a stored row can be read back by
		// that constructor. Strings are stored as they are, without doubling quotes.
		cv.put("mix_id", getMixId());
		cv.put("track_number", getTrackNumber());
		cv.put("trackartist", getTrackArtist());
		cv.put("track_title", getTrackTitle());
		cv.put("track_start_time", getTrackStart());
		return cv;
	}
	
	//Parcelable stuff
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android rebuilds tracks from a Parcel through this, via the protected Parcel constructor.
	 */
	public static final Creator<MixTrack> CREATOR = new Creator<MixTrack>() {
		public MixTrack createFromParcel(Parcel in) {
			return new MixTrack(in);
		}

		public MixTrack[] newArray(int size) {
			return new MixTrack[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mixId);
		out.writeInt(trackNumber);
		out.writeString(trackTitle);
		out.writeString(trackArtist);
		out.writeLong(trackBegin);
	}
}
