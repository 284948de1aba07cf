/*
 * Holds one row of the music options list: its kind, its label, optional songs, popup data or
 * playlist id, and two state flags changed by the list adapter. Each constructor sets only the
 * fields for one kind of row, leaving the rest at false, 0 or null.
 */
package com.cytelix.sevenminuteworkout.music.localmusic;

import java.util.ArrayList;

public class MusicPlayingOptionItem {

    private String name;
    private boolean isSwitchable;
    private ArrayList<Song> songsList;
    /**
     * One of the MusicPlayingType constants, compared by the adapter to choose popup and shuffle
     * handling.
     */
    private int type;
    /**
     * Switch state, written when the row's switch is tapped; separate from isSelected, the
     * single-choice mark set by tapping the text.
     */
    private boolean isChecked;
    private boolean isSelected;
    private MusicPopup musicPopup;
    /**
     * Set only by the constructor taking a long and by its setter; every other constructor leaves
     * it 0.
     */
    private long playListId;
    MusicPlayingOptionItem(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public MusicPlayingOptionItem(int type, String name, long playListId) {
        this.type = type;
        this.name = name;
        this.playListId = playListId;
    }

    /**
     * Used for the popup row, which has no name; the adapter takes its label from the popup title
     * instead.
     */
    MusicPlayingOptionItem(int type, MusicPopup musicPopup) {
        this.type = type;
        this.musicPopup = musicPopup;
    }

    MusicPlayingOptionItem(int type, String name, boolean isSwitchable){
        this.type = type;
        this.name = name;
        this.isSwitchable = isSwitchable;
    }

    MusicPlayingOptionItem(int type, String name, ArrayList<Song> songsList){
        this.type = type;
        this.name = name;
        this.songsList = songsList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    boolean isSwitchable() {
        return isSwitchable;
    }

    public void setSwitchable(boolean switchable) {
        isSwitchable = switchable;
    }

    public ArrayList<Song> getSongsList() {
        return songsList;
    }

    public void setSongsList(ArrayList<Song> songsList) {
        this.songsList = songsList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    boolean isChecked() {
        return isChecked;
    }

    void setChecked(boolean checked) {
        isChecked = checked;
    }

    boolean isSelected() {
        return isSelected;
    }

    void setSelected(boolean selected) {
        isSelected = selected;
    }

    public MusicPopup getMusicPopup() {
        return musicPopup;
    }

    public void setMusicPopup(MusicPopup musicPopup) {
        this.musicPopup = musicPopup;
    }

    public long getPlayListId() {
        return playListId;
    }

    public void setPlayListId(long playListId) {
        this.playListId = playListId;
    }

    @Override
    public String toString() {
        // Leaves out the type, both state flags, the popup and the playlist id.
        return "MusicPlayingOptionItem{" +
                "name='" + name + '\'' +
                ", isSwitchable=" + isSwitchable +
                ", songsList=" + songsList +
                '}';
    }
}
