/*
 * Robolectric test of app start. The splash activity must start MainActivity and finish, must
 * leave the update database holding 12 exercises, and a click on the music button of the started
 * MainActivity must in time show the music panel. The intent the splash fired is used to build
 * MainActivity, so the main screen gets the same extras.
 */
package com.cytelix.sevenminuteworkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.cytelix.sevenminuteworkout.activity.MainActivity;
import com.cytelix.sevenminuteworkout.activity.SplashActivity;
import com.cytelix.sevenminuteworkout.database.DatabaseHelperUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // Granted in setUp, so every activity in the test is built with storage permissions
        // already held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void splashLeadsToMainWhoseMusicButtonOpensThePanel() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Opened read-only, so the check cannot change the file the splash left behind.
        SQLiteDatabase updateDatabase = SQLiteDatabase.openDatabase(
                splash.getDatabasePath("7minwork_update.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(12, DatabaseHelperUtils.getNumberOfExercises(updateDatabase));
        updateDatabase.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        View panel = main.findViewById(R.id.musicDialog);
        assertEquals(View.GONE, panel.getVisibility());

        // The panel is set up once the music popup data has been fetched.
        Await.until(() -> {
            // The click is inside the condition, so each time the condition is evaluated the
            // button is clicked again.
            main.findViewById(R.id.btnMusic).performClick();
            return panel.getVisibility() == View.VISIBLE;
        });
    }
}
