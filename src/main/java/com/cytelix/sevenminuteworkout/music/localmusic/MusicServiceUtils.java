/*
 * Builds song and playlist lists from the device's MediaStore and its Music folder, and defines
 * the message and playing-type constants the music classes share. getAllSongsList returns every
 * audio row. getDevicePlayLists returns the MediaStore playlists, then one entry per subfolder of
 * Music, then a final "Music" entry for loose files, and it resolves each file to MediaStore rows
 * by exact path. Both queries run on the calling thread, while getDeviceMusicLists starts
 * DeviceMusicListAsync with a listener.
 */
package com.cytelix.sevenminuteworkout.music.localmusic;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.IntDef;

import com.cytelix.sevenminuteworkout.music.DeviceMusicListAsync;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;

public class MusicServiceUtils {

    static void getDeviceMusicLists(DevicePlayListsListener devicePlayListsListener) {
        // Starts DeviceMusicListAsync with the given listener and returns at once.
        new DeviceMusicListAsync(devicePlayListsListener).execute();
    }

    public static ArrayList<Song> getAllSongsList() {
        ArrayList<Song> songs = new ArrayList<>();

        ContentResolver contentResolver = SevenMinuteApp.getApp().getContentResolver();
        // With no selection and no sort order, this returns every external audio row in the
        // provider's default order.
        Cursor songCursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Audio.AudioColumns._ID,
                        MediaStore.Audio.AudioColumns.DATA,
                        MediaStore.Audio.AudioColumns.TITLE,
                        MediaStore.Audio.AudioColumns.ALBUM,
                        MediaStore.Audio.AudioColumns.ARTIST
                },
                null
                , null, null);

        // Column indexes 0 to 4 follow the projection order: id, path, title, album, artist. A
        // null cursor or an empty result gives an empty list.
        if (songCursor != null && songCursor.moveToFirst()) {
            do {
                Song song = new Song();
                song.setId(songCursor.getLong(0));
                song.setPath(songCursor.getString(1));
                song.setTitle(songCursor.getString(2));
                song.setAlbum(songCursor.getString(3));
                song.setArtist(songCursor.getString(4));

                songs.add(song);

                LogService.Log("ALBUMS", song.toString());
            } while (songCursor.moveToNext());
        }
        if (songCursor != null) {
            songCursor.close();
        }
        return songs;
    }

    public static ArrayList<PlayList> getDevicePlayLists() {

        // Result order: MediaStore playlists first, then one entry per subfolder of Music, then a
        // single "Music" entry for files that sit directly in that folder.
        ArrayList<PlayList> songLists = new ArrayList<>();
        String[] playListColumns = new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
        String[] playListSongColumns = new String[]{
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.ARTIST
        };
        ContentResolver contentResolver = SevenMinuteApp.getApp().getContentResolver();

        // prepare playlist lists
        Cursor playlistCursor = contentResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playListColumns, null, null, null);
        if (playlistCursor != null && playlistCursor.moveToFirst()) {
            // Columns are looked up by name here, while the member cursor below relies on
            // projection positions.
            int idColumn = playlistCursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
            int nameColumn = playlistCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
            long playListId;
            String playListName;
            do {
                playListId = playlistCursor.getLong(idColumn);
                playListName = playlistCursor.getString(nameColumn);
                PlayList playListItem = new PlayList(
                        playListId,
                        playListName);

                // prepare songs in playlist
                ArrayList<Song> songs = new ArrayList<>();
                // Member rows of one playlist on the external volume. AUDIO_ID is the track's
                // MediaStore id, so MusicService can play it like an id from getAllSongsList.
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);
                Cursor songCursor = contentResolver.query(uri, playListSongColumns, null, null, null);
                if (songCursor != null && songCursor.moveToFirst()) {
                    do {
                        Song song = new Song();
                        song.setId(songCursor.getLong(0));
                        song.setPath(songCursor.getString(1));
                        song.setTitle(songCursor.getString(2));
                        song.setAlbum(songCursor.getString(3));
                        song.setArtist(songCursor.getString(4));

                        LogService.Log("ALBUMS", song.toString());

                        songs.add(song);
                    } while (songCursor.moveToNext());
                }
                if (songCursor != null) {
                    songCursor.close();
                }

                // A playlist with no members is still added, with an empty song list.
                playListItem.setSongs(songs);
                songLists.add(playListItem);
            } while (playlistCursor.moveToNext());
        }
        if (playlistCursor != null) {
            playlistCursor.close();
        }

        LogService.Log("PLAYLIST", Arrays.asList(songLists.toArray()).toString());

        // prepare folders in Music
        String musicPath = Environment.getExternalStorageDirectory().toString() + "/Music";
        File musicDirectory = new File(musicPath);
        File[] directories = musicDirectory.listFiles();

        ArrayList<Song> unsortedSongs = new ArrayList<>();

        if (directories != null) {
            // The "Music" entry and every folder entry all take the current time in milliseconds
            // as their id.
            PlayList playListItem = new PlayList(System.currentTimeMillis(), "Music");
            for (File dir : directories) {
                PlayList playListItemDirectory = new PlayList(System.currentTimeMillis(), dir.getName());
                ArrayList<Song> songs = new ArrayList<>();

                // listFiles returns null for a plain file, so entries that are not folders go to
                // the else branch and collect into the "Music" entry.
                File[] audios = dir.listFiles();
                if (audios != null) {
                    for (File audio : audios) {
                        // Only direct children are looked up, each by exact path; a file with no
                        // MediaStore row adds nothing.
                        songs.addAll(getSongsFromMediaStore(audio.getPath()));
                    }
                    playListItemDirectory.setSongs(songs);
                    // Every subfolder becomes an entry, even when none of its files are in
                    // MediaStore.
                    songLists.add(playListItemDirectory);
                } else {
                    unsortedSongs.addAll(getSongsFromMediaStore(dir.getPath()));
                }
            }

            // The "Music" entry is added last, and only when it holds songs.
            if (!unsortedSongs.isEmpty()) {
                playListItem.setSongs(unsortedSongs);
                songLists.add(playListItem);
            }
        }
        return songLists;
    }

    /**
     * Returns the MediaStore rows whose DATA column equals songPath exactly; a null cursor gives
     * an empty list.
     */
    private static ArrayList<Song> getSongsFromMediaStore(String songPath) {
        ArrayList<Song> songs = new ArrayList<>();
        ContentResolver resolver = SevenMinuteApp.getApp().getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.AudioColumns._ID,
                        MediaStore.Audio.AudioColumns.DATA,
                        MediaStore.Audio.AudioColumns.TITLE,
                        MediaStore.Audio.AudioColumns.ALBUM,
                        MediaStore.Audio.AudioColumns.ARTIST
                },
                MediaStore.Audio.AudioColumns.DATA + "=?",
                new String[]{songPath},
                ""
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Song song = new Song();
                song.setId(cursor.getLong(0));
                song.setPath(cursor.getString(1));
                song.setTitle(cursor.getString(2));
                song.setAlbum(cursor.getString(3));
                song.setArtist(cursor.getString(4));

                songs.add(song);
            }
            cursor.close();
        }
        return songs;
    }

    /**
     * Source-only IntDef: lint checks that annotated ints use these values, and nothing is kept at
     * run time. These are the Message.what codes that MusicServiceManager sends and
     * MusicIncomingHandler switches on.
     */
    @IntDef({MusicMsg.START_MUSIC, MusicMsg.PAUSE_MUSIC, MusicMsg.STOP_MUSIC, MusicMsg.NEXT_MUSIC, MusicMsg.PREVIOUS_MUSIC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MusicMsg {
        int START_MUSIC = 0;
        int PAUSE_MUSIC = 1;
        int STOP_MUSIC = 2;
        int NEXT_MUSIC = 3;
        int PREVIOUS_MUSIC = 4;
    }

    @IntDef({MusicPlayingType.SHUFFLE, MusicPlayingType.NONE, MusicPlayingType.MUSIC_POPUP, MusicPlayingType.ALL,
            MusicPlayingType.ALBUM, MusicPlayingType.GOOGLE_PLAY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MusicPlayingType {
        // ALBUM is 4 and GOOGLE_PLAY is 5; the values are distinct but not declared in numeric
        // order.
        int SHUFFLE = 0, NONE = 1, MUSIC_POPUP = 2, ALL = 3, GOOGLE_PLAY = 5, ALBUM = 4;
    }

    /**
     * Delivers the full song list, the playlists and a list of MusicPlayingOptionItem in a single
     * callback.
     */
    public interface DevicePlayListsListener {
        void onPlayListsPrepared(ArrayList<Song> songs, ArrayList<PlayList> playLists, ArrayList<MusicPlayingOptionItem> musicPlayingOptionItems);
    }
}
