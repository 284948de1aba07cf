/*
 * End-to-end checks of the tips screen under Robolectric, opened the way a user reaches it from
 * the main screen's tips button. Tests install fake store and share apps in the shadow package
 * manager and wait with Await.until for background loading. They then read the pager of app pages,
 * the bundle page views, cached image files, the highlight, the sign-up status and the intents
 * started. Helpers find pager fragments by ViewPager2's "f" plus position tag, scroll views into
 * the window before clicking them, and search view trees for image tags. setUp keeps the string
 * StandIn.start() returns as the prefix of cached image paths.
 */
package com.cytelix.sevenminuteworkout.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.cytelix.sevenminuteworkout.Await;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.Screen;
import com.cytelix.sevenminuteworkout.StandIn;
import com.cytelix.sevenminuteworkout.activity.MainActivity;
import com.cytelix.sevenminuteworkout.activity.TipsActivity;
import com.cytelix.sevenminuteworkout.tips.sharedPreferences.TipsSettingSharedPref;
import com.cytelix.sevenminuteworkout.utils.UtilsImage;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/** The tips screen as the app opens it: catalogue, bundle page, image cache, highlight, sign-up, share. */
@RunWith(RobolectricTestRunner.class)
public class TipsScreenTest {

    private Application app;
    /**
     * String returned by StandIn.start(); "moreapps/images/" and an image file name are appended
     * to it to form the paths checked in the cache.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Goes through MainActivity so TipsActivity receives the intent the app itself builds; the
     * click only records the start, so that recorded intent is used to build the activity.
     */
    private TipsActivity openTipsFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnTips).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, and visible() attaches the window so layout,
        // scrolling and clicks work.
        return Robolectric.buildActivity(TipsActivity.class, next).setup().visible().get();
    }

    private static String pageTitle(TipsActivity tips, int page) {
        // FragmentStateAdapter tags each page fragment "f" followed by its item id, which by
        // default is the page position.
        Fragment fragment = tips.getSupportFragmentManager().findFragmentByTag("f" + page);
        // Null while the page's fragment or its view does not exist yet, so Await can poll until
        // the title appears.
        return fragment == null || fragment.getView() == null ? null
                : ((TextView) fragment.requireView().findViewById(R.id.firstTitleTextView)).getText().toString();
    }

    /** A file still being written (the bundle background has two writers) reads as not cached yet. */
    private boolean isCached(String url) {
        try {
            // A null bitmap means the file is missing or could not be decoded.
            return UtilsImage.loadBitmap(app, url) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Scrolls the view into the window, as a user would, and checks that it is there. */
    private static View reach(View view) {
        // Asks the scrolling parents to bring the whole view into the window without animation,
        // then runs the queued main-thread work so the scroll has taken effect before
        // Screen.onScreen checks.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        return Screen.onScreen(view);
    }

    /**
     * Depth-first search for the first ImageView whose tag equals the given string; the tests find
     * bundle images by tags equal to their image paths.
     */
    private static ImageView viewWithTag(View view, String tag) {
        if (view instanceof ImageView && tag.equals(view.getTag())) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = viewWithTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Installs an app whose activity takes the given intent filter, as a store or a share target. */
    private void install(String packageName, IntentFilter filter) {
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packages.installPackage(info);
        // An activity named after the package, so the intent filter has a component to belong to.
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(activity);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so a filter without it
        // would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(activity, filter);
    }

    private void installStore() {
        // Answers VIEW intents on the market scheme, so the screen's store links resolve to an
        // activity and get started.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        install("com.android.vending", filter);
    }

    /** Job 1 + 2 + 4: online the catalogue is downloaded and saved, shown as two pages of apps; offline the saved copy is shown. */
    @Test
    public void tipsScreenShowsDownloadedCatalogueAndSavedCopyOffline() {
        String c25k = "market://details?id=com.cytelix.couchto5k";
        installStore();
        TipsActivity tips = openTipsFromMain();
        ViewPager2 pager = tips.findViewById(R.id.pagerTipsMoreApps);
        // Waits for both the adapter and the first page's title, because the catalogue loads in
        // the background.
        Await.until(() -> pager.getAdapter() != null && "Couch to 5K Runner".equals(pageTitle(tips, 0)));
        // Two pages at three apps a page means the downloaded catalogue holds four to six apps.
        assertEquals(2, pager.getAdapter().getItemCount());
        TextView title = tips.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.firstTitleTextView);
        // The page title's typeface is expected to come from the condensed bold font asset.
        assertEquals("fonts/open_sans_condensed_bold.ttf", Shadows.shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        assertTrue(UtilsMethods.getSavedMoreApps(app).contains("Water Reminder"));
        // The download was saved with a non-zero timestamp, which the offline reopening below
        // relies on.
        assertTrue(UtilsMethods.getSavedMoreAppsTimestamp(app) > 0);

        // Moving to page 1 without animation makes the pager create the fragment tagged f1; the
        // test then returns to page 0 before clicking.
        pager.setCurrentItem(1, false);
        Await.until(() -> "Interval Timer".equals(pageTitle(tips, 1)));
        pager.setCurrentItem(0, false);
        Fragment first = tips.getSupportFragmentManager().findFragmentByTag("f0");
        // The first app's icon opens its store link, which resolves only because installStore
        // registered a market handler.
        reach(first.requireView().findViewById(R.id.firstIconImageView)).performClick();
        assertEquals(c25k, Shadows.shadowOf(tips).getNextStartedActivity().getDataString());

        // Reopened offline: the saved catalogue is shown.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Built without the main screen's intent; with no network the screen is expected to show
        // the catalogue this test saved earlier.
        TipsActivity offline = Robolectric.buildActivity(TipsActivity.class).setup().visible().get();
        Await.until(() -> "Couch to 5K Runner".equals(pageTitle(offline, 0)));
        assertEquals(2, ((ViewPager2) offline.findViewById(R.id.pagerTipsMoreApps)).getAdapter().getItemCount());
    }

    /** Job 3 + 4: opening the screen fills the image cache; the bundle page shows its background and buttons, which open their links. */
    @Test
    public void tipsScreenCachesImagesAndShowsBundlePage() {
        String images = base + "moreapps/images/";
        String yoga = "market://details?id=com.cytelix.dailyyoga";
        installStore();
        TipsActivity tips = openTipsFromMain();
        for (String name : Arrays.asList("icon_c25k", "icon_water_reminder", "banner_c25k", "banner_water_reminder",
                "bundle_fitness_icon", "bundle_fitness_background")) {
            // The bundle background has two writers and may still be mid-write, which isCached
            // treats as not yet cached, so the loop keeps polling.
            Await.until(() -> isCached(images + name + ".png"));
        }

        ViewGroup bundles = tips.findViewById(R.id.layoutTipsBundlePages);
        // The catalogue is expected to hold a single bundle page.
        assertEquals(1, bundles.getChildCount());
        // The page sits inside a wrapper, so it is the first child of the container's first child.
        View page = ((ViewGroup) bundles.getChildAt(0)).getChildAt(0);
        // The container must have been laid out (width above zero) and the page's layout width
        // must fit inside it; the failure message shows both widths.
        assertTrue(page.getLayoutParams().width + " > " + bundles.getWidth(),
                bundles.getWidth() > 0 && page.getLayoutParams().width <= bundles.getWidth());
        // The button's drawable is set only once its image has loaded, so the test waits for it
        // before clicking.
        Await.until(() -> {
            ImageView button = viewWithTag(bundles, images + "bundle_button_daily_yoga.png");
            return button != null && button.getDrawable() != null;
        });
        assertNotNull(viewWithTag(bundles, images + "bundle_fitness_background.png").getDrawable());
        reach(viewWithTag(bundles, images + "bundle_button_daily_yoga.png")).performClick();
        // The button's link is a market URL, so it resolves through the store installed above.
        assertEquals(yoga, Shadows.shadowOf(tips).getNextStartedActivity().getDataString());
    }

    /** Job 4: a highlight saved at app start is shown; a sign-up fails for a bad address and finishes for a good one; sharing starts the app's intent with the image. */
    @Test
    public void tipsScreenShowsHighlightSignsUpAndShares() throws Exception {
        // The highlight list is fetched at app start; waiting for it before opening the screen
        // lets the screen pick one of the saved entries.
        Await.until(() -> new TipsSettingSharedPref(app).getImageList() != null);
        TipsActivity tips = openTipsFromMain();
        String title = ((TextView) tips.findViewById(R.id.txtTipsHighlightTitle)).getText().toString();
        // The chosen title must be one of the three saved highlights; the failure message shows
        // what was shown.
        assertTrue(title, Arrays.asList("Morning routine", "Plank form", "Rest days count").contains(title));
        Await.until(() -> ((ImageView) tips.findViewById(R.id.imgTipsHighlight)).getDrawable() != null);
        // The more apps above the sign-up are in place before the user scrolls down to it.
        Await.until(() -> ((ViewPager2) tips.findViewById(R.id.pagerTipsMoreApps)).getAdapter() != null);

        // Status text the sign-up writes as "Sign-up: FAILED" or "Sign-up: FINISHED".
        TextView status = tips.findViewById(R.id.txtTipsSignUpStatus);
        ((TextView) tips.findViewById(R.id.editTipsEmail)).setText("maria.lopez-at-example");
        reach(tips.findViewById(R.id.btnTipsSignUp)).performClick();
        // The address has no @, and the status is expected to end as FAILED.
        Await.until(() -> "Sign-up: FAILED".equals(status.getText().toString()));
        ((TextView) tips.findViewById(R.id.editTipsEmail)).setText("tips-" + UUID.randomUUID() + "@example.com");
        reach(tips.findViewById(R.id.btnTipsSignUp)).performClick();
        // An address with a random part each run; the status is expected to reach FINISHED.
        Await.until(() -> "Sign-up: FINISHED".equals(status.getText().toString()));

        // FileProvider keeps its roots in a static cache, made with the first test's files folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        String instagram = "com.instagram.android";
        // The activity takes SEND with any image type, so the share intent resolves to this
        // package.
        install(instagram, new IntentFilter(Intent.ACTION_SEND, "image/*"));

        reach(tips.findViewById(R.id.btnTipsInstagram)).performClick();
        Intent sent = Shadows.shadowOf(tips).getNextStartedActivity();
        // The started intent is aimed at the package itself rather than at a chooser.
        assertEquals(instagram, sent.getPackage());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is passed as a content Uri under the app's FileProvider authority.
        assertEquals("com.cytelix.sevenminuteworkout.provider", image.getAuthority());
        // The shared image is a screenshot written to the external screenshots folder, and it must
        // not be empty.
        assertTrue(new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_SCREENSHOTS), "screenshot.jpg").length() > 0);
    }

    /** Job 1: the device turns while the pages of apps are shown; the re-created screen shows them again. */
    @Test
    public void tipsScreenShowsItsAppPagesAgainWhenTurned() {
        // Built directly, without the main screen, since only the rebuild on turning is under
        // test.
        ActivityController<TipsActivity> controller = Robolectric.buildActivity(TipsActivity.class).setup().visible();
        Await.until(() -> "Couch to 5K Runner".equals(pageTitle(controller.get(), 0)));
        // Adding the land qualifier changes the orientation configuration; recreate() then
        // destroys and rebuilds the activity as a rotation would.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        // controller.get() returns the recreated instance, so the pager is looked up on the new
        // screen.
        ViewPager2 pager = controller.get().findViewById(R.id.pagerTipsMoreApps);
        Await.until(() -> pager.getAdapter() != null && "Couch to 5K Runner".equals(pageTitle(controller.get(), 0)));
    }
}
