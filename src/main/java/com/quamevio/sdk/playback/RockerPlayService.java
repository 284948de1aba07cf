/*
 * Runs background playback for mixes by driving the shared RMRPlayer singleton and keeping a
 * per-mix play log in QuameVioDb. Start intents, media-session callbacks, audio-focus changes and
 * headset events all end in the same public methods, which call the player and then updateLog. One
 * Handler created in onCreate runs a one-second tick that copies player state into an
 * RMRPlayerInfo and broadcasts it. The same handler also runs the volume fades used while audio is
 * ducked. On Android O and later the service starts in the foreground with a notification before
 * any other setup.
 */
package com.quamevio.sdk.playback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quamevio.sdk.ApiHelper;
import com.quamevio.sdk.models.Mix;
import com.quamevio.sdk.models.MixDownload;
import com.quamevio.sdk.models.PlayLog;
import com.quamevio.sdk.models.RMRPlayerInfo;
import com.quamevio.sdk.models.QuameVioDb;
import com.quamevio.sdk.preferences.RMRPreferences;
import com.quamevio.sdk.utils.RMRUtils;
import com.quamevio.sdk.utils.RockerPlayUtils;
import com.quamevio.sdk.utils.RockerUtils;
import com.un4seen.bass.BASS;

public class RockerPlayService extends Service {

    /**
     * Action strings read by handleIntent. Several are also passed to updateLog, which has cases
     * only for SKIP, PAUSE, FINISH, PLAY and NEW_MIX_STREAM, so SEEK_TO, RESTART, UPDATE_BPM and
     * UPDATE_VOLUME write nothing to the log.
     */
    public static final String ACTION_FINISH = "com.quamevio.sdk.FINISH";
    public static final String ACTION_PAUSE = "com.quamevio.sdk.PAUSE";
    public static final String ACTION_PLAY = "com.quamevio.sdk.PLAY";
    public static final String ACTION_SKIP = "com.quamevio.sdk.SKIP";
    public static final String ACTION_NEW_MIX_STREAM = "com.quamevio.sdk.NEW_MIX_STREAM";
    public static final String ACTION_SEEK_TO = "com.quamevio.sdk.SEEK_TO";
    public static final String ACTION_RESTART = "com.quamevio.sdk.RESTART";
    public static final String ACTION_UPDATE_BPM = "com.quamevio.sdk.UPDATE_BPM";
    public static final String ACTION_UPDATE_VOLUME = "com.quamevio.sdk.UPDATE_VOLUME";
    public static final String ACTION_UPDATE_LOOPING = "com.quamevio.sdk.UPDATE_LOOPING";

    /**
     * Set from RMRPlayer.instance() in onCreate; every public method reads it, so they all need
     * onCreate to have run first.
     */
    private RMRPlayer mPlayer;
    private MediaSessionCompat mMediaSession;
    private String TAG = RockerPlayService.class.getSimpleName();
    /**
     * Last snapshot built by updatePlayer. It is null until the first tick, and until then
     * getPlayerInfo hands out a new empty object.
     */
    private RMRPlayerInfo mPlayerInfo;
    private AudioManagerHelper mAudioManagerHelper;
    private RockerPlayUtils mPlayUtils;
    /**
     * Runs the one-second tick and both fade runnables on one thread, so these never run at the
     * same time.
     */
    private Handler updatePlayerHandler;
    private NotificationManager notificationManager;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;
    /** Where the mix before the one last loaded stood when the player let it go. */
    private int mPreviousMixPosition;
    /**
     * Action of the broadcast sent on every tick, with the RMRPlayerInfo under the extra
     * "player_info".
     */
    public static final String BROADCAST_PLAYER_INFO = "com.quamevio.sdk.BROADCAST_PLAYER_INFO";

    /**
     * Logs a start only when the player reports that play took effect, and returns that same
     * result.
     */
    public boolean play() {
        if (mPlayer.play()) {
            updateLog(ACTION_PLAY);
            return true;
        }
        return false;
    }

