/*
 * Robolectric tests of ApiHelper's calls: user accounts and favourites, DJs, mix lists, ratings,
 * comments, recommendations, the chunked preload, time parsing, play-log batches and answers from
 * stored mixes. outcome turns each callback-based request into a blocking call by waiting with
 * Await.until until onSuccess or onError has fired. call rethrows an error as an AssertionError,
 * and error returns its message. countingHelper builds an ApiHelper whose OkHttp interceptor
 * records every request and, through the static checksumIds, slow and rewrite fields, can answer
 * mix_checksum itself, delay matching requests or edit response bodies. setUp and tearDown reset
 * those fields and RockerTest's statics so one test's state never reaches another.
 */
package com.quamevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.cytelix.sevenminuteworkout.Await;
import com.cytelix.sevenminuteworkout.StandIn;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.quamevio.sdk.api.ApiService;
import com.quamevio.sdk.api.RockerCallback;
import com.quamevio.sdk.api.models.RMRResponse;
import com.quamevio.sdk.api.models.get.MixStats;
import com.quamevio.sdk.models.Dj;
import com.quamevio.sdk.models.Mix;
import com.quamevio.sdk.models.PlayLog;
import com.quamevio.sdk.models.QuameVioDb;
import com.quamevio.sdk.models.User;
import com.quamevio.sdk.preferences.RMRPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {

    /**
     * Stored for a successful null result, so outcome can tell "answered with null" from "not
     * answered yet", which the AtomicReference also shows as null.
     */
    private static final Object NONE = new Object();
    /** Paths and queries of the requests a counting helper sent. */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** When set, a counting helper's mix_checksum answers these ids instead of the stand-in. */
    private static List<String> checksumIds;
    /** When set, a counting helper answers late the requests whose query holds this text. */
    private static String slow;
    /** When set, a counting helper's answers have rewrite[0] replaced with rewrite[1]. */
    private static String[] rewrite;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Singleton database the helper writes into; the tests read users, mixes and play logs back
     * from it.
     */
    private final QuameVioDb db = QuameVioDb.getInstance();

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // RockerTest's statics are reset both before and after each test.
        RockerTest.resetStatics();
        // The interceptor settings are static, so they are cleared here to keep one test's values
        // out of the next.
        requests.clear();
        checksumIds = null;
        slow = null;
        rewrite = null;
    }

    @After
    public void tearDown() throws Exception {
        RockerTest.resetStatics();
    }

    /**
     * Starts the request with a callback that stores the value, NONE or the error, then polls
     * until something is stored; this works whether the answer comes on another thread or before
     * accept returns.
     */
    private static <T> Object outcome(Consumer<RockerCallback<T>> request) {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new RockerCallback<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value == null ? NONE : value);
            }

            @Override
            public void onError(Throwable error) {
                result.set(error);
            }
        });
        Await.until(() -> result.get() != null);
        return result.get();
    }

    @SuppressWarnings("unchecked")
    private static <T> T call(Consumer<RockerCallback<T>> request) {
        Object result = outcome(request);
        if (result instanceof Throwable) {
            throw new AssertionError("onError", (Throwable) result);
        }
        // NONE maps back to null, so a request that succeeds with no value returns null, as the
        // login for an unknown user is expected to.
        return result == NONE ? null : (T) result;
    }

    private static <T> String error(Consumer<RockerCallback<T>> request) {
        // Casts the outcome to Throwable, so a request that succeeds makes this throw
        // ClassCastException and fails the test.
        return ((Throwable) outcome(request)).getMessage();
    }

    /** An ApiHelper that notes each request on its way to the stand-in. */
    private ApiHelper countingHelper() {
        return new ApiHelper("sevenminuteworkout", "not-set", app) {
            @Override
            public ApiService getApi(String user, String secret) {
                // The interceptor runs before the network call, so it can record, answer, delay or
                // rewrite each request.
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                    // Records the path, "?" and the query; a request without a query is recorded
                    // with "?null".
                    requests.add(chain.request().url().encodedPath() + "?" + chain.request().url().query());
                    if (checksumIds != null && chain.request().url().encodedPath().endsWith("/mix_checksum")) {
                        // Builds the checksum answer from the list, e.g. ids 1 and 2 give
                        // {"updated_mixes":["1","2"]}, and returns it without calling
                        // chain.proceed, so that request never reaches the server.
                        String json = "{\"updated_mixes\":[\"" + String.join("\",\"", checksumIds) + "\"]}";
                        return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                                .code(200).message("OK")
                                .body(ResponseBody.create(MediaType.get("application/json"), json)).build();
                    }
                    // String.valueOf turns a missing query into "null", and contains matches the
                    // text literally, so the | signs in slow are plain characters.
                    if (slow != null && String.valueOf(chain.request().url().query()).contains(slow)) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // Interruption is rethrown as InterruptedIOException, an IOException,
                            // which an OkHttp interceptor is allowed to throw.
                            throw new java.io.InterruptedIOException();
                        }
                    }
                    okhttp3.Response response = chain.proceed(chain.request());
                    if (rewrite == null) {
                        return response;
                    }
                    // Reading the body as a string consumes it, so a new body with the same
                    // content type is built from the edited text.
                    String text = response.body().string().replace(rewrite[0], rewrite[1]);
                    return response.newBuilder().body(ResponseBody.create(response.body().contentType(), text)).build();
                }).build();
                // The base URL comes from the quamevio.api.url system property.
                return new Retrofit.Builder().baseUrl(System.getProperty("quamevio.api.url")).client(client)
                        .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
            }
        };
    }

    private static List<Integer> ids(List<Mix> mixes) {
        List<Integer> ids = new ArrayList<>();
        for (Mix mix : mixes) {
            ids.add(mix.getId());
        }
        return ids;
    }

    @Test
    public void userAccountAndFavouritesThroughApiHelper() {
        SevenMinuteApp.initializeRocker();
        // Built as RockerPlayService builds it, from the credentials setup stored.
        ApiHelper api = new ApiHelper(RMRPreferences.getApiUserName(app), RMRPreferences.getApiPassword(app), app);
        // A random id used for both of the first two login arguments, so each run starts with a
        // user that does not exist yet.
        String ext = UUID.randomUUID().toString();

        // Before the user is created, the login succeeds with no id.
        assertNull(call((RockerCallback<Integer> cb) -> api.postUserLogin(ext, ext, "app", cb)));
        User user = call((RockerCallback<User> cb) -> api.createNewUser(ext, "app", ext, false, null, cb));
        int id = user.getUserId();
        assertEquals(id, (int) call((RockerCallback<Integer> cb) -> api.postUserLogin(ext, ext, "app", cb)));
        // After login the database's active user has subscription level 1.
        assertEquals(1, db.getActiveUser(app).getSubscriptionLevel());

        assertNotNull(call((RockerCallback<Object> cb) -> api.upgradeUser(id, 12, "play", (RockerCallback) cb)));
        assertEquals(2, db.getActiveUser(app).getSubscriptionLevel());

        call((RockerCallback<ResponseBody> cb) -> api.addMixAccess(id, 2, "app", cb));
        call((RockerCallback<ResponseBody> cb) -> api.addMixAccess(id, 3, "app", cb));
        call((RockerCallback<ResponseBody> cb) -> api.removeMixAccess(id, 2, "app", cb));
        // Adding 2, adding 3, then removing 2 leaves the favourites as {3}.
        assertEquals(new HashSet<>(Arrays.asList(3)), db.getActiveUser(app).getFavorites());
        // Mix 99 does not exist, so the request fails with this message.
        assertEquals("Unknown user or mix", error((RockerCallback<ResponseBody> cb) -> api.addMixAccess(id, 99, "app", cb)));

        User info = call((RockerCallback<User> cb) -> api.getUserInfo(id, cb));
        assertEquals(new HashSet<>(Arrays.asList(3)), info.getFavorites());
        assertEquals(2, info.getSubscriptionLevel());

        // Downgrading brings the stored subscription level back from 2 to 1.
        call((RockerCallback<RMRResponse> cb) -> api.downgradeUser(id, "play", cb));
        assertEquals(1, db.getActiveUser(app).getSubscriptionLevel());
    }

    @Test
    public void djsMixListsRatingsCommentsAndRecommendationsThroughApiHelper() {
        ApiHelper api = countingHelper();

        int[] djIds = call((RockerCallback<int[]> cb) -> api.getAllDjIds(cb));
        List<Dj> djs = call((RockerCallback<List<Dj>> cb) -> api.getDjInfo(djIds, cb));
        assertEquals(2, djs.size());
        assertEquals(new HashSet<>(Arrays.asList("DJ Lumen", "DJ Fault")),
                new HashSet<>(Arrays.asList(djs.get(0).getName(), djs.get(1).getName())));
        // Mix ids for the first argument 1 with no second argument are expected to be 1, 3 and 5.
        assertEquals("[1, 3, 5]", Arrays.toString(call((RockerCallback<int[]> cb) -> api.getAllMixIds(1, null, cb))));

        List<MixStats> before = call((RockerCallback<List<MixStats>> cb) -> api.getMixStats(2, "Rating", cb));
        call((RockerCallback<ResponseBody> cb) -> api.postNewMixRating(2, 5, cb));
        // A rating of 9 is refused, so only the rating of 5 counts toward the votes.
        assertEquals("Unknown mix or rating out of range",
                error((RockerCallback<ResponseBody> cb) -> api.postNewMixRating(2, 9, cb)));
        List<MixStats> after = call((RockerCallback<List<MixStats>> cb) -> api.getMixStats(2, null, cb));
        // One accepted rating raises number_votes by exactly 1.
        assertEquals(before.get(0).getContentValues().getAsInteger("number_votes") + 1,
                (int) after.get(0).getContentValues().getAsInteger("number_votes"));
        // The sort name "Rating" is expected to be sent in lower case in the query.
        assertTrue(requests.toString().contains("sortby=rating"));

        assertNotNull(call((RockerCallback<ResponseBody> cb) -> api.postNewMixComment(2, "Great last round", 7, cb)));
        assertEquals("[4]", Arrays.toString(call((RockerCallback<int[]> cb) -> api.getRecommendations(null, 3, 1, cb))));
    }

    @Test
    public void preloadFetchesChangedMixesInChunksOfSixtyThenStampsTheDay() {
        // Six real ids plus 124 filler ids (9001 to 9124) make 130, so chunks of 60 give 60, 60
        // and 10 ids.
        checksumIds = new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6"));
        for (int filler = 9001; filler <= 9124; filler++) {
            checksumIds.add(String.valueOf(filler));
        }
        ApiHelper api = countingHelper();
        long start = System.currentTimeMillis();
        SharedPreferences prefs = app.getSharedPreferences("rmr_sdk_preferences", Context.MODE_PRIVATE);

        // The stand-in's six mixes come in the first chunk, answered last: the end waits for it.
        slow = "mix_id=1|2|";
        assertEquals("200", call((RockerCallback<RMRResponse> cb) -> api.preload(0, cb)).getCode());
        assertEquals(6, db.getMixesIn(app, new int[]{1, 2, 3, 4, 5, 6}).size());
        // The stamp is in milliseconds and must fall between the test's start and now.
        long stamp = prefs.getLong("last_update_date", 0);
        assertTrue(stamp >= start && stamp <= System.currentTimeMillis());
        List<Integer> chunks = new ArrayList<>();
        // Chunk requests may still be recorded after the callback, so the test waits for all
        // three; the list is copied with toArray before reading because other threads add to it.
        Await.until(() -> {
            chunks.clear();
            for (String request : requests.toArray(new String[0])) {
                if (request.contains("/mix_info_newtable")) {
                    // Splitting a chunk's query on | gives its id count, e.g. ids 1 to 60 give 60
                    // pieces.
                    chunks.add(request.split("\\|").length);
                }
            }
            return chunks.size() == 3;
        });
        // Sorted because chunks finish in any order.
        Collections.sort(chunks);
        assertEquals(Arrays.asList(10, 60, 60), chunks);

        // Updated today already: answered at once, nothing requested.
        requests.clear();
        AtomicReference<RMRResponse> again = new AtomicReference<>();
        // A plain callback is enough because this answer is expected to arrive before preload
        // returns, so get() is read at once.
        api.preload(stamp, new RockerCallback<RMRResponse>() {
            @Override
            public void onSuccess(RMRResponse result) {
                again.set(result);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
        assertNull(again.get().getCode());
        assertTrue(requests.isEmpty());

        // Two days later, with no mix changed since: answered, and the day stamped again.
        checksumIds = null;
        prefs.edit().clear().commit();
        // A start two days back is more than a day old, so preload runs again and stamps the day.
        assertEquals("200", call((RockerCallback<RMRResponse> cb) -> api.preload(start - 2 * 86_400_000L, cb)).getCode());
        assertTrue(prefs.getLong("last_update_date", 0) >= start);
    }

    @Test
    public void mixTimesWithoutHoursAreReadAsMinutesAndSeconds() {
        // The API's times as "mm:ss": "32:10" long, the second track from "08:30".
        rewrite = new String[]{"\"00:", "\""};
        Mix mix = call((RockerCallback<Mix> cb) -> countingHelper().getMix(1, cb));
        // 32 minutes and 10 seconds: 32 × 60 + 10 = 1930.
        assertEquals(1930, mix.getTechnicalLength());
        // The second track starts at 8 × 60 + 30 = 510 seconds.
        assertEquals(510, mix.getTrackListing().get(1).getTrackStart());
    }

    @Test
    public void playLogBatchIsPostedAsOneFormOfLogs() {
        // A plain helper, not the counting one, so the request goes out unchanged.
        ApiHelper api = new ApiHelper("sevenminuteworkout", "not-set", app);
        ArrayList<PlayLog> logs = new ArrayList<>();
        for (int mixId = 1; mixId <= 2; mixId++) {
            PlayLog log = new PlayLog();
            log.setMixId(mixId);
            log.setEndTime(600);
            log.setPlayDate("2024-05-01");
            // The database's id for each stored log is set on the log before it is posted.
            log.setId(db.addMixLog(app, log));
            logs.add(log);
        }
        // Both stored logs are waiting in the batch before the post.
        assertEquals(2, db.getMixLogBatch(app).size());

        // The stand-in takes only play logs as JSON; the posted logs leave the batch.
        call((RockerCallback<Response<ResponseBody>> cb) -> api.postPlayLogBatch(logs, cb));
        assertTrue(db.getMixLogBatch(app).isEmpty());
    }

    @Test
    public void storedMixesAnswerAtOnceWithoutARequest() {
        ApiHelper api = countingHelper();
        // The first fetch of mix 3 is the only request made so far.
        assertEquals("Block Party Reps", call((RockerCallback<Mix> cb) -> api.getMix(3, cb)).getTitle());
        assertEquals(1, requests.size());

        AtomicReference<Object> cached = new AtomicReference<>();
        // Mix 3 is now stored, so the answer is expected before getMix returns, with no new
        // request recorded.
        api.getMix(3, new RockerCallback<Mix>() {
            @Override
            public void onSuccess(Mix mix) {
                cached.set(mix);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
        assertEquals(3, ((Mix) cached.get()).getId());
        assertEquals(1, requests.size());

        // One id missing: all are fetched again; once stored, they come in the order asked for.
        assertEquals(2, call((RockerCallback<List<Mix>> cb) -> api.getMix(new int[]{3, 4}, cb)).size());
        assertTrue(requests.get(1).contains("mix_id=3|4"));
        // With both mixes stored, the list follows the order asked for (4 then 3) and no further
        // request is made, keeping the count at 2.
        assertEquals(Arrays.asList(4, 3), ids(call((RockerCallback<List<Mix>> cb) -> api.getMix(new int[]{4, 3}, cb))));
        assertEquals(2, requests.size());
    }
}
