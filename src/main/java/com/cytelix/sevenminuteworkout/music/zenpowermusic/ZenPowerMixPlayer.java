/*
 * Plays streamed mixes through one shared player. init hands it a rocker, the mix list and a
 * loading bar; playMix, pauseMix and stopMix drive the rocker; nextMix steps through tracks and
 * then through mixes. State lives in the single instance from getInstance, plus a static flag that
 * marks the rocker service as started once playMix has run. init must be called before playMix or
 * nextMix, because both show and hide the loading bar without a null check. Each change of mix or
 * track is reported to the registered MusicUpdateManager.
 */
package com.cytelix.sevenminuteworkout.music.zenpowermusic;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.quamevio.sdk.Rocker;
import com.quamevio.sdk.models.Mix;
import com.quamevio.sdk.models.MixTrack;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicServiceManager;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;

import java.util.ArrayList;
import java.util.TimerTask;

public class ZenPowerMixPlayer {
    private static final String TAG = "ZenPowerMixPlayer";

    /**
     * Set by init or on the first playMix; nextMix uses it without a null check, so one of those
     * must have run first.
     */
    private Rocker rocker;
    private static ZenPowerMixPlayer instance;
    private boolean isPlaying = false;
    /**
     * Set by pauseMix while the paused mix stays loaded, so playMix resumes it in place.
     */
    private boolean isPaused = false;
    private Mix selectedMix;
    private MixTrack selectedMixTrack;
    /**
     * Index of selectedMix in mixesList, and of selectedMixTrack in that mix's track listing;
     * nextMix advances both.
     */
    private int currentMixPosition = 0;
    private int currentTrackPosition = 0;

    private MusicServiceManager.MusicUpdateManager musicUpdateManager;
    private ProgressBar progressBarLoading;
    /**
     * Static, so it outlives the instance flags; true from the first playMix until
     * killRockerService, and it gates changeVolume and killRockerService.
     */
    private static boolean IS_SERVICE_STARTED = false;
    private ArrayList<Mix> mixesList;

    private ZenPowerMixPlayer() {

    }

    public static ZenPowerMixPlayer getInstance() {
        if (instance == null) {
            instance = new ZenPowerMixPlayer();
        }
        return instance;
    }

    /**
     * Ducking drops the rocker volume to 20 and otherwise restores it to 100; nothing happens
     * unless a mix is playing and the service has been started.
     */
    public void changeVolume(boolean duckVolume) {
        LogService.Log(TAG, "changeVolume() called with: duckVolume = [" + duckVolume + "]");
        if (rocker != null && isPlaying && IS_SERVICE_STARTED) {
            rocker.changeVolume(duckVolume ? 20.0F : 100.0F);
        }
    }

    public void init(MusicServiceManager.MusicUpdateManager musicUpdateManager, ProgressBar progressBarLoading) {
        LogService.Log(TAG, "init() called");
        this.musicUpdateManager = musicUpdateManager;
        this.progressBarLoading = progressBarLoading;
        if (rocker == null) {
            rocker = SevenMinuteApp.getRocker();
        }
        // Replaces any earlier list; initSelectedMix then points at the first track of the first
        // mix.
        mixesList = UtilsMethods.getZenMusicMixes(SevenMinuteApp.getApp());
        initSelectedMix();
    }

    /**
     * Resets to mix 0, track 0 and clears the paused flag; with a null or empty list the previous
     * selection stays. The first mix needs at least one track or get(0) throws.
     */
    private void initSelectedMix() {
        currentMixPosition = 0;
        currentTrackPosition = 0;
        isPaused = false;
        if (mixesList != null && !mixesList.isEmpty()) {
            selectedMix = mixesList.get(currentMixPosition);
            selectedMixTrack = selectedMix.getTrackListing().get(currentTrackPosition);
        }
    }

    public void updateList(ArrayList<Mix> mixes) {
        this.mixesList = mixes;
        initSelectedMix();
    }

    /**
     * stopMix clears isPaused first, so playMix always loads this mix instead of resuming the old
     * one; position is stored so nextMix continues from here. The mix needs at least one track.
     */
    public void loadMix(Mix mix, int position) {
        stopMix();
        currentMixPosition = position;
        selectedMix = mix;
        currentTrackPosition = 0;
        selectedMixTrack = selectedMix.getTrackListing().get(currentTrackPosition);
        playMix();
    }