    /**
     * The end time is recorded and logs are flushed only when the player reports that the pause
     * happened.
     */
    public void pause() {
        if (mPlayer.pause()) {
            updateLog(ACTION_PAUSE);
        }
    }

    /**
     * The log is written before the player stops, so updateLog reads the end time from the
     * position the player holds before stop.
     */
    public void stop() {
        updateLog(ACTION_FINISH);
        mPlayer.stop();
    }

    /**
     * Also called from updatePlayer when a looping mix reaches its end. The log call changes
     * nothing, because updateLog has no restart case.
     */
    public void restart() {
        mPlayer.restart();
        updateLog(ACTION_RESTART);
    }

    /**
     * A skip is counted on the current log only when the player reports success.
     */
    public void skip() {
        if (mPlayer.skip()) {
            updateLog(ACTION_SKIP);
        }
    }

    /**
     * The percentage goes to the player unchanged. The following log call writes nothing, and the
     * same holds for changeVolume.
     */
    public void updateTempo(int percentage) {
        mPlayer.updateTempo(percentage);
        updateLog(ACTION_UPDATE_BPM);
    }

    public void changeVolume(float volume) {
        mPlayer.changeVolume(volume);
        updateLog(ACTION_UPDATE_VOLUME);
    }

    /**
     * Gives the player the local file of a completed download for this mix, records where the
     * outgoing mix stood, then loads the new mix.
     */
    public void loadMix(Mix mix) {

        /* Match up available downloads to this mix */
        QuameVioDb db = QuameVioDb.getInstance();
        // Every completed download is checked, so if a matching id appears more than once the same
        // path is simply set again.
        for (MixDownload download : db.getCompletedDownloads(this)) {
            if (download.getMixId() == mix.getId()
                    && RockerUtils.getMixFile(this, mix) != null) {
                mPlayer.setAvailableMixFile(mix, RockerUtils.getMixFilePath(this, mix));
            }
        }

        // The log entry is written only after the player accepts the mix, because updateLog reads
        // the new mix id from mPlayer.getCurrentMix(). Loading frees the previous mix's stream, so
        // its position, the end of its log, is read first.
        mPreviousMixPosition = mPlayer.getCurrentPosition();
        if (mPlayer.loadMix(mix)) {
            updateLog(ACTION_NEW_MIX_STREAM);
        }
    }

    /**
     * No log case exists for seeking, so a seek moves neither the start point nor the end time of
     * the current log.
     */
    public void seekTo(double seconds) {
        updateLog(ACTION_SEEK_TO);
        mPlayer.seekTo(seconds);
    }

