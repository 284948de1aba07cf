/*
 * Tests the Zen Power genre picker and its search results, reusing a ZenMusicTest instance for
 * MainActivity and its row and title helpers, with a MusicService registered for binding as in
 * LocalMusicTest. Each test goes from the main screen's music panel to ChooseGenresActivity, then
 * builds every following activity from the intent the previous one started, because Robolectric
 * only records started intents. The first test covers selecting and unselecting genres, the search
 * intent, ratings, back navigation keeping the choice and the top-rated list. The second covers
 * the favourite heart, the recent list and the hand-off of the picked mix to MainActivity through
 * MainActivity.PLAY_MIX.
 */
package com.cytelix.sevenminuteworkout.music;

import static com.cytelix.sevenminuteworkout.Screen.onScreen;
import static com.cytelix.sevenminuteworkout.music.ZenMusicTest.idle;
import static com.cytelix.sevenminuteworkout.music.ZenMusicTest.ids;
import static com.cytelix.sevenminuteworkout.music.ZenMusicTest.mixes;
import static com.cytelix.sevenminuteworkout.music.ZenMusicTest.row;
import static com.cytelix.sevenminuteworkout.music.ZenMusicTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytelix.sevenminuteworkout.Await;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.activity.MainActivity;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicServiceManager;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.GenreUtils;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.choosegenres.ChooseGenresActivity;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.search.StationsSearchResultsActivity;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;
import com.quamevio.sdk.models.Mix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The Zen Power genre screen and search results, opened from the music panel of MainActivity,
 * and a picked result playing back on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GenreScreensTest {

    private final ZenMusicTest zen = new ZenMusicTest();

    @Before
    public void setUp() throws Exception {
        zen.setUp();
        // Registers a created MusicService for binding, so the panel's later bindService call
        // reaches it.
        LocalMusicTest.bindMusicService();
    }

    @After
    public void tearDown() throws Exception {
        // Undoes the binding made with zen.main before the shared ZenMusicTest state is torn down.
        MusicServiceManager.getInstance().unbindService(zen.main);
        zen.tearDown();
    }

    /**
     * Opens the panel's "Choose genres" and returns the genre screen it starts (request 234).
     * Zen opened from the closed list shows only its mixes; switching to it from the open
     * playlists shows its tabs and "Choose genres".
     */
    private ChooseGenresActivity chooseGenres() {
        onScreen(zen.main.findViewById(R.id.imgViewPlaylist)).performClick();
        idle(1000);
        onScreen(zen.main.findViewById(R.id.imgViewZenMusic)).performClick();
        idle(1000);
        onScreen(zen.main.findViewById(R.id.txtViewChooseGenres)).performClick();
        // Pops the intent the click started together with its request code.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(zen.main).getNextStartedActivityForResult();
        assertEquals(234, started.requestCode);
        // Pausing and stopping main puts it in the background while the genre screen is in front;
        // the second test later restarts it.
        zen.controller.pause().stop();
        return start(ChooseGenresActivity.class, started.intent);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks the intent's target first, so a wrong target fails here instead of building an
        // activity from an unrelated intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** The genre screen's row titled name. */
    private static View genre(ChooseGenresActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.recycler_view_genres_choose_genres);
        // Scans every adapter position; a row without the title view is skipped, and the text must
        // match exactly.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            TextView title = row(list, position).findViewById(R.id.txt_genre_music_title_genre_item);
            if (title != null && name.contentEquals(title.getText())) {
                return row(list, position);
            }
        }
        throw new AssertionError("no genre " + name);
    }

    /**
     * A row's selection is read from the visibility of its check-mark image.
     */
    private static boolean checked(View genreRow) {
        return genreRow.findViewById(R.id.img_check_mark_genre_item).getVisibility() == View.VISIBLE;
    }

    private static RecyclerView results(StationsSearchResultsActivity results) {
        RecyclerView list = results.findViewById(R.id.recycler_view_music_list_search_results);
        // The adapter may not be set right after setup; Await.until runs the main looper and polls
        // until it is, failing after 250 tries about 20 ms apart.
        Await.until(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void chosenGenresAndMixedAlbumsOpenTheirResultsAndBackKeepsTheSelection() throws Exception {
        zen.startMain(true);
        // Seeds the saved Zen mixes with mixes(1) before the panel opens Zen.
        UtilsMethods.saveZenMusicMixes(zen.main, mixes(1));
        zen.openZen();
        ChooseGenresActivity screen = chooseGenres();
        View search = screen.findViewById(R.id.btn_search_choose_genres);
        // Nothing is selected yet, so search starts disabled.
        assertFalse(search.isEnabled());
        ChooseGenresActivity shown = screen;
        // Waits until the hard rock row's background image is set, so the genre list has loaded
        // before rows are tapped.
        Await.until(() -> ((ImageView) genre(shown, "hard rock").findViewById(R.id.img_genre_music_background_genre_item)).getDrawable() != null);

        // pop is tapped twice: the second tap unselects it, which leaves hard rock and latin
        // checked, in the order they were tapped.
        for (String name : Arrays.asList("hard rock", "latin", "pop", "pop")) {
            genre(screen, name).findViewById(R.id.img_genre_music_background_genre_item).performClick();
        }
        assertTrue(checked(genre(screen, "hard rock")) && checked(genre(screen, "latin")) && !checked(genre(screen, "pop")));
        assertTrue(search.isEnabled());
        search.performClick();
        // Search finishes the genre screen with RESULT_OK and also starts the results screen; both
        // are read from the shadow.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        Intent searchIntent = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Arrays.asList("hard rock", "latin"), searchIntent.getStringArrayListExtra(GenreUtils.BUNDLE_EXTRA_GENRE_LIST));

        StationsSearchResultsActivity results = start(StationsSearchResultsActivity.class, searchIntent);
        // Two genres give two results, in this order.
        assertEquals(Arrays.asList("Iron Interval", "Fiesta Cardio"), titles(results(results), R.id.txt_music_title_search_results));
        // Rated 84 of 100: four stars, in half-star steps.
        assertEquals(4.0f, ((RatingBar) row(results(results), 0).findViewById(R.id.ratingbar_search_results)).getRating(), 0f);

        // Back starts a new genre screen rather than returning to the old one; building it from
        // that intent shows the selection carried over.
        results.findViewById(R.id.img_back_zen_music_header).performClick();
        screen = start(ChooseGenresActivity.class, Shadows.shadowOf(results).getNextStartedActivity());
        assertTrue(checked(genre(screen, "hard rock")) && checked(genre(screen, "latin")) && !checked(genre(screen, "pop")));
        // The carried-over selection is not empty, so search is enabled again at once.
        assertTrue(screen.findViewById(R.id.btn_search_choose_genres).isEnabled());

        // The top-rated row acts as a direct link: one tap starts the results with a genre type
        // extra, with no search button involved.
        genre(screen, screen.getString(R.string.genres_top_rated)).findViewById(R.id.img_genre_music_background_genre_item).performClick();
        Intent albumIntent = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(GenreUtils.GENRE_TYPE_TOP_RATED, albumIntent.getStringExtra(GenreUtils.BUNDLE_EXTRA_GENRE_TYPE));
        results = start(StationsSearchResultsActivity.class, albumIntent);
        // Six mixes in the top-rated order, which differs from the genre search order above.
        assertEquals(Arrays.asList("Bassline Sprint", "Sunrise Circuit", "Fiesta Cardio", "Iron Interval",
                "Golden Decades", "Block Party Reps"), titles(results(results), R.id.txt_music_title_search_results));
    }

    @Test
    public void pickedResultGoesToTheFrontOfTenRecentAndPlaysOnTheMainScreen() throws Exception {
        zen.startMain(true);
        // Ten saved mixes, ids 1 to 5 twice, fill the recent list, so the pick below pushes the
        // oldest out: 6 goes in front and the last 5 drops, giving 6,1,2,3,4,5,1,2,3,4.
        UtilsMethods.saveZenMusicMixes(zen.main, mixes(1, 2, 3, 4, 5, 1, 2, 3, 4, 5));
        zen.openZen();
        ChooseGenresActivity screen = chooseGenres();
        genre(screen, "latin").findViewById(R.id.img_genre_music_background_genre_item).performClick();
        screen.findViewById(R.id.btn_search_choose_genres).performClick();
        // Delivers the genre screen's RESULT_OK to main by hand, matched to its pending request by
        // the intent's component.
        Shadows.shadowOf(zen.main).receiveResult(new Intent(zen.main, ChooseGenresActivity.class), Activity.RESULT_OK, null);
        StationsSearchResultsActivity results = start(StationsSearchResultsActivity.class,
                Shadows.shadowOf(screen).getNextStartedActivity());
        RecyclerView list = results(results);

        // The first result is mix 6; its heart toggles it into the favourites and out again.
        View heart = row(list, 0).findViewById(R.id.imgViewFavorites);
        heart.performClick();
        assertTrue(heart.isSelected());
        assertEquals(Collections.singletonList(6), ids(UtilsMethods.getZenMusicFavoriteMixes(results)));
        heart.performClick();
        assertTrue(UtilsMethods.getZenMusicFavoriteMixes(results).isEmpty());

        // Its result is ignored here; the later call is expected to hold only the actions that the
        // pick and playback cause.
        ZenMusicTest.rockerActions();
        row(list, 0).performClick();
        // Picking a result finishes the results screen and leaves the mix for main to play.
        assertTrue(results.isFinishing());
        ArrayList<Mix> recent = UtilsMethods.getZenMusicMixes(results);
        assertEquals(Arrays.asList(6, 1, 2, 3, 4, 5, 1, 2, 3, 4), ids(recent));
        assertTrue(MainActivity.PLAY_MIX);

        // Bringing main back to the front is when it acts on PLAY_MIX: it plays mix 6, clears the
        // flag and sets zen_music_reload to false.
        zen.controller.restart().resume();
        idle(300);
        assertFalse(MainActivity.PLAY_MIX);
        assertFalse(UtilsMethods.getBooleanFromSharedPreferences(zen.main, "zen_music_reload", true));
        assertEquals("Sol y Sombra - Paso Firme", zen.details());
        assertEquals(Arrays.asList("NEW:6", "PLAY"), ZenMusicTest.rockerActions());
        // The picked mix also heads main's recent-mix list.
        assertEquals("Fiesta Cardio", titles(zen.main.findViewById(R.id.recyclerViewMusicPlayingOptionsList),
                R.id.txt_view_music_title_my_mixes).get(0));
    }
}
