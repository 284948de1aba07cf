/*
 * Plays device songs one after another as a bound service that takes commands as Messenger
 * messages and reacts to audio focus changes. A client binds, reads the service through
 * getInstance, and passes the song list through init or updateSongs. START, PAUSE, STOP, NEXT and
 * PREVIOUS messages then drive playMusic, pauseMusic, nextMusic and previousMusic. Each track gets
 * a new MediaPlayer that is prepared asynchronously. onPrepared starts it, requests focus and
 * reports the song to the registered listener, and onCompletion moves to the next track, wrapping
 * at the end of the list and reshuffling when that is enabled. The flags playOnAudioFocus and
 * mediaPlayerPaused are shared by the focus callbacks and the user commands, and they decide
 * whether regaining focus resumes playback.
 */
package com.cytelix.sevenminuteworkout.music.localmusic;

import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.provider.MediaStore;

import com.cytelix.sevenminuteworkout.music.localmusic.MusicServiceUtils.MusicMsg;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = MusicService.class.getSimpleName();

    /**
     * Player for the current track only. It is released and replaced on every track change, and it
     * is null before the first START, after STOP, and when a track's source cannot be opened.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The same list object the caller passed in, not a copy. shuffleList reorders it in place, so
     * the caller sees the new order too.
     */
    private ArrayList<Song> songs;
    /**
     * Index of currentPlayingSong in songs. It can point past the end after updateSongs brings a
     * shorter list; nextMusic then wraps to 0 and previousMusic clamps.
     */
    private int currentSongPosition;
    private Song currentPlayingSong;

    private MusicChangeListener musicChangeListener;
    /**
     * Commands are dispatched by MusicIncomingHandler. It is built with the no-argument Handler
     * constructor, so commands run on the looper of the thread that constructs the service.
     */
    private Messenger messenger = new Messenger(new MusicIncomingHandler());

    private AudioManager audioManager;

    /**
     * True after a transient loss or a duck during playback, so the next AUDIOFOCUS_GAIN restores
     * playback or volume.
     */
    private boolean playOnAudioFocus = false;
    /**
     * Set by pauseMusic and cleared by playMusic and onPrepared. While it is set, a focus gain
     * never restarts the player.
     */
    private boolean mediaPlayerPaused;

    /**
     * Set in onBind and cleared in onDestroy, so getInstance returns null until the first client
     * binds and after the service is destroyed.
     */
    private static MusicService instance;

    /**
     * Returns the running service, which MusicServiceManager reads in onServiceConnected instead
     * of going through the binder.
     */
    public static MusicService getInstance() {
        return instance;
    }

    /**
     * Stores the list reference without shuffling it or touching playback; the next playMusic with
     * no player starts from its first song.
     */
    public void init(ArrayList<Song> songs) {
        this.songs = songs;
    }

    @Override
    public IBinder onBind(Intent intent) {
        instance = this;
        // audioManager stays null until the first bind, so requestAudioFocus and abandonAudioFocus
        // do nothing before then.
        audioManager = (AudioManager) SevenMinuteApp.getApp().getSystemService(Context.AUDIO_SERVICE);
        return messenger.getBinder();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        LogService.Log(TAG, "onAudioFocusChange() called with: focusChange = [" + focusChange + "]");
        if (mediaPlayer == null) {
            return;
        }

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                LogService.Log("AUDIOFOCUS_STATE_CHANGED", "AUDIOFOCUS_STATE_GAIN " + playOnAudioFocus);

                // Example: a transient loss during playback set the flag and paused the player. On
                // gain the player is not playing, so it restarts at full volume unless pauseMusic
                // ran in between.
                if (playOnAudioFocus && !isMediaPlayerPlaying()) {
                    playOnAudioFocus = false;
                    if (!mediaPlayerPaused) {
                        setMusicVolume(1.0f, 1.0f);
                        startMediaPlayer(mediaPlayer);
                    }
                } else { // Our app is allowed to continue playing sound but at full volume
                    // Reached after a duck, where the player kept playing at 0.2, or when nothing
                    // was waiting to resume. The flag is cleared either way.
                    playOnAudioFocus = false;
                    setMusicVolume(1.0f, 1.0f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                LogService.Log("AUDIOFOCUS_STATE_CHANGED", "AUDIOFOCUS_STATE_LOSS");
                // Lost focus for an unbounded amount of time: pause playback, so that play resumes
                // it, and abandon audio focus
                if (isMediaPlayerPlaying()) {
                    // Clearing the flag means no later focus gain restarts playback on its own;
                    // only START does.
                    playOnAudioFocus = false;
                    mediaPlayer.pause();
                    abandonAudioFocus();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                LogService.Log("AUDIOFOCUS_STATE_CHANGED", "AUDIOFOCUS_STATE_LOSS_TRANSIENT");
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (isMediaPlayerPlaying()) {
                    // Marks the pause as caused by focus so AUDIOFOCUS_GAIN resumes it;
                    // mediaPlayerPaused stays false here.
                    playOnAudioFocus = true;
                    mediaPlayer.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                LogService.Log("AUDIOFOCUS_STATE_CHANGED", "AUDIOFOCUS_STATE_LOSS_TRANSIENT_CAN_DUCK " + playOnAudioFocus);
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (!playOnAudioFocus) {
                    playOnAudioFocus = true;
                    setMusicVolume(0.2f, 0.2f);
                }
                break;
        }
    }

    private void initMediaPlayer(long id) {
        // A new player for each track; nextMusic and previousMusic release the previous one first
        // through resetMediaPlayer.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            // Builds the content URI of the MediaStore audio row; for example, id 42 becomes the
            // external audio URI with /42 appended.
            Uri trackUri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            mediaPlayer.setDataSource(getApplicationContext(), trackUri);
        } catch (IOException e) {
            e.printStackTrace();
            LogService.Log(TAG, e.getMessage());
            mediaPlayer.release();
            mediaPlayer = null;
            // A track that cannot be opened, e.g. a removed file, is skipped, up to the list's end.
            if (currentSongPosition < songs.size() - 1) {
                nextMusic();
            }
            return;
        }

        try {
            // Preparation runs in the background, and playback starts in onPrepared, not here.
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            // If the player refuses to prepare, the listener is still told which song was
            // selected.
            if (musicChangeListener != null) {
                musicChangeListener.onMusicChanged(currentPlayingSong);
            }
        }

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);

        // Holds a partial wake lock during playback so the CPU keeps running with the screen off;
        // this needs the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
    }

    private void resetMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * A null player, or an IllegalStateException from isPlaying, counts as not playing, so callers
     * need no state checks of their own.
     */
    private boolean isMediaPlayerPlaying() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            }
        } catch (IllegalStateException e) {
            LogService.Log(TAG, "isMediaPlayerPlaying ex: " + e);
        }
        return false;
    }

    /**
     * Lets the app duck the music itself, using the same 0.2 and 1.0 levels as the focus
     * callbacks, without touching playOnAudioFocus.
     */
    public void changeVolume(boolean lowVolume) {
        LogService.Log(TAG, "changeVolume() called with: duckVolume = [" + lowVolume + "]");
        if (lowVolume) {
            setMusicVolume(0.2f, 0.2f);
        } else {
            setMusicVolume(1f, 1f);
        }
    }

    private void setMusicVolume(float leftVolume, float rightVolume) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(leftVolume, rightVolume);
            }
        } catch (IllegalStateException e) {
            LogService.Log(TAG, "setMusicVolume ex: " + e);
        }

    }

    /**
     * An IllegalStateException from start, for example on a player that is not yet prepared, is
     * logged and ignored.
     */
    public void startMediaPlayer(MediaPlayer mp) {
        try {
            mp.start();
        } catch (IllegalStateException e) {
            LogService.Log(TAG, "startMediaPlayer ex: " + e);
        }
    }

    /**
     * If a player exists, this resumes it and requests focus. Otherwise it starts the list from
     * its first song, and focus and playback follow later in onPrepared. With a null or empty list
     * it only logs.
     */
    public void playMusic() {
        LogService.Log(TAG, "playMusic() called");
        try {
            if (currentPlayingSong != null && mediaPlayer != null) {
                LogService.Log(TAG, "START music");
                mediaPlayerPaused = false;
                startMediaPlayer(mediaPlayer);
                requestAudioFocus();
            } else if (songs != null && songs.size() > 0) {
                currentSongPosition = 0;
                currentPlayingSong = songs.get(0);

                initMediaPlayer(currentPlayingSong.getId());
                LogService.Log(TAG, "INIT player");
            } else {
                LogService.Log(TAG, "NOTHING player");
            }
        } catch (IllegalStateException e) {
            LogService.Log(TAG, e.getMessage());
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
    }

    /**
     * Only a player that is actually playing is paused and marked, so a second pause, or a pause
     * before start, changes nothing. Audio focus is kept.
     */
    public void pauseMusic() {
        LogService.Log(TAG, "pauseMusic() called");
        try {
            if (isMediaPlayerPlaying()) {
                mediaPlayer.pause();
                mediaPlayerPaused = true;
            }
        } catch (IllegalStateException e) {
            LogService.Log(TAG, e.getMessage());
        }
    }

    /**
     * Example with 3 songs: position 0 becomes 1, and position 2 becomes 0 after shuffleList. A
     * null or empty list leaves the player released and nothing playing.
     */
    public void nextMusic() {
        resetMediaPlayer();

        if (songs != null && songs.size() > 0) {
            if (currentSongPosition < songs.size() - 1) {
                currentSongPosition++;
            } else { // Reshuffle if enabled and start over
                shuffleList();
                currentSongPosition = 0;
            }

            currentPlayingSong = songs.get(currentSongPosition);
            initMediaPlayer(currentPlayingSong.getId());
        }
    }

    public void previousMusic() {
        resetMediaPlayer();

        if (songs != null && songs.size() > 0) {
            // Wraps from the first song to the last, without reshuffling. A position left past the
            // end by a shorter new list steps back to the last song.
            if (currentSongPosition == 0) {
                currentSongPosition = songs.size() - 1;
            } else {
                // Example: position 5 with a new 3-song list gives min(5, 3) - 1 = 2, and position
                // 2 gives 1.
                currentSongPosition = Math.min(currentSongPosition, songs.size()) - 1;
            }

            currentPlayingSong = songs.get(currentSongPosition);
            initMediaPlayer(currentPlayingSong.getId());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogService.Log(TAG, "onCompletion() called with: mp = [" + mp + "]");
        mp.release();
        nextMusic();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        LogService.Log(TAG, "onError() called with: mediaPlayer = [" + this.mediaPlayer + "], what = [" + what + "], extra = [" + extra + "]");
        mediaPlayer.release();
        LogService.Log(TAG, "ERROR");
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LogService.Log(TAG, "onPrepared() called with: mediaPlayer = [" + mediaPlayer + "]");
        // The new track plays, so an earlier pause no longer keeps a focus gain from resuming.
        mediaPlayerPaused = false;
        startMediaPlayer(mediaPlayer);
        requestAudioFocus();

        if (musicChangeListener != null) {
            musicChangeListener.onMusicChanged(currentPlayingSong);
        }
        LogService.Log(TAG, "PREPARED");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogService.Log(TAG, "onDestroy() called");
        resetMediaPlayer();
        abandonAudioFocus();
        instance = null;
    }

    /**
     * Maps MusicMsg codes arriving through the Messenger onto the service methods; unknown codes
     * go to Handler's default handling.
     */
    public class MusicIncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            LogService.Log(TAG, "MusicIncomingHandler " + msg.what);
            switch (msg.what) {
                case MusicMsg.START_MUSIC:
                    playMusic();
                    break;
                case MusicMsg.PAUSE_MUSIC:
                    pauseMusic();
                    break;
                case MusicMsg.STOP_MUSIC:
                    // STOP releases the player and audio focus but keeps the list and the current
                    // song, so a later START begins again from the first song.
                    resetMediaPlayer();
                    abandonAudioFocus();
                    break;
                case MusicMsg.NEXT_MUSIC:
                    nextMusic();
                    break;
                case MusicMsg.PREVIOUS_MUSIC:
                    previousMusic();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Reads the shuffle preference, default false, on every call, so a change takes effect at the
     * next list end or list update.
     */
    private void shuffleList() {
        boolean shuffle = UtilsMethods.getBooleanFromSharedPreferences(SevenMinuteApp.getApp(), "shuffle", false);
        if (shuffle) {
            Collections.shuffle(songs);
        }
    }

    /**
     * Replaces the list and shuffles it when the preference is on. With playOnNewList, the player
     * is released first so playMusic takes its init path and starts the new list at index 0.
     * Otherwise the current track keeps playing and currentSongPosition still counts in the old
     * list.
     */
    public void updateSongs(ArrayList<Song> songs, boolean playOnNewList) {
        this.songs = songs;
        shuffleList();
        if (playOnNewList) {
            resetMediaPlayer();
            playMusic();
        }
    }

    /**
     * Only one listener is kept, and registering replaces the previous one.
     */
    public void registerListener(MusicChangeListener musicChangeListener) {
        this.musicChangeListener = musicChangeListener;
    }

    public void unregisterListener() {
        this.musicChangeListener = null;
    }

    /**
     * Requests long-lasting focus on the music stream with this service as listener, so later
     * focus changes arrive in onAudioFocusChange.
     */
    public void requestAudioFocus() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    public Song getCurrentPlayingSong() {
        return currentPlayingSong;
    }

    /**
     * Called with the song whose track has just started, or with the selected song when preparing
     * fails.
     */
    public interface MusicChangeListener {
        void onMusicChanged(Song song);
    }
}