    /**
     * Reads the current mix log once and changes it according to the action. Example: play at 30
     * with no current log adds a log with start 30, end 0 and skip count 0. A pause at 95 then
     * sets its end to 95 and flushes to the API.
     */
    protected void updateLog(String action) {
        QuameVioDb db = QuameVioDb.getInstance();

        PlayLog currentMixLog = db.getCurrentMixLog(this);
        switch (action) {
            case ACTION_SKIP:
                /* ack current mix skip here */
                if (currentMixLog != null) {
                    // Skip only raises the count and saves it. Unlike pause and finish, it does
                    // not flush.
                    currentMixLog.countSkip();
                    db.updateMixLog(this, currentMixLog);
                }

                break;
            case ACTION_PAUSE:
                /* ack current mix end time */
                if (currentMixLog != null) {
                    // Pause and finish both store the current position as the end and ask the
                    // ApiHelper to flush play logs.
                    currentMixLog.setEndTime(mPlayer.getCurrentPosition());
                    db.updateMixLog(this, currentMixLog);
                    getApiHelper(this).flushPlayLogs();
                }

                break;
            case ACTION_FINISH:

                /* ack current mix end time  */
                if (currentMixLog != null) {
                    currentMixLog.setEndTime(mPlayer.getCurrentPosition());
                    db.updateMixLog(this, currentMixLog);
                    getApiHelper(this).flushPlayLogs();
                }

                break;
            case ACTION_PLAY:
                // An existing log has its start point moved to the current position. For example,
                // resuming at 95 after a pause sets start 95 on the same log. The else branch
                // reads getCurrentMix().getId(), so it depends on a mix being loaded.
                PlayLog mixLog = db.getCurrentMixLog(this);
                if (mixLog != null) {
                    /* update mix's start time here */
                    mixLog.setStartPoint(mPlayer.getCurrentPosition());
                    db.updateMixLog(this, mixLog);
                } else {

                    /* No current mix -- start new mix log */
                    PlayLog playLog = new PlayLog();
                    playLog.setMixId(mPlayer.getCurrentMix().getId());
                    playLog.setStartPoint(mPlayer.getCurrentPosition());
                    playLog.setPlayDate(RMRUtils.getCurrentDateString(null));
                    playLog.setEndTime(0);
                    playLog.setSkipCount(0);
                    playLog.setWasPosted(false);

                    db.addMixLog(this, playLog);
                }

                break;
            case ACTION_NEW_MIX_STREAM:
                /* end  current mix and add new log here */

                if (currentMixLog != null) {
                    // Uses the position saved in loadMix. The player already holds the new mix, so
                    // getCurrentPosition would report the new mix's position.
                    currentMixLog.setEndTime(mPreviousMixPosition);
                    db.updateMixLog(this, currentMixLog);
                }

                /* start new mix log */
                PlayLog playLog = new PlayLog();
                playLog.setMixId(mPlayer.getCurrentMix().getId());
                playLog.setStartPoint(0);
                playLog.setPlayDate(RMRUtils.getCurrentDateString(null));
                playLog.setEndTime(0);
                playLog.setSkipCount(0);
                playLog.setWasPosted(false);
                db.addMixLog(this, playLog);
                break;
        }
    }

    /**
     * Builds on the previous snapshot, so any field not set in this tick keeps its old value.
     */
    private void updatePlayer() {
        mPlayerInfo = getPlayerInfo();
        // In STATE_STOPPED the position and track fields are not refreshed, and listeners get the
        // last mix values with STATE_STOPPED.
        if (mPlayer.getCurrentState() == RMRPlayer.STATE_STOPPED) {
            mPlayerInfo.setPlayerState(RMRPlayer.STATE_STOPPED);
            broadcastPlayerInfo(mPlayerInfo);
            return;
        }

        if (mPlayer.getCurrentMix() != null) {
            mPlayerInfo.setMixId(mPlayer.getCurrentMix().getId());
            mPlayerInfo.setCurrentPosition(mPlayer.getCurrentPosition());
            mPlayerInfo.setPlayerState(mPlayer.getCurrentState());
            mPlayerInfo.setCurrentTrack(mPlayer.getCurrentTrack());
            mPlayerInfo.setMaxLength(mPlayer.getLength());
            mPlayerInfo.setBufferProgress(mPlayer.getBufferProgress());

            /**
             * handle where mix ends
             */
            if (mPlayerInfo.getCurrentPosition() >= mPlayerInfo.getMaxLength() - 1) {

                /*
                If currently set as loop, restart.
                Otherwise update state to stopped
                 */
                if (mPlayer.isLoopingEnabled()) {
                    // Looping goes through restart(), which also sends ACTION_RESTART to
                    // updateLog, where it has no effect.
                    restart();
                }else {
                    // This tick still broadcasts the state copied above. The next tick takes the
                    // early return with STATE_STOPPED.
                    mPlayer.setCurrentState(RMRPlayer.STATE_STOPPED);
                }
            }
        }

        // With no mix loaded, the snapshot is broadcast unchanged.
        broadcastPlayerInfo(mPlayerInfo);
    }

    /**
     * Returns the cached object itself, so updatePlayer changes the same instance on every tick.
     */
    public RMRPlayerInfo getPlayerInfo() {
        return mPlayerInfo == null ? new RMRPlayerInfo() : mPlayerInfo;
    }

    private void broadcastPlayerInfo(RMRPlayerInfo info) {
        Intent i = new Intent(BROADCAST_PLAYER_INFO);
        i.putExtra("player_info", info);
        sendBroadcast(i);
    }

