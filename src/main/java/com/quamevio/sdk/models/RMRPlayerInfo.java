package com.quamevio.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Snapshot of player state that is passed through a Parcel. An instance equal to a fresh one
 * counts as empty.
 */
public class RMRPlayerInfo implements Parcelable {
	private int currentPosition;
	private MixTrack currentTrack;
	private int maxLength;
	
	private int mixId;
	private int bufferProgress;
	/**
	 * -1 is the no-state default. isEmpty depends on this value matching a fresh instance.
	 */
	private int playerState = -1;
	
	public RMRPlayerInfo() {
		super();
	}
	
	protected RMRPlayerInfo(Parcel in) {
		//When data is read from a parcel, it must be read in the same order it was written
		setCurrentPosition(in.readInt());
		setMaxLength(in.readInt());
		setMixId(in.readInt());
		setBufferProgress(in.readInt());
		setPlayerState(in.readInt());
		// currentTrack is read last because writeToParcel writes it last. It may come back null.
		setCurrentTrack(in.readParcelable(MixTrack.class.getClassLoader()));
	}
	
	public int getCurrentPosition() {
		return currentPosition;
	}

	public MixTrack getCurrentTrack() {
		return currentTrack;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getMixId() {
		return mixId;
	}

	public int getBufferProgress() {
		return bufferProgress;
	}

	public int getPlayerState() {
		return playerState;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public void setCurrentTrack(MixTrack currentTrack) {
		this.currentTrack = currentTrack;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setMixId(int mixId) {
		this.mixId = mixId;
	}

	public void setBufferProgress(int bufferProgress) {
		this.bufferProgress = bufferProgress;
	}

	public void setPlayerState(int playerState) {
		this.playerState = playerState;
	}

	/**
	 * True only while every field still has its default: zeros, player state -1 and a null track.
	 */
	public boolean isEmpty() {
		return this.equals(new RMRPlayerInfo());
	}
	
	@Override
	public boolean equals(final Object that) {
		// currentTrack is compared by reference, not with MixTrack.equals. Two snapshots holding
		// equal but separate track objects are therefore unequal.
		return (that instanceof RMRPlayerInfo) &&
				(getMixId() ==                      ((RMRPlayerInfo)that).getMixId()) &&
				(getMaxLength() ==                  ((RMRPlayerInfo)that).getMaxLength()) &&
				(getPlayerState() ==                ((RMRPlayerInfo)that).getPlayerState()) &&
				(getCurrentPosition() ==            ((RMRPlayerInfo)that).getCurrentPosition()) &&
				(getBufferProgress() ==             ((RMRPlayerInfo)that).getBufferProgress()) &&
				(getCurrentTrack() ==               ((RMRPlayerInfo)that).getCurrentTrack());
	}

	/**
	 * Built from the fields that equals compares, the track by identity as there.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(getMixId(), getMaxLength(), getPlayerState(), getCurrentPosition(),
				getBufferProgress(), System.identityHashCode(getCurrentTrack()));
	}
	
	/**
     * Implement the Parcelable interface
     * Write the fields of this class into a parcel. Notice that objects that
     * implement the Parcelable interface can be written directly into a
     * parcel, as can basic data types such as Strings and ints.
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(getCurrentPosition());
		out.writeInt(getMaxLength());
		out.writeInt(getMixId());
		out.writeInt(getBufferProgress());
		out.writeInt(getPlayerState());
		// Written last to mirror the read order. A null track is allowed by writeParcelable.
		out.writeParcelable(getCurrentTrack(), flags);
	}
	

	/**
	 * Static field used to regenerate object, individually or as arrays.
	 * Again, this field must be called CREATOR, and notice how this specific
	 * code does not seem to be used by anything in the current class. This
	 * is used by other classes when reading this object from a parcel.
	 */
	public static final Creator<RMRPlayerInfo> CREATOR = new Creator<RMRPlayerInfo>() {
		public RMRPlayerInfo createFromParcel(Parcel in) {
			return new RMRPlayerInfo(in);
		}

		public RMRPlayerInfo[] newArray(int size) {
			return new RMRPlayerInfo[size];
		}
	};

	/**
	 * Implement the Parcelable interface
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
