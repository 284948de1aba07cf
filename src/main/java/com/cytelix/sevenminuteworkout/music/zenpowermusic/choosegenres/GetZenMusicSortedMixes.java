/*
 * Runs the mix query off the main thread and reports back on it. getSortedMixes builds and starts
 * a new task for each request, because an AsyncTask can execute only once. onPreExecute shows a
 * spinner, doInBackground queries with an order clause from getSortOrder, and onPostExecute closes
 * the spinner and passes the list to the optional callback.
 */
package com.cytelix.sevenminuteworkout.music.zenpowermusic.choosegenres;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.quamevio.sdk.models.Mix;
import com.quamevio.sdk.models.QuameVioDb;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.GenreUtils;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.search.StationsSearchResultsActivity;
import com.cytelix.sevenminuteworkout.utils.ProgressDialogUtils;

import java.util.ArrayList;

/**
 * Loads the stored mixes sorted for a mixed album: newest (highest mix id first), top rated or
 * most popular (most downloads). Any other genre type, null included, gives the mixes unsorted.
 * A progress dialog covers the activity while loading.
 */
public class GetZenMusicSortedMixes extends AsyncTask<Void, Void, ArrayList<Mix>> {

    private Activity activity;
    private String genreType;
    private StationsSearchResultsActivity.IMixesCallback mixesCallback;
    /**
     * Set in onPreExecute and dismissed in onPostExecute, both on the main thread, so it is always
     * set before it is closed.
     */
    private ProgressDialog dialog;

    private GetZenMusicSortedMixes(Activity activity, String genreType,
                                   StationsSearchResultsActivity.IMixesCallback mixesCallback) {
        this.activity = activity;
        this.genreType = genreType;
        this.mixesCallback = mixesCallback;
    }

    public static void getSortedMixes(Activity activity, String genreType,
                                      StationsSearchResultsActivity.IMixesCallback mixesCallback) {
        new GetZenMusicSortedMixes(activity, genreType, mixesCallback).execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialogUtils.createAndShowProgressDialog(activity);
    }

    @Override
    protected ArrayList<Mix> doInBackground(Void... voids) {
        // The genre type picks the order clause; for example, GENRE_TYPE_NEWEST gives "mix_id
        // DESC", so the mix with the highest id comes first.
        return QuameVioDb.getInstance().queryMixes(activity, null, getSortOrder(genreType));
    }

    @Override
    protected void onPostExecute(ArrayList<Mix> mixes) {
        super.onPostExecute(mixes);
        // Closed before the null check, so the spinner goes away even when no callback was given.
        dialog.dismiss();
        if (mixesCallback != null) {
            mixesCallback.onMixesLoaded(mixes);
        }
    }

    // Column names are those of Mix.getContentValues.
    private static String getSortOrder(String genreType) {
        // equals is called on the constant, so a null genreType falls through every branch to null
        // instead of throwing.
        if (GenreUtils.GENRE_TYPE_NEWEST.equals(genreType)) {
            return "mix_id DESC";
        } else if (GenreUtils.GENRE_TYPE_TOP_RATED.equals(genreType)) {
            return "mix_rating DESC";
        } else if (GenreUtils.GENRE_TYPE_MOST_POPULAR.equals(genreType)) {
            return "mix_downloads DESC";
        }
        return null;
    }
}
