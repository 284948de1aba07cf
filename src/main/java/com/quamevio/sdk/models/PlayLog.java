/*
 * Records one play of a mix: start and end positions, skip count, date, play type and whether it
 * was posted. It carries that play between a database row, Gson, an org.json object and a
 * form-field map for an HTTP post. The cursor constructor and getContentValues share the same
 * column names, with posted kept as 1 or 0. toJSON and getHttpEntity both take their times from
 * getStartPoint, getTotalTime and getListenTime, so they report the same numbers.
 */
package com.quamevio.sdk.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quamevio.sdk.preferences.RMRPreferences;
import com.quamevio.sdk.utils.RMRUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayLog {
	
	/**
	 * Database row id. It is read from the cursor but never written by getContentValues, and it
	 * carries no Gson annotations.
	 */
	private long _id;
	
	@SerializedName("mix_id")
	@Expose
	private int mixId;
	
	@SerializedName("start_point")
	@Expose
	private int startPoint;
	
	/**
	 * Like wasPosted, it has no Gson annotations and reaches the outside only through
	 * getContentValues and the derived times.
	 */
	private int endTime;
	
	@SerializedName("skips")
	@Expose
	private int skipCount;
	
	@SerializedName("date")
	@Expose
	private String playDate;
	
	private boolean wasPosted;
	
	@SerializedName("play_type")
	@Expose
	private int playType;
	
	public PlayLog() {
		super();
	}
	
	public PlayLog(Cursor cursor) {
		super();
		setId(cursor.getLong(cursor.getColumnIndexOrThrow(
				"_id"
		)));
		setMixId(cursor.getInt(cursor.getColumnIndexOrThrow(
				"mix_id"
		)));
		setStartPoint(cursor.getInt(cursor.getColumnIndexOrThrow(
				"start_position"
		)));
		setSkipCount(cursor.getInt(cursor.getColumnIndexOrThrow(
				"skip_count"
		)));
		setPlayDate(cursor.getString(cursor.getColumnIndexOrThrow(
				"play_date"
		)));
		setPlayType(cursor.getInt(cursor.getColumnIndexOrThrow(
				"play_type"
		)));
		setEndTime(cursor.getInt(cursor.getColumnIndexOrThrow(
				"end_position"
		)));
		// Only a stored 1 counts as posted; any other value reads as not posted.
		int postedStatus = cursor.getInt(cursor.getColumnIndexOrThrow("posted"));
		setWasPosted(postedStatus == 1);
	}
	
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("mix_id", getMixId());
		cv.put("start_position", getStartPoint());
		cv.put("skip_count", getSkipCount());
		cv.put("play_date", getPlayDate());
		// play_type and end_position are written from the raw fields, whereas start_position goes
		// through getStartPoint and so is stored clamped to 0 or more.
		cv.put("play_type", playType);
		cv.put("end_position", endTime);
		cv.put("posted", wasPosted()? 1 : 0);
		return cv;
	}

	public long getId() {
		return _id;
	}
	
	public int getMixId() {
		return mixId;
	}

	public void setMixId(int mixId) {
		this.mixId = mixId;
	}

	public void setPlayDate(String playDate) {
		this.playDate = playDate;
	}
	
	public String getPlayDate() {
		// A null date is not stored; each call produces a fresh date string with pattern yy-MM-dd,
		// so the value can change between calls.
		return (playDate != null ? playDate : RMRUtils.getCurrentDateString("yy-MM-dd"));
	}

	public int getStartPoint() {
		return Math.max(startPoint,0); //Negative start points cannot exist. If start point is < 0, return 0, otherwise return the actual start point
	}

	public void setStartPoint(int startPoint) {
		this.startPoint = startPoint;
	}

	/**
	 * @return The time played between the start and end points
	 */
	public int getTotalTime() {
		// Uses the raw, unclamped startPoint, and the absolute value makes the order irrelevant:
		// start 30 and end 330, or the reverse, both give 300.
		return Math.abs(endTime - startPoint);
	}
	
	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
	
	public int getSkipCount() {
		return skipCount;
	}

	public void setSkipCount(int skipCount) {
		this.skipCount = skipCount;
	}

	public void countSkip() {
		this.skipCount++;
	}
	/**
	 * @return The time the user was actually listening to the run, excluding skipped tracks
	 */
	public int getListenTime() {
		// Each skip takes 150 off the total before the absolute value is taken: 600 with 2 skips
		// gives 300, while 100 with 1 skip gives 50.
		return Math.abs(getTotalTime() - (getSkipCount()*150));
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}
	
	public String getPlayType() {
		// Returns the same text whatever playType holds; in this class the int field is used only
		// by getContentValues and the Gson annotations.
		return "standard";
	}

	public void setId(long playLogId) {
		_id = playLogId;
	}

	public boolean wasPosted() {
		return wasPosted;
	}

	public void setWasPosted(boolean wasPosted) {
		this.wasPosted = wasPosted;
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			// Numbers are sent as strings. If a put fails, the exception is printed and the object
			// is returned with the fields added so far.
			json.put("mix_id", "" + this.getMixId());
			json.put("listen_time", ""+this.getListenTime());
			json.put("date", this.getPlayDate());
			json.put("skips", ""+this.getSkipCount());
			json.put("start_point", ""+this.getStartPoint());
			json.put("total_time",""+this.getTotalTime());
			json.put("play_type", this.getPlayType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The log as JSON text, the form in which a batch post sends each play_log[] field.
	 */
	@Override
	public String toString() {
		return toJSON().toString();
	}

	public Map<String, String> getHttpEntity(final Context context) {
		//Check for subscription status
		int sampleId = Integer.parseInt(RMRPreferences.getApiSampleId(context));
    	User user = QuameVioDb.getInstance().getActiveUser(context);
		int apiPlayId = user != null ? user.getUserId() : sampleId;
		int subscriptionLevel = user != null ? user.getSubscriptionLevel() : 0;
		
		Map<String, String> results = new HashMap<String, String>();
        results.put("user_id", String.valueOf(apiPlayId));
        results.put("mix_id", String.valueOf(getMixId()));
        results.put("start_point", String.valueOf(getStartPoint()));
        // Uses the current date from RMRUtils with a null pattern, not the log's own play date.
        results.put("date", RMRUtils.getCurrentDateString(null));
        results.put("total_time", String.valueOf(getTotalTime()));
        results.put("play_source", RMRPreferences.getApiUserName(context));
        results.put("skips", String.valueOf(getSkipCount()));
        results.put("listen_time", String.valueOf(getListenTime()));
        results.put("sub_level", String.valueOf(subscriptionLevel));
        results.put("play_type", getPlayType());
		return results;
	}


}
