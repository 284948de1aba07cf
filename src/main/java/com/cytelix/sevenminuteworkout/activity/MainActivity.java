package com.cytelix.sevenminuteworkout.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.OneShotPreDrawListener;

import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.flurry.FlurryEventManager;
import com.cytelix.sevenminuteworkout.music.localmusic.GetApiMusicDetailsAsyncTask;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicLayout;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicLayoutItems;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicPopup;
import com.cytelix.sevenminuteworkout.music.localmusic.ZenPowerMusicPopupDialogManager;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.SetupQuameVioUserId;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.ZenPowerMixPlayer;
import com.cytelix.sevenminuteworkout.sharesubscription.authentication.AuthenticationManager;
import com.cytelix.sevenminuteworkout.sharesubscription.billing.BillingManager;
import com.cytelix.sevenminuteworkout.utils.BaseActivity;
import com.cytelix.sevenminuteworkout.utils.PermissionUtils;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;

import butterknife.ButterKnife;
import kotlin.Unit;

/**
 * Main screen: the music button and the music panel.
 */
public class MainActivity extends BaseActivity implements ZenPowerMusicPopupDialogManager.MusicDialogListener {

    /** Set by the search results screen when the mix picked there should play here. */
    public static boolean PLAY_MIX = false;
    public static final int CHOOSE_GENRES_REQUEST_CODE = 234;
    /** Setting: where the music popup data comes from. */
    private static final String MUSIC_POPUP_URL = System.getProperty("musicpopup.url",
            "https://api-server.example/musicpopup");

    private ConstraintLayout musicDialog;
    private final MusicLayoutItems musicLayoutItems = new MusicLayoutItems();
    private boolean isMusicLayoutInitialized;
    /** A purchase found while the music panel was hidden, applied when the panel is next shown. */
    private boolean isPurchasePending;
    private final BillingManager billingManager = new BillingManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        musicDialog = findViewById(R.id.musicDialog);
        ButterKnife.bind(musicLayoutItems, musicDialog);
        findViewById(R.id.btnMusic).setOnClickListener(v -> {
            if (isMusicLayoutInitialized) {
                MusicLayout.getInstance().showHideDialog();
                if (isPurchasePending && musicDialog.getVisibility() == View.VISIBLE) {
                    isPurchasePending = false;
                    // The panel is sized from its measured views, so this waits for its layout.
                    OneShotPreDrawListener.add(musicDialog, this::checkAppFeatures);
                }
            }
        });
        findViewById(R.id.btnTips).setOnClickListener(v -> startActivity(new Intent(this, TipsActivity.class)));

        // The device's music is scanned once storage may be read.
        if (PermissionUtils.checkPermission(this, PermissionUtils.permissionsForPhone)) {
            loadMusicPopupsAndInitMusicLayout();
        }

        // QuameVio user for the Zen Power mixes, stored under "rmr_user_id"; without it the rest
        // of the app works as before.
        SetupQuameVioUserId.getQuameVioUserId(this, new SetupQuameVioUserId.RMRUserIDManager() {
            @Override
            public void onSetupUserId() {
            }

            @Override
            public void onSetupUserIdError() {
            }
        });

