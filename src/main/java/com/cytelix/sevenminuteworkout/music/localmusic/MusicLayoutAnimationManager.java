/*
 * Static helpers that animate a music panel by changing the views held in a MusicLayoutItems; the
 * class keeps no state of its own beyond timing constants. showDialog slides the dialog in from
 * the right and hideDialog slides it back out, then resets tab selection, visibility and helper
 * height. expandViewAnimation and startTabAnimation grow fullScreenHelper to the device height.
 * From their start callbacks they call setRecyclerViewHeight, which sizes the option list and
 * musicList, while header text and tabs slide vertically. collapseViewAnimation shrinks musicList
 * to zero and fullScreenHelper back to the computed root height, and a blurred background image
 * scales vertically alongside.
 */
package com.cytelix.sevenminuteworkout.music.localmusic;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;
import com.cytelix.sevenminuteworkout.view.ExpandCollapseViewAnimation;

/**
 * Package-private and used only through static calls; every method acts on the MusicLayoutItems
 * passed in.
 */
class MusicLayoutAnimationManager {
    private static final String TAG = "MusicLayoutAnimationManager";
    /**
     * Slide time in milliseconds for showDialog and hideDialog.
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * Also used for collapse, the top margin slide and the text and tab slides, so these all
     * finish together.
     */
    private static final int EXPAND_ANIMATION_DURATION = 300;
    /**
     * Used only by the blur in expandViewAnimation, so that blur runs 100 ms longer than the 300
     * ms expand.
     */
    private static final int BLUR_ANIMATION_DURATION = 400;


    /**
     * The Zen badge shows "1" while the preference "zen_music_red_alert" is true, and is cleared
     * to null when it is false. If the preference was never written, the default of true shows the
     * badge.
     */
    static void showDialog(MusicLayoutItems musicLayoutItems, ConstraintLayout dialog,
                           int deviceWidth) {
        LogService.Log(TAG, "showDialog() called ");
        musicLayoutItems.imgViewBlurredBackground.setVisibility(View.INVISIBLE);
        musicLayoutItems.musicRoot.setVisibility(View.VISIBLE);
        musicLayoutItems.viewTopMarginHelper.setVisibility(View.INVISIBLE);
        musicLayoutItems.imgViewZenMusic.setBadgeAlertText(UtilsMethods
                .getBooleanFromSharedPreferences(SevenMinuteApp.getApp(),
                        "zen_music_red_alert",true)?
                String.valueOf(1):null);
        // Drops any view Animation still attached to the dialog before the translation animator
        // starts.
        dialog.clearAnimation();
        dialog.setBackgroundColor(Color.TRANSPARENT);
        dialog.setVisibility(View.VISIBLE);
        // Sized before the slide so musicRoot matches whether the song details are visible at this
        // moment.
        setMusicRootHeight(musicLayoutItems);
        // Starts one device width to the right, off screen, and ends at the dialog's laid-out
        // position.
        ObjectAnimator animation = ObjectAnimator.ofFloat(dialog, "translationX", deviceWidth, 0);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(ANIMATION_DURATION);
        animation.start();
    }

