/*
 * Fetches a JSON document from a URL in the background, then on the main thread builds up to two
 * MusicPopup objects from its keys "1" and "2", keeping each only when its state is 1. Kept popups
 * have their two icons preloaded through Glide before the listener gets onMusicDataLoaded. A null
 * response or a JSONException instead ends in onMusicDataLoadingError.
 */
package com.cytelix.sevenminuteworkout.music.localmusic;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cytelix.sevenminuteworkout.utils.ApiUtils;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;

import org.json.JSONException;
import org.json.JSONObject;

public class GetApiMusicDetailsAsyncTask extends AsyncTask<Object, Void, String> {

    private static final String TAG = GetApiMusicDetailsAsyncTask.class.getSimpleName();

    private String url;
    private MusicDataLoadedListener musicDataLoadedListener;
    /**
     * Popups from keys "1" and "2"; each stays null unless that key is present, non-null and in
     * state 1.
     */
    private MusicPopup musicPopupRMRMusic;
    private MusicPopup musicPopupAudioBook;

    public interface MusicDataLoadedListener {
        public void onMusicDataLoaded(MusicPopup rmrMusicPopup, MusicPopup audioBookPopup);

        public void onMusicDataLoadingError();
    }

    public GetApiMusicDetailsAsyncTask(String url, MusicDataLoadedListener musicDataLoadedListener) {
        this.url = url;
        this.musicDataLoadedListener = musicDataLoadedListener;
    }

    @Override
    protected String doInBackground(Object... params) {
        // The raw body from ApiUtils.request is parsed in onPostExecute, where a null return
        // counts as a load failure.
        return ApiUtils.request(url);
    }

    @Override
    protected void onPostExecute(String response) {
        if (response != null) {
            try {

                JSONObject jsonObject = new JSONObject(response);
                MusicPopup musicPopup;

                if (!jsonObject.isNull("1")) {
                    musicPopup = new MusicPopup(jsonObject.getJSONObject("1"));
                    if (musicPopup.getState() == 1) {
                        this.musicPopupRMRMusic = musicPopup;
                        loadImages(musicPopup);
                    }
                }

                if (!jsonObject.isNull("2")) {
                    musicPopup = new MusicPopup(jsonObject.getJSONObject("2"));
                    if (musicPopup.getState() == 1) {
                        this.musicPopupAudioBook = musicPopup;
                        loadImages(musicPopup);
                    }
                }

                // Called once, with both popups; null for one not in state 1.
                if (musicDataLoadedListener != null)
                    musicDataLoadedListener.onMusicDataLoaded(musicPopupRMRMusic, musicPopupAudioBook);
            } catch (JSONException e) {
                LogService.Log(TAG, e.getMessage());
                // A parse error after key "1" was stored still reports only an error, so a popup
                // already kept is not delivered.
                if (musicDataLoadedListener != null) {
                    musicDataLoadedListener.onMusicDataLoadingError();
                }
            }
        } else if (musicDataLoadedListener != null) {
            musicDataLoadedListener.onMusicDataLoadingError();
        }
    }

    /**
     * Each non-null icon is loaded into a fresh ImageView that no layout holds, so the images are
     * only fetched into Glide's caches, not shown.
     */
    private void loadImages(MusicPopup musicPopup) {
        if (musicPopup.getIconZenPowerPlaylist() != null)
            Glide.with(SevenMinuteApp.getApp())
                    .applyDefaultRequestOptions(new RequestOptions()
                            .placeholder(0))
                    .load(musicPopup.getIconZenPowerPlaylist())
                    .into(new ImageView(SevenMinuteApp.getApp()));

        if (musicPopup.getIconMusicBar() != null)
            Glide.with(SevenMinuteApp.getApp())
                    .applyDefaultRequestOptions(new RequestOptions()
                            .placeholder(0))
                    .load(musicPopup.getIconMusicBar())
                    .into(new ImageView(SevenMinuteApp.getApp()));
    }
}
