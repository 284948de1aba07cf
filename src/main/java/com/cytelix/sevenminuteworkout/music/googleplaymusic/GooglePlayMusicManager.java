/*
 * Reads Google Play Music playlists from its content provider and turns each distinct playlist
 * name into a MusicPlayingOptionItem carrying its songs. getGooglePlayMusics queries the playlists
 * table, buildPlaylistItems drops rows whose name was already seen, and getSongsListByPlaylist
 * queries the members of each kept playlist. Members are first copied by buildSongsCursor into an
 * in-memory cursor with a resolved file path added, then each becomes a Song after one album-art
 * query per song. All of this is blocking provider I/O, run here from DeviceMusicListAsync's
 * background thread.
 */
package com.cytelix.sevenminuteworkout.music.googleplaymusic;

import android.content.ContentUris;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cytelix.sevenminuteworkout.music.localmusic.MusicPlayingOptionItem;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicServiceUtils.MusicPlayingType;
import com.cytelix.sevenminuteworkout.music.localmusic.Song;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;

import java.util.ArrayList;
import java.util.HashMap;

public class GooglePlayMusicManager {
    private static final String TAG = GooglePlayMusicManager.class.getSimpleName();

    private static final String GOOGLE_PLAY_MUSIC_URI = "content://com.google.android.music.MusicContent/playlists";
    private static final String GOOGLE_PLAY_MUSIC_PLAYLIST_ID = "_id";
    private static final String GOOGLE_PLAY_MUSIC_PLAYLIST_NAME = "playlist_name";
    private static final String GOOGLE_PLAY_MUSIC_SOURCE_ID = "SourceId";

    public static ArrayList<MusicPlayingOptionItem> getGooglePlayMusics() {
        ArrayList<MusicPlayingOptionItem> googlePlayPlayLists = new ArrayList<>();

        String[] PROJECTION = new String[]{
                GOOGLE_PLAY_MUSIC_PLAYLIST_ID,
                GOOGLE_PLAY_MUSIC_PLAYLIST_NAME
        };

        try {
            Uri GOOGLE_PLAY_MUSIC_CONTENT_URI = Uri.parse(GOOGLE_PLAY_MUSIC_URI);
            // A null cursor leaves the empty list, and a SecurityException is logged and also
            // yields it; other exceptions, such as a missing column in getColumnIndexOrThrow, are
            // not caught here.
            final Cursor cursor = SevenMinuteApp.getApp().getContentResolver().query(GOOGLE_PLAY_MUSIC_CONTENT_URI, PROJECTION, null, null, null);
            if (cursor != null) {
                googlePlayPlayLists = buildPlaylistItems(cursor);
                cursor.close();
            }
        } catch (SecurityException e) {
            LogService.Log(TAG, e.getMessage());
        }

        return googlePlayPlayLists;
    }

    private static ArrayList<MusicPlayingOptionItem> buildPlaylistItems(Cursor cursor) {
        HashMap<String, Long> googleMusicPlayLists = new HashMap<>();
        ArrayList<MusicPlayingOptionItem> musicPlayingOptionItems = new ArrayList<>();

        if (cursor != null)
            while (cursor.moveToNext()) {
                // Duplicate names are dropped: put returns null only for a name not yet in the
                // map, so rows ("Run", 5) then ("Run", 9) give one item with id 5, and its songs
                // are loaded once.
                long playListId = cursor.getLong(cursor.getColumnIndexOrThrow(GOOGLE_PLAY_MUSIC_PLAYLIST_ID));
                String playListName = cursor.getString(cursor.getColumnIndexOrThrow(GOOGLE_PLAY_MUSIC_PLAYLIST_NAME));
                // put into hashmap to get rid of duplicates
                if (googleMusicPlayLists.put(playListName, playListId) == null) {  // value wasn't in map yet.
                    MusicPlayingOptionItem musicPlayingOptionItem =
                            new MusicPlayingOptionItem(MusicPlayingType.GOOGLE_PLAY, playListName, playListId);
                    musicPlayingOptionItem.setSongsList(getSongsListByPlaylist(playListId));
                    musicPlayingOptionItems.add(musicPlayingOptionItem);
                }
            }
        googleMusicPlayLists.clear();
        return musicPlayingOptionItems;
    }


