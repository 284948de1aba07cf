package com.quamevio.sdk.playback;

import android.util.Log;

import com.quamevio.sdk.models.Mix;
import com.quamevio.sdk.models.MixTrack;
import com.un4seen.bass.BASS;

import java.util.HashMap;
import java.util.Map;

/**
 * The process-wide mix player on top of BASS: one stream at a time, opened from a downloaded
 * file when one was handed over for the mix, otherwise from the mix's stream URL. Positions and
 * lengths are whole seconds into the mix.
 * <p>
 * State codes: 0 loaded or idle, 1 playing, 2 paused, 3 stopped (also set by the service when the
 * end of the mix is reached).
 */
public class RMRPlayer {
    private static final String TAG = RMRPlayer.class.getSimpleName();

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    static final int STATE_STOPPED = 3;

    private static RMRPlayer instance;

    private int mChannel;
    private Mix mCurrentMix;
    private int mCurrentState = STATE_IDLE;
    private boolean mLoopingEnabled;
    private float mChannelVolume = 1f;
    private int mTempoPercentage;
    private float mBaseFrequency;
    /**
     * Local files handed over for the next load of a mix, keyed by mix id.
     */
    private final Map<Integer, String> mAvailableMixFiles = new HashMap<>();

    private RMRPlayer() {
        // Default output device at 44.1 kHz.
        if (!BASS.BASS_Init(-1, 44100, 0)) {
            Log.w(TAG, "BASS_Init failed, error " + BASS.BASS_ErrorGetCode());
        }
    }

    public static synchronized RMRPlayer instance() {
        if (instance == null) {
            instance = new RMRPlayer();
        }
        return instance;
    }

    /**
     * The next loadMix of this mix plays the file at path instead of streaming it.
     */
    public void setAvailableMixFile(Mix mix, String path) {
        mAvailableMixFiles.put(mix.getId(), path);
    }

    /**
     * Frees the current stream and opens the mix, ready to play from the start. On failure no mix
     * is loaded and false is returned.
     */
    public boolean loadMix(Mix mix) {
        if (mChannel != 0) {
            BASS.BASS_StreamFree(mChannel);
        }

        String file = mAvailableMixFiles.remove(mix.getId());
        if (file != null) {
            mChannel = BASS.BASS_StreamCreateFile(file, 0, 0, 0);
        } else {
            String url = mix.getAacFile().isEmpty() ? mix.getMp3File() : mix.getAacFile();
            mChannel = BASS.BASS_StreamCreateURL(url, 0, 0, null, null);
        }

        mCurrentState = STATE_IDLE;
        if (mChannel == 0) {
            Log.w(TAG, "Could not open mix " + mix.getId() + ", error " + BASS.BASS_ErrorGetCode());
            mCurrentMix = null;
            return false;
        }

        BASS.FloatValue frequency = new BASS.FloatValue();
        BASS.BASS_ChannelGetAttribute(mChannel, BASS.BASS_ATTRIB_FREQ, frequency);
        mBaseFrequency = frequency.value;
        // Tempo and volume carry over from the previous mix.
        applyTempo();
        BASS.BASS_ChannelSetAttribute(mChannel, BASS.BASS_ATTRIB_VOL, mChannelVolume);

        mCurrentMix = mix;
        return true;
    }

    /**
     * Resumes, or starts over when the mix was stopped. False when nothing is loaded.
     */
    public boolean play() {
        if (mChannel == 0) {
            return false;
        }
        if (BASS.BASS_ChannelPlay(mChannel, mCurrentState == STATE_STOPPED)) {
            mCurrentState = STATE_PLAYING;
            return true;
        }
        return false;
    }

    /**
     * False when nothing was playing.
     */
    public boolean pause() {
        if (mCurrentState != STATE_PLAYING) {
            return false;
        }
        if (BASS.BASS_ChannelPause(mChannel)) {
            mCurrentState = STATE_PAUSED;
            return true;
        }
        return false;
    }

    public void stop() {
        if (mChannel != 0) {
            BASS.BASS_ChannelStop(mChannel);
        }
        mCurrentState = STATE_STOPPED;
    }

    /**
     * Plays the loaded mix from its start.
     */
    public void restart() {
        if (mChannel != 0 && BASS.BASS_ChannelPlay(mChannel, true)) {
            mCurrentState = STATE_PLAYING;
        }
    }

