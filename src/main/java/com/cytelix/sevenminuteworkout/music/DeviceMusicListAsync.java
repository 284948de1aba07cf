/*
 * Gathers the device's album playlists, the full song list and the Google Play Music playlists on
 * an AsyncTask background thread, then hands all three to the listener from onPostExecute on the
 * main thread. The lists wait in fields between the two phases, so each instance is executed once.
 */
package com.cytelix.sevenminuteworkout.music;

import android.os.AsyncTask;

import com.cytelix.sevenminuteworkout.music.googleplaymusic.GooglePlayMusicManager;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicPlayingOptionItem;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicServiceUtils;
import com.cytelix.sevenminuteworkout.music.localmusic.PlayList;
import com.cytelix.sevenminuteworkout.music.localmusic.Song;
import com.cytelix.sevenminuteworkout.utils.LogService;

import java.util.ArrayList;

public class DeviceMusicListAsync extends AsyncTask<Void, Void, Void> {

    private static final String TAG = DeviceMusicListAsync.class.getSimpleName();

    private MusicServiceUtils.DevicePlayListsListener devicePlayListsListener;
    private ArrayList<PlayList> playListsByAlbum;
    private ArrayList<Song> allMusicList;
    private ArrayList<MusicPlayingOptionItem> googlePlayMusics;

    public DeviceMusicListAsync(MusicServiceUtils.DevicePlayListsListener devicePlayListsListener) {
        this.devicePlayListsListener = devicePlayListsListener;

    }

    @Override
    protected Void doInBackground(Void... voids) {
        LogService.Log(TAG, "doInBackground() called ");
        playListsByAlbum = MusicServiceUtils.getDevicePlayLists();
        allMusicList = MusicServiceUtils.getAllSongsList();
        // Runs after the two local queries; GooglePlayMusicManager returns an empty list, not
        // null, when the provider gives no cursor or denies access.
        googlePlayMusics = GooglePlayMusicManager.getGooglePlayMusics();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // With no listener the gathered lists are simply dropped.
        if (devicePlayListsListener != null)
            devicePlayListsListener.onPlayListsPrepared(allMusicList, playListsByAlbum, googlePlayMusics);
    }
}