    /**
     * The intent is handled first, and the return value is whatever Service's default gives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Play and pause are ignored when no mix is loaded, and act only when the playing state would
     * change, so a repeated play intent does not move the log start point. Missing extras default
     * to percentage 0, seconds 0, volume 1 and looping false.
     */
    private void handleIntent(final Intent intent) {
        if (intent == null || intent.getAction() == null) return;

        switch (intent.getAction()) {
            case ACTION_PLAY:
                if (mPlayer.getCurrentMix() == null) return;
                if (!mPlayer.isPlaying()) {
                    play();
                }
                break;
            case ACTION_PAUSE:
                if (mPlayer.getCurrentMix() == null) return;
                if (mPlayer.isPlaying()) {
                    pause();
                }
                break;
            case ACTION_SKIP:
                skip();
                break;
            case ACTION_RESTART:
                restart();
                break;
            case ACTION_NEW_MIX_STREAM:
                // Reads the Mix parcelable under the extra "extra_mix".
                loadMix(intent.getParcelableExtra("extra_mix"));
                break;
            case ACTION_UPDATE_BPM:
                updateTempo(intent.getIntExtra("extra_percentage", 0));
                break;
            case ACTION_FINISH:
                stop();
                break;
            case ACTION_SEEK_TO:
                seekTo(intent.getDoubleExtra("extra_seconds", 0));
                break;
            case ACTION_UPDATE_VOLUME:
                changeVolume(intent.getFloatExtra("extra_volume", 1));
                break;
            case ACTION_UPDATE_LOOPING:
                // Sets the flag directly on the player. updatePlayer reads it when a mix reaches
                // its end.
                mPlayer.setLoopingEnabled(intent.getBooleanExtra("extra_looping", false));
                break;
            default:
                Log.d(TAG, "Action not supported");
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Order: foreground notification on O and later, then the player and tick, media session,
     * headset receiver, audio focus, and finally the media-button and noisy receivers.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "rmr_sdk";
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setOngoing(true)
                    .setContentTitle(NOTIFICATION_CHANNEL_ID)
                    .setContentText("")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .build();

            int ONGOING_NOTIFICATION_ID = 3;
            startForeground(ONGOING_NOTIFICATION_ID, notification);
        }

        mPlayer = RMRPlayer.instance();
        updatePlayerHandler = new Handler();
        // The first tick is posted at once, and the runnable reschedules itself after that.
        updatePlayerHandler.post(updatePlayerRunnable);
        mAudioManagerHelper = new AudioManagerHelper();

        /*  Media Session  */
        mMediaSession = new MediaSessionCompat(this, "mediasessioncompat");
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Only play and pause are overridden. Other transport actions reach
        // MediaSessionCompat.Callback's default methods.
        mMediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                play();
            }

