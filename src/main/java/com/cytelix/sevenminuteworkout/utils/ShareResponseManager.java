/*
 * Callback contract receiving an Intent together with an integer result.
 */
package com.cytelix.sevenminuteworkout.utils;

import android.content.Intent;

public interface ShareResponseManager {
    void shareResponse(Intent data, int result);
}
