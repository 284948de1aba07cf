package com.cytelix.sevenminuteworkout.music.zenpowermusic.choosegenres;

/**
 * One row of the genre screen. The name is the shown title, which for a genre album is also the
 * tag searched for. The image is a drawable name; for a mixed album it is also the
 * GenreUtils.GENRE_TYPE_* value sent to the search. Separators have neither.
 */
public class GenreItem {

    private String name;
    private String image;
    private GenreType type;

    public GenreItem(String name, String image, GenreType type) {
        this.name = name;
        this.image = image;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public GenreType getType() {
        return type;
    }
}
