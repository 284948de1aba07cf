/*
 * Tests the music panel's local-library side end to end through MainActivity under Robolectric.
 * setUp creates three empty mp3 files under external storage with matching SONGS rows, registers
 * DeviceProvider for the media and the com.google music authorities, gives every ShadowMediaPlayer
 * source a length (60 s, or 1 s for the ic_next resource), records each created player in PLAYERS,
 * and registers a MusicService for binding. Tests call start(), open the option list with
 * showOptions(), and drive rows and buttons with tapOption() and tap(), which check the view is on
 * screen and then run a second of delayed main-looper work. GenreScreensTest also uses
 * bindMusicService.
 */
package com.cytelix.sevenminuteworkout.music;

import static com.cytelix.sevenminuteworkout.Screen.onScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cytelix.sevenminuteworkout.Await;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.StandIn;
import com.cytelix.sevenminuteworkout.activity.MainActivity;
import com.cytelix.sevenminuteworkout.music.localmusic.GetApiMusicDetailsAsyncTask;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicLayout;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicLayoutItems;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicPopup;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicService;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicServiceManager;
import com.cytelix.sevenminuteworkout.music.localmusic.ZenPowerMusicPopupDialogManager;
import com.cytelix.sevenminuteworkout.utils.AudioPlayer;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;