    private static ArrayList<Song> getSongsListByPlaylist(long playListId) {
        // For playlist id 12 this gives the members table .../playlists/12/members, queried with
        // PROJECTION.
        String GOOGLE_MUSIC_URI = "content://com.google.android.music.MusicContent/playlists/" + playListId + "/members";
        Uri uri = Uri.parse(GOOGLE_MUSIC_URI);
        ArrayList<Song> playListSongs = new ArrayList<>();

        // Only the column layout of the rebuilt cursor; no query is made with it.
        String[] newProjection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ALBUM_ID
        };
        String[] PROJECTION = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM_ID,
                GOOGLE_PLAY_MUSIC_SOURCE_ID
        };
        try {
            final Cursor googleMusicInfo = SevenMinuteApp.getApp().getContentResolver().query(uri, PROJECTION, null, null, null);
            if (googleMusicInfo != null) {

                // Rows here follow newProjection, not PROJECTION: 0 SourceId, 1 artist, 2 title, 3
                // data path, 4 empty display name, 5 album id. The getString and getInt indexes below
                // depend on that order.
                Cursor cursor = buildSongsCursor(googleMusicInfo, newProjection);
                // The source can be closed here because the MatrixCursor keeps the copied values
                // in memory.
                googleMusicInfo.close();

                while (cursor.moveToNext()) {

                    // Column 0 holds SourceId, so this is the MediaStore content URI for that id,
                    // used only when no file path was resolved.
                    Uri trackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));

                    String path;
                    if (cursor.getString(3) != null) {
                        path = "file://" + cursor.getString(3);
                    } else {
                        path = trackUri.toString();
                    }

                    // One query per song reads the ALBUM_ART column of the album whose _ID equals
                    // column 5, passed as a string selection argument.
                    Cursor albumCursor = SevenMinuteApp.getApp().getContentResolver().query(
                            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                            new String[]{
                                    MediaStore.Audio.Albums.ALBUM_ART
                            }, MediaStore.Audio.Albums._ID + " = ?",
                            new String[]{String.valueOf(cursor.getInt(5))}, null);

                    // If this query returns null the song is left out of the list.
                    if (albumCursor != null) {
                        String album = "";
                        // The Song's album field receives the album-art value, or an empty string
                        // when the album has no row or no art.
                        if (albumCursor.moveToNext() && albumCursor.getString(0) != null) {
                            album = albumCursor.getString(0);
                        }
                        albumCursor.close();

                        Song song = new Song();
                        song.setId(cursor.getLong(0));
                        song.setTitle(cursor.getString(2));
                        song.setPath(path);
                        song.setAlbum(album);
                        song.setArtist(cursor.getString(1));
                        playListSongs.add(song);
                        albumCursor.close();
                    }
                }
                cursor.close();
            }
        } catch (SecurityException e) {
            LogService.Log(TAG, e.getMessage());
        }
        return playListSongs;
    }

    /**
     * The Object[] order in addRow must match newProjection. The member columns are read by
     * position from PROJECTION (1 artist, 2 title, 3 album id), and SourceId, which is the id
     * MusicService plays, is read by name.
     */
    private static Cursor buildSongsCursor(Cursor googleMusicInfo, String[] newProjection) {
        MatrixCursor cursor = new MatrixCursor(newProjection);
        if (googleMusicInfo != null) {
            while (googleMusicInfo.moveToNext()) {
                long sourceId = googleMusicInfo.getLong(
                        googleMusicInfo.getColumnIndex(GOOGLE_PLAY_MUSIC_SOURCE_ID));
                // FileChooser.getPath resolves this MediaStore URI to the DATA column value, which
                // may be null; DISPLAY_NAME is filled with an empty string.
                Uri musicUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, sourceId);
                cursor.addRow(new Object[]{sourceId, googleMusicInfo.getString(1), googleMusicInfo.getString(2),
                        FileChooser.getPath(SevenMinuteApp.getApp().getBaseContext(), musicUri), "", googleMusicInfo.getInt(3)});
            }
        }
        return cursor;
    }
}
