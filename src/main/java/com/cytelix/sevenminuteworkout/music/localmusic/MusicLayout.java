/*
 * Drives the in-app music panel. It is a lazily created singleton that, once init has stored the
 * activity and its views, connects the panel buttons, the Recent/Favorites mix tabs and the
 * local-music option list to two playback back ends: the local music service, reached through
 * MusicServiceManager messages, and ZenPowerMixPlayer for mixes. Two fields carry the shared
 * state. selectedMusicType records what the user last picked and decides whether the transport
 * buttons act at all. musicType decides which back end play, pause, next and stop are routed to.
 * Listeners update these fields, the play-button state and the list adapters, and hand animations
 * to MusicLayoutAnimationManager and row binding to UpdateMusicLayout.
 */
package com.cytelix.sevenminuteworkout.music.localmusic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.quamevio.sdk.models.Mix;
import com.quamevio.sdk.models.MixTrack;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.activity.MainActivity;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicServiceUtils.MusicMsg;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicServiceUtils.MusicPlayingType;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.GetZenMusicAllMixesAsyncTask;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.ZenPowerMixPlayer;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.ZenPowerMusicPlayingAdapter;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.choosegenres.ChooseGenresActivity;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;
import com.cytelix.sevenminuteworkout.utils.blur.BlurBuilder;
import com.cytelix.sevenminuteworkout.view.CustomTabTextView;
import com.cytelix.sevenminuteworkout.view.SimpleAlertDialogBuilder;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * One shared object keeps the activity, views and playback state between calls, so init must run
 * before any method that reads the stored musicLayoutItems.
 */
public class MusicLayout {
    private static final String TAG = "MusicLayout";
    /**
     * Set by the setupSongsList callback and null until it runs, which is why the code that copies
     * it checks for null first.
     */
    private ArrayList<Song> allSongsList;
    private ArrayList<PlayList> playLists;
    private static MusicLayout instance = null;

    private ZenPowerMusicPopupDialogManager.MusicDialogListener musicDialogListener;

    private MusicPopup musicPopupRMRMusic;
    private MusicPopup musicPopupAudioBook;
    /**
     * Set by the same callback as a fresh list that copies the device result, so it is empty
     * rather than null when the device returns no list.
     */
    private ArrayList<MusicPlayingOptionItem> googlePlayMusicList;

    /**
     * Rebuilt every time the playlist view opens; setupViewSkin refreshes it only if it exists.
     */
    private MusicPlayingOptionAdapter localMusicAdapter;
    /**
     * Null until setupZenPowerMusicData first runs, so each updateList call is guarded.
     */
    private ZenPowerMusicPlayingAdapter zenPowerMusicAdapter;

    /**
     * Is NONE after init, so the transport buttons do nothing until an option or a mix is picked.
     * It is null only before init, and the listeners return early in that case.
     */
    private MusicType selectedMusicType;
    /**
     * Static, so it outlives the instance. It holds the System.currentTimeMillis values of allowed
     * mix skips, at most six of them within the last hour.
     */
    private static ArrayList<Long> listOfSkippedTimestamps = new ArrayList<>();

    /**
     * Mirrors the selected state of the play/pause button and is only written through
     * setupPlayButton, so the toggle knows which way to go.
     */
    private boolean isMusicStarted;

    /**
     * A private copy of the songs handed to the service, so clearing it in the NONE case does not
     * touch allSongsList or an item's own list.
     */
    private ArrayList<Song> currentSelectedSongsList;

    /**
     * Holds the mixes of the selected tab, reloaded from storage by setCurrentZenPowerMusicList.
     * It may become null when storage has none.
     */
    private ArrayList<Mix> zenPowerMixesList;

    /**
     * Display size in pixels, read once in init and passed to every animation call.
     */
    private int deviceWidth;
    private int deviceHeight;

    private MusicLayoutItems musicLayoutItems;
    private MainActivity baseActivity;
    private ConstraintLayout root;

    /**
     * Routes play, pause, next, previous and stop. It is set when a local option or a mix is
     * chosen, and when the mix list opens while local music is not selected.
     */
    private MusicType musicType;

    private enum MusicType {
        ZEN_POWER_MUSIC, LOCAL_MUSIC, NONE
    }

    private MusicLayout() {}

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static MusicLayout getInstance() {
        if (instance == null) {
            instance = new MusicLayout();
        }
        return instance;
    }

    /**
     * The views are stored first because every setup step below reads musicLayoutItems, and the
     * device size is read before any animation needs it. The mix player gets the same
     * musicUpdateManager as the local service, so track changes from either back end update the
     * same song-details row.
     */
    public void init(@NonNull MainActivity baseActivity, @NonNull ConstraintLayout root, @NonNull MusicLayoutItems musicLayoutItems, @NonNull MusicPopup musicPopupRMRMusic, @NonNull MusicPopup musicPopupAudioBook,
                     ZenPowerMusicPopupDialogManager.MusicDialogListener musicDialogListener) {
        this.baseActivity = baseActivity;
        this.musicPopupRMRMusic = musicPopupRMRMusic;
        this.musicPopupAudioBook = musicPopupAudioBook;
        this.musicDialogListener = musicDialogListener;
        this.musicLayoutItems = musicLayoutItems;
        this.root = root;

        // Starts as an empty, non-null list, so the mix code sees no mixes rather than null until
        // a tab loads from storage.
        zenPowerMixesList = new ArrayList<>();


        BlurBuilder.blurImage(baseActivity, musicLayoutItems.imgViewBlurredBackground);


        initDeviceWidthAndHeight();
        selectedMusicType = MusicType.NONE;

        setupZenPowerTabLayout();
        setupSongsList();
        setupClickListeners();
        // The player also gets the loading progress bar, which it can show while a mix loads.
        ZenPowerMixPlayer.getInstance().init(musicUpdateManager, musicLayoutItems.progressBarLoadingZenMusic);


    }

