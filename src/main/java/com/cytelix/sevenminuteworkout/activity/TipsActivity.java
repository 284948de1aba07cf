/*
 * Builds the tips screen in one pass: a random highlight, an email sign-up whose status is written
 * back into the screen, and three share buttons. The more-apps part waits on a background request.
 * Only after that request returns, and only if the activity still exists, does showMoreApps fill
 * the pager and bundle pages from the saved catalogue and start the image downloads. One
 * BitmapManager, created first in onCreate, is shared by the highlight, every bundle page and all
 * three download tasks.
 */
package com.cytelix.sevenminuteworkout.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.flurry.FlurryEventManager;
import com.cytelix.sevenminuteworkout.more_apps.BundlePage;
import com.cytelix.sevenminuteworkout.more_apps.BundlePageCreator;
import com.cytelix.sevenminuteworkout.more_apps.DownloadBannerImagesAsyncTask;
import com.cytelix.sevenminuteworkout.more_apps.DownloadBundlePagesAsyncTask;
import com.cytelix.sevenminuteworkout.more_apps.DownloadIconsAsyncTask;
import com.cytelix.sevenminuteworkout.more_apps.MoreAppsManager;
import com.cytelix.sevenminuteworkout.more_apps.UtilsMoreApps;
import com.cytelix.sevenminuteworkout.plistparser.Dict;
import com.cytelix.sevenminuteworkout.plistparser.PListXMLHandler;
import com.cytelix.sevenminuteworkout.plistparser.PListXMLParser;
import com.cytelix.sevenminuteworkout.tips.MailchimpHelperKt;
import com.cytelix.sevenminuteworkout.tips.MoreAppsAdapter;
import com.cytelix.sevenminuteworkout.tips.MoreAppsHelperKt;
import com.cytelix.sevenminuteworkout.tips.facebookimages.FacebookImagesUtilKt;
import com.cytelix.sevenminuteworkout.tips.facebookimages.ListItem;
import com.cytelix.sevenminuteworkout.utils.App;
import com.cytelix.sevenminuteworkout.utils.BaseActivity;
import com.cytelix.sevenminuteworkout.utils.BitmapManager;
import com.cytelix.sevenminuteworkout.utils.SocialMediaShare;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;

import java.util.ArrayList;

/**
 * Tips screen: a random highlight, the more-apps pager and bundle pages, email sign-up and
 * sharing. The more-apps catalogue is fetched (or the saved copy used) off the main thread.
 */
public class TipsActivity extends BaseActivity {

    /**
     * Shared image loader for the highlight, the bundle pages and the download tasks; it is set
     * before any of them runs.
     */
    private BitmapManager bitmapManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        // Must come before showHighlight, which displays its image through this manager.
        bitmapManager = new BitmapManager(this);
        FlurryEventManager.logEvent(FlurryEventManager.FLURRY_LOG_EVENT_SHOW_TIP_SCREEN);

        showHighlight();

        EditText email = findViewById(R.id.editTipsEmail);
        TextView signUpStatus = findViewById(R.id.txtTipsSignUpStatus);
        // The email is trimmed before it is sent, and each status that comes back is shown by its
        // enum name in the status text.
        findViewById(R.id.btnTipsSignUp).setOnClickListener(v ->
                MailchimpHelperKt.registerEmailOnMailchimp(this, email.getText().toString().trim())
                        .observe(this, status -> signUpStatus.setText(getString(R.string.text_tips_sign_up_status, status.name()))));

        SocialMediaShare socialMediaShare = new SocialMediaShare(this);
        // Each intent is built only when its button is tapped; startShare ignores a null one.
        findViewById(R.id.btnTipsFacebook).setOnClickListener(v -> startShare(socialMediaShare.shareOnFacebook()));
        findViewById(R.id.btnTipsInstagram).setOnClickListener(v -> startShare(socialMediaShare.shareOnInstagram()));
        findViewById(R.id.btnTipsTwitter).setOnClickListener(v -> startShare(socialMediaShare.shareOnTwitter()));