import butterknife.ButterKnife;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The music panel with the device's own music, through MainActivity. The host plays the device:
 * a small media store (three songs, one playlist, a Music folder) and Google Play Music
 * provider, a media player that knows every source, and the bound MusicService.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

    /**
     * Both storage permissions, granted together; the tests pass the same array to
     * onRequestPermissionsResult, so results line up with it by index.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Rows of id, path, title, album and artist, in COLUMNS order; static because the provider
     * instances Robolectric creates read it with no reference to the test.
     */
    static final List<Object[]> SONGS = new ArrayList<>();
    /**
     * Every MediaPlayer created since setUp, in creation order, so the last entry is the newest
     * player.
     */
    static final List<MediaPlayer> PLAYERS = new ArrayList<>();

    /** MediaStore ("media") and Google Play Music: columns by name, rows picked by path or id. */
    public static class DeviceProvider extends ContentProvider {
        /**
         * Column order of each SONGS row; a requested column not in this list maps to index 0, the
         * id.
         */
        private static final List<String> COLUMNS = List.of("_id", "_data", "title", "album", "artist");

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            MatrixCursor cursor = new MatrixCursor(projection);
            // Under the com.google authority one path segment is the playlist list, a single
            // playlist with id 20 named Gym; a deeper path is its members, a single entry whose
            // last value, 3, matches the device song that the Gym test expects as data source.
            if (uri.getAuthority().startsWith("com.google")) {
                if (path.size() == 1) {
                    cursor.addRow(new Object[]{20L, "Gym"});
                } else {
                    cursor.addRow(new Object[]{1L, "Artist 3", "Title 3", 0, 3L});
                }
            } else if (path.get(2).equals("playlists") && path.size() == 3) {
                cursor.addRow(new Object[]{10L, "Running"});
            } else if (!path.get(2).equals("albums")) {
                for (Object[] song : SONGS) {
                    // A playlist members path matches only song 2, which is why Running plays
                    // Artist 2 - Title 2.
                    boolean member = !path.contains("members") || song[0].equals(2L);
                    // A fourth segment is a song id: external/audio/media/3 matches only song 3.
                    boolean byId = path.size() != 4 || path.get(3).equals(String.valueOf(song[0]));
                    // A selection argument is compared with the song's path, so a lookup by file
                    // path returns that one song; with no arguments every song passes.
                    if (member && byId && (args == null || args[0].equals(song[1]))) {
                        Object[] row = new Object[projection.length];
                        for (int i = 0; i < projection.length; i++) {
                            // Each requested column is filled from the song by name, for example
                            // projection title, _data gives Title 1 and song 1's path.
                            row[i] = song[Math.max(0, COLUMNS.indexOf(projection[i]))];
                        }
                        cursor.addRow(row);
                    }
                }
            }
            // Unmatched queries return an empty cursor, not null.
            return cursor;
        }

        /**
         * true marks the provider as loaded; the write methods change nothing, as the tests only
         * query.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The activity under test, set by start() and used by tearDown to unbind the music service.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before any app code reads the URL properties.
        StandIn.start();
        // Two files in Music/Workout and one directly in Music back the Workout and Music folder
        // options.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        new File(music, "Workout").mkdirs();
        String[] paths = {music + "/Workout/one.mp3", music + "/Workout/two.mp3", music + "/three.mp3"};
        // Cleared because SONGS is static and setUp runs before each test.
        SONGS.clear();
        for (int i = 0; i < 3; i++) {
            new File(paths[i]).createNewFile();
            // Ids start at 1, so song n sits at index n-1 with Title n, Album n and Artist n.
            SONGS.add(new Object[]{i + 1L, paths[i], "Title " + (i + 1), "Album " + (i + 1), "Artist " + (i + 1)});
        }
        Robolectric.setupContentProvider(DeviceProvider.class, "media");
        Robolectric.setupContentProvider(DeviceProvider.class, "com.google.android.music.MusicContent");
        // Songs last a minute, anything else (the alarm) a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                source.equals(DataSource.toDataSource("android.resource://com.cytelix.sevenminuteworkout/"
                        + R.drawable.ic_next)) ? 1000 : 60000, 0));
        // Cleared for the same reason as SONGS, so lastPlayer() never returns a player from an
        // earlier test.
        PLAYERS.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> PLAYERS.add(player));
        bindMusicService();
    }

    /** The host's part of binding: the panel's bindService reaches a running MusicService. */
    static void bindMusicService() {
        // Creating the service through Robolectric runs its onCreate; its binder is then handed to
        // the shadow application, so a bindService for that component connects to this instance.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // Stops adding players to PLAYERS once the test is over.
        ShadowMediaPlayer.setCreateListener(null);
        MusicServiceManager.getInstance().unbindService(main);
    }

    /** Starts MainActivity; with storage granted, waits until the music button opens the panel. */
    MainActivity start(boolean storageGranted) {
        // Granting before MainActivity is built lets its setup see the permission; without it the
        // activity asks for it with request code 255.
        if (storageGranted) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        if (storageGranted) {
            openPanel();
        }
        return main;
    }

    void openPanel() {
        // Clicks the music button on every poll, since one click may not open the panel right
        // after startup; polling stops once the panel is visible.
        Await.until(() -> {
            main.findViewById(R.id.btnMusic).performClick();
            return main.findViewById(R.id.musicDialog).getVisibility() == View.VISIBLE;
        });
        idle();
    }

    static void idle() {
        // Advances the main looper's clock by one second, running everything posted with a delay
        // up to then.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps the playlist icon (again, until the device scan has ended) and returns the option rows. */
    List<String> showOptions() {
        View playlistIcon = onScreen(main.findViewById(R.id.imgViewPlaylist));
        RecyclerView list = main.findViewById(R.id.recyclerViewMusicPlayingOptionsList);
        // Each poll opens the list; four rows or fewer means the device scan has not finished, so
        // it taps again to close it and the next poll reopens it with fresh rows.
        Await.until(() -> {
            playlistIcon.performClick();
            idle();
            if (list.getAdapter().getItemCount() > 4) {
                return true;
            }
            playlistIcon.performClick();
            return false;
        });
        List<String> options = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            options.add(optionRow(i).getText().toString());
        }
        return options;
    }

    TextView optionRow(int position) {
        RecyclerView list = main.findViewById(R.id.recyclerViewMusicPlayingOptionsList);
        // Scrolling first lays the row out, since findViewHolderForAdapterPosition returns null
        // for a position that is not laid out.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtViewMusicOption);
    }

    void tapOption(String name) {
        RecyclerView list = main.findViewById(R.id.recyclerViewMusicPlayingOptionsList);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Tries positions in order and taps the first whose text equals name exactly.
            if (optionRow(i).getText().toString().equals(name)) {
                onScreen(optionRow(i)).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + name);
    }

    /** Taps a view of the screen, checked to be on screen. */
    void tap(int id) {
        // onScreen fails the test if the view is hidden, clipped or outside the window.
        onScreen(main.findViewById(id)).performClick();
        idle();
    }

    String details() {
        return ((TextView) main.findViewById(R.id.txtViewSongDetails)).getText().toString();
    }

    static ShadowMediaPlayer lastPlayer() {
        // Throws IndexOutOfBoundsException if no player was created since setUp.
        return Shadows.shadowOf(PLAYERS.get(PLAYERS.size() - 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void musicButtonShowsSkinnedBlurredPanelAndCancelHidesIt() {
        start(true);
        View panel = main.findViewById(R.id.musicDialog);
        // The panel root takes the dark skin colour.
        assertEquals(main.getColor(R.color.colorSkinDark),
                ((ColorDrawable) main.findViewById(R.id.musicRoot).getBackground()).getColor());

        // The background is the screen behind the panel, blurred: no sharp edges left.
        Bitmap blurred = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imgViewBlurredBackground)).getDrawable()).getBitmap();
        View screen = main.getWindow().getDecorView();
        // The blur is drawn at 40% of the screen width, for example 432 px for a 1080 px screen.
        assertEquals(Math.round(screen.getWidth() * 0.4f), blurred.getWidth());
        // Scans one row at mid-height for the largest red-channel jump between neighbours; under
        // 40 of 255 means no hard edge is left.
        int y = blurred.getHeight() / 2;
        int maxStep = 0;
        for (int x = 1; x < blurred.getWidth(); x++) {
            maxStep = Math.max(maxStep, Math.abs(Color.red(blurred.getPixel(x, y)) - Color.red(blurred.getPixel(x - 1, y))));
        }
        assertTrue("steepest step " + maxStep, maxStep < 40);

        // The Zen music icon shows its badge "1": a red dot in its top right corner.
        View zenIcon = main.findViewById(R.id.imgViewZenMusic);
        Bitmap icon = Bitmap.createBitmap(zenIcon.getWidth(), zenIcon.getHeight(), Bitmap.Config.ARGB_8888);
        zenIcon.draw(new Canvas(icon));
        // Samples 3 px in from the right and 8 dp down, converted with the display density, for
        // example 16 px at density 2.
        int corner = icon.getPixel(icon.getWidth() - 3, (int) (8 * main.getResources().getDisplayMetrics().density));
        assertEquals(Color.RED, corner);

        // Cancel stays on screen below the open options and closes the panel.
        showOptions();
        tap(R.id.btnCancelMusic);
        assertEquals(View.GONE, panel.getVisibility());
        tap(R.id.btnMusic);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void grantedStorageListsTheDevicesMusic() {
        start(false);
        // With storage not granted, setup requested it with code 255.
        assertEquals(255, Shadows.shadowOf(main).getLastRequestedPermission().requestCode);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Grants first, then calls the callback by hand, since Robolectric records permission
        // requests without answering them.
        main.onRequestPermissionsResult(255, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        openPanel();

        // Eight rows: the fixed ones, the Zen row, All music, the media-store playlist, the two
        // folders and the com.google playlist.
        assertEquals(List.of("Shuffle", "None", "Zen power music", "All music", "Running", "Workout", "Music", "Gym"),
                showOptions());
        // Row 0 is Shuffle; its parent row holds the switch next to the text.
        assertEquals(View.VISIBLE, ((View) optionRow(0).getParent()).findViewById(R.id.switchOption).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.musicList).getVisibility());
    }

    @Test
    public void allMusicPlaysAndTheTransportButtonsMove() {
        start(true);
        showOptions();
        // Height of the list before any song plays, for the comparison below.
        int listHeight = main.findViewById(R.id.musicList).getHeight();
        tapOption("All music");
        View songDetails = main.findViewById(R.id.layoutSongDetails);
        assertEquals(View.VISIBLE, songDetails.getVisibility());
        // All music starts with song 1.
        assertEquals("Artist 1 - Title 1", details());
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());

        // Two nexts go 1 to 2 to 3; previous then goes back to 2.
        tap(R.id.imgViewNextMusic);
        tap(R.id.imgViewNextMusic);
        assertEquals("Artist 3 - Title 3", details());
        tap(R.id.imgViewPreviousMusic);
        assertEquals("Artist 2 - Title 2", details());
        tap(R.id.imgBtnPlayPauseMusic);
        assertEquals(ShadowMediaPlayer.State.PAUSED, lastPlayer().getState());
        tap(R.id.imgBtnPlayPauseMusic);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());

        View shuffle = onScreen(((View) optionRow(0).getParent()).findViewById(R.id.switchOption));
        // Shuffle is saved to the shuffle preference as soon as the switch is tapped.
        shuffle.performClick();
        assertTrue(UtilsMethods.getBooleanFromSharedPreferences(main, "shuffle", false));

        // The playlist icon closes the options; the song stays on screen with its buttons.
        tap(R.id.imgViewPlaylist);
        assertEquals(View.GONE, main.findViewById(R.id.musicList).getVisibility());
        onScreen(main.findViewById(R.id.txtViewSongDetails));
        showOptions();
        // Opened again, the options list has grown by the song details row.
        assertEquals(listHeight + songDetails.getHeight(), main.findViewById(R.id.musicList).getHeight());

        // None hides the song details and releases the player, which ends in END.
        tapOption("None");
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.layoutSongDetails).getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer().getState());

        // A playlist plays its own songs, also after None; a Google Play Music one, the device's.
        for (int i = 0; i < 2; i++) {
            tapOption("Running");
            assertEquals("Artist 2 - Title 2", details());
            tapOption("None");
        }
        tapOption("Gym");
        // Gym's single entry plays the device song with media id 3 through its content URI.
        assertEquals(DataSource.toDataSource(main, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 3)),
                lastPlayer().getDataSource());
    }

    @Test
    public void popupRowOpensThePopupDialog() {
        start(true);
        showOptions();
        tapOption("Zen power music");
        // Shows the most recently created dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void alarmLowersTheMusicUntilItEnds() {
        // The application has already asked for AudioPlayer; this runs the service's create and
        // start command from that same intent.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioPlayer.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AudioPlayer.class, started).create().startCommand(0, 1);
        start(true);
        showOptions();
        tapOption("All music");
        ShadowMediaPlayer music = lastPlayer();

        AudioPlayer.getInstance().play(R.drawable.ic_next);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
        // While the 1 s alarm plays, the music's volume is lowered to 0.2.
        assertEquals(0.2f, music.getLeftVolume(), 0.001f);
        // Two seconds covers the alarm's 1000 ms length set in setUp, so it has ended and the
        // volume is back to 1.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1f, music.getLeftVolume(), 0f);

        // An alarm started while another plays: each is released at its own end, and the music
        // comes back up after the last.
        AudioPlayer.getInstance().play(R.drawable.ic_next);
        ShadowMediaPlayer first = lastPlayer();
        // Timeline: the first alarm starts at 0 ms and the second at 500 ms; at 1100 ms the first
        // (ending at 1000) is released, the second (ending at 1500) still plays, so the music
        // stays at 0.2 until after 1500.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        AudioPlayer.getInstance().play(R.drawable.ic_next);
        ShadowMediaPlayer second = lastPlayer();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, second.getState());
        assertEquals(0.2f, music.getLeftVolume(), 0.001f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.END, second.getState());
        assertEquals(1f, music.getLeftVolume(), 0f);
    }

    /** Runs the app's handling of the popup data on the given answer of the server; the
     * listener must be told once. */
    static MusicPopup[] popupsFrom(String json) {
        // Slot 0 takes the rmr popup and slot 1 the audiobook popup from the listener.
        MusicPopup[] popups = new MusicPopup[2];
        // A one-element array, since the anonymous listener can change an array element but not a
        // local variable.
        int[] calls = new int[1];
        // The subclass calls onPostExecute from its instance initializer, so the answer is handled
        // at once on this thread with no background step; the first argument is null.
        new GetApiMusicDetailsAsyncTask(null, new GetApiMusicDetailsAsyncTask.MusicDataLoadedListener() {
            @Override
            public void onMusicDataLoaded(MusicPopup rmrMusicPopup, MusicPopup audioBookPopup) {
                calls[0]++;
                popups[0] = rmrMusicPopup;
                popups[1] = audioBookPopup;
            }

            @Override
            public void onMusicDataLoadingError() {
            }
        }) {
            {
                onPostExecute(json);
            }
        };
        assertEquals(1, calls[0]);
        return popups;
    }

    /** Sets the panel up again, as MainActivity does, with the given popup. */
    void initPanel(MusicPopup popup, ZenPowerMusicPopupDialogManager.MusicDialogListener listener) {
        ConstraintLayout panel = main.findViewById(R.id.musicDialog);
        // A fresh MusicLayoutItems bound by ButterKnife to the existing panel views.
        MusicLayoutItems items = new MusicLayoutItems();
        ButterKnife.bind(items, panel);
        MusicLayout.getInstance().init(main, panel, items, popup, null, listener);
        // Cancel then the music button closes and reopens the panel, so it shows the rows for the
        // new popup.
        tap(R.id.btnCancelMusic);
        tap(R.id.btnMusic);
    }

    @Test
    public void popupRowFollowsStateAndIsRmr() {
        String popup = "{\"state\": %d, \"title\": \"ROCK MY RUN\", \"is_rmr\": \"%s\", \"html_content\": \"<p>Run</p>\"}";
        // Key 1 fills the rmr slot and key 2 the audiobook slot; state 1 gives a popup, state 0
        // gives null.
        MusicPopup[] popups = popupsFrom("{\"1\": " + String.format(popup, 1, "1") + ", \"2\": " + String.format(popup, 0, "0") + "}");
        assertNotNull(popups[0]);
        assertNull(popups[1]);
        MusicPopup[] both = popupsFrom("{\"1\": " + String.format(popup, 1, "1") + ", \"2\": " + String.format(popup, 1, "0") + "}");
        assertNotNull(both[0]);
        assertNotNull(both[1]);
        // State 2 also gives null.
        assertNull(popupsFrom("{\"1\": " + String.format(popup, 2, "0") + "}")[0]);

        start(true);
        boolean[] promo = new boolean[1];
        initPanel(popups[0], () -> promo[0] = true);
        // The third row, after Shuffle and None, comes from the popup's title: ROCK MY RUN shows
        // as Rock my run.
        assertEquals("Rock my run", showOptions().get(2));
        Dialog before = ShadowDialog.getLatestDialog();
        tapOption("Rock my run");
        assertTrue(promo[0]);
        // With is_rmr 1 the listener runs and no new dialog appears: the latest dialog is still
        // the same object.
        assertSame(before, ShadowDialog.getLatestDialog());

        // Not a promo and no popup URL: no promo screen, the popup dialog shows its HTML.
        initPanel(popupsFrom("{\"1\": " + String.format(popup, 1, "0") + "}")[0], () -> promo[0] = false);
        showOptions();
        tapOption("Rock my run");
        // promo[0] is still true, and this listener would set it to false, so the listener was not
        // called.
        assertTrue(promo[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = dialog.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The popup's html_content is loaded into the web view.
        assertEquals("<p>Run</p>", Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, dialog.findViewById(R.id.imageView).getVisibility());

        // Without a popup (no server, or none in state 1) there is no popup row.
        initPanel(null, null);
        assertEquals(List.of("Shuffle", "None", "All music", "Running", "Workout", "Music", "Gym"), showOptions());
    }

    @Test
    public void transportWrapsAroundAndShuffleIsKept() {
        start(true);
        showOptions();
        tapOption("All music");
        // Previous from the first song wraps to the last, and next from the last wraps to the
        // first.
        tap(R.id.imgViewPreviousMusic);
        assertEquals("Artist 3 - Title 3", details());
        tap(R.id.imgViewNextMusic);
        assertEquals("Artist 1 - Title 1", details());
        // A song that ends gives the next one.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // Idling 61 s passes the 60 s song length set in setUp, so the song completes and the next
        // one plays.
        assertEquals("Artist 2 - Title 2", details());

        Switch shuffle = onScreen(((View) optionRow(0).getParent()).findViewById(R.id.switchOption));
        shuffle.performClick();
        tap(R.id.imgViewPlaylist);
        showOptions();
        // The switch is built again when the list reopens and shows the saved shuffle setting.
        assertTrue(((Switch) ((View) optionRow(0).getParent()).findViewById(R.id.switchOption)).isChecked());
    }

    @Test
    public void playbackSkipsARemovedSongAndResumesAfterFocusLossOrAShorterList() {
        // Setting song 1's content URI as data source throws, so All music skips it and starts
        // song 2.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1)), new IOException("removed"));
        start(true);
        showOptions();
        tapOption("All music");
        assertEquals("Artist 2 - Title 2", details());
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());

        // Another app takes the audio focus for good; pause, then play resumes the song. As on a
        // device, a call the player's state does not allow reports an error.
        lastPlayer().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        Shadows.shadowOf(main.getSystemService(AudioManager.class)).getLastAudioFocusRequest()
                .listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        tap(R.id.imgBtnPlayPauseMusic);
        // Whatever the first press does after the loss, two presses must leave the same song
        // started again.
        tap(R.id.imgBtnPlayPauseMusic);
        assertEquals("Artist 2 - Title 2", details());
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());

        // The list becomes one song, still playing; previous stays within it.
        tap(R.id.imgViewNextMusic);
        // After next, song 3 plays; the list is then cut down to that song alone.
        MusicService service = MusicService.getInstance();
        service.updateSongs(new ArrayList<>(List.of(service.getCurrentPlayingSong())), false);
        // Previous in a one-song list stays on song 3 and keeps it playing.
        tap(R.id.imgViewPreviousMusic);
        assertEquals("Artist 3 - Title 3", details());
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
    }

    @Test
    public void deniedStorageShowsTheInformationDialog() {
        start(false);
        // Only the first result is denied; that is enough for the dialog, which names storage.
        main.onRequestPermissionsResult(255, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message has two spaces before storage.
        assertEquals("These permissions were not accepted:  storage",
                Shadows.shadowOf(dialog).getMessage().toString());
    }
}
