/*
 * Stores and reads the SDK's local records (mixes with their tags and tracks, DJs, users, play
 * logs and downloads) through the shared RMWDatabaseHelper. Cursor rows become model objects, and
 * model objects go back in as ContentValues. Each method takes a Context only to fetch the helper,
 * so the class keeps no state of its own and one instance serves all callers. Mix lookups run one
 * query for the mix rows and then, per mix, call getMixTags and getMixTracks to fill in its
 * children. The active user is the first users row with is_logged_in = 1; logout clears that flag
 * on every row, and addUser and setActiveUser call it first.
 */
package com.quamevio.sdk.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.quamevio.sdk.api.models.get.MixStats;
import com.quamevio.sdk.provider.RMWDatabaseHelper;
import com.quamevio.sdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds no fields; each method asks RMWDatabaseHelper.getInstance(context) afresh, so nothing is
 * cached here between calls.
 */
public class QuameVioDb {

    private QuameVioDb() {
    }

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized, which the JVM
     * does once, on the first getInstance call.
     */
    private static class RMRDbHolder {
        private static final QuameVioDb INSTANCE = new QuameVioDb();
    }

    public static QuameVioDb getInstance() {
        return RMRDbHolder.INSTANCE;
    }

    /**
     * Returns the active user's favorite mixes, each with tags and track listing loaded. It
     * returns an empty list when no user is logged in, and favorite ids with no mixes row are
     * simply absent from the result.
     */
    public List<Mix> getFavorites(Context context) {
        // keyed by position in the favorites list, so the result follows that order (reversed below)
        Map<Integer, Mix> favoriteMixSet = new TreeMap<>();
        User currentUser = getActiveUser(context);
        List<Mix> returnMixList;
        if (currentUser == null) {
            return new ArrayList<>();
        }
        List<Integer> favorites = new ArrayList<>(currentUser.getFavorites());
        Cursor c = null;
        // Ids are written into the SQL text as literals rather than bound arguments; the database
        // may return the rows in any order, which is why each row's position is looked up below.
        String selection = "mix_id IN(" + TextUtils.join(",", currentUser.getFavorites()) + ")";

        try {
            c = RMWDatabaseHelper.getInstance(context).query("mixes", null,
                    selection, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    Mix mix = new Mix(c);
                    mix.setMixTags(getMixTags(context, mix.getId()));
                    mix.setTrackListing(getMixTracks(context, mix.getId()));
                    // The row matched the IN list built from these same ids, so indexOf gives its
                    // position; with favorites [12, 5, 30] a row for mix 5 is stored under key 1.
                    favoriteMixSet.put(favorites.indexOf(mix.getId()), mix);
                } while (c.moveToNext());
            }

        } finally {
            // Closing in finally releases the cursor even if building a Mix or loading its
            // children throws; every query method here repeats this pattern.
            if (c != null) {
                c.close();
            }
        }
        // TreeMap values come out in ascending key order, which is favorites order; the
        // LinkedHashSet keeps that order while dropping any Mix objects that compare equal.
        returnMixList = new ArrayList<>(new LinkedHashSet<>(favoriteMixSet.values()));
        // Reversing flips favorites order, so with favorites [12, 5, 30] the result is mix 30,
        // then 5, then 12.
        Collections.reverse(returnMixList);
        return returnMixList;
    }

    /**
     * Answers only whether a mixes row with this id exists, fetching just the mix_id column and
     * looking at the first row.
     */
    public boolean containsMix(Context context, int mixId) {
        Cursor c = null;
        String selection = "mix_id=" + mixId;
        String[] columns = {"mix_id"};
        try {
            c = RMWDatabaseHelper.getInstance(context).query("mixes", columns,
                    selection, null, null);
            if (c != null && c.moveToFirst()) {
                return true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Returns the ids from mixIds that have no mixes row, in input order; an id that is missing
     * and repeated in mixIds appears once per repeat.
     */
    public ArrayList<Integer> getMissingMixList(Context context, int[] mixIds) {
        ArrayList<Integer> foundMixList = new ArrayList<>();
        ArrayList<Integer> missingMixList = new ArrayList<>();
        Cursor c = null;
        String[] columns = {"mix_id"};
        String selection = "mix_id IN (" + StringUtil.joinWithCommas(mixIds) + ")";

        try {
            c = RMWDatabaseHelper.getInstance(context).query("mixes", columns,
                    selection, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    int mixId = c.getInt(c.getColumnIndexOrThrow("mix_id"));
                    foundMixList.add(mixId);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // ids not found in the database
        for (int mixId : mixIds) {
            // contains is a linear scan of foundMixList; for mixIds [4, 8, 15] with rows only for
            // 4 and 15 the result is [8].
            if (!foundMixList.contains(mixId)) {
                missingMixList.add(mixId);
            }
        }

        return missingMixList;
    }

    /**
     * Loads one mix with its tags and tracks, or returns null when no row has this id; if several
     * rows matched, only the first is used.
     */
    public Mix getMix(Context context, int mixId) {
        Mix m = null;
        Cursor c = null;
        String selection = "mix_id = " + mixId;

        try {
            c = RMWDatabaseHelper.getInstance(context).query("mixes", null,
                    selection, null, null);
            if (c != null && c.moveToFirst()) {
                m = new Mix(c);
                m.setMixTags(getMixTags(context, m.getId()));
                m.setTrackListing(getMixTracks(context, m.getId()));
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return m;
    }

    /**
     * Collects ids of mixes carrying any of the given tags, ordered by mix_tags _id from highest
     * down. A mix tagged with two of the tags appears twice; getMixesIn collapses such repeats.
     */
    public ArrayList<Integer> getMixIdWithTags(Context context, List<String> tagList) {
        ArrayList<Integer> mixIds = new ArrayList<>();
        Cursor c = null;
        String[] columns = {"mix_id"};
        // One ? placeholder per tag, so tag text is bound rather than inlined; with ["house",
        // "disco"] the clause is tag IN (?,?).
        String selection = "tag IN (" + TextUtils.join(",", Collections.nCopies(tagList.size(), "?")) + ")";
        String[] selectionArgs = tagList.toArray(new String[0]);


        try {
            c = RMWDatabaseHelper.getInstance(context).query("mix_tags", columns, selection,
                    selectionArgs, "_id DESC");
            if (c != null && c.moveToFirst()) {
                do {
                    int mixId = c.getInt(c.getColumnIndexOrThrow("mix_id"));
                    mixIds.add(mixId);
                } while (c.moveToNext());
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mixIds;
    }

    /**
     * Resolves the tag matches into full Mix objects ordered by each id's first appearance in the
     * list, which is its highest matching mix_tags _id.
     */
    public ArrayList<Mix> getMixesWithTags(Context context, List<String> tagList) {
        return getMixesIn(context, getMixIdWithTags(context, tagList));
    }

    /**
     * Works like getMixIdWithTags for a single tag, but keeps only rows whose weight is at least
     * minWeight; the filter runs in Java over every row for the tag, not in SQL.
     */
    public ArrayList<Integer> getMixIdWithTag(Context context, String tag, int minWeight) {
        ArrayList<Integer> mixIds = new ArrayList<>();
        Cursor c = null;
        String[] columns = {"mix_id", "weight"};
        String selection = "tag=?";
        // String.valueOf turns a null tag into the text "null", so a null tag is compared with
        // that literal instead of throwing.
        String[] selectionArgs = {String.valueOf(tag)};

        try {
            c = RMWDatabaseHelper.getInstance(context).query("mix_tags", columns, selection,
                    selectionArgs, "_id DESC");
            if (c != null && c.moveToFirst()) {
                do {
                    int weight = c.getInt(c.getColumnIndexOrThrow("weight"));
                    // Inclusive bound: with minWeight 3, rows weighing 5, 2 and 3 keep the first
                    // and the last.
                    if (weight >= minWeight) {
                        int mixId = c.getInt(c.getColumnIndexOrThrow("mix_id"));
                        mixIds.add(mixId);
                    }
                } while (c.moveToNext());
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mixIds;
    }

    /**
     * Same composition as getMixesWithTags, with the weight filter applied before the ids are
     * resolved.
     */
    public ArrayList<Mix> getMixesWithTag(Context context, String tag, int minWeight) {
        return getMixesIn(context, getMixIdWithTag(context, tag, minWeight));
    }

    /**
     * The caller's selection and sortOrder go to the helper unchanged with no bound arguments, so
     * any values must already be written into the selection text; each row also triggers one tag
     * query and one track query.
     */
    public ArrayList<Mix> queryMixes(Context context, String selection, String sortOrder) {
        ArrayList<Mix> mixList = new ArrayList<>();
        Cursor c = null;
        try {
            c = RMWDatabaseHelper.getInstance(context).query("mixes", null, selection, null,
                    sortOrder);
            if (c != null && c.moveToFirst()) {
                do {
                    Mix m = new Mix(c);
                    m.setMixTags(getMixTags(context, m.getId()));
                    m.setTrackListing(getMixTracks(context, m.getId()));
                    mixList.add(m);
                } while (c.moveToNext());
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mixList;
    }

    /**
     * Same pass-through query as queryMixes, on the djs table, with one Dj per row and nothing
     * further loaded.
     */
    public ArrayList<Dj> queryDj(Context context, String selection, String sortOrder) {
        ArrayList<Dj> djList = new ArrayList<>();
        Cursor c = null;
        try {
            c = RMWDatabaseHelper.getInstance(context).query("djs", null, selection, null,
                    sortOrder);
            if (c != null && c.moveToFirst()) {
                do {
                    djList.add(new Dj(c));
                } while (c.moveToNext());
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return djList;
    }

    /**
     * Pass-through query on the tracks table, returning one MixTrack per row in the given sort
     * order.
     */
    public ArrayList<MixTrack> queryTracks(Context context, String selection, String sortOrder) {
        ArrayList<MixTrack> trackList = new ArrayList<>();
        Cursor c = null;
        try {
            c = RMWDatabaseHelper.getInstance(context).query("tracks", null, selection, null,
                    sortOrder);
            if (c != null && c.moveToFirst()) {
                do {
                    trackList.add(new MixTrack(c));
                } while (c.moveToNext());
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return trackList;
    }

    /**
     * Pass-through query on mix_tags; unlike getMixTags it does not remove duplicates, so every
     * row becomes its own MixTag.
     */
    public ArrayList<MixTag> queryTags(Context context, String selection, String sortOrder) {
        ArrayList<MixTag> tagList = new ArrayList<>();
        Cursor c = null;
        try {
            c = RMWDatabaseHelper.getInstance(context).query("mix_tags", null, selection, null,
                    sortOrder);
            if (c != null && c.moveToFirst()) {
                do {
                    tagList.add(new MixTag(c));
                } while (c.moveToNext());
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tagList;
    }


    /**
     * Pass-through query on users, returning one User per row whatever its is_logged_in flag,
     * unless the selection tests it.
     */
    public ArrayList<User> queryUsers(Context context, String selection, String sortOrder) {
        ArrayList<User> userList = new ArrayList<>();
        Cursor c = null;

        try {
            c = RMWDatabaseHelper.getInstance(context).query("users", null, selection, null,
                    sortOrder);
            if (c != null && c.moveToFirst()) {
                do {
                    userList.add(new User(c));
                } while (c.moveToNext());
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return userList;
    }

    /**
     * Boxes the ids into a List so the list overload can use indexOf for ordering.
     */
    public ArrayList<Mix> getMixesIn(Context context, int[] mixIds) {
        List<Integer> mixList = new ArrayList<>(mixIds.length);
        for (int mixId : mixIds) {
            mixList.add(mixId);
        }
        return getMixesIn(context, mixList);
    }

    /**
     * Returns the mixes for the given ids in the order the ids were listed, each with tags and
     * tracks. Ids with no row are skipped, and an id listed twice yields one mix, at its first
     * position.
     */
    public ArrayList<Mix> getMixesIn(Context context, List<Integer> mixIds) {
        // keyed by position in mixIds so the result keeps the requested order
        Map<Integer, Mix> mixMap = new TreeMap<>();
        String selection = "mix_id IN(" + TextUtils.join(",", mixIds) + ")";
        Cursor c = null;
        try {
            c = RMWDatabaseHelper.getInstance(context).query("mixes", null,
                    selection, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    Mix m = new Mix(c);
                    m.setMixTags(getMixTags(context, m.getId()));
                    m.setTrackListing(getMixTracks(context, m.getId()));
                    // For mixIds [7, 3, 9] with rows only for 3 and 7, mix 7 goes under key 0 and
                    // mix 3 under key 1; if two rows shared an id, the later one would replace the
                    // earlier under the same key.
                    mixMap.put(mixIds.indexOf(m.getId()), m);
                } while (c.moveToNext());
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Only the map's values are kept, so the result has no gaps for missing ids: the example
        // above returns [mix 7, mix 3].
        return new ArrayList<>(mixMap.values());
    }

    /**
     * Writes the columns the stats object supplies onto the mixes row whose mix_id equals its
     * content id; no row changes if that mix is not stored locally.
     */
    public void updateStats(Context context, MixStats mixStats) {
        String selection = "mix_id = " + mixStats.getContent_id();
        RMWDatabaseHelper.getInstance(context).update("mixes", mixStats.getContentValues(),
                selection, null);
    }

    /**
     * Applies the given columns to the logged-in user's row. The user id comes from getActiveUser
     * with no null check, so a user must be logged in before this is called.
     */
    public void setUserProperties(Context context, ContentValues values) {
        String selection = "user_id=" + getActiveUser(context).getUserId();
        RMWDatabaseHelper.getInstance(context).update("users", values, selection, null);
    }

    /**
     * Inserts each tag as its own row, in list order; nothing here checks for rows already stored
     * for the same mix.
     */
    public void addMixTags(Context context, List<MixTag> tags) {
        for (MixTag tag : tags) {
            ContentValues values = tag.getContentValues();
            RMWDatabaseHelper.getInstance(context).insert("mix_tags", null, values);
        }
    }

    /**
     * Same one-row-per-item insert as addMixTags, into the tracks table.
     */
    public void addMixTracks(Context context, List<MixTrack> tracks) {
        for (MixTrack track : tracks) {
            ContentValues values = track.getContentValues();
            RMWDatabaseHelper.getInstance(context).insert("tracks", null, values);
        }
    }

    /**
     * Inserts only the mix row itself; tags and tracks go in through addMixTags and addMixTracks,
     * because getMix and the other readers fetch them from their own tables.
     */
    public void addMix(Context context, Mix m) {
        RMWDatabaseHelper.getInstance(context).insert("mixes", null, m.getContentValues());
    }

    /**
     * Logging out first clears is_logged_in on every existing user, so no older row keeps the flag
     * that getActiveUser looks for.
     */
    public void addUser(Context context, User user) {
        logout(context);
        RMWDatabaseHelper.getInstance(context).insert("users", null, user.getContentValues());
    }

    /**
     * Makes the given user the active one. If a users row exists, its data is read back and
     * re-added through addUser; otherwise a new User built from the id alone is added.
     */
    public void setActiveUser(Context context, int userId) {
        logout(context);

        String selection = "user_id=" + userId;
        Cursor c = null;
        // Built before the query so the fallback branch has it ready; it carries only the id.
        User user = new User(userId);
        try {
            c = RMWDatabaseHelper.getInstance(context).query("users", null, selection, null,
                    null);
            if (c != null && c.moveToFirst()) {
                // addUser runs while the cursor is still open, and it calls logout again, so the
                // flag is cleared a second time before the insert.
                addUser(context, new User(c));
            } else {
                addUser(context, user);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns the first users row with is_logged_in = 1, or null when no user is logged in;
     * getFavorites and the favorites methods test for that null.
     */
    public User getActiveUser(Context context) {
        User activeUser = null;
        Cursor c = null;
        try {
            // Uses the seven-argument query form, with no selection arguments, grouping, having or
            // ordering.
            c = RMWDatabaseHelper.getInstance(context).query("users", null, "is_logged_in = 1",
                    null, null, null, null);
            if (c != null && c.moveToFirst()) {
                activeUser = new User(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return activeUser;
    }


    /**
     * The null where clause makes the update cover every row in users, so it logs out all users,
     * not just the current one.
     */
    public void logout(Context context) {
        ContentValues values = new ContentValues();
        values.put("is_logged_in", 0);
        RMWDatabaseHelper.getInstance(context).update("users", values, null,
                null);
    }

    /**
     * Drops mixId from the active user's favorites and rewrites the stored list; it does nothing
     * when there is no active user or the id is not a favorite.
     */
    public void removeMixFromFavorites(Context context, int mixId) {
        User activeUser = getActiveUser(context);
        if (activeUser == null) {
            return;
        }
        Set<Integer> favorites = activeUser.getFavorites();
        if (favorites.contains(mixId)) {
            favorites.remove(mixId);
            String selection = "user_id=" + activeUser.getUserId();
            ContentValues values = new ContentValues();
            // The remaining ids are stored comma-joined, in the set's iteration order, in that
            // user's subscription_downloads column.
            values.put("subscription_downloads", TextUtils.join(",", favorites));
            RMWDatabaseHelper.getInstance(context).update("users", values, selection, null);
        }
    }

    /**
     * Mirrors removeMixFromFavorites: it adds mixId and writes the list only when the id was
     * absent, so repeating the call causes no write.
     */
    public void addMixToFavorites(Context context, int mixId) {
        User activeUser = getActiveUser(context);
        if (activeUser == null) {
            return;
        }
        Set<Integer> favorites = activeUser.getFavorites();
        if (!favorites.contains(mixId)) {
            favorites.add(mixId);
            String selection = "user_id=" + activeUser.getUserId();
            ContentValues values = new ContentValues();
            values.put("subscription_downloads", TextUtils.join(",", favorites));
            RMWDatabaseHelper.getInstance(context).update("users", values, selection, null);
        }
    }

    /**
     * Returns every tracks row for the mix; no sort order is given, so track order is whatever the
     * database returns.
     */
    public ArrayList<MixTrack> getMixTracks(Context context, int mixId) {
        String selection = "mix_id=" + mixId;
        Cursor c = null;
        ArrayList<MixTrack> mixTracks = new ArrayList<>();

        try {
            c = RMWDatabaseHelper.getInstance(context).query("tracks", null,
                    selection, null, null);

            if (c != null && c.moveToFirst()) {
                do {
                    mixTracks.add(new MixTrack(c));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mixTracks;
    }


    /**
     * Returns the mix's tags with duplicates removed by MixTag's equality; the HashSet also
     * discards the query's row order.
     */
    public ArrayList<MixTag> getMixTags(Context context, int mixId) {
        Set<MixTag> mixTagSet = new HashSet<>();
        String selection = "mix_id = " + mixId;
        Cursor c = null;
        try {
            c = RMWDatabaseHelper.getInstance(context).query("mix_tags", null, selection,
                    null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    mixTagSet.add(new MixTag(c));
                } while (c.moveToNext());
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        ArrayList<MixTag> tags = new ArrayList<>(mixTagSet.size());
        tags.addAll(mixTagSet);
        return tags;
    }

    /**
     * The result is index-aligned with mixIds; each entry runs its own query.
     */
    public List<List<MixTag>> getMixTags(Context context, int[] mixIds) {
        List<List<MixTag>> tags = new ArrayList<>();
        for (int mixId : mixIds) {
            tags.add(getMixTags(context, mixId));
        }
        return tags;
    }

    /**
     * Lists tag names without repeats, optionally limited to one tag type; a null or empty tagType
     * applies no filter.
     */
    public ArrayList<String> getAllTagNames(Context context, String tagType) {
        ArrayList<String> tagNameList = new ArrayList<>();
        Cursor c = null;
        // The DISTINCT keyword rides in the column list, so the database removes repeated names,
        // and the result column is still read as tag below.
        String[] columns = {"DISTINCT tag"};
        String selection;
        String[] selectionArgs;

        if (tagType == null || tagType.isEmpty()) {
            selection = null;
            selectionArgs = null;
        } else {
            // LIKE compares by pattern, so % or _ inside tagType act as wildcards.
            selection = "tag_type LIKE ?";
            selectionArgs = new String[]{tagType};
        }

        try {
            c = RMWDatabaseHelper.getInstance(context).query("mix_tags", columns, selection,
                    selectionArgs, "mix_id DESC");
            if (c != null && c.moveToFirst()) {
                do {
                    tagNameList.add(c.getString(c.getColumnIndexOrThrow("tag")));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tagNameList;
    }

    /**
     * Collects play logs ready to send: finished (end_position above zero), not yet posted and
     * with a positive mix_id, lowest _id first.
     */
    public ArrayList<PlayLog> getMixLogBatch(Context context) {
        ArrayList<PlayLog> logs = new ArrayList<>();
        String selection = "end_position > 0 AND " +
                "posted" + "= 0 AND " + "mix_id" + " > 0";
        Cursor c = null;

        try {
            c = RMWDatabaseHelper.getInstance(context).query("mix_logs", null,
                    selection, null, "_id ASC");
            if (c != null && c.moveToFirst()) {
                do {
                    logs.add(new PlayLog(c));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return logs;
    }

    /**
     * Returns the log with the highest _id that is still in progress, meaning end_position is 0
     * and it is unposted, or null if there is none.
     */
    public PlayLog getCurrentMixLog(Context context) {
        PlayLog log = null;
        String selection = "end_position = 0 AND " +
                "posted" + "= 0";
        Cursor c = null;

        try {
            c = RMWDatabaseHelper.getInstance(context).query("mix_logs", null,
                    selection, null, "_id DESC");
            if (c != null && c.moveToFirst()) {
                log = new PlayLog(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return log;
    }

    /**
     * Does not delete the row; setting posted to 1 takes it out of both getMixLogBatch and
     * getCurrentMixLog.
     */
    public void removeMixLog(Context context, PlayLog log) {
        String whereClause = "_id=" + log.getId();
        ContentValues values = new ContentValues();
        values.put("posted", 1);
        RMWDatabaseHelper.getInstance(context).update("mix_logs", values,
                whereClause, null);
    }

    public long addMixLog(Context context, PlayLog log) {
        return RMWDatabaseHelper.getInstance(context).insert("mix_logs", null,
                log.getContentValues());
    }

    /**
     * Rewrites the log row whose _id matches log.getId() with all of the log's content values;
     * once its end_position is above 0 and posted is still 0, the row qualifies for
     * getMixLogBatch.
     */
    public void updateMixLog(Context context, PlayLog log) {
        String selection = "_id = " + log.getId();
        RMWDatabaseHelper.getInstance(context).update("mix_logs", log.getContentValues(),
                selection, null);
    }

    /**
     * Active and completed downloads split on progress at 100, so a row at 99 is active and one at
     * 100 or more is completed.
     */
    public ArrayList<MixDownload> getActiveDownloads(Context context) {
        ArrayList<MixDownload> downloads = new ArrayList<>();
        String whereClause = "progress < 100";
        Cursor c = null;

        try {
            c = RMWDatabaseHelper.getInstance(context).query("mix_downloads", null, whereClause,
                    null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    downloads.add(new MixDownload(c));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return downloads;
    }

    public ArrayList<MixDownload> getCompletedDownloads(Context context) {
        ArrayList<MixDownload> downloads = new ArrayList<>();
        String whereClause = "progress >= 100";
        Cursor c = null;

        try {
            c = RMWDatabaseHelper.getInstance(context).query("mix_downloads", null, whereClause,
                    null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    downloads.add(new MixDownload(c));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return downloads;
    }

    /**
     * The value is compared with the mix_id column, as in getDownloadById, while updateDownload
     * matches download_id instead.
     */
    public void removeDownload(Context context, int downloadId) {
        String whereClause = "mix_id=" + downloadId;
        RMWDatabaseHelper.getInstance(context).delete("mix_downloads", whereClause, null);
    }

    /**
     * Returns the first mix_downloads row whose mix_id equals the argument, or null.
     */
    public MixDownload getDownloadById(Context context, int downloadId) {
        MixDownload download = null;
        String whereClause = "mix_id=" + downloadId;
        Cursor c = null;

        try {
            c = RMWDatabaseHelper.getInstance(context).query("mix_downloads", null, whereClause,
                    null, null);
            if (c != null && c.moveToFirst()) {
                download = new MixDownload(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return download;
    }

    /**
     * Any exception from the insert is printed and swallowed, so callers get no sign that the
     * download was not stored.
     */
    public void addDownload(Context context, MixDownload download) {
        try {
            RMWDatabaseHelper.getInstance(context).insert("mix_downloads", null, download
                    .getContentValues());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on download_id rather than mix_id, so the id passed here is a different key from the
     * one removeDownload and getDownloadById take.
     */
    public void updateDownload(Context context, long downloadId, ContentValues contentValues) {
        String whereClause = "download_id=" + downloadId;
        RMWDatabaseHelper.getInstance(context).update("mix_downloads", contentValues,
                whereClause, null);
    }
}
