/*
 * Checks, run under Robolectric, the rules beneath the tips screen. They cover parsing a plist
 * catalogue into apps and bundle pages, counting new items against saved alerts, deciding when the
 * catalogue is downloaded again, paging apps three to a page, refreshing saved highlight images,
 * and refusing a share the target app cannot take. Each test starts after StandIn.start() and then
 * writes catalogue XML or preferences directly, reading the results back through the app's
 * helpers. The app and button helpers build plist dict fragments, which are joined after HEAD into
 * whole documents.
 */
package com.cytelix.sevenminuteworkout.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.cytelix.sevenminuteworkout.Await;
import com.cytelix.sevenminuteworkout.StandIn;
import com.cytelix.sevenminuteworkout.more_apps.BundlePage;
import com.cytelix.sevenminuteworkout.more_apps.MoreAppsManager;
import com.cytelix.sevenminuteworkout.more_apps.UtilsMoreApps;
import com.cytelix.sevenminuteworkout.more_apps.UtilsMoreAppsAlerts;
import com.cytelix.sevenminuteworkout.plistparser.Array;
import com.cytelix.sevenminuteworkout.plistparser.Dict;
import com.cytelix.sevenminuteworkout.plistparser.PListInteger;
import com.cytelix.sevenminuteworkout.plistparser.PListString;
import com.cytelix.sevenminuteworkout.plistparser.PListXMLHandler;
import com.cytelix.sevenminuteworkout.plistparser.PListXMLParser;
import com.cytelix.sevenminuteworkout.tips.sharedPreferences.TipsSettingSharedPref;
import com.cytelix.sevenminuteworkout.utils.App;
import com.cytelix.sevenminuteworkout.utils.SocialMediaShare;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;