        // The catalogue request runs off the main thread; onPostExecute then runs on the main
        // thread, where views may be touched.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                UtilsMoreApps.requestMoreAppsPlist(TipsActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The request can outlast the screen, so views are filled only while the activity
                // has not been destroyed.
                if (!isDestroyed()) {
                    showMoreApps();
                }
            }
        }.execute();
    }

    private void showHighlight() {
        ListItem highlight = FacebookImagesUtilKt.getRandomImage(this);
        // With no highlight, the title and image keep whatever the layout gives them.
        if (highlight != null) {
            ((TextView) findViewById(R.id.txtTipsHighlightTitle)).setText(highlight.getTitle());
            if (highlight.getImage() != null && highlight.getImage().getUrl() != null) {
                ImageView image = findViewById(R.id.imgTipsHighlight);
                image.setTag(highlight.getImage().getUrl());
                bitmapManager.displayImage(highlight.getImage().getUrl(), image, null);
            }
        }
    }

    /** Shows the saved catalogue and starts filling the image cache with its images. */
    private void showMoreApps() {
        ArrayList<App> apps = MoreAppsHelperKt.getMoreApps(this);
        ((ViewPager2) findViewById(R.id.pagerTipsMoreApps)).setAdapter(new MoreAppsAdapter(this, apps));

        ArrayList<BundlePage> bundlePages = getBundlePages();
        LinearLayout bundlePagesLayout = findViewById(R.id.layoutTipsBundlePages);
        // A page keeps its design's shape, so it gets the height that fits its width to the column.
        View column = (View) bundlePagesLayout.getParent();
        // Screen width minus the parent's horizontal padding, e.g. 1080 px wide with 40 px on each
        // side gives 1000 px.
        int columnWidth = getResources().getDisplayMetrics().widthPixels - column.getPaddingLeft() - column.getPaddingRight();
        // The float cast keeps the fraction. For a 1000 px column, the height is 1000 ×
        // DEFAULT_PAGE_HEIGHT / DEFAULT_PAGE_WIDTH, scaling the page's own height-to-width ratio
        // onto the column.
        float pageHeight = columnWidth * (float) BundlePageCreator.DEFAULT_PAGE_HEIGHT / BundlePageCreator.DEFAULT_PAGE_WIDTH;
        for (BundlePage bundlePage : bundlePages) {
            bundlePagesLayout.addView(new BundlePageCreator(this, bitmapManager, columnWidth,
                    pageHeight, bundlePage).getView());
        }

        // Each download task starts from index 0 of its list and fills the shared manager with
        // icons, banners and page images.
        new DownloadIconsAsyncTask().execute(bundlePages, apps, 0, bitmapManager, this);
        new DownloadBannerImagesAsyncTask().execute(apps, 0, bitmapManager, this);
        new DownloadBundlePagesAsyncTask().execute(bundlePages, 0, bitmapManager, this);
    }

    /** The bundle pages of the saved catalogue; none when nothing is saved or it does not parse. */
    private ArrayList<BundlePage> getBundlePages() {
        // Any failure, whether nothing is saved, the XML does not parse, or the root is not a
        // Dict, ends in the empty list below, so the screen shows no bundle pages while the apps
        // pager still works.
        try {
            PListXMLParser parser = new PListXMLParser();
            parser.setHandler(new PListXMLHandler());
            parser.parse(UtilsMethods.getSavedMoreApps(this));
            // The root element is cast to Dict; a different root type throws and is caught below.
            Dict root = (Dict) ((PListXMLHandler) parser.getHandler()).getPlist().getRootElement();
            return new MoreAppsManager(this, root.getConfigurationArray("apps"),
                    root.getConfigurationArray("bundles")).getBundlePages();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private void startShare(Intent intent) {
        if (intent != null) {
            startActivity(intent);
        }
    }
}