    /**
     * Any visibility other than VISIBLE, whether INVISIBLE or GONE, counts as closed. It reads the
     * items passed in, not the stored ones.
     */
    public boolean isMusicDialogClosed(@NonNull MusicLayoutItems musicLayoutItems) {
        return musicLayoutItems.musicList.getVisibility() != View.VISIBLE;
    }

    /**
     * The exact complement of isMusicDialogClosed for the same items.
     */
    public boolean isMusicDialogExpanded(@NonNull MusicLayoutItems musicLayoutItems) {
        return musicLayoutItems.musicList.getVisibility() == View.VISIBLE;
    }

    /**
     * Toggles on isMusicStarted instead of asking a player, so the button state and the real
     * playback only agree if every path updates the button through setupPlayButton.
     */
    private final View.OnClickListener playPauseMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogService.Log(TAG, "playPauseMusicClickListener  Selected Music type " + selectedMusicType + "  " + isMusicStarted);
            if (selectedMusicType == null) {
                return;
            }

            if (selectedMusicType == MusicType.NONE) {
                // Do nothing - no song selected
            } else {
                if (isMusicStarted) {
                    pauseMusic();
                } else {
                    playMusic();
                }
            }


        }
    };

    /**
     * Acts only once something is selected. For mixes, nextMusic applies the hourly skip limit.
     */
    private final View.OnClickListener nextMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedMusicType == null) {
                return;
            }


            if (selectedMusicType == MusicType.NONE) {

            } else {
                nextMusic();
            }
        }
    };

    /**
     * Sends PREVIOUS only when routing is local, so with mixes a press does nothing even if the
     * button were enabled.
     */
    private final View.OnClickListener previousMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedMusicType == null) {
                return;
            }


            if (selectedMusicType == MusicType.NONE) {

            } else {
                // Only local music supports going back; for mixes the rewind button is disabled
                // instead.
                if (musicType == MusicType.LOCAL_MUSIC) {
                    // The button is shown as playing before the message is sent, because moving to
                    // the previous track resumes playback.
                    setupPlayButton(true);
                    MusicServiceManager.getInstance().sendMusicMessage(MusicMsg.PREVIOUS_MUSIC);
                }
            }
        }
    };

    /**
     * Hides the whole panel, not only the list.
     */
    private final View.OnClickListener cancelMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicLayoutAnimationManager.hideDialog(root, musicLayoutItems, deviceWidth);
        }
    };

    /**
     * The icon's selected state doubles as the open flag for the local list. Opening selects it,
     * and a second press collapses the list.
     */
    private final View.OnClickListener showPlaylistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (musicLayoutItems.imgViewPlaylist.isSelected()) {
                musicLayoutItems.imgViewPlaylist.setSelected(false);
                MusicLayoutAnimationManager.collapseViewAnimation(musicLayoutItems, deviceWidth);
            } else {
                MusicLayoutAnimationManager.expandViewAnimation(musicLayoutItems, deviceWidth, deviceHeight, false, true);
                musicLayoutItems.imgViewPlaylist.setSelected(true);
                // Swaps the icon highlight away from the mix icon, then rebuilds the option list.
                // setupLocalMusicData also binds the service on each opening once songs are known.
                selectPlaylistItems(true);
                setupLocalMusicData();
            }
        }
    };

    /**
     * Receives track changes from both back ends and writes them to the same text and album image.
     */
    private final MusicServiceManager.MusicUpdateManager musicUpdateManager = new MusicServiceManager.MusicUpdateManager() {
        @Override
        public void onMusicChanged(Song songToPlay) {
            // A null song is ignored, so the previous details stay on screen.
            if (songToPlay != null) {
                musicLayoutItems.txtViewSongDetails.setText(SevenMinuteApp.getApp().getString(R.string.text_current_music_details, songToPlay.getArtist(), songToPlay.getTitle()));
                Glide.with(SevenMinuteApp.getApp()).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_music_item_placeholder)).load(songToPlay.getAlbum()).into(musicLayoutItems.imgViewAlbum);

            }
        }

        @Override
        public void onMusicChanged(@NonNull Mix mix, MixTrack mixTrack) {
            // With no track, the details text is formatted with two empty strings, but the mix art
            // still loads.
            String trackArtist = "";
            String trackName = "";

            if (mixTrack != null) {
                trackArtist = mixTrack.getTrackArtist();
                trackName = mixTrack.getTrackTitle();
            }

            musicLayoutItems.txtViewSongDetails.setText(SevenMinuteApp.getApp().getString(R.string.text_current_music_details, trackArtist, trackName));
            Glide.with(SevenMinuteApp.getApp()).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_music_item_placeholder)).load(mix.getArt()).into(musicLayoutItems.imgViewAlbum);
        }
    };

    /**
     * Every selection first restores the rewind button, routes to the local back end and resizes
     * the list. The switch then decides what gets played.
     */
    private final MusicPlayingOptionAdapter.OnItemClickListener onLocalMusicItemClickListener = new MusicPlayingOptionAdapter.OnItemClickListener() {
        @Override
        public void onItemSelected(MusicPlayingOptionItem musicPlayingOptionItem) {
            enableRewindButton();
            musicType = MusicType.LOCAL_MUSIC;
            musicLayoutItems.layoutSongDetails.setVisibility(View.VISIBLE);
            MusicLayoutAnimationManager.setMusicRootHeight(musicLayoutItems);
            MusicLayoutAnimationManager.expandViewAnimation(musicLayoutItems, deviceWidth, deviceHeight, false, false);
            switch (musicPlayingOptionItem.getType()) {
                // shuffle toggle
                case MusicPlayingType.SHUFFLE: {
                    selectedMusicType = MusicType.LOCAL_MUSIC;
                    // The shuffle flag is saved under "shuffle". The current list is sent again
                    // with false, where the branches that start playback pass true.
                    UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "shuffle", musicPlayingOptionItem.isChecked());
                    MusicServiceManager.getInstance().updateSongsList(currentSelectedSongsList, false);

                    // When the service has no current song, the details row is hidden and the
                    // button is shown paused, so toggling shuffle alone starts nothing.
                    if (MusicServiceManager.getInstance().getCurrentPlayingSong() == null) {
                        musicLayoutItems.layoutSongDetails.setVisibility(View.GONE);
                        MusicLayoutAnimationManager.setMusicRootHeight(musicLayoutItems);
                        setupPlayButton(false);
                    }
                    return;
                }
                // popup item (RMR music or audio book)
                case MusicPlayingType.MUSIC_POPUP: {
                    // With no song list chosen yet, there is nothing to show in the details row.
                    if (currentSelectedSongsList == null) {

                        musicLayoutItems.layoutSongDetails.setVisibility(View.GONE);
                    }
                    selectedMusicType = MusicType.LOCAL_MUSIC;
                    // A popup whose getIsRmr value equals "1" opens the promo screen through the
                    // listener. Any other popup, including a null one, goes to
                    // showMusicPopupDialog.
                    if (musicPlayingOptionItem.getMusicPopup() != null && musicPlayingOptionItem.getMusicPopup().getIsRmr().equals("1")) {
                        if (musicDialogListener != null) {
                            musicDialogListener.showPromoScreen();
                        }
                    } else {
                        ZenPowerMusicPopupDialogManager.showMusicPopupDialog(baseActivity, musicPlayingOptionItem.getMusicPopup());
                    }
                    break;
                }
                // all music
                case MusicPlayingType.ALL: {
                    // The mix is stopped before the service gets a new list, so the two never play
                    // together.
                    ZenPowerMixPlayer.getInstance().stopMix();
                    selectedMusicType = MusicType.LOCAL_MUSIC;
                    setupPlayButton(true);

                    // If the device scan has not delivered songs yet, nothing is sent, but the
                    // button still shows playing.
                    if (allSongsList != null) {
                        currentSelectedSongsList = new ArrayList<>(allSongsList);
                        MusicServiceManager.getInstance().updateSongsList(currentSelectedSongsList, true);
                    }
                    break;
                }
                // play list
                case MusicPlayingType.ALBUM: {
                    ZenPowerMixPlayer.getInstance().stopMix();
                    selectedMusicType = MusicType.LOCAL_MUSIC;
                    setupPlayButton(true);
                    // The item's songs are copied, so later clearing currentSelectedSongsList
                    // leaves the item unchanged.
                    currentSelectedSongsList = new ArrayList<>(musicPlayingOptionItem.getSongsList());
                    MusicServiceManager.getInstance().updateSongsList(currentSelectedSongsList, true);
                    break;
                }
                case MusicPlayingType.GOOGLE_PLAY: {
                    selectedMusicType = MusicType.LOCAL_MUSIC;
                    // Only a non-empty Google Play list starts playback. A null or empty one
                    // clears the details text and stops both back ends.
                    if (musicPlayingOptionItem.getSongsList() != null && musicPlayingOptionItem.getSongsList().size() > 0) {
                        setupPlayButton(true);
                        currentSelectedSongsList = new ArrayList<>(musicPlayingOptionItem.getSongsList());
                        MusicServiceManager.getInstance().updateSongsList(currentSelectedSongsList, true);
                    } else {
                        musicLayoutItems.txtViewSongDetails.setText(null);
                        // musicType is already LOCAL_MUSIC, so a playing mix is stopped directly.
                        ZenPowerMixPlayer.getInstance().stopMix();
                        stopMusic();
                    }
                    break;
                }
                // no music
                case MusicPlayingType.NONE: {
                    // Stops the mix directly. musicType is LOCAL_MUSIC by now, so stopMusic below
                    // sends STOP to the service as well.
                    ZenPowerMixPlayer.getInstance().stopMix();
                    selectedMusicType = MusicType.NONE;

                    musicLayoutItems.layoutSongDetails.setVisibility(View.GONE);
                    MusicLayoutAnimationManager.setMusicRootHeight(musicLayoutItems);
                    setupPlayButton(false);
                    // The list is cleared in place and then pushed, so the service receives an
                    // empty list.
                    if (currentSelectedSongsList != null) {
                        currentSelectedSongsList.clear();
                        MusicServiceManager.getInstance().updateSongsList(currentSelectedSongsList, false);
                    }
                    musicLayoutItems.txtViewSongDetails.setText(null);
                    stopMusic();
                    break;
                }
                default: {
                    musicType = MusicType.LOCAL_MUSIC;
                }
            }
        }
    };

    /**
     * Full alpha, 255, plus clickable and enabled lets the user go back again after a mix.
     */
    private void enableRewindButton() {
        if (musicLayoutItems != null) {
            musicLayoutItems.imgViewPreviousMusic.setImageAlpha(255);
            musicLayoutItems.imgViewPreviousMusic.setClickable(true);
            musicLayoutItems.imgViewPreviousMusic.setEnabled(true);
        }
    }

    /**
     * Alpha 100 dims the icon, and disabling it stops clicks while a mix plays.
     */
    private void disableRewindButton() {
        if (musicLayoutItems != null) {
            musicLayoutItems.imgViewPreviousMusic.setImageAlpha(100);
            musicLayoutItems.imgViewPreviousMusic.setClickable(false);
            musicLayoutItems.imgViewPreviousMusic.setEnabled(false);

        }
    }

    /**
     * Clears the stored red-badge flag and the badge on every press, before deciding what to show.
     */
    private final View.OnClickListener showZenMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "zen_music_red_alert", false);
            musicLayoutItems.imgViewZenMusic.setBadgeAlertText(null);


            // Only an activated user whose mix icon is already selected collapses the list. Every
            // other press opens it or shows an alert.
            if (UtilsMethods.isZenMusicActivated() && musicLayoutItems.imgViewZenMusic.isSelected()) {
                musicLayoutItems.imgViewZenMusic.setSelected(false);
                MusicLayoutAnimationManager.collapseViewAnimation(musicLayoutItems, deviceWidth);
            } else {
                if (UtilsMethods.isZenMusicActivated()) {

                    // A list height of 1 pixel or less is treated as collapsed, so the list is
                    // expanded fresh and tab 0, Recent, is selected. TabLayout fires onTabSelected
                    // only if that tab was not already selected.
                    if (musicLayoutItems.musicList.getHeight() <= 1) {
                        // Playing local music keeps the transport buttons until a mix is picked.
                        if (selectedMusicType != MusicType.LOCAL_MUSIC) {
                            musicType = MusicType.ZEN_POWER_MUSIC;
                        }
                        MusicLayoutAnimationManager.expandViewAnimation(musicLayoutItems, deviceWidth, deviceHeight, false, true);
                        TabLayout.Tab tab = musicLayoutItems.tabLayoutZenPowerMixes.getTabAt(0);
                        if (tab != null) {
                            tab.select();
                        }
                    } else {
                        // The list is already open, most likely showing local options, so only its
                        // content is swapped with the tab animation.
                        changeListAnimation(false);
                        MusicLayoutAnimationManager.startTabAnimation(musicLayoutItems, deviceWidth, deviceHeight);
                    }

                    musicLayoutItems.imgViewZenMusic.setSelected(true);
                    selectPlaylistItems(false);
                    setCurrentZenPowerMusicList();
                    if (zenPowerMusicAdapter != null) {
                        zenPowerMusicAdapter.updateList(zenPowerMixesList, musicLayoutItems.tabLayoutZenPowerMixes.getSelectedTabPosition());
                    }
                    ZenPowerMixPlayer.getInstance().updateList(zenPowerMixesList);


                    // A non-null list builds the adapter. Otherwise, if no Recent mixes are stored
                    // either, the first-use fill starts.
                    if (zenPowerMixesList != null) {

                        setupZenPowerMusicData(zenPowerMixesList);
                    } else if (UtilsMethods.getZenMusicMixes(baseActivity) == null) {
                        fillRecentOnFirstUse();
                    }
                } else {
                    // Without activation, a pending shared-subscription sync shows an alert
                    // instead of the promo screen.
                    if (UtilsMethods.getBooleanFromSharedPreferences(SevenMinuteApp.getApp(), "shared_subscription_synchronization", false)) {
                        SimpleAlertDialogBuilder.showAlertDialog(baseActivity, SevenMinuteApp.getApp().getString(R.string.text_subscription_sharing),
                                SevenMinuteApp.getApp().getString(R.string.text_subscription_synchronization_is_in_progress),
                                SevenMinuteApp.getApp().getString(R.string.text_ok), null);
                    } else if (musicDialogListener != null) {
                        UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "zen_music_red_alert", false);
                        musicLayoutItems.imgViewZenMusic.setBadgeAlertText(null);
                        musicDialogListener.showPromoScreen();
                    }
                }
            }
        }
    };

    /**
     * Picking a mix disables rewind, because previousMusicClickListener does nothing for mixes,
     * and makes both fields route to the mix player.
     */
    private final ZenPowerMusicPlayingAdapter.OnItemSelectedManager onZenPowerMusicItemClickListener = new ZenPowerMusicPlayingAdapter.OnItemSelectedManager() {
        @Override
        public void onItemSelected(Mix mix, int position) {
            disableRewindButton();
            selectedMusicType = MusicType.ZEN_POWER_MUSIC;
            musicType = MusicType.ZEN_POWER_MUSIC;
            musicLayoutItems.layoutSongDetails.setVisibility(View.VISIBLE);
            MusicLayoutAnimationManager.setMusicRootHeight(musicLayoutItems);


            setupPlayButton(true);
            // Stops the local service so it does not play at the same time as the mix.
            MusicServiceManager.getInstance().sendMusicMessage(MusicMsg.STOP_MUSIC);
            // The position is passed with the mix, so the player knows where it sits in the list
            // it was given.
            ZenPowerMixPlayer.getInstance().loadMix(mix, position);
        }
    };

    private final ZenPowerMusicPlayingAdapter.ZenMixFavoritesManager zenMixFavoritesManager = new ZenPowerMusicPlayingAdapter.ZenMixFavoritesManager() {
        @Override
        public void onMixAdded(@NonNull Mix mix) {
            // Only persists the favorite. The shown list is not reloaded here.
            MusicListBuilder.addNewFavoriteToZenMixes(baseActivity, mix);
        }

        @Override
        public void onMixRemoved(Mix mix) {
            // Returns the stored favorites after removal. That list is adopted only while the
            // Favorites tab is shown, so the Recent list stays as it is.
            ArrayList<Mix> mixes = MusicListBuilder.removeFavoriteFromZenMixes(baseActivity, mix);
            if (musicLayoutItems.tabLayoutZenPowerMixes.getSelectedTabPosition() == ZenPowerMusicPlayingAdapter.ListType.FAVORITES) {
                zenPowerMixesList = mixes;
            }

            if (zenPowerMusicAdapter != null) {
                zenPowerMusicAdapter.updateList(zenPowerMixesList, musicLayoutItems.tabLayoutZenPowerMixes.getSelectedTabPosition());
            }


            // Playing local music keeps the transport buttons.
            if (selectedMusicType != MusicType.LOCAL_MUSIC) {
                musicType = MusicType.ZEN_POWER_MUSIC;
            }
            ZenPowerMixPlayer.getInstance().updateList(zenPowerMixesList);
        }

    };

    /**
     * The chosen genres come back to MainActivity under CHOOSE_GENRES_REQUEST_CODE.
     */
    private final View.OnClickListener chooseZenMusicGenres = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            baseActivity.startActivityForResult(new Intent(baseActivity, ChooseGenresActivity.class), MainActivity.CHOOSE_GENRES_REQUEST_CODE);
        }
    };

    /**
     * On each tab change the mixes are reloaded for the new tab, handed to the adapter and the
     * player, and the adapter is rebuilt with a fade animation.
     */
    private final TabLayout.OnTabSelectedListener zenPowerMixesTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            setCurrentZenPowerMusicList();
            if (zenPowerMusicAdapter != null) {
                zenPowerMusicAdapter.updateList(zenPowerMixesList, musicLayoutItems.tabLayoutZenPowerMixes.getSelectedTabPosition());
            }
            ZenPowerMixPlayer.getInstance().updateList(zenPowerMixesList);


            setupZenPowerMusicData(zenPowerMixesList);
            changeListAnimation(true);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Reads the default display metrics in pixels. They are read only in init, so a later size
     * change is not picked up here.
     */
    private void initDeviceWidthAndHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        baseActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        deviceWidth = metrics.widthPixels;
        deviceHeight = metrics.heightPixels;

    }

    /**
     * The three fields are filled only when the callback runs. Until then, the code that reads
     * them guards against null.
     */
    private void setupSongsList() {
        MusicServiceUtils.getDeviceMusicLists((songs, playLists, googlePlayMusicList) -> {
            this.playLists = playLists;
            this.allSongsList = songs;
            this.googlePlayMusicList = new ArrayList<>();
            if (googlePlayMusicList != null) {
                this.googlePlayMusicList.addAll(googlePlayMusicList);
            }
        });
    }

    /**
     * Tab 0 is Recent and tab 1 is Favorites. Tab positions are compared with ListType.RECENT and
     * ListType.FAVORITES elsewhere, so the add order fixes which stored list each tab loads.
     */
    private void setupZenPowerTabLayout() {
        CustomTabTextView textViewRecent = (CustomTabTextView) LayoutInflater.from(baseActivity).inflate(R.layout.item_zen_power_music_tab, null);
        textViewRecent.setText(SevenMinuteApp.getApp().getString(R.string.text_recent));
        CustomTabTextView textViewFavorites = (CustomTabTextView) LayoutInflater.from(baseActivity).inflate(R.layout.item_zen_power_music_tab, null);
        textViewFavorites.setText(SevenMinuteApp.getApp().getString(R.string.text_favorites));

        TabLayout.Tab firstTab = musicLayoutItems.tabLayoutZenPowerMixes.newTab().setCustomView(textViewRecent);
        TabLayout.Tab secondTab = musicLayoutItems.tabLayoutZenPowerMixes.newTab().setCustomView(textViewFavorites);

        musicLayoutItems.tabLayoutZenPowerMixes.addTab(firstTab);
        musicLayoutItems.tabLayoutZenPowerMixes.addTab(secondTab);
        musicLayoutItems.tabLayoutZenPowerMixes.setBackgroundColor(Color.TRANSPARENT);

        // The listener is added after the tabs because TabLayout auto-selects the first tab added.
        // Adding it earlier would run onTabSelected during init.
        musicLayoutItems.tabLayoutZenPowerMixes.addOnTabSelectedListener(zenPowerMixesTabSelectedListener);
    }

    /**
     * true gives the fade used on tab switches. false, from the mix-icon path, expands without the
     * fade.
     */
    private void changeListAnimation(boolean isFadeAnimation) {
        MusicLayoutAnimationManager.expandViewAnimation(musicLayoutItems, deviceWidth, deviceHeight, isFadeAnimation, true);
    }

    /**
     * Root visibility decides the toggle. Hiding passes through the animation manager.
     */
    public void showHideDialog() {
        if (root.getVisibility() == View.VISIBLE) {
            MusicLayoutAnimationManager.hideDialog(root, musicLayoutItems, deviceWidth);
        } else {
            showDialog();
        }
    }

    /**
     * The skin colors are applied again on every show, before the show animation runs.
     */
    public void showDialog() {
        setupViewSkin(musicLayoutItems, root);
        MusicLayoutAnimationManager.showDialog(musicLayoutItems, root, deviceWidth);
    }

    /**
     * The button shows playing even when musicType matches no case, in which case no back end is
     * asked to play.
     */
    private void playMusic() {
        setupPlayButton(true);

        switch (musicType) {
            case LOCAL_MUSIC: {
                LogService.Log(TAG, "playMusic");
                MusicServiceManager.getInstance().sendMusicMessage(MusicMsg.START_MUSIC);
                break;
            }
            case ZEN_POWER_MUSIC: {
                ZenPowerMixPlayer.getInstance().playMix();
                break;
            }
            default:
                break;

        }
    }

    /**
     * Like playMusic, the button is set first. No message is sent when musicType is neither back
     * end.
     */
    private void pauseMusic() {
        setupPlayButton(false);
        switch (musicType) {
            case LOCAL_MUSIC: {
                LogService.Log(TAG, "pauseMusic");
                MusicServiceManager.getInstance().sendMusicMessage(MusicMsg.PAUSE_MUSIC);
                break;
            }
            case ZEN_POWER_MUSIC: {
                ZenPowerMixPlayer.getInstance().pauseMix();

                break;
            }
            default:
                break;
        }
    }

    /**
     * The only place isMusicStarted changes, which keeps it in step with the button's selected
     * state.
     */
    private void setupPlayButton(boolean isMusicStarted) {
        musicLayoutItems.imgBtnPlayPauseMusic.setSelected(isMusicStarted);
        this.isMusicStarted = isMusicStarted;
    }

    /**
     * Local skips are unlimited. A mix skip first asks isSkippingEnabled, which also records the
     * skip when it allows it.
     */
    private void nextMusic() {

        switch (musicType) {
            case LOCAL_MUSIC: {
                setupPlayButton(true);
                MusicServiceManager.getInstance().sendMusicMessage(MusicMsg.NEXT_MUSIC);
                break;
            }
            case ZEN_POWER_MUSIC: {
                if (isSkippingEnabled()) { // check if skipping is still allowed (up to 6 per hour)
                    setupPlayButton(true);
                    ZenPowerMixPlayer.getInstance().nextMix();
                } else {
                    showSkipAlertDialog();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shown when the sixth skip within the hour has already been used.
     */
    private void showSkipAlertDialog() {
        SimpleAlertDialogBuilder.showAlertDialog(baseActivity, SevenMinuteApp.getApp().getString(R.string.alert_zen_power_no_more_skip_title),
                SevenMinuteApp.getApp().getString(R.string.alert_zen_power_no_more_skip_message),
                SevenMinuteApp.getApp().getString(R.string.text_ok), null);
    }


    /**
     * Calling this records a skip when it returns true. Entries older than one hour are removed by
     * value, then a new time is added only while fewer than six remain. Example: with six entries
     * all under an hour old, the size stays 6, so it returns false and adds nothing. Once the
     * oldest passes 60 minutes, the next call removes it, sees 5, adds the current time and
     * returns true.
     */
    private boolean isSkippingEnabled() {
        boolean isSkippingEnabled = false;
        for (int index = 0; index < listOfSkippedTimestamps.size(); index++) {
            // verify timestamps before checking size
            if ((System.currentTimeMillis() - listOfSkippedTimestamps.get(index)) > TimeUnit.HOURS.toMillis(1)) {
                listOfSkippedTimestamps.remove(listOfSkippedTimestamps.get(index));
            }
        }
        if (listOfSkippedTimestamps.size() < 6) {
            listOfSkippedTimestamps.add(System.currentTimeMillis());
            isSkippingEnabled = true;
        }
        return isSkippingEnabled;
    }

    /**
     * Any value other than ZEN_POWER_MUSIC, null included, sends STOP to the local service.
     */
    private void stopMusic() {
        if (musicType == MusicType.ZEN_POWER_MUSIC) {
            ZenPowerMixPlayer.getInstance().stopMix();
        } else {
            MusicServiceManager.getInstance().sendMusicMessage(MusicMsg.STOP_MUSIC);
        }
    }

    /**
     * Does nothing before init or while the panel is hidden. Otherwise it opens the mix view much
     * like the mix icon does, but always loads the stored Recent mixes.
     */
    public void zenPowerMusicPurchased() {
        if (musicLayoutItems == null || musicLayoutItems.musicRoot.getVisibility() != View.VISIBLE)
            return;

        UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "zen_music_red_alert", false);
        musicLayoutItems.imgViewZenMusic.setBadgeAlertText(null);

        if (UtilsMethods.isZenMusicActivated()) {
            MusicLayoutAnimationManager.expandViewAnimation(musicLayoutItems, deviceWidth, deviceHeight, false, true);
            MusicLayoutAnimationManager.startTabAnimation(musicLayoutItems, deviceWidth, deviceHeight);

            musicLayoutItems.imgViewZenMusic.setSelected(true);
            selectPlaylistItems(false);
            // Reads the stored Recent mixes whatever tab is selected. If there are none, the
            // first-use fill runs instead.
            zenPowerMixesList = UtilsMethods.getZenMusicMixes(baseActivity);
            if (zenPowerMixesList != null) {
                setupZenPowerMusicData(zenPowerMixesList);
            } else {
                fillRecentOnFirstUse();
            }
        } else if (musicDialogListener != null) {

            musicDialogListener.showPromoScreen();
        }
    }

    /**
     * deleted is unboxed, so it must not be null. The method returns early when the reloaded list
     * is null or empty, or when no mix adapter exists yet. Otherwise it routes to mixes, shows
     * playing and, when deleted is true, stops the service and loads the first mix.
     */
    public void updateMusicList(Boolean deleted) {
        if (deleted) {
            stopMusic();
        }
        setCurrentZenPowerMusicList();
        if (zenPowerMixesList == null || zenPowerMixesList.isEmpty()) {
            return;
        }
        if (zenPowerMusicAdapter == null) {
            return;
        }
        zenPowerMusicAdapter.updateList(zenPowerMixesList, musicLayoutItems.tabLayoutZenPowerMixes.getSelectedTabPosition());
        ZenPowerMixPlayer.getInstance().updateList(zenPowerMixesList);
        selectedMusicType = MusicType.ZEN_POWER_MUSIC;
        musicType = MusicType.ZEN_POWER_MUSIC;
        musicLayoutItems.layoutSongDetails.setVisibility(View.VISIBLE);
        MusicLayoutAnimationManager.setMusicRootHeight(musicLayoutItems);
        setupPlayButton(true);
        if (deleted) {
            MusicServiceManager.getInstance().sendMusicMessage(MusicMsg.STOP_MUSIC);
            ZenPowerMixPlayer.getInstance().loadMix(zenPowerMixesList.get(0), 0);
        }
    }

    /**
     * Applies fixed dark colors, blurs the background again, and refreshes both adapters so their
     * rows redraw.
     */
    public void setupViewSkin(@NonNull MusicLayoutItems musicLayoutItems, @NonNull ConstraintLayout root) {
        root.setBackgroundColor(Color.TRANSPARENT);
        musicLayoutItems.musicRoot.setBackgroundColor(SevenMinuteApp.getApp().getResources().getColor(R.color.colorSkinDark));
        musicLayoutItems.musicList.setBackgroundColor(SevenMinuteApp.getApp().getResources().getColor(R.color.colorSkinDark));
        musicLayoutItems.fullScreenHelper.setBackgroundColor(Color.TRANSPARENT);
        musicLayoutItems.imgBtnPlayPauseMusic.setColorFilter(SevenMinuteApp.getApp().getResources().getColor(android.R.color.white));
        musicLayoutItems.imgViewNextMusic.setColorFilter(SevenMinuteApp.getApp().getResources().getColor(android.R.color.white));
        musicLayoutItems.imgViewPreviousMusic.setColorFilter(SevenMinuteApp.getApp().getResources().getColor(android.R.color.white));
        musicLayoutItems.txtViewSongDetails.setTextColor(SevenMinuteApp.getApp().getResources().getColor(android.R.color.white));
        musicLayoutItems.layoutSongDetails.setBackgroundColor(SevenMinuteApp.getApp().getResources().getColor(R.color.colorToolbar));
        musicLayoutItems.layoutSongDetails.setBackgroundColor(SevenMinuteApp.getApp().getResources().getColor(R.color.colorToolbar));
        musicLayoutItems.btnCancelMusic.setBackgroundColor(SevenMinuteApp.getApp().getResources().getColor(R.color.colorToolbar));
        musicLayoutItems.recyclerViewMusicPlayingOptionsList.setBackgroundColor(SevenMinuteApp.getApp().getResources().getColor(R.color.colorSkinDark));
        musicLayoutItems.imgViewBlurredBackground.setBackgroundColor(SevenMinuteApp.getApp().getResources().getColor(R.color.colorSkinDark));
        musicLayoutItems.tabLayoutZenPowerMixes.setBackgroundColor(SevenMinuteApp.getApp().getResources().getColor(R.color.colorToolbar));

        BlurBuilder.blurImage(baseActivity, musicLayoutItems.imgViewBlurredBackground);

        if (localMusicAdapter != null) {
            localMusicAdapter.notifyDataSetChanged();
        }
        if (zenPowerMusicAdapter != null) {
            zenPowerMusicAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Each button gets exactly one listener here, so calling init twice replaces the listeners
     * rather than adding more.
     */
    private void setupClickListeners() {
        musicLayoutItems.imgBtnPlayPauseMusic.setOnClickListener(playPauseMusicClickListener);
        musicLayoutItems.imgViewNextMusic.setOnClickListener(nextMusicClickListener);
        musicLayoutItems.imgViewPreviousMusic.setOnClickListener(previousMusicClickListener);
        musicLayoutItems.btnCancelMusic.setOnClickListener(cancelMusicClickListener);
        musicLayoutItems.imgViewPlaylist.setOnClickListener(showPlaylistClickListener);
        musicLayoutItems.imgViewZenMusic.setOnClickListener(showZenMusicClickListener);
        musicLayoutItems.txtViewChooseGenres.setOnClickListener(chooseZenMusicGenres);
    }

    /**
     * Builds the option rows from the two popups, the playlists, the Google Play list and all
     * songs, each possibly still null if the device scan has not finished. Once songs are known,
     * the whole library becomes the current list, and the service is bound and given the update
     * manager.
     */
    private void setupLocalMusicData() {
        ArrayList<MusicPlayingOptionItem> musicPlayingOptions = MusicListBuilder.buildMusicPlayingOptions(musicPopupRMRMusic, musicPopupAudioBook, playLists, googlePlayMusicList, allSongsList);

        localMusicAdapter = new MusicPlayingOptionAdapter(onLocalMusicItemClickListener);
        localMusicAdapter.setMusicPlayingOptions(musicPlayingOptions);

        if (allSongsList != null) {
            currentSelectedSongsList = new ArrayList<>(allSongsList);
            MusicServiceManager.getInstance().setSongsList(currentSelectedSongsList);
            MusicServiceManager.getInstance().bindService(baseActivity);
            MusicServiceManager.getInstance().init(musicUpdateManager);

        }


        UpdateMusicLayout.setupLocalMusicDataLayout(musicLayoutItems, localMusicAdapter);
    }

    /**
     * Keeps the two source icons exclusive, so exactly one of them is highlighted.
     */
    private void selectPlaylistItems(boolean isLocalMusicList) {
        musicLayoutItems.imgViewPlaylist.setSelected(isLocalMusicList);
        musicLayoutItems.imgViewZenMusic.setSelected(!isLocalMusicList);
    }

    /**
     * Creates a new adapter on each call from the list passed in, tagged with the selected tab
     * position so the rows know which list type they show.
     */
    private void setupZenPowerMusicData(ArrayList<Mix> mixesList) {
        if (musicLayoutItems.tabLayoutZenPowerMixes.getSelectedTabPosition() == ZenPowerMusicPlayingAdapter.ListType.FAVORITES) {
            zenPowerMixesList = UtilsMethods.getZenMusicFavoriteMixes(baseActivity);
        }

        zenPowerMusicAdapter = new ZenPowerMusicPlayingAdapter(baseActivity, mixesList, musicLayoutItems.tabLayoutZenPowerMixes.getSelectedTabPosition(), onZenPowerMusicItemClickListener, zenMixFavoritesManager);
        UpdateMusicLayout.setupLayoutOnZenPowerMusicSelected(musicLayoutItems, zenPowerMusicAdapter);
    }

    /**
     * First use: Recent is filled with mixes from sampled tags, then listed and the list sized
     * for them. The task samples ten distinct tags, so it starts once the catalogue that
     * Rocker.setup loads holds that many.
     */
    private void fillRecentOnFirstUse() {
        // Polls every 500 ms on the main thread until the tag count reaches ten, then starts the
        // task once.
        if (SevenMinuteApp.getRocker().getAllTags().size() < 10) {
            new Handler(Looper.getMainLooper()).postDelayed(this::fillRecentOnFirstUse, 500);
            return;
        }
        // The callback ignores the mixes it receives and reloads the selected tab's list from
        // storage, where the task's results are expected to be.
        new GetZenMusicAllMixesAsyncTask(mixes -> {
            setCurrentZenPowerMusicList();
            ZenPowerMixPlayer.getInstance().updateList(zenPowerMixesList);
            setupZenPowerMusicData(zenPowerMixesList);
            // The list was sized before these rows existed. Only its height changes, so an
            // opening animation still running ends as it would, showing "Choose genres".
            MusicLayoutAnimationManager.setRecyclerViewHeight(musicLayoutItems, deviceHeight, deviceWidth,
                    musicLayoutItems.tabLayoutZenPowerMixes.getMeasuredHeight());
        }).execute();
    }

    /**
     * Only the RECENT position loads stored Recent mixes. Any other position, including -1 when no
     * tab is selected, loads Favorites.
     */
    private void setCurrentZenPowerMusicList() {
        if (musicLayoutItems.tabLayoutZenPowerMixes.getSelectedTabPosition() == ZenPowerMusicPlayingAdapter.ListType.RECENT) {
            zenPowerMixesList = UtilsMethods.getZenMusicMixes(baseActivity);
        } else {
            zenPowerMixesList = UtilsMethods.getZenMusicFavoriteMixes(baseActivity);
        }
    }

}
