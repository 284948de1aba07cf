/*
 * Robolectric tests of the Rocker SDK as the app drives it: login on first start, the stored mix
 * catalogue and its tag queries, and playback through RockerPlayService with its play logs. Each
 * test runs StandIn.start and then clears two static singletons by reflection, and clears them
 * again afterwards. loadedRocker blocks until setup has stored the catalogue. The playback test
 * hands the started-service intents to the service itself, then idles the main looper to collect
 * the player-info broadcasts in order.
 */
package com.quamevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;

import com.cytelix.sevenminuteworkout.Await;
import com.cytelix.sevenminuteworkout.StandIn;
import com.cytelix.sevenminuteworkout.activity.MainActivity;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;
import com.quamevio.sdk.models.Mix;
import com.quamevio.sdk.models.PlayLog;
import com.quamevio.sdk.models.QuameVioDb;
import com.quamevio.sdk.models.RMRPlayerInfo;
import com.quamevio.sdk.playback.RockerPlayService;
import com.quamevio.sdk.preferences.RMRPreferences;
import com.quamevio.sdk.provider.RMWDatabaseHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RockerTest {

    /**
     * Robolectric gives each test a fresh Application, so any static still holding objects built
     * for an earlier one has to be cleared.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        resetStatics();
    }

    @After
    public void tearDown() throws Exception {
        resetStatics();
    }

    /** The Rocker of SevenMinuteApp and the SDK's database helper outlive the test's application. */
    static void resetStatics() throws Exception {
        setStatic(SevenMinuteApp.class, "rocker");
        // The field is nulled before the old helper is closed, so nothing can fetch the closed
        // instance from it.
        RMWDatabaseHelper helper = (RMWDatabaseHelper) setStatic(RMWDatabaseHelper.class, "instance");
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * Nulls a private static field and returns its old value. getDeclaredField finds only fields
     * declared in that class itself, so a missing or inherited name throws NoSuchFieldException.
     */
    private static Object setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    /** Waits until setup has stored every mix of the stand-in with its tracks and (last) its tags. */
    static Rocker loadedRocker() {
        Rocker rocker = SevenMinuteApp.initializeRocker();
        Await.until(() -> {
            // Six mixes with three tags each make up this test's full catalogue; for example, mix
            // 1 must report house, edm and little bit of everything. Await.until polls this check
            // until it returns true.
            for (int mixId = 1; mixId <= 6; mixId++) {
                if (rocker.getMixTags(mixId).size() != 3) {
                    return false;
                }
            }
            return true;
        });
        return rocker;
    }

    /**
     * Order is kept, so assertEquals on the result also checks the order in which the query
     * returned the mixes.
     */
    private static List<Integer> ids(List<Mix> mixes) {
        List<Integer> ids = new ArrayList<>();
        for (Mix mix : mixes) {
            ids.add(mix.getId());
        }
        return ids;
    }

    private String rmrUserId() {
        // A null default means no user id is stored yet, which is what the Await loops poll on.
        return UtilsMethods.getStringFromSharedPreferences(app, "rmr_user_id", null);
    }

    @Test
    public void mainActivityLogsInItsUserAfterCreatingItOnFirstStart() {
        // setup runs the activity through create, start and resume, which starts the first-start
        // login.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The stand-in does not know this install's external id: the login fails and a user is made.
        Await.until(() -> rmrUserId() != null);
        String created = rmrUserId();
        assertEquals(created, String.valueOf(QuameVioDb.getInstance().getActiveUser(app).getUserId()));

        // Next start: the same external id now logs in as that user (creating would give a new id).
        UtilsMethods.saveStringInSharedPreferences(app, "rmr_user_id", null);
        // The id was cleared just above, so the login has to run again instead of reusing the
        // saved id.
        Robolectric.buildActivity(MainActivity.class).setup();
        Await.until(() -> rmrUserId() != null);
        assertEquals(created, rmrUserId());
    }

    @Test
    public void setupStoresTheCatalogueThatTheTagQueriesRead() throws Exception {
        Rocker rocker = loadedRocker();
        assertEquals("sevenminuteworkout", RMRPreferences.getApiUserName(app));

        // Sixteen distinct tags across the six mixes; a tag shared by several mixes counts once.
        assertEquals(16, rocker.getAllTags().size());
        assertEquals(new HashSet<>(Arrays.asList("house", "edm", "little bit of everything")),
                new HashSet<>(rocker.getMixTags(1)));

        List<Mix> house = rocker.getMixesWithTag("house");
        assertEquals(Arrays.asList(1), ids(house));
        // Index 1 is the second of the mix's four tracks.
        assertEquals(4, house.get(0).getTrackListing().size());
        assertEquals("Open Window", house.get(0).getTrackListing().get(1).getTrackTitle());
        assertEquals(3, house.get(0).getMixTags().size());

        // The same mix read twice is one mix in a hash set; as JSON, its lists are arrays.
        Set<Mix> distinct = new HashSet<>(house);
        distinct.addAll(rocker.getMixesWithTag("house"));
        assertEquals(1, distinct.size());
        // Reparsing the toString output checks that the mix serializes to valid JSON text, not
        // only to an object in memory.
        JSONObject json = new JSONObject(house.get(0).toJSON().toString());
        assertEquals("edm", json.getJSONArray("genres").getString(1));
        assertEquals(3, json.getJSONArray("tags").length());
        assertEquals("Open Window", json.getJSONArray("tracks").getJSONObject(1).getString("trackTitle"));

        // Any of the tags, newest tag row first, each mix once.
        assertEquals(Arrays.asList(6, 5, 2), ids(rocker.getMixesWithTags(Arrays.asList("rock", "pop"))));
        // A tag that no mix has yields an empty list; isEmpty would throw on null.
        assertTrue(rocker.getMixesWithTag("classical").isEmpty());
    }

    @Test
    public void playbackServiceFollowsTheTracksAndPostsItsPlayLog() {
        Rocker rocker = loadedRocker();
        List<RMRPlayerInfo> infos = new ArrayList<>();
        // The receiver is registered before the service exists, so it catches every broadcast, and
        // infos keeps them in arrival order.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                infos.add(intent.getParcelableExtra("player_info"));
            }
        }, new IntentFilter(RockerPlayService.BROADCAST_PLAYER_INFO));
        // create runs only onCreate; commands arrive later, one per intent handed over by deliver.
        ServiceController<RockerPlayService> service = Robolectric.buildService(RockerPlayService.class).create();
        QuameVioDb db = QuameVioDb.getInstance();

        Mix mix = rocker.getMixesWithTag("house").get(0);
        rocker.loadMix(mix);
        rocker.play();
        deliver(service);
        assertNotNull(db.getCurrentMixLog(app));

        rocker.skip();
        // State codes as this test reads them: 1 after play or skip, 2 after pause or the
        // noisy-audio broadcast, 3 after stop.
        RMRPlayerInfo info = deliver(service, infos);
        assertEquals(1, info.getMixId());
        assertEquals(1, info.getPlayerState());
        assertEquals(2, info.getCurrentTrack().getTrackNumber());
        assertTrue(info.getCurrentPosition() >= 510);

        rocker.skip();
        assertEquals(3, deliver(service, infos).getCurrentTrack().getTrackNumber());

        // Pausing closes the play log and posts it to the API.
        rocker.pause();
        assertEquals(2, deliver(service, infos).getPlayerState());
        // Both conditions are required: no current log means the log was closed, and an empty
        // batch means it was posted.
        Await.until(() -> db.getCurrentMixLog(app) == null && db.getMixLogBatch(app).isEmpty());

        // Headphones pulled out while playing pause the mix too.
        rocker.play();
        assertEquals(1, deliver(service, infos).getPlayerState());
        // The system sends ACTION_AUDIO_BECOMING_NOISY when audio is about to leave the headset,
        // for example when headphones are unplugged. Sending it to the app should make the player
        // react as if that happened.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(2, deliver(service, infos).getPlayerState());
        Await.until(() -> db.getCurrentMixLog(app) == null && db.getMixLogBatch(app).isEmpty());

        // Another mix loaded while one plays ends the first one's log where it stood.
        rocker.play();
        deliver(service);
        rocker.loadMix(rocker.getMixesWithTag("rock").get(0));
        deliver(service);
        // The two earlier logs were already posted, so the batch holds only mix 1's log, ended by
        // the load and not yet sent.
        List<PlayLog> ended = db.getMixLogBatch(app);
        assertEquals(1, ended.size());
        assertEquals(1, ended.get(0).getMixId());

        rocker.stop();
        assertEquals(3, deliver(service, infos).getPlayerState());

        rocker.killService();
        // killService shows up on the shadow application as a stopService request, which
        // getNextStoppedService returns.
        assertEquals(RockerPlayService.class.getName(),
                Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // destroy runs onDestroy, which the stop request alone does not trigger on the controller.
        service.destroy();
    }

    /** Hands the intents Rocker sent to the service, as the system would. */
    private void deliver(ServiceController<RockerPlayService> service) {
        Intent intent;
        // Each call removes one queued startService intent, so the loop drains the queue. Intents
        // for other services are dropped, and Rocker's get startCommand with flags 0 and startId
        // 1.
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(RockerPlayService.class.getName())) {
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** Delivers, lets a second pass and returns the player info broadcast last. */
    private RMRPlayerInfo deliver(ServiceController<RockerPlayService> service, List<RMRPlayerInfo> infos) {
        deliver(service);
        // Clearing first means only broadcasts from this step count; idleFor then runs the
        // main-looper tasks due within one second of simulated time, including any follow-up
        // posts.
        infos.clear();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!infos.isEmpty());
        return infos.get(infos.size() - 1);
    }
}