    /**
     * The cast assumes musicRoot sits in a ConstraintLayout; any other parent makes it throw
     * ClassCastException.
     */
    static void setMusicRootHeight(MusicLayoutItems musicLayoutItems) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) musicLayoutItems
                .musicRoot.getLayoutParams();
        layoutParams.height = getMusicRootHeight(musicLayoutItems);
        musicLayoutItems.musicRoot.setLayoutParams(layoutParams);
        musicLayoutItems.musicRoot.invalidate();
    }

    /**
     * Expands like expandViewAnimation but without the blur. At start it slides the playlist
     * options text out and the tab selector and genres text in. The tab layout's measured height
     * is passed to setRecyclerViewHeight as the header height.
     */
    static void startTabAnimation(final MusicLayoutItems musicLayoutItems, final int deviceWidth,
                                  final int deviceHeight) {
        LogService.Log(TAG, "startTabAnimation() called with: musicLayoutItems = [" +
                musicLayoutItems + "]");
        expandTopViewAnimationToReachFullscreen(musicLayoutItems, true);
        // The target is the full device height.
        int targetHeight = getExpandingViewTargetHeight(deviceHeight);
        ExpandCollapseViewAnimation expandCollapseViewAnimation = new ExpandCollapseViewAnimation
                (musicLayoutItems.fullScreenHelper, deviceWidth, targetHeight, true);
        expandCollapseViewAnimation.setDuration(EXPAND_ANIMATION_DURATION);
        expandCollapseViewAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                startPlaylistOptionsTextAnimation(musicLayoutItems, false);
                startTabSelectorAnimation(musicLayoutItems, true);
                startSelectGenresTextAnimation(musicLayoutItems, true);
                // Runs once the expand begins, so the list is made VISIBLE and measured while the
                // helper grows.
                setRecyclerViewHeight(musicLayoutItems, deviceHeight, deviceWidth,
                        musicLayoutItems.tabLayoutZenPowerMixes.getMeasuredHeight());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Shown only after the expand ends, after the delayed slide set up in
                // startSelectGenresTextAnimation.
                musicLayoutItems.txtViewChooseGenres.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        musicLayoutItems.fullScreenHelper.startAnimation(expandCollapseViewAnimation);
        musicLayoutItems.fullScreenHelper.invalidate();
    }

    /**
     * Scales the blurred image vertically about its centre, from 0 to 1 when expanding and from 1
     * to 0 when collapsing; the width stays at 1. setFillAfter keeps the final scale after the
     * animation ends. hideDialog passes a duration of 0 to reset the scale at once.
     */
    private static void startBlurAnimation(final MusicLayoutItems musicLayoutItems,
                                           int duration, final boolean  expand) {
        musicLayoutItems.imgViewBlurredBackground.setVisibility(View.VISIBLE);
        float fromYScale = expand?0.0f:1.0f;
        float toYScale = expand?1.0f:0.0f;
        float toXScale = 1.0f;
        float fromXScale = 1.0f;

        // If musicList is already VISIBLE, for example while switching tabs with the list open,
        // the scale runs 1 to 1, so the blur stays in place instead of growing from zero again.
        if (expand && musicLayoutItems.musicList.getVisibility() == View.VISIBLE) {
            fromYScale = 1.0f;
            toYScale = 1.0f;
        }
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromXScale, toXScale, fromYScale,
                toYScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden only after a collapse; after an expand it stays visible at full scale.
                if (!expand) musicLayoutItems.imgViewBlurredBackground.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        musicLayoutItems.imgViewBlurredBackground.startAnimation(scaleAnimation);
    }



    /**
     * Starts the top margin slide and the blur, then grows fullScreenHelper to the device height.
     * The header text and tab slides run only when changeTab is false and
     * animatePlayListOptionButton is true. The list is always resized, using txtPlaylistOptions'
     * measured height as the header height.
     */
    static void expandViewAnimation(final  MusicLayoutItems musicLayoutItems,
                                    final int deviceWidth, final int deviceHeight,
                                    final boolean changeTab, boolean animatePlayListOptionButton) {
        expandTopViewAnimationToReachFullscreen(musicLayoutItems, true);
        startBlurAnimation(musicLayoutItems,BLUR_ANIMATION_DURATION,true);

        int targetHeight = getExpandingViewTargetHeight(deviceHeight);
        ExpandCollapseViewAnimation expandCollapseViewAnimation = new ExpandCollapseViewAnimation
                (musicLayoutItems.fullScreenHelper, deviceWidth, targetHeight, true);
        expandCollapseViewAnimation.setDuration(EXPAND_ANIMATION_DURATION);
        expandCollapseViewAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(!changeTab && animatePlayListOptionButton){
                    startPlaylistOptionsTextAnimation(musicLayoutItems,true);
                    startTabSelectorAnimation(musicLayoutItems, false);
                    startSelectGenresTextAnimation(musicLayoutItems, false);
                }
                setRecyclerViewHeight(musicLayoutItems, deviceHeight, deviceWidth,
                        musicLayoutItems.txtPlaylistOptions.getMeasuredHeight());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        musicLayoutItems.fullScreenHelper.startAnimation(expandCollapseViewAnimation);
        musicLayoutItems.fullScreenHelper.invalidate();
    }

    /**
     * Three animations run together over 300 ms: the blur shrinks, musicList collapses to height
     * 0, and fullScreenHelper returns to getMusicRootHeight. The top margin helper slides back
     * when the musicList collapse starts. At its end the list is GONE and the helper and blur are
     * INVISIBLE.
     */
    static void collapseViewAnimation(final MusicLayoutItems musicLayoutItems,
                                      final int deviceWidth) {
        // Uses the 300 ms expand duration rather than 400 ms, so the blur ends together with the
        // list collapse.
        startBlurAnimation(musicLayoutItems,EXPAND_ANIMATION_DURATION,false);

        int targetHeight = 0;
        ExpandCollapseViewAnimation expandCollapseViewAnimation = new ExpandCollapseViewAnimation
                (musicLayoutItems.musicList, deviceWidth, targetHeight, false);
        expandCollapseViewAnimation.setDuration(EXPAND_ANIMATION_DURATION);

        expandCollapseViewAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Called with false, which skips the tab-selection check and always runs the
                // slide.
                expandTopViewAnimationToReachFullscreen(musicLayoutItems, false);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                musicLayoutItems.musicList.setVisibility(View.GONE);
                musicLayoutItems.viewTopMarginHelper.setVisibility(View.INVISIBLE);
                musicLayoutItems.imgViewBlurredBackground.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        musicLayoutItems.musicList.startAnimation(expandCollapseViewAnimation);
        musicLayoutItems.musicList.invalidate();
        // The variable is reused for a second, independent animation; the listener above stays
        // with the musicList animation only.
        expandCollapseViewAnimation = new ExpandCollapseViewAnimation
                (musicLayoutItems.fullScreenHelper, deviceWidth,
                        getMusicRootHeight(musicLayoutItems), false);
        expandCollapseViewAnimation.setDuration(EXPAND_ANIMATION_DURATION);
        musicLayoutItems.fullScreenHelper.startAnimation(expandCollapseViewAnimation);
        musicLayoutItems.fullScreenHelper.invalidate();
    }


    /**
     * Slides viewTopMarginHelper by the action bar height. When expanding it moves from
     * actionBarHeight to 0 and is made INVISIBLE at the end. When collapsing it moves from 0 to
     * actionBarHeight and stays visible; collapseViewAnimation hides it later.
     */
    private static void expandTopViewAnimationToReachFullscreen(final MusicLayoutItems
                                                                        musicLayoutItems,
                                                                final boolean expand) {
        //when expanding, only do the margin animation if no music tab is selected yet
        if(!expand || (!musicLayoutItems.imgViewPlaylist.isSelected() &&
                !musicLayoutItems.imgViewZenMusic.isSelected())){
            if (expand) musicLayoutItems.viewTopMarginHelper.setVisibility(View.GONE);
            // Clears any view Animation before the helper is made VISIBLE and the animator starts.
            musicLayoutItems.viewTopMarginHelper.clearAnimation();
            musicLayoutItems.viewTopMarginHelper.setVisibility(View.VISIBLE);
            //Toolbar height
            TypedValue tv = new TypedValue();
            // Stays 0 if the theme cannot resolve actionBarSize, which turns the slide into a 0 to
            // 0 no-op.
            int actionBarHeight = 0;
            if (SevenMinuteApp.getApp().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                // Converts the resolved complex dimension to whole pixels using the app's display
                // metrics.
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, SevenMinuteApp.getApp()
                        .getResources().getDisplayMetrics());
            }

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(musicLayoutItems.viewTopMarginHelper, "translationY",
                    expand ? actionBarHeight : 0, !expand ? actionBarHeight : 0);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            objectAnimator.setDuration(EXPAND_ANIMATION_DURATION);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (expand) {
                        musicLayoutItems.viewTopMarginHelper.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            objectAnimator.start();
        }
    }

    /**
     * Adds up the item and title heights, plus the album image size only while layoutSongDetails
     * is VISIBLE. Each dimension is cut to an int on its own. For example, 60 + 40 + 80 gives 180
     * with details shown and 100 without.
     */
    private static int getMusicRootHeight(MusicLayoutItems musicLayoutItems) {
        return (int) SevenMinuteApp.getApp().getResources().getDimension(R.dimen.exercise_description_item_height) +
                (int) SevenMinuteApp.getApp().getResources().getDimension(R.dimen.exercise_description_title_height)
                + (musicLayoutItems.layoutSongDetails.getVisibility() == View.VISIBLE ?
                    (int) SevenMinuteApp.getApp().getResources().getDimension(R.dimen.music_album_image_size):
                0);
    }


    /**
     * Slides the dialog from 0 to one device width to the right. The reset runs at the end, so the
     * panel is left collapsed with no tab selected for the next showDialog.
     */
    static void hideDialog(final ConstraintLayout dialog, final MusicLayoutItems musicLayoutItems,
                           int deviceWidth) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(dialog, "translationX", 0, deviceWidth);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                musicLayoutItems.viewTopMarginHelper.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                musicLayoutItems.musicList.setVisibility(View.GONE);
                musicLayoutItems.musicRoot.setVisibility(View.VISIBLE);
                musicLayoutItems.imgViewPlaylist.setSelected(false);
                musicLayoutItems.imgViewZenMusic.setSelected(false);


                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) musicLayoutItems
                        .fullScreenHelper.getLayoutParams();
                // Uses musicRoot's measured height from its last layout, not getMusicRootHeight.
                layoutParams.height = musicLayoutItems.musicRoot.getMeasuredHeight();
                musicLayoutItems.fullScreenHelper.setLayoutParams(layoutParams);

                dialog.setVisibility(View.GONE);
                // A zero-duration collapse replaces the scale that setFillAfter kept from an
                // earlier expand, so the blur starts from a known state next time.
                startBlurAnimation(musicLayoutItems,0,false);
                musicLayoutItems.imgViewBlurredBackground.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animation.setDuration(ANIMATION_DURATION);
        animation.start();
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the list reports its full desired height. Heights
     * above half the device height are replaced by three sevenths of it, using integer division.
     * With deviceHeight 1920, 1000 becomes 1920/7 = 274, times 3 = 822, while 500 stays 500.
     */
    private static int getRecyclerViewHeight(MusicLayoutItems musicLayoutItems,
                                             int deviceHeight) {
        int recyclerViewHeight;
        musicLayoutItems.recyclerViewMusicPlayingOptionsList.measure(0, 0);
        if (musicLayoutItems.recyclerViewMusicPlayingOptionsList.getMeasuredHeight() >
                deviceHeight / 2) {
            recyclerViewHeight = (deviceHeight / 7) * 3;
        } else {
            recyclerViewHeight = musicLayoutItems.recyclerViewMusicPlayingOptionsList
                    .getMeasuredHeight();
        }
        return recyclerViewHeight;
    }

    /**
     * Makes musicList VISIBLE before measuring, then animates the option list to its computed
     * height and musicList to the tab's target. For the playlist the target is title height + list
     * + cancel button + song details + textViewHeight. For example, 100 + 500 + 120 + 200 + 60 =
     * 980.
     */
    static void setRecyclerViewHeight(MusicLayoutItems musicLayoutItems, int deviceHeight,
                                              int deviceWidth, int textViewHeight) {
        musicLayoutItems.musicList.setVisibility(View.VISIBLE);
        int recyclerViewHeight = getRecyclerViewHeight(musicLayoutItems, deviceHeight);
        int btnHeight = musicLayoutItems.btnCancelMusic.getMeasuredHeight();
        int targetMusicListHeightForPlaylist = (int) SevenMinuteApp.getApp().getResources()
                .getDimension(R.dimen.playlist_title_view_height) + recyclerViewHeight +
                btnHeight+ musicLayoutItems.layoutSongDetails.getMeasuredHeight() + textViewHeight;
        // Zen drops the song details height, so the example gives 780.
        int targetMusicListHeightForZenMusic = targetMusicListHeightForPlaylist -
            musicLayoutItems.layoutSongDetails.getMeasuredHeight();

        // Only when song details have a measured height, 1.5 times the genres text height is added
        // back. Integer division applies, so 45 adds 135 / 2 = 67.
        if(musicLayoutItems.layoutSongDetails.getMeasuredHeight() > 0){
            // select Genre height
            targetMusicListHeightForZenMusic +=
                    (musicLayoutItems.txtViewChooseGenres.getMeasuredHeight() * 3)/2;
        }

        ExpandCollapseViewAnimation expandCollapseViewAnimation = new
                ExpandCollapseViewAnimation(musicLayoutItems.recyclerViewMusicPlayingOptionsList,
                deviceWidth, recyclerViewHeight, false);
        expandCollapseViewAnimation.setDuration(EXPAND_ANIMATION_DURATION);
        musicLayoutItems.recyclerViewMusicPlayingOptionsList.startAnimation(expandCollapseViewAnimation);
        musicLayoutItems.recyclerViewMusicPlayingOptionsList.invalidate();
        // The Zen mixes take the Zen height; the playlist options keep the song details height.
        expandCollapseViewAnimation = new ExpandCollapseViewAnimation(musicLayoutItems.musicList,
                deviceWidth, musicLayoutItems.imgViewZenMusic.isSelected() ?
                targetMusicListHeightForZenMusic : targetMusicListHeightForPlaylist, false);
        expandCollapseViewAnimation.setDuration(EXPAND_ANIMATION_DURATION);
        musicLayoutItems.musicList.startAnimation(expandCollapseViewAnimation);
        musicLayoutItems.musicList.invalidate();
    }

    /**
     * With expand true the text moves from minus the options text height to 0, sliding down into
     * place. With false it moves from 0 up to minus that height, sliding out.
     */
    private static void startPlaylistOptionsTextAnimation(MusicLayoutItems musicLayoutItems,
                                                          boolean expand) {
        LogService.Log(TAG, "startPlaylistOptionsAnimation");
        float optionsTextViewTargetHeight = expand?-(int) SevenMinuteApp.getApp().getResources().getDimension(R.dimen.playlist_options_text_height):0f;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(musicLayoutItems.txtPlaylistOptions,
                "translationY", optionsTextViewTargetHeight,
                (!expand?-(int) SevenMinuteApp.getApp().getResources().getDimension(R.dimen.playlist_options_text_height):0f));
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setDuration(EXPAND_ANIMATION_DURATION);
        objectAnimator.start();
    }

    /**
     * Same slide and the same dimension as the options text, applied to the tab layout.
     * startTabAnimation passes true here and false for the text, so one slides in as the other
     * leaves.
     */
    private static void startTabSelectorAnimation(MusicLayoutItems musicLayoutItems,
                                                          boolean expand) {
        LogService.Log(TAG, "startPlaylistOptionsAnimation");
        float tabSelectedTargetHeight = expand?
                -(int) SevenMinuteApp.getApp().getResources().getDimension(R.dimen.playlist_options_text_height):0f;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(musicLayoutItems.tabLayoutZenPowerMixes,
                "translationY", tabSelectedTargetHeight,
                (!expand?-(int) SevenMinuteApp.getApp().getResources().getDimension
                        (R.dimen.playlist_options_text_height):0f));
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setDuration(EXPAND_ANIMATION_DURATION);
        objectAnimator.start();
    }

    /**
     * With expand true the text rises from 1.5 times select_genres_text_height to 0; with false it
     * drops back by that amount. The int is multiplied before dividing, so 40 becomes 60. The 100
     * ms start delay lets the text rise after the expand has begun.
     */
    private static void startSelectGenresTextAnimation(MusicLayoutItems musicLayoutItems, boolean
            expand) {
        LogService.Log(TAG, "startSelectGenresTextAnimation");
        int targetStartHeight = expand?
                (int) SevenMinuteApp.getApp().getResources().getDimension(R.dimen.select_genres_text_height)*3/2:0;
        int targetEndHeight = expand?
                0:(int) SevenMinuteApp.getApp().getResources().getDimension(R.dimen.select_genres_text_height)*3/2;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(musicLayoutItems.txtViewChooseGenres,
                "translationY", targetStartHeight, targetEndHeight);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setStartDelay(100);
        objectAnimator.setDuration(EXPAND_ANIMATION_DURATION);
        objectAnimator.start();
    }

    /**
     * Returns the device height unchanged, so expanded views fill the screen height.
     */
    private static int getExpandingViewTargetHeight(int deviceHeight) {
        return deviceHeight;
    }
}
