/*
 * Looks up each view of the music layout in a given root view and stores it in the matching field
 * of a MusicLayoutItems instance, then clears those fields again on unbind. The constructor does
 * every lookup at once, so the target's view fields are usable as soon as it returns. unbind is
 * meant to run once, when the views go away, and leaves the target holding no views.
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

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.view.CustomImageViewWithBadge;

public class MusicLayoutItems_ViewBinding implements Unbinder {
  /**
   * The instance whose fields are filled; unbind sets it to null, which is how a second unbind is
   * detected.
   */
  private MusicLayoutItems target;

  /**
   * Every lookup is required: Butter Knife's Utils throws an IllegalStateException when an id is
   * absent from source or its view is not of the requested class, and the quoted field text names
   * the field in that message. A failure part way through leaves the earlier fields already
   * assigned.
   */
  public MusicLayoutItems_ViewBinding(MusicLayoutItems target, View source) {
    this.target = target;

    target.fullScreenHelper = Utils.findRequiredViewAsType(source, R.id.fullScreenHelper, "field 'fullScreenHelper'", ConstraintLayout.class);
    target.musicList = Utils.findRequiredViewAsType(source, R.id.musicList, "field 'musicList'", ConstraintLayout.class);
    target.layoutSongDetails = Utils.findRequiredViewAsType(source, R.id.layoutSongDetails, "field 'layoutSongDetails'", ConstraintLayout.class);
    // The field and id names differ here (imgViewAlbum against imgViewSongAlbum), so a change in
    // the layout must follow the id, not the field name.
    target.imgViewAlbum = Utils.findRequiredViewAsType(source, R.id.imgViewSongAlbum, "field 'imgViewAlbum'", ImageView.class);
    target.layoutMusicList = Utils.findRequiredViewAsType(source, R.id.layoutMusicList, "field 'layoutMusicList'", ConstraintLayout.class);
    target.musicRoot = Utils.findRequiredViewAsType(source, R.id.musicRoot, "field 'musicRoot'", ConstraintLayout.class);
    target.recyclerViewMusicPlayingOptionsList = Utils.findRequiredViewAsType(source, R.id.recyclerViewMusicPlayingOptionsList, "field 'recyclerViewMusicPlayingOptionsList'", RecyclerView.class);
    target.imgBtnPlayPauseMusic = Utils.findRequiredViewAsType(source, R.id.imgBtnPlayPauseMusic, "field 'imgBtnPlayPauseMusic'", ImageButton.class);
    target.imgViewNextMusic = Utils.findRequiredViewAsType(source, R.id.imgViewNextMusic, "field 'imgViewNextMusic'", ImageView.class);
    target.imgViewPreviousMusic = Utils.findRequiredViewAsType(source, R.id.imgViewPreviousMusic, "field 'imgViewPreviousMusic'", ImageView.class);
    target.txtViewSongDetails = Utils.findRequiredViewAsType(source, R.id.txtViewSongDetails, "field 'txtViewSongDetails'", TextView.class);
    target.txtViewChooseGenres = Utils.findRequiredViewAsType(source, R.id.txtViewChooseGenres, "field 'txtViewChooseGenres'", TextView.class);
    target.imgViewZenMusic = Utils.findRequiredViewAsType(source, R.id.imgViewZenMusic, "field 'imgViewZenMusic'", CustomImageViewWithBadge.class);
    target.imgViewPlaylist = Utils.findRequiredViewAsType(source, R.id.imgViewPlaylist, "field 'imgViewPlaylist'", CustomImageViewWithBadge.class);
    target.btnCancelMusic = Utils.findRequiredViewAsType(source, R.id.btnCancelMusic, "field 'btnCancelMusic'", Button.class);
    target.progressBarLoadingZenMusic = Utils.findRequiredViewAsType(source, R.id.progressBarLoadingZenMusic, "field 'progressBarLoadingZenMusic'", ProgressBar.class);
    target.progressBarLoadingMusic = Utils.findRequiredViewAsType(source, R.id.progressBarLoadingMusic, "field 'progressBarLoadingMusic'", ProgressBar.class);
    target.constraintPlaylist = Utils.findRequiredViewAsType(source, R.id.constraintPlaylist, "field 'constraintPlaylist'", ConstraintLayout.class);
    // Another field whose id differs: the field name ends in Mixes while its id ends in Music.
    target.tabLayoutZenPowerMixes = Utils.findRequiredViewAsType(source, R.id.tabLayoutZenPowerMusic, "field 'tabLayoutZenPowerMixes'", TabLayout.class);
    target.txtPlaylistOptions = Utils.findRequiredViewAsType(source, R.id.txtPlaylistOptions, "field 'txtPlaylistOptions'", TextView.class);
    // Uses the untyped lookup, so the view is stored as a plain View with no class check.
    target.viewTopMarginHelper = Utils.findRequiredView(source, R.id.viewTopMarginHelper, "field 'viewTopMarginHelper'");
    target.imgViewBlurredBackground = Utils.findRequiredViewAsType(source, R.id.imgViewBlurredBackground, "field 'imgViewBlurredBackground'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Reads the target into a local and clears the field before the per-view nulling, so any later
    // unbind on this object hits the exception below.
    MusicLayoutItems target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each reference lets the released views be collected while the target object lives
    // on; code in the target that touches these fields after unbind will find null.
    target.fullScreenHelper = null;
    target.musicList = null;
    target.layoutSongDetails = null;
    target.imgViewAlbum = null;
    target.layoutMusicList = null;
    target.musicRoot = null;
    target.recyclerViewMusicPlayingOptionsList = null;
    target.imgBtnPlayPauseMusic = null;
    target.imgViewNextMusic = null;
    target.imgViewPreviousMusic = null;
    target.txtViewSongDetails = null;
    target.txtViewChooseGenres = null;
    target.imgViewZenMusic = null;
    target.imgViewPlaylist = null;
    target.btnCancelMusic = null;
    target.progressBarLoadingZenMusic = null;
    target.progressBarLoadingMusic = null;
    target.constraintPlaylist = null;
    target.tabLayoutZenPowerMixes = null;
    target.txtPlaylistOptions = null;
    target.viewTopMarginHelper = null;
    target.imgViewBlurredBackground = null;
  }
}
