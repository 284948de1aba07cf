/*
 * A FragmentActivity base that logs its creation and holds one static flag shared by the whole
 * process.
 */
package com.cytelix.sevenminuteworkout.utils;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

    /**
     * Static, so every activity reads and writes the same value; nothing here resets it.
     */
    public static boolean isPurchaseCheckupInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogService.Log("BaseActivity", "onCreate called");
    }
}