/** The rules the tips screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsRulesTest {

    /**
     * XML prolog, doctype and opening plist tag shared by every document the tests build; each
     * caller appends its own root element and the closing plist tag.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE plist PUBLIC "
            + "\"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n<plist version=\"1.0\">";

    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // Robolectric's application for this test, used as the Context for preferences, the saved
        // catalogue, alerts and shares.
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds one app entry as a plist dict: the url is the store link ending in the given name,
     * the icon and banner568 images get paths ending in name_icon and name_banner, and isNew goes
     * into is_new as an integer.
     */
    private static String app(String name, int isNew) {
        return "<dict><key>name</key><string>" + name + "</string><key>url</key><string>market://details?id=" + name
                + "</string><key>icon</key><string>http://img/" + name + "_icon</string><key>banner568</key><string>http://img/"
                + name + "_banner</string><key>is_new</key><integer>" + isNew + "</integer></dict>";
    }

    /**
     * One bundle button dict with fixed geometry (posX 10, posY 20, width 30, height 40) and the
     * given link; an empty link stays an empty string, as the first test checks.
     */
    private static String button(String name, String link) {
        return "<dict><key>name</key><string>" + name + "</string><key>posX</key><integer>10</integer><key>posY</key>"
                + "<integer>20</integer><key>width</key><integer>30</integer><key>height</key><integer>40</integer>"
                + "<key>imageUrl</key><string>http://img/" + name + "</string><key>linkUrl</key><string>" + link + "</string></dict>";
    }

    @Test
    public void catalogueIsParsedIntoAppsAndBundlePagesWithNewCounts() throws Exception {
        // Three apps, two of them marked is_new 1, and one bundle page marked new that holds two
        // buttons, the first with an empty link.
        String plist = HEAD + "<dict><key>apps</key><array>" + app("one", 1) + app("two", 1) + app("three", 0)
                + "</array><key>bundles</key><array><dict><key>name</key><string>Bundle</string><key>is_new</key><integer>1</integer>"
                + "<key>iconUrl</key><string>http://img/bundle_icon</string><key>backgroundUrl</key><string>http://img/bundle_back</string>"
                + "<key>buttons</key><array>" + button("title", "") + button("go", "market://go") + "</array></dict></array></dict></plist>";
        // The timestamp is in seconds (millis / 1000), the same unit the age check in the download
        // test uses, so this copy counts as fresh.
        UtilsMethods.saveMoreApps(app, plist, System.currentTimeMillis() / 1000);

        // Apps come back in document order, so index 1 is the entry built from "two".
        ArrayList<App> apps = MoreAppsHelperKt.getMoreApps(app);
        assertEquals(3, apps.size());
        assertEquals("two", apps.get(1).getName());
        assertEquals("market://details?id=two", apps.get(1).getUrl());
        assertEquals("http://img/two_icon", apps.get(1).getImage());
        // The panel image is taken from the banner568 key, not from icon.
        assertEquals("http://img/two_banner", apps.get(1).getPanelImage());

        // An app or page already seen (its alert saved) no longer counts as new.
        UtilsMoreAppsAlerts.saveAlert(app, "one");
        // Parsed again by hand so a MoreAppsManager can be built directly, after the alert for
        // "one" has been saved.
        PListXMLParser parser = new PListXMLParser();
        parser.setHandler(new PListXMLHandler());
        parser.parse(plist);
        Dict root = (Dict) ((PListXMLHandler) parser.getHandler()).getPlist().getRootElement();
        MoreAppsManager manager = new MoreAppsManager(app, root.getConfigurationArray("apps"), root.getConfigurationArray("bundles"));
        // Two apps are marked is_new 1; with "one" already alerted only "two" is expected to
        // remain new, giving 1, and the first app reports not new.
        assertEquals(1, manager.getNewAppsCount());
        assertFalse(manager.getApps().get(0).isNew());
        assertEquals(1, manager.getNewPagesCount());
        BundlePage page = manager.getBundlePages().get(0);
        assertEquals("http://img/bundle_back", page.getBackgroundUrl());
        assertEquals(2, page.getButtons().size());
        assertEquals("", page.getButtons().get(0).getLinkUrl());
        assertEquals("market://go", page.getButtons().get(1).getLinkUrl());
        // Height is read from the button's integer key: 40, as the button helper writes it.
        assertEquals(40, page.getButtons().get(1).getHeight());
        UtilsMoreAppsAlerts.saveAlert(app, "Bundle");
        // A new manager is built after saving the page's alert, and with it the new-page count is
        // expected to drop from 1 to 0.
        assertEquals(0, new MoreAppsManager(app, root.getConfigurationArray("apps"), root.getConfigurationArray("bundles")).getNewPagesCount());
    }

    @Test
    public void plistKeepsTypesAndNesting() throws Exception {
        // The document mixes an entity (&amp;), an integer padded with spaces, a true flag, an
        // array inside a dict inside an array, and a key that follows the nested array, so the
        // handler must climb back out to the outer dict correctly.
        PListXMLParser parser = new PListXMLParser();
        parser.setHandler(new PListXMLHandler());
        parser.parse(HEAD + "<dict><key>name</key><string>A &amp; B</string><key>count</key><integer> 7 </integer>"
                + "<key>flag</key><true/><key>list</key><array><dict><key>inner</key><array><integer>1</integer>"
                + "<string>x</string></array></dict><string>y</string></array><key>after</key><string>z</string></dict></plist>");
        Dict root = (Dict) ((PListXMLHandler) parser.getHandler()).getPlist().getRootElement();
        assertEquals("A & B", root.getConfiguration("name").getValue());
        // " 7 " is expected to read as 7, so the whitespace around an integer is dropped.
        assertEquals(7, root.getConfigurationInteger("count").getValue());
        // A true element is read back through getConfiguration as the string "true".
        assertEquals("true", root.getConfiguration("flag").getValue());
        Array list = root.getConfigurationArray("list");
        assertEquals(2, list.size());
        Array inner = ((Dict) list.get(0)).getConfigurationArray("inner");
        assertEquals(1, ((PListInteger) inner.get(0)).getValue());
        assertEquals("x", ((PListString) inner.get(1)).getValue());
        assertEquals("y", ((PListString) list.get(1)).getValue());
        // Finding "after" shows the handler has left both nested arrays and the inner dict before
        // reading the next key.
        assertEquals("z", root.getConfiguration("after").getValue());
        // An absent key gives null rather than throwing.
        assertNull(root.getConfiguration("missing"));
    }

    @Test
    public void catalogueIsDownloadedWhenOverTwoDaysOldAndOnlineElseSavedCopyUsed() {
        String saved = HEAD + "<dict/></plist>";
        // Seconds, matching the saved timestamp; 86400 seconds is one day.
        long now = System.currentTimeMillis() / 1000;
        // One minute short of two days old: the saved copy is still fresh and is returned
        // unchanged.
        UtilsMethods.saveMoreApps(app, saved, now - 2 * 86400 + 60);
        assertEquals(saved, UtilsMoreApps.requestMoreAppsPlist(app));

        // One minute past two days old: with the default network a download happens and replaces
        // the saved copy.
        UtilsMethods.saveMoreApps(app, saved, now - 2 * 86400 - 60);
        String downloaded = UtilsMoreApps.requestMoreAppsPlist(app);
        assertTrue(downloaded.contains("Couch to 5K Runner"));
        assertEquals(downloaded, UtilsMethods.getSavedMoreApps(app));
        // The new save time is at least the second the test started, so the download also restamps
        // the copy.
        assertTrue(UtilsMethods.getSavedMoreAppsTimestamp(app) >= now);

        // Offline an outdated copy is still used.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Three days old, over the limit, yet with no active network the saved copy is returned as
        // it is.
        UtilsMethods.saveMoreApps(app, saved, now - 3 * 86400);
        assertEquals(saved, UtilsMoreApps.requestMoreAppsPlist(app));
    }

    @Test
    public void pageCountRoundsUpToWholePagesOfThree() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).get();
        // Page counts are n / 3 rounded up: 0 apps give 0 pages, 6 give 2, and 7 give 3, the last
        // page holding a single app.
        assertEquals(0, new MoreAppsAdapter(activity, new ArrayList<>()).getItemCount());
        assertEquals(2, new MoreAppsAdapter(activity, new ArrayList<>(Collections.nCopies(6, new App()))).getItemCount());
        assertEquals(3, new MoreAppsAdapter(activity, new ArrayList<>(Collections.nCopies(7, new App()))).getItemCount());
    }

    @Test
    public void highlightsAreFetchedAgainOnlyAfterMoreThanADay() {
        // Reads the highlight list and its save time from the "tips_screen" preferences.
        TipsSettingSharedPref settings = new TipsSettingSharedPref(app);
        // The app start fetches them once, as none are saved.
        // The save time is written just after the list.
        Await.until(() -> settings.getImageList() != null && !settings.isImageListOutdated());
        // The fetch at app start is expected to save exactly three images.
        assertEquals(3, settings.getImageList().size());

        // One day in milliseconds; this save time is kept in millis, unlike the catalogue's
        // seconds.
        long day = 24 * 60 * 60 * 1000L;
        // A save time one day back, plus the few milliseconds these calls take, is expected not to
        // count as outdated; two days back is.
        app.getSharedPreferences("tips_screen", Context.MODE_PRIVATE).edit()
                .putLong("facebook_images_saved_time", System.currentTimeMillis() - day).commit();
        assertFalse(settings.isImageListOutdated());
        app.getSharedPreferences("tips_screen", Context.MODE_PRIVATE).edit()
                .putLong("facebook_images_saved_time", System.currentTimeMillis() - 2 * day).commit();
        assertTrue(settings.isImageListOutdated());
    }

    @Test
    public void sharingWithoutTheAppShowsToastAndNoIntent() {
        // FileProvider keeps its roots in a static cache, made with the first test's files folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // The share helper checks for the target app before building any intent.
        SocialMediaShare share = new SocialMediaShare(app);
        // With no Twitter package installed, null comes back and a toast is shown instead of an
        // intent.
        assertNull(share.shareOnTwitter());
        assertEquals("Twitter is not installed on this device.", ShadowToast.getTextOfLatestToast());

        // Installed but taking no shared image.
        PackageInfo facebook = new PackageInfo();
        // Only the package is installed, with no activity or intent filter, so nothing in it can
        // answer a share intent.
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        Shadows.shadowOf(app.getPackageManager()).installPackage(facebook);
        // The test expects the same not-installed toast for a package that is present but cannot
        // take the share.
        assertNull(share.shareOnFacebook());
        assertEquals("Facebook is not installed on this device.", ShadowToast.getTextOfLatestToast());
    }
}