        // Stores what the store's purchases unlock, then applies it to the screen.
        billingManager.init(this, new BillingManager.CheckPurchasesCompleteListener() {
            @Override
            public void onSuccessful(boolean isZenMusicSubscription) {
                UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "zen_music_subscription",
                        isZenMusicSubscription);
                checkAppFeatures();
            }

            @Override
            public void onFailed() {
                // No purchased item was found, so no zen music subscription either.
                UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "zen_music_subscription", false);
            }
        });

        // Subscription sharing: signs in with Google, then looks for subscriptions bought elsewhere.
        AuthenticationManager.initGoogleAuthentication(this);
        findViewById(R.id.btnGoogleSignIn).setOnClickListener(v ->
                AuthenticationManager.signInWithGoogle(this, AuthenticationManager.RC_GOOGLE_SIGN_IN));
        findViewById(R.id.btnGoogleSignOut).setOnClickListener(v ->
                AuthenticationManager.signOutWithGoogle(this, new AuthenticationManager.SignOutListener() {
                    @Override
                    public void onSignedOut() {
                        Toast.makeText(MainActivity.this, R.string.text_google_signed_out, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSignedOutError() {
                        Toast.makeText(MainActivity.this, R.string.text_google_sign_out_failed, Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryEventManager.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryEventManager.endSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZenPowerMixPlayer.getInstance().killRockerService();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtils.STORAGE_PERMISSION_REQUEST_CODE) {
            PermissionUtils.handleRequestPermissionsResult(this, true, requestCode, permissions, grantResults);
            loadMusicPopupsAndInitMusicLayout();
        }
    }

    /**
     * Fetches the music popups, then sets up the music panel with them; without them when the
     * server fails or has none.
     */
    private void loadMusicPopupsAndInitMusicLayout() {
        new GetApiMusicDetailsAsyncTask(MUSIC_POPUP_URL, new GetApiMusicDetailsAsyncTask.MusicDataLoadedListener() {
            @Override
            public void onMusicDataLoaded(MusicPopup rmrMusicPopup, MusicPopup audioBookPopup) {
                initMusicLayout(rmrMusicPopup, audioBookPopup);
            }

            @Override
            public void onMusicDataLoadingError() {
                initMusicLayout(null, null);
            }
        }) {
            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                // The listener has set the panel up by now, which makes this call do nothing.
                initMusicLayout(null, null);
            }
        }.execute();
    }

    private void initMusicLayout(MusicPopup rmrMusicPopup, MusicPopup audioBookPopup) {
        // MusicLayout.init may run only once per layout.
        if (!isMusicLayoutInitialized && !isFinishing()) {
            isMusicLayoutInitialized = true;
            MusicLayout.getInstance().init(this, musicDialog, musicLayoutItems, rmrMusicPopup, audioBookPopup, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadZenMusicIfNeeded();
    }

    /**
     * Applies what the purchases unlock to the screen; to the music panel once it is shown.
     */
    public void checkAppFeatures() {
        if (UtilsMethods.isZenMusicActivated()) {
            if (musicDialog.getVisibility() == View.VISIBLE) {
                MusicLayout.getInstance().zenPowerMusicPurchased();
            } else {
                isPurchasePending = true;
            }
        }
    }

    /**
     * Offers the zen music subscriptions; a completed purchase unlocks the zen music.
     */
    @Override
    public void showPromoScreen() {
        String[] subscriptionIds = {"unlock_zen_power_playlist_one_month", "unlock_zen_power_playlist_annual"};
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_zen_power_promo_title)
                .setItems(R.array.zen_power_subscriptions, (dialog, which) ->
                        billingManager.initiatePurchaseFlow(subscriptionIds[which], purchased -> {
                            if (purchased) {
                                UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(),
                                        "zen_music_subscription", true);
                                checkAppFeatures();
                            } else {
                                Toast.makeText(this, R.string.text_zen_power_purchase_not_completed,
                                        Toast.LENGTH_LONG).show();
                            }
                            return Unit.INSTANCE;
                        }))
                .setNegativeButton(R.string.text_cancel, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_GENRES_REQUEST_CODE) {
            reloadZenMusicIfNeeded();
        } else if (requestCode == AuthenticationManager.RC_GOOGLE_SIGN_IN
                || requestCode == AuthenticationManager.RC_GOOGLE_RE_SIGN_IN) {
            AuthenticationManager.handleActivityResult(data, this,
                    requestCode == AuthenticationManager.RC_GOOGLE_SIGN_IN, this::checkAppFeatures);
        }
    }

    /**
     * After a mix was picked on the search results screen, reloads the panel's list and, when
     * PLAY_MIX is set, plays the picked mix, which is first in Recent.
     */
    private void reloadZenMusicIfNeeded() {
        if (UtilsMethods.getBooleanFromSharedPreferences(SevenMinuteApp.getApp(), "zen_music_reload", false)) {
            UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "zen_music_reload", false);
            MusicLayout.getInstance().updateMusicList(PLAY_MIX);
            PLAY_MIX = false;
        }
    }
}