            @Override
            public void onPause() {
                super.onPause();
                pause();
            }
        });


        // Sets the advertised state to STOPPED with an unknown position. Nothing else in this
        // class updates the session state.
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                .setState(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0.0f, SystemClock.elapsedRealtime())
                .build();
        mMediaSession.setPlaybackState(playbackState);
        mMediaSession.setActive(true);

        /* Begin headset detection code */
        mPlayUtils = new RockerPlayUtils(this);
        IntentFilter headsetIntentFilter = new IntentFilter(
                Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mPlayUtils.getHeadsetPlugEventReceiver(), headsetIntentFilter);
        /* End headset detection code */

        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Transient loss and full loss both pause and clear the focus flag. Ducking fades the
        // volume down to 0.2, and a gain after ducking fades it back to the saved original.
        am.requestAudioFocus(
                mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                            pause();
                            mAudioManagerHelper.setHasAudioFocus(false);
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                            mAudioManagerHelper.setAudioDucked(true);
                            mAudioManagerHelper.setTargetVolume(.2f);
                            mAudioManagerHelper.setStepDownIncrement(.1f);
                            mAudioManagerHelper.setCurrentVolume(mPlayer.getVolume());
                            mAudioManagerHelper.setOriginalVolume(mPlayer.getVolume());
                            // Steps of 0.1 every 50 ms until the current volume is no longer above
                            // 0.2. Starting from 1.0, that is about eight steps, or roughly 400
                            // ms.
                            updatePlayerHandler.post(fadeDownVolumeRunnable);
                        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                            if (mAudioManagerHelper.isAudioDucked()) {
                                mAudioManagerHelper.setTargetVolume(mAudioManagerHelper.getOriginalVolume());
                                mAudioManagerHelper.setStepUpIncrement(.1f);
                                // The fade-up compares against the BASS global volume as its
                                // starting point, while each step adds to mPlayer.getVolume().
                                mAudioManagerHelper.setCurrentVolume(BASS.BASS_GetVolume());
                                updatePlayerHandler.post(fadeUpVolumeRunnable);
                                mAudioManagerHelper.setAudioDucked(false);
                            } else {
                                mAudioManagerHelper.setHasAudioFocus(true);
                            }
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            pause();
                            mAudioManagerHelper.setHasAudioFocus(false);
                        }
                    }
                }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        /* Begin pausing due to remote control event */

        IntentFilter remoteControlIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        registerReceiver(mPlayUtils.getRemoteControlReceiver(), remoteControlIntentFilter);

        IntentFilter noisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mPlayUtils.getNoisyReceiver(), noisyIntentFilter);
        /* End pausing due to remote control event */
    }

    /**
     * Plugging in resumes and unplugging pauses, through the same logging paths as play() and
     * pause().
     */
    public void onHeadsetPluggedIn() {
        play();
    }

    public void onHeadsetUnplugged() {
        pause();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * Calls mPlayer.stop() directly rather than stop(), so no finish entry is written and no flush
     * happens. Removing all handler callbacks ends the tick and any fade in progress.
     */
    @Override
    public void onDestroy() {

        mPlayer.stop();
        mMediaSession.setActive(false);
        mMediaSession.release();
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(mAudioFocusListener);
        if (updatePlayerHandler != null) updatePlayerHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mPlayUtils.getNoisyReceiver());
        unregisterReceiver(mPlayUtils.getRemoteControlReceiver());
        unregisterReceiver(mPlayUtils.getHeadsetPlugEventReceiver());
    }

    /**
     * Reschedules itself 1000 ms after each update until onDestroy removes all callbacks.
     */
    private Runnable updatePlayerRunnable = new Runnable() {
        @Override
        public void run() {
            updatePlayer();
            updatePlayerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Each 50 ms step subtracts the step-down increment from the player volume and stops once the
     * current volume reaches the target or goes below it.
     */
    private Runnable fadeDownVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAudioManagerHelper.getCurrentVolume() > mAudioManagerHelper.getTargetVolume()) {
                mPlayer.setVolume(mPlayer.getVolume() - mAudioManagerHelper.getStepDownIncrement());
                mAudioManagerHelper.setCurrentVolume(mPlayer.getVolume());
                updatePlayerHandler.postDelayed(this, 50);
            }
        }
    };

    /**
     * Mirrors the fade down: each 50 ms step adds the step-up increment and stops once the current
     * volume reaches the target.
     */
    private Runnable fadeUpVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAudioManagerHelper.getCurrentVolume() < mAudioManagerHelper.getTargetVolume()) {
                mPlayer.setVolume(mPlayer.getVolume() + mAudioManagerHelper.getStepUpIncrement());
                mAudioManagerHelper.setCurrentVolume(mPlayer.getVolume());
                updatePlayerHandler.postDelayed(this, 50);
            }
        }
    };

    /**
     * Built on first use from the stored API user name and password, then reused, so credentials
     * saved later are not picked up by this service instance.
     */
    private ApiHelper apiHelper;
    private ApiHelper getApiHelper(Context ctx) {
        if (apiHelper == null) {
            apiHelper = new ApiHelper(
                    RMRPreferences.getApiUserName(ctx), RMRPreferences.getApiPassword(ctx), ctx);
        }
        return apiHelper;
    }

}