    /**
     * Stops whatever is playing, reports the selection, and then loads it unless it is resuming
     * from a pause. new Handler() binds to the calling thread's Looper, so this must run on a
     * Looper thread such as the main one.
     */
    public void playMix() {
        LogService.Log(TAG, "playMix() called");
        if (isPlaying) {
            stopMix();
        }
        isPlaying = true;

        musicChanged();

        if (rocker == null) {
            rocker = SevenMinuteApp.getRocker();
        }
        // After pauseMix the mix is still loaded, so the load is skipped and play resumes where it
        // stopped.
        if (!isPaused) {
            rocker.loadMix(selectedMix);
        }
        isPaused = false;
        progressBarLoading.setVisibility(View.VISIBLE);
        // Play starts 200 ms after loadMix, and the loading bar is visible until then. A pause or
        // stop in between keeps the mix from playing.
        new Handler().postDelayed(new TimerTask() {
            @Override
            public void run() {
                LogService.Log(TAG, selectedMix.toString());
                progressBarLoading.setVisibility(View.GONE);
                if (isPlaying) {
                    rocker.play();
                }
            }
        }, 200);
        // Set before the delayed play fires, so changeVolume and killRockerService act from this
        // point on.
        IS_SERVICE_STARTED = true;
    }

    public void pauseMix() {
        LogService.Log(TAG, "pauseMix() called");
        // Only a playing mix can be paused; a second call does nothing and leaves isPaused set.
        if (isPlaying) {
            isPlaying = false;
            isPaused = true;
            rocker.pause();
        }
    }

    public void stopMix() {
        LogService.Log(TAG, "stopMix() called");
        // An IllegalStateException from the rocker is logged and swallowed, so the flags below are
        // still cleared.
        try {
            if (rocker != null) {
                if (isPlaying) {
                    rocker.stop();
                }
            }
        } catch (IllegalStateException e) {
            LogService.Log(TAG, e.getMessage());
        }
        isPlaying = false;
        isPaused = false;
    }

    /**
     * The rocker skips at once, and the indices follow 200 ms later. With 3-track mixes, track 0
     * goes to 1, then to 2. From track 2 it moves to track 0 of the next mix, and from the last
     * mix it wraps to mix 0. A new mix is loaded into the rocker before play.
     */
    public void nextMix() {
        rocker.skip();
        LogService.Log(TAG, "NEXT: " + currentMixPosition + " " + selectedMix.getTrackListing().size());
        progressBarLoading.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new TimerTask() {
            @Override
            public void run() {
                // Set before play so that pauseMix and changeVolume treat the skipped-to track as
                // playing.
                isPlaying = true;
                if(currentTrackPosition < selectedMix.getTrackListing().size() - 1) {
                    currentTrackPosition++;
                    if(currentTrackPosition < selectedMix.getTrackListing().size()) {
                        selectedMixTrack = selectedMix.getTrackListing().get(currentTrackPosition);
                    }
                } else {
                    if(currentMixPosition < mixesList.size() - 1) {
                        currentMixPosition++;
                        currentTrackPosition = 0;
                    } else {
                        currentMixPosition = 0;
                        currentTrackPosition = 0;
                    }
                    if(currentMixPosition < mixesList.size()) {
                        selectedMix = mixesList.get(currentMixPosition);
                        rocker.loadMix(selectedMix);
                        if(currentTrackPosition < selectedMix.getTrackListing().size()) {
                            selectedMixTrack = selectedMix.getTrackListing().get(currentTrackPosition);
                        }
                    }
                }

                progressBarLoading.setVisibility(View.GONE);
                rocker.play();

                musicChanged();
            }
        }, 200);
    }

    private void musicChanged() {
        if (musicUpdateManager != null) {
            musicUpdateManager.onMusicChanged(selectedMix, selectedMixTrack);
        }
    }

    /**
     * Does nothing unless playMix has run since the last kill; otherwise it stops playback, clears
     * both flags and shuts the service down.
     */
    public void killRockerService() {
        if (IS_SERVICE_STARTED) {
            rocker.stop();
            isPlaying = false;
            isPaused = false;
            rocker.killService();
            IS_SERVICE_STARTED = false;
        }
    }
}
