/*
 * Holds genre name constants and a lookup map from readable genre names such as "hard rock" to
 * shorter tag strings such as "hardrock". The map is built once during class initialization from
 * the private fields. The decade entries are formed by prefixing GENRE, so each of their keys and
 * values is "genre" plus the decade. GENRE_RANDOM_IMAGES lists ten names prefixed with "random_".
 */
package com.cytelix.sevenminuteworkout.music.zenpowermusic;

import java.util.HashMap;

public class GenreUtils {

    // Must be initialized before the fields that are built from it.
    public static String GENRE = "genre";
    /**
     * These three names are not keys of GENRES_HASH_MAP, so looking them up returns null.
     */
    public static final String GENRE_TYPE_NEWEST = "newest";
    public static final String GENRE_TYPE_TOP_RATED = "top_rated";
    public static final String GENRE_TYPE_MOST_POPULAR = "most_popular";
    /**
     * GENRE is not final, so this value is built at class initialization rather than inlined as a
     * constant, and it becomes "genre2000s".
     */
    private static final String GENRE_TYPE_2000S = GenreUtils.GENRE + "2000s";
    private static final String GENRE_TYPE_80S = GenreUtils.GENRE + "80s";
    private static final String GENRE_TYPE_90S = GenreUtils.GENRE + "90s";
    private static final String GENRE_TYPE_70S = GenreUtils.GENRE + "70s";
    private static final String GENRE_TYPE_CLASSICAL = "classical";
    private static final String GENRE_TYPE_ROCK = "rock";
    private static final String GENRE_TYPE_ALTERNATIVE = "alternative";
    private static final String GENRE_TYPE_MASHUP = "mashup";
    private static final String GENRE_TYPE_OLDIES = "oldies";
    private static final String GENRE_TYPE_COUNTRY = "country";
    private static final String GENRE_TYPE_HARD_ROCK = "hard rock";
    private static final String GENRE_TYPE_RB = "r&b";
    private static final String GENRE_TYPE_DRUM_AND_BASE = "drum and bass";
    private static final String GENRE_TYPE_LATIN = "latin";
    private static final String GENRE_TYPE_CHRISTIAN = "christian";
    private static final String GENRE_TYPE_EDM = "edm";
    private static final String GENRE_TYPE_HOUSE = "house";
    private static final String GENRE_TYPE_LITTLE_BIT_OF_EVERYTHING = "little bit of everything";
    private static final String GENRE_TYPE_POP = "pop";
    private static final String GENRE_TYPE_HIP_HOP = "hip-hop";
    private static final String GENRE_TYPE_DUBSTEP = "dubstep";
    private static final String GENRE_TYPE_TRAP = "trap";
    private static final String GENRE_TYPE_REGGAE = "reggae";
    private static final String GENRE_TYPE_SEASONAL = "seasonal";
    private static final String GENRE_TYPE_TWERK = "twerk";
    private static final String GENRE_TYPE_BOLLYWOOD = "bollywood";
    private static final String GENRE_TYPE_MOTIVATIONAL = "motivational";
    /**
     * This is the prefix for the entries of GENRE_RANDOM_IMAGES; for example, "random_" + "trap"
     * gives "random_trap".
     */
    private static String RANDOM = "random_";
    private static String GENRE_2000S = GenreUtils.GENRE + "2000s";
    private static String GENRE_80S = GenreUtils.GENRE + "80s";
    private static String GENRE_ROCK = "rock";
    private static String GENRE_90S = GenreUtils.GENRE + "90s";
    private static String GENRE_70S = GenreUtils.GENRE + "70s";
    private static String GENRE_MASHUP = "mashup";
    /**
     * The oldies key maps to this suffixed value, not to plain "oldies".
     */
    private static String GENRE_OLDIES = "oldies2";
    private static String GENRE_COUNTRY = "country";
    private static String GENRE_HARD_ROCK = "hardrock";
    private static String GENRE_RB = "rb";
    private static String GENRE_DRUM_AND_BASE = "drum_and_base";
    private static String GENRE_ALTERNATIVE = "alternative";
    private static String GENRE_REGGAE = "reggae";
    private static String GENRE_CLASSICAL = "classical";
    private static String GENRE_RANDOM_ALTERNATIVE = GenreUtils.RANDOM + "alternative";
    private static String GENRE_RANDOM_ARTIST_A = GenreUtils.RANDOM + "artist_a";
    private static String GENRE_RANDOM_LATIN = GenreUtils.RANDOM + "latin";
    private static String GENRE_RANDOM_MASHUP2 = GenreUtils.RANDOM + "mashup2";
    private static String GENRE_RANDOM_ARTIST_B = GenreUtils.RANDOM + "artist_b";
    private static String GENRE_RANDOM_OLDIES = GenreUtils.RANDOM + "oldies";
    private static String GENRE_RANDOM_RB2 = GenreUtils.RANDOM + "rb2";
    private static String GENRE_RANDOM_ROCK = GenreUtils.RANDOM + "rock";
    private static String GENRE_RANDOM_ARTIST_C = GenreUtils.RANDOM + "artist_c";
    private static String GENRE_RANDOM_TRAP = GenreUtils.RANDOM + "trap";
    /**
     * The array reads the ten fields above it by simple name, so it must stay below them.
     */
    public static String[] GENRE_RANDOM_IMAGES = {
            GENRE_RANDOM_ALTERNATIVE,
            GENRE_RANDOM_ARTIST_A,
            GENRE_RANDOM_LATIN,
            GENRE_RANDOM_MASHUP2,
            GENRE_RANDOM_ARTIST_B,
            GENRE_RANDOM_OLDIES,
            GENRE_RANDOM_RB2,
            GENRE_RANDOM_ROCK,
            GENRE_RANDOM_ARTIST_C,
            GENRE_RANDOM_TRAP
    };
    public static String GENRE_RANDOM = "random";
    private static String GENRE_TRAP = "trap";
    private static String GENRE_DUBSTEP = "dubstep";
    private static String GENRE_HIP_HOP = "hiphop";
    private static String GENRE_POP = "pop";
    private static String GENRE_LITTLE_BIT_OF_EVERYTHING = "littlebiteverything";
    private static String GENRE_HOUSE = "house";
    private static String GENRE_EDM = "edm";
    private static String GENRE_CHRISTIAN = "christian";
    private static String GENRE_LATIN = "latin";

