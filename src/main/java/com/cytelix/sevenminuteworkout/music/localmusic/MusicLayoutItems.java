/*
 * Holds references to the views of the music panel, each bound from a layout id by ButterKnife's
 * @BindView. The fields stay null until a ButterKnife bind call targets this object. They are
 * package-private, so MusicLayoutAnimationManager in the same package reads and changes them
 * directly.
 */
package com.cytelix.sevenminuteworkout.music.localmusic;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.view.CustomImageViewWithBadge;

public class MusicLayoutItems {
    @BindView(R.id.imgViewBlurredBackground)
    ImageView imgViewBlurredBackground;
    @BindView(R.id.musicRoot)
    ConstraintLayout musicRoot;
    @BindView(R.id.constraintPlaylist)
    ConstraintLayout constraintPlaylist;
    @BindView(R.id.musicList)
    ConstraintLayout musicList;
    @BindView(R.id.fullScreenHelper)
    ConstraintLayout fullScreenHelper;
    @BindView(R.id.viewTopMarginHelper)
    View viewTopMarginHelper;

    @BindView(R.id.layoutMusicList)
    ConstraintLayout layoutMusicList;
    @BindView(R.id.imgViewZenMusic)
    CustomImageViewWithBadge imgViewZenMusic;
    @BindView(R.id.imgViewPlaylist)
    CustomImageViewWithBadge imgViewPlaylist;
    @BindView(R.id.progressBarLoadingMusic)
    ProgressBar progressBarLoadingMusic;
    @BindView(R.id.txtPlaylistOptions)
    TextView txtPlaylistOptions;
    /**
     * Its visibility and measured height decide the root height and the list heights computed in
     * MusicLayoutAnimationManager.
     */
    @BindView(R.id.layoutSongDetails)
    ConstraintLayout layoutSongDetails;
    /**
     * The field name differs from the id; binding follows the id imgViewSongAlbum.
     */
    @BindView(R.id.imgViewSongAlbum)
    ImageView imgViewAlbum;
    @BindView(R.id.recyclerViewMusicPlayingOptionsList)
    RecyclerView recyclerViewMusicPlayingOptionsList;
    @BindView(R.id.txtViewSongDetails)
    TextView txtViewSongDetails;
    @BindView(R.id.txtViewChooseGenres)
    TextView txtViewChooseGenres;
    @BindView(R.id.imgViewPreviousMusic)
    ImageView imgViewPreviousMusic;
    @BindView(R.id.imgBtnPlayPauseMusic)
    ImageButton imgBtnPlayPauseMusic;
    @BindView(R.id.imgViewNextMusic)
    ImageView imgViewNextMusic;
    @BindView(R.id.btnCancelMusic)
    Button btnCancelMusic;
    /**
     * Bound by the id tabLayoutZenPowerMusic even though the field says Mixes; its measured height
     * sizes the list when tabs change.
     */
    @BindView(R.id.tabLayoutZenPowerMusic)
    TabLayout tabLayoutZenPowerMixes;
    @BindView(R.id.progressBarLoadingZenMusic)
    ProgressBar progressBarLoadingZenMusic;

}
