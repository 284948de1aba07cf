/*
 * Picks up to ten random mix numbers on a background thread, gathers their tags and fetches mixes
 * carrying those tags, capping both the tags and the mixes at ten. On the main thread the result
 * is saved through UtilsMethods and then passed to the optional callback. randomNumberslist is
 * rebuilt at the start of doInBackground, and getRandomNumber checks it for repeats.
 */
package com.cytelix.sevenminuteworkout.music.zenpowermusic;

import android.os.AsyncTask;

import com.quamevio.sdk.Rocker;
import com.quamevio.sdk.models.Mix;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.search.StationsSearchResultsActivity;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;

import java.util.ArrayList;
import java.util.Random;

public class GetZenMusicAllMixesAsyncTask extends AsyncTask<Void, Void, ArrayList<Mix>> {

    private Random random;
    private ArrayList<Integer> randomNumberslist;
    private StationsSearchResultsActivity.IMixesCallback mixesCallback;

    public GetZenMusicAllMixesAsyncTask(StationsSearchResultsActivity.IMixesCallback mixesCallback) {
        this.mixesCallback = mixesCallback;
        random = new Random();
    }

    @Override
    protected ArrayList<Mix> doInBackground(Void... voids) {

        randomNumberslist = new ArrayList<>();

        Rocker rocker = SevenMinuteApp.initializeRocker();

        ArrayList<String> tags = rocker.getAllTags();

        // Draws ten distinct numbers in [1, tags.size()], or all of them when there are fewer
        // tags: getRandomNumber only returns once an unused number exists.
        for (int i = 0; i < 10 && i < tags.size(); i++) {
            randomNumberslist.add(getRandomNumber(tags.size()));
        }

        // Only the tags of the sampled mixes are searched for.
        tags.clear();
        for (int index : randomNumberslist) {
            tags.addAll(rocker.getMixTags(index));
        }

        // Only the first ten collected tags are kept, in the order the sampled mixes returned
        // them, and they are copied into a new list so it no longer views the larger one.
        if (tags.size() > 10) {
            tags = new ArrayList<String>(tags.subList(0, 10));
        }

        ArrayList<Mix> mixes = rocker.getMixesWithTags(tags);

        // The same cap applies to the result, so at most ten mixes reach the saver and the
        // callback.
        if (mixes.size() > 10) {
            mixes = new ArrayList<Mix>(mixes.subList(0, 10));
        }
        return mixes;
    }

    @Override
    protected void onPostExecute(ArrayList<Mix> mixes) {
        super.onPostExecute(mixes);
        // The mixes are saved before the callback runs, so the stored list is already current when
        // the callback fires.
        UtilsMethods.saveZenMusicMixes(SevenMinuteApp.getApp(),mixes);
        if (mixesCallback != null) {
            mixesCallback.onMixesLoaded(mixes);
        }
    }

    // Returns a number in [1, max] that has not been picked yet.
    private int getRandomNumber(int max) {
        int min = 1;
        // With max 5, range is 5, nextInt gives 0 to 4 and the method returns 1 to 5, and a value
        // already taken simply draws again.
        int range = max - min + 1;
        int rand = random.nextInt(range);

        while (true) {
            if (randomNumberslist.contains(rand + 1)) {
                rand = random.nextInt(range);
            } else {
                return rand + 1;
            }
        }
    }
}
