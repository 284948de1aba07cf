package com.cytelix.sevenminuteworkout.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cytelix.sevenminuteworkout.database.helpers.UpdateDatabaseHelper;
import com.cytelix.sevenminuteworkout.utils.BaseActivity;

/**
 * Launcher screen, also opened by a tapped push notification. Opens the update database, which
 * copies it from the assets on first start, then goes on to MainActivity.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UpdateDatabaseHelper(this).close();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
