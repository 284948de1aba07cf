/*
 * A process-wide singleton that binds to MusicService, hands it the song list, relays playback
 * commands and forwards song changes. Callers set the MusicUpdateManager and the song list first,
 * then call bindService. When the connection arrives, the service receives the list and a listener
 * that forwards to the MusicUpdateManager. From then on, sendMusicMessage posts MusicMsg codes
 * through the service's Messenger, and commands sent while unbound are dropped.
 */
package com.cytelix.sevenminuteworkout.music.localmusic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.quamevio.sdk.models.Mix;
import com.quamevio.sdk.models.MixTrack;
import com.cytelix.sevenminuteworkout.utils.LogService;

import java.util.ArrayList;

public class MusicServiceManager {

    private static final String TAG = MusicServiceManager.class.getSimpleName();
    /**
     * The bound service object taken from MusicService.getInstance, used to call updateSongs and
     * getCurrentPlayingSong directly.
     */
    private MusicService musicService;
    private Messenger musicMessenger;
    /**
     * Kept here so a list set before binding reaches the service in onServiceConnected.
     */
    private ArrayList<Song> songs;
    /**
     * Becomes true only when the connection arrives, not when bindService is called;
     * sendMusicMessage and unbindService depend on it.
     */
    private boolean bound;
    private static MusicServiceManager instance;

    private MusicUpdateManager musicUpdateManager;

    private MusicServiceManager() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized MusicServiceManager getInstance() {
        if (instance == null) {
            instance = new MusicServiceManager();
        }
        return instance;
    }

    public void init(MusicUpdateManager musicUpdateManager) {
        this.musicUpdateManager = musicUpdateManager;
    }

    void setSongsList(ArrayList<Song> songs) {
        this.songs = songs;
    }

    /**
     * Before the service is connected, only the field changes; the list reaches the service later
     * through init, which neither shuffles it nor starts playback.
     */
    void updateSongsList(ArrayList<Song> songs, boolean playOnNewList) {
        this.songs = songs;
        if (musicService != null) {
            musicService.updateSongs(songs, playOnNewList);
        }
    }

    void sendMusicMessage(int what) {
        LogService.Log(TAG, "sendMusicMessage() called with: what = [" + what + "]");
        if (bound) {
            // The what field carries a MusicMsg code; arg1 and arg2 are unused.
            Message musicMessage = Message.obtain(null, what, 0, 0);
            try {
                LogService.Log("MusicServiceManager", "send " + musicMessage);
                musicMessenger.send(musicMessage);
            } catch (RemoteException e) {
                e.printStackTrace();
                LogService.Log("MusicServiceManager", "sendMusicMessage " + e.getLocalizedMessage());
            }
        }
    }

    void bindService(Context context) {
        LogService.Log(TAG, "bindService() called with: context = [" + context + "]");
        if (!bound) {
            Intent musicIntent = new Intent(context, MusicService.class);
            // BIND_AUTO_CREATE creates the service if needed, and the result arrives
            // asynchronously in onServiceConnected.
            context.bindService(musicIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindService(Context context) {
        LogService.Log(TAG, "unbindService() called with: context = [" + context + "]");
        if (bound) {
            // The listener is removed before unbinding, so the service stops forwarding song
            // changes to musicUpdateManager.
            if (musicService != null) {
                musicService.unregisterListener();
            }
            if (context != null && serviceConnection != null) {
                try {
                    context.unbindService(serviceConnection);
                } catch (IllegalArgumentException e) {
                    LogService.Log(TAG, e.getMessage());
                }
            }
            bound = false;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Depends on the service running in this process; the binder itself is used only to
            // build the Messenger.
            musicService = MusicService.getInstance();
            musicService.init(songs);
            musicService.registerListener(musicChangeListener);
            musicMessenger = new Messenger(iBinder);

            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (musicService != null) {
                musicService.unregisterListener();
            }
            bound = false;
        }
    };

    /**
     * Forwards song changes to the MusicUpdateManager set in init, when there is one.
     */
    private MusicService.MusicChangeListener musicChangeListener = new MusicService.MusicChangeListener() {
        @Override
        public void onMusicChanged(Song song) {
            if (musicUpdateManager != null) {
                musicUpdateManager.onMusicChanged(song);
            }
        }
    };

    public Song getCurrentPlayingSong() {
        if (musicService != null) {
            return musicService.getCurrentPlayingSong();
        }
        return null;
    }

    /**
     * Only onMusicChanged(Song) is called from this class.
     */
    public interface MusicUpdateManager {

        void onMusicChanged(Mix currentWorkoutMusicMix, MixTrack currentWorkoutMusicTrack);

        void onMusicChanged(Song song);
    }
}