    /**
     * These four share "random" with GENRE_RANDOM, so the seasonal, twerk, bollywood and
     * motivational lookups all return the same tag.
     */
    private static String GENRE_SEASONAL = "random";
    private static String GENRE_TWERK = "random";
    private static String GENRE_BOLLYWOOD = "random";
    private static String GENRE_MOTIVATIONAL = "random";

    /**
     * This is declared after every field buildGenresMap reads; because those reads happen inside a
     * method, moving this line higher would still compile but would store null values, which
     * HashMap accepts.
     */
    public static HashMap<String, String> GENRES_HASH_MAP = buildGenresMap();

    public static String BUNDLE_EXTRA_GENRE_LIST = "GENRE_LIST";
    public static String BUNDLE_EXTRA_GENRE_TYPE = "GENRE_TYPE";


    /**
     * Each key is put once, and keys with spaces or punctuation map to joined or stripped forms,
     * such as "r&b" to "rb" and "drum and bass" to "drum_and_base".
     */
    private static HashMap<String, String> buildGenresMap() {
        HashMap<String, String> temp = new HashMap<>();


        temp.put(GENRE_TYPE_TRAP, GENRE_TRAP);
        temp.put(GENRE_TYPE_DUBSTEP, GENRE_DUBSTEP);
        temp.put(GENRE_TYPE_HIP_HOP, GENRE_HIP_HOP);
        temp.put(GENRE_TYPE_POP, GENRE_POP);
        temp.put(GENRE_TYPE_LITTLE_BIT_OF_EVERYTHING, GENRE_LITTLE_BIT_OF_EVERYTHING);
        temp.put(GENRE_TYPE_HOUSE, GENRE_HOUSE);
        temp.put(GENRE_TYPE_EDM, GENRE_EDM);
        temp.put(GENRE_TYPE_CHRISTIAN, GENRE_CHRISTIAN);
        temp.put(GENRE_TYPE_LATIN, GENRE_LATIN);

        temp.put(GENRE_TYPE_2000S, GENRE_2000S);
        temp.put(GENRE_TYPE_80S, GENRE_80S);
        temp.put(GENRE_TYPE_ROCK, GENRE_ROCK);
        temp.put(GENRE_TYPE_90S, GENRE_90S);
        temp.put(GENRE_TYPE_70S, GENRE_70S);
        temp.put(GENRE_TYPE_MASHUP, GENRE_MASHUP);
        temp.put(GENRE_TYPE_OLDIES, GENRE_OLDIES);
        temp.put(GENRE_TYPE_COUNTRY, GENRE_COUNTRY);
        temp.put(GENRE_TYPE_HARD_ROCK, GENRE_HARD_ROCK);
        temp.put(GENRE_TYPE_RB, GENRE_RB);
        temp.put(GENRE_TYPE_DRUM_AND_BASE, GENRE_DRUM_AND_BASE);
        temp.put(GENRE_TYPE_ALTERNATIVE, GENRE_ALTERNATIVE);
        temp.put(GENRE_TYPE_REGGAE, GENRE_REGGAE);
        temp.put(GENRE_TYPE_CLASSICAL, GENRE_CLASSICAL);
        temp.put(GENRE_TYPE_SEASONAL, GENRE_SEASONAL);
        temp.put(GENRE_TYPE_TWERK, GENRE_TWERK);
        temp.put(GENRE_TYPE_BOLLYWOOD, GENRE_BOLLYWOOD);
        temp.put(GENRE_TYPE_MOTIVATIONAL, GENRE_MOTIVATIONAL);
        return temp;
    }
}
