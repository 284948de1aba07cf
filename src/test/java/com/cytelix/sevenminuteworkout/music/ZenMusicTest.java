/*
 * Robolectric tests that drive MainActivity's music panel by clicking its views, then check the
 * results in three places: what UtilsMethods saved in preferences, the intents sent to
 * RockerPlayService, and the latest alert dialog. Every test first runs setUp, which starts
 * StandIn, grants storage permissions and calls resetStatics; tearDown unbinds the music service
 * from main and resets again. The helpers build on each other: startMain shows the activity and
 * waits for the panel and the tag catalogue, openZen lists the Zen mixes, and row and titles
 * scroll the list to read its rows. The main looper only moves when a test calls idle, so delayed
 * UI work runs only then.
 */
package com.cytelix.sevenminuteworkout.music;

import static com.cytelix.sevenminuteworkout.Screen.onScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cytelix.sevenminuteworkout.Await;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.StandIn;
import com.cytelix.sevenminuteworkout.activity.MainActivity;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicLayout;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicServiceManager;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.ZenPowerMixPlayer;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.ZenPowerMusicPlayingAdapter;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;
import com.google.android.material.tabs.TabLayout;
import com.quamevio.sdk.models.Mix;
import com.quamevio.sdk.playback.RockerPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Zen Power mixes in the music panel of MainActivity, against the stand-in QuameVio server:
 * the subscription gate, Recent and Favourites, playback and the skip limit, the QuameVio user.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenMusicTest {

    /**
     * Kept so a test can pause, stop and destroy the activity to simulate a restart; each
     * startMain call replaces it.
     */
    ActivityController<MainActivity> controller;
    /**
     * The activity from the latest startMain; openZen, details and tearDown all read it.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // Granted up front, so code that checks these permissions finds them held instead of
        // asking for them.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Also run before the test, so values left by a test in another class that shares these
        // statics do not carry over.
        resetStatics();
    }

    @After
    public void tearDown() throws Exception {
        MusicServiceManager.getInstance().unbindService(main);
        resetStatics();
    }

    /** The singletons the app keeps for the process outlive each test's Application. */
    static void resetStatics() throws Exception {
        // The skip list is emptied in place rather than nulled, so the same list object stays and
        // only skips from earlier tests go; the skip-limit test depends on starting with none.
        setStatic(MusicLayout.class, "instance", null);
        ((List<?>) field(MusicLayout.class, "listOfSkippedTimestamps").get(null)).clear();
        setStatic(ZenPowerMixPlayer.class, "instance", null);
        setStatic(ZenPowerMixPlayer.class, "IS_SERVICE_STARTED", false);
        setStatic(SevenMinuteApp.class, "rocker", null);
        setStatic(Class.forName("com.quamevio.sdk.provider.RMWDatabaseHelper"), "instance", null);
        MainActivity.PLAY_MIX = false;
        // Without this, a purchase put in by an earlier paid test would make an unpaid startMain
        // look paid.
        BillingClient.ownedPurchases.clear();
    }

    /**
     * getDeclaredField finds a field of any visibility but only one declared on that class itself;
     * a renamed field throws NoSuchFieldException and fails the test at once.
     */
    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // The null target works because every field set through here is static.
        field(type, name).set(null, value);
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock forward by millis and runs every task due by then,
        // including posted delayed ones.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts MainActivity (paid through the billing stand-in when asked), opens the music panel
     * and waits for the QuameVio catalogue and any first-use fill of Recent. */
    MainActivity startMain(boolean paid) throws Exception {
        if (paid) {
            // Put in before the activity is built, so the purchase check at start already finds a
            // one-month Zen subscription.
            BillingClient.ownedPurchases.put(BillingClient.SkuType.SUBS, Collections.singletonList(new Purchase(
                    "{\"productId\":\"unlock_zen_power_playlist_one_month\",\"purchaseToken\":\"zen\"}", "")));
        }
        // setup() runs create, start, resume and the later lifecycle steps; visible() attaches the
        // window so clicks reach the views.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main = controller.get();
        View panel = main.findViewById(R.id.musicDialog);
        Await.until(() -> {
            main.findViewById(R.id.btnMusic).performClick();
            return panel.getVisibility() == View.VISIBLE;
        });
        // Mix lookups through mix(id) and the Recent fill need the full catalogue, which here is
        // 16 tags.
        Await.until(() -> SevenMinuteApp.getRocker().getAllTags().size() == 16);
        if (paid) {
            Await.until(UtilsMethods::isZenMusicActivated);
            // When the purchase check opened the Zen mixes, a first start fills Recent once the
            // catalogue is in (checked every half second).
            View zen = main.findViewById(R.id.imgViewZenMusic);
            // idle sits inside the condition so the half-second checks get their time; the wait
            // ends either when Zen is not open (no fill comes) or when Recent has been saved.
            Await.until(() -> {
                idle(500);
                return !zen.isSelected() || UtilsMethods.getZenMusicMixes(main) != null;
            });
        }
        return main;
    }

    /** Taps the Zen icon until the Zen mixes are listed (the purchase check may have opened them
     * already, and a tap on the selected icon closes them). */
    RecyclerView openZen() {
        View zen = onScreen(main.findViewById(R.id.imgViewZenMusic));
        // Closing first, then idling, means the tap below always opens the list anew and it shows
        // what the test saved.
        if (zen.isSelected()) {
            zen.performClick();
            idle(1000);
        }
        zen.performClick();
        RecyclerView list = main.findViewById(R.id.recyclerViewMusicPlayingOptionsList);
        // The same RecyclerView also holds the non-Zen lists, so the adapter type tells when the
        // Zen rows are in.
        Await.until(() -> list.getAdapter() instanceof ZenPowerMusicPlayingAdapter && list.getAdapter().getItemCount() > 0);
        idle(1000);
        return list;
    }

    /**
     * Each position is scrolled into view first, because findViewHolderForAdapterPosition only
     * returns rows that are laid out; the titles come back in adapter order.
     */
    static List<String> titles(RecyclerView list, int titleId) {
        idle(100);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    /** A row scrolled into view, checked to be on screen. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(50);
        return onScreen(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * A linear search over the mixes that have any catalogue tag; an id that is not there fails
     * the test with an AssertionError instead of returning null.
     */
    static Mix mix(int id) {
        for (Mix mix : SevenMinuteApp.getRocker().getMixesWithTags(SevenMinuteApp.getRocker().getAllTags())) {
            if (mix.getId() == id) {
                return mix;
            }
        }
        throw new AssertionError("no mix " + id);
    }

    /**
     * Keeps the order of the arguments; saving mixes(3, 6) as Recent puts mix 3 in row 0.
     */
    static ArrayList<Mix> mixes(int... ids) {
        ArrayList<Mix> mixes = new ArrayList<>();
        for (int id : ids) {
            mixes.add(mix(id));
        }
        return mixes;
    }

    String details() {
        // The now-playing line, "artist - title" in the assertions below.
        return ((TextView) main.findViewById(R.id.txtViewSongDetails)).getText().toString();
    }

    /** The actions sent to RockerPlayService since the last call; a new stream is "NEW:<mix id>". */
    static List<String> rockerActions() {
        List<String> actions = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes each intent it returns, so this loop drains the queue; a
        // tap on mix 3 yields [NEW:3, PLAY].
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (RockerPlayService.ACTION_NEW_MIX_STREAM.equals(intent.getAction())) {
                actions.add("NEW:" + ((Mix) intent.getParcelableExtra("extra_mix")).getId());
            } else if (intent.getAction() != null && intent.getAction().startsWith("com.quamevio")) {
                // Intents from outside the SDK namespace are skipped; the rest lose their
                // "com.quamevio.sdk." prefix so only the action name is kept.
                actions.add(intent.getAction().substring("com.quamevio.sdk.".length()));
            }
        }
        return actions;
    }

    static String latestDialogText() {
        // Fails if no dialog is showing; the title and message are joined with "|" so one
        // assertEquals checks both.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return Shadows.shadowOf(dialog).getTitle() + "|" + Shadows.shadowOf(dialog).getMessage();
    }

    @Test
    public void unpaidZenTapShowsPromoOrSyncAlertAndClearsBadge() throws Exception {
        startMain(false);
        View zen = main.findViewById(R.id.imgViewZenMusic);
        zen.performClick();
        idle(500);

        assertFalse(UtilsMethods.isZenMusicActivated());
        assertTrue(latestDialogText().startsWith(main.getString(R.string.text_zen_power_promo_title)));
        // The badge preference defaults to true, so false here means the tap saved it as cleared.
        assertFalse(UtilsMethods.getBooleanFromSharedPreferences(main, "zen_music_red_alert", true));
        assertFalse(zen.isSelected());
        RecyclerView list = main.findViewById(R.id.recyclerViewMusicPlayingOptionsList);
        assertFalse(list.getAdapter() instanceof ZenPowerMusicPlayingAdapter);

        // With a sync marked in progress, the same tap shows the sharing alert instead of the
        // promo.
        UtilsMethods.saveBooleanInSharedPreferences(main, "shared_subscription_synchronization", true);
        zen.performClick();
        idle(500);
        assertEquals(main.getString(R.string.text_subscription_sharing) + "|"
                + main.getString(R.string.text_subscription_synchronization_is_in_progress), latestDialogText());
    }

    @Test
    public void firstPurchaseShowsRecentFilledAtOnceAndKeptAcrossRestart() throws Exception {
        startMain(false);
        // Added after the unpaid start, so only the promo's first item, clicked below, can find
        // this purchase and activate Zen.
        BillingClient.ownedPurchases.put(BillingClient.SkuType.SUBS, Collections.singletonList(new Purchase(
                "{\"productId\":\"unlock_zen_power_playlist_one_month\",\"purchaseToken\":\"zen\"}", "")));
        onScreen(main.findViewById(R.id.imgViewZenMusic)).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        RecyclerView list = main.findViewById(R.id.recyclerViewMusicPlayingOptionsList);
        Await.until(() -> list.getAdapter() instanceof ZenPowerMusicPlayingAdapter && list.getAdapter().getItemCount() > 0);
        idle(1000);
        assertTrue(main.findViewById(R.id.imgViewZenMusic).isSelected());

        ArrayList<Mix> recent = UtilsMethods.getZenMusicMixes(main);
        // The first-use fill saves between 1 and 10 mixes, and the rows show them in the saved
        // order.
        assertTrue(recent.size() > 0 && recent.size() <= 10);
        List<String> shown = titles(list, R.id.txt_view_music_title_my_mixes);
        assertEquals(recent.get(0).getTitle(), shown.get(0));
        assertEquals(recent.size(), shown.size());
        onScreen(main.findViewById(R.id.tabLayoutZenPowerMusic));
        onScreen(row(list, 0).findViewById(R.id.imgViewFavorites));

        // Destroying and starting again builds a new activity; Recent must come back from
        // preferences in the same order.
        controller.pause().stop().destroy();
        startMain(true);
        idle(1000);
        // The purchase opens Zen when the panel is shown: tabs, "Choose genres", every row whole.
        onScreen(main.findViewById(R.id.tabLayoutZenPowerMusic));
        onScreen(main.findViewById(R.id.txtViewChooseGenres));
        RecyclerView restarted = main.findViewById(R.id.recyclerViewMusicPlayingOptionsList);
        assertEquals(shown, titles(restarted, R.id.txt_view_music_title_my_mixes));
        // Drains older intents, so the next check sees only what the tap on the last row sent.
        rockerActions();
        row(restarted, shown.size() - 1).performClick();
        idle(300);
        assertEquals(Arrays.asList("NEW:" + recent.get(shown.size() - 1).getId(), "PLAY"), rockerActions());
    }

    /** The first-use fill searches only the tags of the sampled mixes, also in a catalogue of
     * fewer than ten tags: with mix 1's three and mix 6's "latin", mixes 1 to 4 are sampled. */
    @Test
    public void firstUseFillSearchesTheSampledMixesTagsInACatalogueOfFourTags() throws Exception {
        // Waits until the catalogue is loaded and mixes 1 to 6 each carry three tags, so the
        // delete below works on known rows.
        Await.until(() -> SevenMinuteApp.getRocker().getAllTags().size() == 16
                && mixes(1, 2, 3, 4, 5, 6).stream().allMatch(mix -> mix.getMixTags().size() == 3));
        // Keeps only the tag rows of mixes 1 and 6 and drops reggae and pop from them, leaving
        // four tags in all.
        com.quamevio.sdk.provider.RMWDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).delete("mix_tags",
                "mix_id NOT IN (?, ?) OR tag IN (?, ?)", new String[]{"1", "6", "reggae", "pop"});
        List<Mix> filled = new ArrayList<>();
        new com.cytelix.sevenminuteworkout.music.zenpowermusic.GetZenMusicAllMixesAsyncTask(filled::addAll).execute();
        Await.until(() -> !filled.isEmpty());
        // Only mix 1 comes back, and it is also what gets saved as Recent.
        assertEquals(Collections.singletonList(1), ids(filled));
        assertEquals(Collections.singletonList(1), ids(UtilsMethods.getZenMusicMixes(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void tappingAMixPlaysItAndNextMovesThroughTracksAndMixes() throws Exception {
        startMain(true);
        // Recent becomes [3, 6], so row 0 is mix 3.
        UtilsMethods.saveZenMusicMixes(main, mixes(3, 6));
        RecyclerView list = openZen();
        rockerActions();

        row(list, 0).performClick();
        idle(300);
        assertEquals("MC Tandem - Count It Up", details());
        assertEquals(Arrays.asList("NEW:3", "PLAY"), rockerActions());
        // Previous is off on the first track of the first mix.
        assertFalse(main.findViewById(R.id.imgViewPreviousMusic).isEnabled());

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            onScreen(main.findViewById(R.id.imgViewNextMusic)).performClick();
            idle(300);
            shown.add(details());
            // Checked only after the first Next, when a track other than the mix's first is
            // loaded.
            if (i == 0) {
                // Pause, then play resumes the loaded mix at its track, without opening it again.
                View playPause = onScreen(main.findViewById(R.id.imgBtnPlayPauseMusic));
                rockerActions();
                playPause.performClick();
                assertFalse(playPause.isSelected());
                playPause.performClick();
                idle(300);
                assertTrue(playPause.isSelected());
                assertEquals(Arrays.asList("PAUSE", "PLAY"), rockerActions());
                assertEquals(shown.get(0), details());
            }
        }
        // The last entry is mix 3's first track again, so after the end of mix 6 Next wraps back
        // to the first mix in Recent.
        assertEquals(Arrays.asList("Velvet Hours - Slow Burn", "MC Tandem - Corner Store",
                "Sol y Sombra - Paso Firme", "Island Static - One Drop", "Sol y Sombra - Calor",
                "MC Tandem - Count It Up"), shown);
        assertTrue(rockerActions().containsAll(Arrays.asList("SKIP", "NEW:6", "NEW:3")));

        // Destroying the activity stops RockerPlayService.
        controller.pause().stop().destroy();
        Intent stopped = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(RockerPlayService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void seventhSkipWithinAnHourShowsTheSkipLimitAlert() throws Exception {
        startMain(true);
        UtilsMethods.saveZenMusicMixes(main, mixes(1, 2));
        row(openZen(), 0).performClick();
        idle(300);
        View next = onScreen(main.findViewById(R.id.imgViewNextMusic));
        // Six skips inside the hour are allowed; each is recorded in listOfSkippedTimestamps.
        for (int i = 0; i < 6; i++) {
            next.performClick();
            idle(300);
        }
        String sixth = details();
        // Cleared so that the dialog read below can only come from the seventh skip.
        ShadowAlertDialog.reset();

        next.performClick();
        idle(300);
        assertEquals(sixth, details());
        assertEquals(main.getString(R.string.alert_zen_power_no_more_skip_title) + "|"
                + main.getString(R.string.alert_zen_power_no_more_skip_message), latestDialogText());

        // An hour later the skips have left the window.
        @SuppressWarnings("unchecked")
        List<Long> skips = (List<Long>) field(MusicLayout.class, "listOfSkippedTimestamps").get(null);
        // Moves every recorded skip 61 minutes into the past, outside the one-hour window, without
        // waiting; the eighth tap then skips and shows no dialog.
        skips.replaceAll(time -> time - Duration.ofMinutes(61).toMillis());
        ShadowAlertDialog.reset();
        next.performClick();
        idle(300);
        assertNotEquals(sixth, details());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void heartAddsAFavouriteShownUnderFavouritesWhereItsHeartRemovesIt() throws Exception {
        startMain(true);
        UtilsMethods.saveZenMusicMixes(main, mixes(2, 5));
        RecyclerView list = openZen();
        // Row 1 is mix 5, so the favourites list becomes [5].
        onScreen(row(list, 1).findViewById(R.id.imgViewFavorites)).performClick();
        assertEquals(Collections.singletonList(5), ids(UtilsMethods.getZenMusicFavoriteMixes(main)));
        assertTrue(row(list, 1).findViewById(R.id.imgViewFavorites).isSelected());

        // Kept across a restart, and listed under Favourites.
        controller.pause().stop().destroy();
        startMain(true);
        list = openZen();
        TabLayout tabs = main.findViewById(R.id.tabLayoutZenPowerMusic);
        // Tab 1 is Favourites; its only row is mix 5's title.
        tabs.getTabAt(1).select();
        idle(1000);
        assertEquals(Collections.singletonList("Golden Decades"), titles(list, R.id.txt_view_music_title_my_mixes));
        assertTrue(row(list, 0).findViewById(R.id.imgViewFavorites).isSelected());

        onScreen(row(list, 0).findViewById(R.id.imgViewFavorites)).performClick();
        idle(300);
        // On the Favourites tab, removing the heart also removes the row.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(UtilsMethods.getZenMusicFavoriteMixes(main).isEmpty());

        // Back on Recent (tab 0), mix 5's row shows its heart cleared.
        tabs.getTabAt(0).select();
        idle(1000);
        assertFalse(row(list, 1).findViewById(R.id.imgViewFavorites).isSelected());
    }

    /** The device of LocalMusicTest, its Google Play Music playlist "Gym" without songs. */
    public static class EmptyGymProvider extends LocalMusicTest.DeviceProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only Google authorities with more than one path segment get an empty cursor with the
            // asked-for columns; every other query goes to the superclass.
            return uri.getAuthority().startsWith("com.google") && uri.getPathSegments().size() > 1
                    ? new MatrixCursor(projection) : super.query(uri, projection, selection, args, sort);
        }
    }

    @Test
    public void playingSongKeepsTheButtonsThroughFavouritesAndAnEmptyPlaylistStopsTheMix() throws Exception {
        // Reuses LocalMusicTest's setup and helpers on an instance of it; its main is set to this
        // test's activity below.
        LocalMusicTest local = new LocalMusicTest();
        local.setUp();
        // Registered under the Google Play Music authority so that the "Gym" playlist in the
        // options reads no songs.
        Robolectric.setupContentProvider(EmptyGymProvider.class, "com.google.android.music.MusicContent");
        local.main = startMain(true);
        UtilsMethods.saveZenMusicMixes(main, mixes(3, 6));
        local.showOptions();
        local.tapOption("All music");

        // Zen opened, a favourite added and removed there: play/pause stays the song's.
        local.tap(R.id.imgViewZenMusic);
        RecyclerView list = main.findViewById(R.id.recyclerViewMusicPlayingOptionsList);
        Await.until(() -> list.getAdapter() instanceof ZenPowerMusicPlayingAdapter && list.getAdapter().getItemCount() > 0);
        // Two taps add and then remove the favourite, leaving no favourites.
        for (int i = 0; i < 2; i++) {
            onScreen(row(list, 0).findViewById(R.id.imgViewFavorites)).performClick();
        }
        // Play/pause must still control the local song, so one tap pauses its MediaPlayer.
        local.tap(R.id.imgBtnPlayPauseMusic);
        assertEquals(ShadowMediaPlayer.State.PAUSED, LocalMusicTest.lastPlayer().getState());

        // A mix plays; the Google Play playlist without songs stops it.
        row(list, 0).performClick();
        idle(300);
        local.showOptions();
        rockerActions();
        // Picking the playlist without songs sends FINISH for the playing mix.
        local.tapOption("Gym");
        assertEquals(Collections.singletonList("FINISH"), rockerActions());
    }

    /**
     * Keeps the list order, so assertions compare ordered id lists.
     */
    static List<Integer> ids(List<Mix> mixes) {
        List<Integer> ids = new ArrayList<>();
        for (Mix mix : mixes) {
            ids.add(mix.getId());
        }
        return ids;
    }
}
