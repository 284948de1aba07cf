/*
 * Keeps one lazily created instance, made on the first init() call and returned by every later
 * one; the static methods neither take nor return data.
 */
package com.cytelix.sevenminuteworkout.music.favorites;

public class FavoritesMusicManager {

    private static FavoritesMusicManager instance;

    private FavoritesMusicManager() {
    }

    public static FavoritesMusicManager init() {
        if (instance == null) {
            instance = new FavoritesMusicManager();
        }

        return instance;
    }

    public static void addToFavorites() {

    }

    public static void removeFromFavorites() {

    }

    public static void getFavoritesList() {

    }
}
