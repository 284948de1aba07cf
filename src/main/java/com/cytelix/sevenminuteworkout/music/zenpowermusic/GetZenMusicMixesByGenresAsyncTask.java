/*
 * Loads mixes for each genre tag in the given list on a background thread and shows a progress
 * dialog from start to finish. The results for each genre are concatenated in list order with no
 * de-duplication, then passed to the optional callback after the dialog is dismissed.
 */
package com.cytelix.sevenminuteworkout.music.zenpowermusic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.quamevio.sdk.Rocker;
import com.quamevio.sdk.models.Mix;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.search.StationsSearchResultsActivity;
import com.cytelix.sevenminuteworkout.utils.ProgressDialogUtils;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;

import java.util.ArrayList;

public class GetZenMusicMixesByGenresAsyncTask extends AsyncTask<Void, Void, ArrayList<Mix>> {

    private ArrayList<String> musicGenresList;
    private StationsSearchResultsActivity.IMixesCallback mixesCallback;
    private ProgressDialog dialog;
    private Activity activity;

    public GetZenMusicMixesByGenresAsyncTask(ArrayList<String> musicGenresList, Activity activity, StationsSearchResultsActivity.IMixesCallback mixesCallback) {
        this.musicGenresList = musicGenresList;
        this.activity = activity;
        this.mixesCallback = mixesCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This runs on the main thread before doInBackground, so the dialog field is already set
        // when onPostExecute dismisses it.
        dialog = ProgressDialogUtils.createAndShowProgressDialog(activity);
    }

    @Override
    protected ArrayList<Mix> doInBackground(Void... voids) {

        ArrayList<Mix> mixes = new ArrayList<Mix>();

        Rocker rocker = SevenMinuteApp.initializeRocker();

        // An empty genre list gives an empty result, not null.
        for (String genre : musicGenresList) {
            mixes.addAll(rocker.getMixesWithTag(genre));
        }
        return mixes;
    }

    @Override
    protected void onPostExecute(ArrayList<Mix> mixes) {
        super.onPostExecute(mixes);
        dialog.dismiss();
        if (mixesCallback != null) {
            mixesCallback.onMixesLoaded(mixes);
        }
    }
}
