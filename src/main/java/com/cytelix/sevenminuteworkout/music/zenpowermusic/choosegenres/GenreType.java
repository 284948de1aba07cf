package com.cytelix.sevenminuteworkout.music.zenpowermusic.choosegenres;

/**
 * Kinds of rows on the genre screen. Genre albums toggle in the selection, mixed albums open
 * their sorted mixes at once, and separators only divide the groups.
 */
public enum GenreType {
    GENRE_ALBUM,
    MIXED_ALBUM,
    SEPARATOR
}
