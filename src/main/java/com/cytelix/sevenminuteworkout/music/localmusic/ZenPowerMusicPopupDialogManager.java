/*
 * Builds and shows a full-screen, cancelable popup for a MusicPopup from a given activity, and
 * does nothing when either argument is null. When the popup has a non-empty URL, the dialog shows
 * its image at two thirds of the screen width and opens that URL in an external viewer on tap.
 * Otherwise it renders the popup's HTML in the web view. Each close control dismisses the dialog,
 * and the image's close control appears only once Glide has delivered the image.
 */
package com.cytelix.sevenminuteworkout.music.localmusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;

public class ZenPowerMusicPopupDialogManager {

    public static void showMusicPopupDialog(final Activity baseActivity, final MusicPopup musicPopup) {
        if (baseActivity != null && musicPopup != null) {

            // The theme gives the full-screen look, and the title bar is removed before
            // setContentView because Android requires window features to be requested before
            // content is added.
            final Dialog dialog = new Dialog(baseActivity,R.style.FullScreenDialogTheme);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window window = dialog.getWindow();
            if (null != window) {
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.windowAnimations = R.style.AudioBookAnimation;
            }
            dialog.setCancelable(true);

            dialog.setContentView(R.layout.layout_music_popup_dialog);

            // Used for the image tap: it opens the popup URL with ACTION_VIEW, logs instead of
            // crashing when no app can handle it, and dismisses the dialog either way.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String link = musicPopup.getPopUpUrl();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    try {
                        baseActivity.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        LogService.Log("ZenPowerMusicPopupDialogManager", "showMusicPopupDialog ex: " + ex);
                    }
                    dialog.dismiss();
                }
            };

            ImageView imageView = dialog.findViewById(R.id.imageView);
            WebView webView = dialog.findViewById(R.id.webView);

            // The URL picks the layout: a non-empty URL hides the web view and uses the image,
            // while a null or empty one uses the HTML content.
            if (musicPopup.getPopUpUrl() != null && musicPopup.getPopUpUrl().length() > 0) {

                webView.setVisibility(View.GONE);
                // Display Popup Image.
                if (musicPopup.getPopUpImage() != null) {

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    baseActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int deviceWidth = displayMetrics.widthPixels;
                    // Integer division runs first, so a 1080-pixel screen gives 1080 / 6 * 4 =
                    // 720, and a 1000-pixel screen gives 166 * 4 = 664 rather than 666.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(deviceWidth / 6 * 4, LinearLayout.LayoutParams.WRAP_CONTENT);

                    RelativeLayout relativeLayout = dialog.findViewById(R.id.relative_layout_image);
                    relativeLayout.setLayoutParams(params);

                    // Placeholder 0 means no drawable is shown while loading, and the application
                    // context ties the request to the app's lifecycle rather than this activity's.
                    Glide.with(SevenMinuteApp.getApp())
                            .applyDefaultRequestOptions(new RequestOptions().placeholder(0))
                            .load(musicPopup.getPopUpImage())
                            .listener(new RequestListener<Drawable>() {
                                // Returning false lets Glide apply its normal failure handling to
                                // the image view, and the close control stays hidden.
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // The close control is revealed only once the image is ready.
                                    LinearLayout closeView1 = dialog.findViewById(R.id.closeView1);
                                    closeView1.setVisibility(View.VISIBLE);
                                    closeView1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // Returning false lets Glide still place the drawable into
                                    // imageView.
                                    return false;
                                }
                            })
                            .into(imageView);
                }
                // This is set even when the popup has no image, so the image view opens the URL on
                // tap in either case.
                imageView.setOnClickListener(onClickListener);
            } else {
                // Display Popup Html Content.
                if (musicPopup.getHtmlContent() != null) {
                    imageView.setVisibility(View.GONE);
                    webView.loadDataWithBaseURL(null, musicPopup.getHtmlContent(), "text/html", "UTF-8", null);
                }
                // The HTML close control is shown whether or not HTML content exists; when the
                // content is null, the image view stays visible and the web view loads nothing.
                LinearLayout closeView2 = dialog.findViewById(R.id.closeView2);
                closeView2.setVisibility(View.VISIBLE);
                closeView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            // Showing a dialog for an activity that is finishing or destroyed would fail, so in
            // that case the dialog is built but not shown.
            if (!baseActivity.isFinishing() && !baseActivity.isDestroyed()) {
                dialog.show();
            }
        }
    }

    public interface MusicDialogListener {
        void showPromoScreen();
    }
}
