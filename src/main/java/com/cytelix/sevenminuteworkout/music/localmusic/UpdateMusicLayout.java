/*
 * Prepares the shared music panel for either the mix list or the local music options. Both methods
 * give the options RecyclerView a new vertical LinearLayoutManager and the given adapter, and both
 * make the mix tabs and the playlist options label visible.
 */
package com.cytelix.sevenminuteworkout.music.localmusic;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cytelix.sevenminuteworkout.music.zenpowermusic.ZenPowerMusicPlayingAdapter;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;

public class UpdateMusicLayout {

    public static void setupLayoutOnZenPowerMusicSelected(MusicLayoutItems musicLayoutItems, ZenPowerMusicPlayingAdapter musicPlayingAdapter) {
        musicLayoutItems.recyclerViewMusicPlayingOptionsList.setLayoutManager(new LinearLayoutManager(SevenMinuteApp.getApp(),
                LinearLayoutManager.VERTICAL, false));
        musicLayoutItems.recyclerViewMusicPlayingOptionsList.setAdapter(musicPlayingAdapter);

        // Both setups show the same two views, so switching between them changes only the adapter
        // and layout manager of the list.
        musicLayoutItems.tabLayoutZenPowerMixes.setVisibility(View.VISIBLE);
        musicLayoutItems.txtPlaylistOptions.setVisibility(View.VISIBLE);
    }

    public static void setupLocalMusicDataLayout(MusicLayoutItems musicLayoutItems, MusicPlayingOptionAdapter musicPlayingOptionAdapter) {
        musicLayoutItems.recyclerViewMusicPlayingOptionsList.setLayoutManager(new LinearLayoutManager(SevenMinuteApp.getApp(),
                LinearLayoutManager.VERTICAL, false));
        musicLayoutItems.recyclerViewMusicPlayingOptionsList.setAdapter(musicPlayingOptionAdapter);

        musicLayoutItems.tabLayoutZenPowerMixes.setVisibility(View.VISIBLE);
        musicLayoutItems.txtPlaylistOptions.setVisibility(View.VISIBLE);
    }
}
