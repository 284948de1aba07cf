/*
 * An Android Service that plays short alarm sounds while other music is turned down.
 * onStartCommand stores the running instance in a static field, and onDestroy clears it. As a
 * result, getInstance returns null until the service has been started. play starts a MediaPlayer,
 * calls changeMusicVolume(true) to turn the music down, and the completion listener calls
 * changeMusicVolume(false) to restore it once the alarm that currently holds the shared player
 * finishes.
 */
package com.cytelix.sevenminuteworkout.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.cytelix.sevenminuteworkout.music.localmusic.MusicService;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.ZenPowerMixPlayer;

import java.io.File;

public class AudioPlayer extends Service {
    private static final String TAG = "AudioPlayer";

    private static AudioPlayer mInstance = null;
    /**
     * Holds the most recently started alarm; it is shared by all calls to play.
     */
    private static MediaPlayer player;

    public static AudioPlayer getInstance(){
        LogService.Log(TAG, "getInstance() called");

        return mInstance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Expects a raw audio resource id. MediaPlayer.create returns null if the resource cannot be
     * prepared, and then nothing plays and the music volume is left unchanged.
     */
    public void play(int alarmResourceId){
        LogService.Log(TAG, "play() called");

        // An alarm that is still playing is not stopped; only this field's reference is replaced.
        player = MediaPlayer.create(this, alarmResourceId);

        if (player != null) {
            player.start();
            changeMusicVolume(true);

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // An alarm started since then holds the field and restores the volume when it
                    // completes; this one releases only its own player.
                    if (player == mp) {
                        changeMusicVolume(false);
                        player = null;
                    }
                    mp.release();
                }
            });
        }
    }

    /**
     * ZenPowerMixPlayer is adjusted first. MusicService is adjusted only when its instance is
     * running, since MusicService.getInstance can return null.
     */
    private void changeMusicVolume(boolean muteMusic){
        ZenPowerMixPlayer powerMixPlayer = ZenPowerMixPlayer.getInstance();

        powerMixPlayer.changeVolume(muteMusic);

        MusicService service = MusicService.getInstance();

        if (service != null) {
            service.changeVolume(muteMusic);
        }
    }

    /**
     * Returns true only when path is non-null and a file exists there.
     */
    private boolean isFileUsable(String path){
        LogService.Log(TAG, "isFileUsable() called with: path = [" + path + "]");
        boolean fileOk = false;

        if (path != null) {
            File file = new File(path);
            fileOk = file.exists();
        }

        return fileOk;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogService.Log(TAG, "onStartCommand() called with: intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");

        mInstance = this;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogService.Log(TAG, "onDestroy() called");

        // Clearing the field makes getInstance return null after the service is destroyed.
        mInstance = null;
        super.onDestroy();
    }
}
