package com.cytelix.sevenminuteworkout.music.localmusic;

import java.util.ArrayList;

/**
 * A named list of songs: a MediaStore playlist or a folder under Music. The songs stay null until
 * setSongs is called.
 */
public class PlayList {
    private long id;
    private String name;
    private ArrayList<Song> songs;

    public PlayList(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    @Override
    public String toString() {
        return "PlayList{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", songs=" + songs +
                '}';
    }
}
