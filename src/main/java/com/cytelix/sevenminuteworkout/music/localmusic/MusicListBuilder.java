/*
 * Assembles the ordered rows of the music options list and keeps the stored set of favourite mixes
 * up to date. The build method fixes the row order: shuffle, none, an optional popup row, all
 * local music, one row per playlist, then the favourite mix rows. The adapter that shows these
 * treats the first row specially, so the shuffle row must stay first. The two favourite methods
 * each read the stored list, change it and write it back.
 */
package com.cytelix.sevenminuteworkout.music.localmusic;

import android.app.Activity;

import com.quamevio.sdk.models.Mix;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicServiceUtils.MusicPlayingType;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;

import java.util.ArrayList;

public class MusicListBuilder {

  // option types: 0 shuffle, 1 none, 2 zen music, 3 all music, 4 play list
  public static ArrayList<MusicPlayingOptionItem> buildMusicPlayingOptions(MusicPopup musicPopup,
                                                                           MusicPopup favoriteMixesOption,
                                                                           ArrayList<PlayList>
                                                                                   playLists,
                                                                           ArrayList<MusicPlayingOptionItem> favoriteMixesOptions,
                                                                           ArrayList<Song>
                                                                                   songsFromLocal) {
    ArrayList<MusicPlayingOptionItem> musicPlayingOptions = new ArrayList<>();
    // The third argument true makes the shuffle row switchable, so the adapter shows a toggle for
    // it rather than a check mark.
    musicPlayingOptions.add(new MusicPlayingOptionItem(MusicPlayingType.SHUFFLE,
            SevenMinuteApp.getApp().getResources().getString(R.string
            .text_shuffle), true));
    musicPlayingOptions.add(new MusicPlayingOptionItem(MusicPlayingType.NONE,
            SevenMinuteApp.getApp().getResources().getString(R.string
            .text_none)));
    // The zen music entry is added only when isZenMusicActivated is false and a popup was
    // delivered, so the position of every later row shifts by one with these.
    if(!UtilsMethods.isZenMusicActivated() && musicPopup != null){
      musicPlayingOptions.add(new MusicPlayingOptionItem(MusicPlayingType.MUSIC_POPUP,
              musicPopup));
    }
    // Example: with a popup and two playlists the rows are shuffle 0, none 1, popup 2, all 3,
    // playlists 4 and 5; without the popup, all music moves to 2.
    musicPlayingOptions.add(new MusicPlayingOptionItem(MusicPlayingType.ALL,
            SevenMinuteApp.getApp().getResources().getString(R.string.text_all_music),
            songsFromLocal));

    if (playLists != null) {
      for (PlayList playList : playLists) {
        musicPlayingOptions.add(new MusicPlayingOptionItem(MusicPlayingType.ALBUM, playList.getName(),
                playList.getSongs()));
      }
    }

    //add favorite mixes from Zen music
    if (favoriteMixesOptions != null && favoriteMixesOptions.size() > 0) {
      musicPlayingOptions.addAll(favoriteMixesOptions);
    }

    return musicPlayingOptions;
  }

  public static void addNewFavoriteToZenMixes(Activity activity, Mix newFavoriteMix) {

    // A missing stored list starts an empty one; a mix already present, as judged by Mix.equals,
    // is not added twice, but the list is saved either way.
    ArrayList<Mix> favorites = UtilsMethods.getZenMusicFavoriteMixes(activity);
    if (favorites == null) {
      favorites = new ArrayList<>();
    }
    if (!favorites.contains(newFavoriteMix)) {
      favorites.add(newFavoriteMix);
    }

    UtilsMethods.saveZenMusicFavoriteMixes(activity, favorites);

  }

  public static ArrayList<Mix> removeFavoriteFromZenMixes(Activity activity, Mix mixToRemove) {

    // Removes at most one equal entry; a null stored list is passed to the save call as is and
    // returned as null, so callers must handle a null result.
    ArrayList<Mix> favorites = UtilsMethods.getZenMusicFavoriteMixes(activity);
    if (favorites != null) {
      favorites.remove(mixToRemove);
    }

    UtilsMethods.saveZenMusicFavoriteMixes(activity, favorites);

    return favorites;

  }
}