    /**
     * Jumps to the start of the next track. False when the current track is the last one.
     */
    public boolean skip() {
        if (mCurrentMix == null) {
            return false;
        }
        int position = getCurrentPosition();
        MixTrack next = null;
        for (MixTrack track : mCurrentMix.getTrackListing()) {
            if (track.getTrackStart() > position
                    && (next == null || track.getTrackStart() < next.getTrackStart())) {
                next = track;
            }
        }
        if (next == null) {
            return false;
        }
        seekTo(next.getTrackStart());
        return true;
    }

    public void seekTo(double seconds) {
        if (mChannel != 0) {
            BASS.BASS_ChannelSetPosition(mChannel,
                    BASS.BASS_ChannelSeconds2Bytes(mChannel, seconds), BASS.BASS_POS_BYTE);
        }
    }

    /**
     * Speeds the mix up (positive) or slows it down (negative) by the given percentage of its
     * own rate; 0 plays it as recorded.
     */
    public void updateTempo(int percentage) {
        mTempoPercentage = percentage;
        applyTempo();
    }

    private void applyTempo() {
        if (mChannel != 0) {
            BASS.BASS_ChannelSetAttribute(mChannel, BASS.BASS_ATTRIB_FREQ,
                    mBaseFrequency * (100 + mTempoPercentage) / 100f);
        }
    }

    /**
     * Volume of the mix itself, 1 being full volume. Kept for later mixes.
     */
    public void changeVolume(float volume) {
        mChannelVolume = volume;
        if (mChannel != 0) {
            BASS.BASS_ChannelSetAttribute(mChannel, BASS.BASS_ATTRIB_VOL, volume);
        }
    }

    /**
     * Output volume (0 to 1) that the service fades when ducking.
     */
    public float getVolume() {
        return BASS.BASS_GetVolume();
    }

    /**
     * Values outside 0 to 1 are clamped, so a fade step past either end lands on it.
     */
    public void setVolume(float volume) {
        BASS.BASS_SetVolume(Math.max(0f, Math.min(1f, volume)));
    }

    public Mix getCurrentMix() {
        return mCurrentMix;
    }

    public int getCurrentPosition() {
        if (mChannel == 0) {
            return 0;
        }
        return (int) BASS.BASS_ChannelBytes2Seconds(mChannel,
                BASS.BASS_ChannelGetPosition(mChannel, BASS.BASS_POS_BYTE));
    }

    /**
     * The stream's own length when BASS knows it, otherwise the mix's technical length.
     */
    public int getLength() {
        if (mChannel == 0) {
            return 0;
        }
        long bytes = BASS.BASS_ChannelGetLength(mChannel, BASS.BASS_POS_BYTE);
        if (bytes < 0) {
            return (int) mCurrentMix.getTechnicalLength();
        }
        return (int) BASS.BASS_ChannelBytes2Seconds(mChannel, bytes);
    }

    /**
     * The track playing at the current position: the one with the latest start not after it.
     */
    public MixTrack getCurrentTrack() {
        if (mCurrentMix == null) {
            return null;
        }
        int position = getCurrentPosition();
        MixTrack current = null;
        for (MixTrack track : mCurrentMix.getTrackListing()) {
            if (track.getTrackStart() <= position
                    && (current == null || track.getTrackStart() > current.getTrackStart())) {
                current = track;
            }
        }
        return current;
    }

    /**
     * Percentage of the mix file fetched so far, 0 while its size is unknown.
     */
    public int getBufferProgress() {
        if (mChannel == 0) {
            return 0;
        }
        long end = BASS.BASS_StreamGetFilePosition(mChannel, BASS.BASS_FILEPOS_END);
        long downloaded = BASS.BASS_StreamGetFilePosition(mChannel, BASS.BASS_FILEPOS_DOWNLOAD);
        if (end <= 0 || downloaded < 0) {
            return 0;
        }
        return (int) (downloaded * 100 / end);
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(int state) {
        mCurrentState = state;
    }

    public boolean isPlaying() {
        return mCurrentState == STATE_PLAYING;
    }

    public boolean isLoopingEnabled() {
        return mLoopingEnabled;
    }

    public void setLoopingEnabled(boolean loopingEnabled) {
        mLoopingEnabled = loopingEnabled;
    }
}
