/*
 * A callback that reports whether a dialog's action succeeded.
 */
package com.cytelix.sevenminuteworkout.utils;

public interface DialogResponseManager {

    void responseArrived(boolean isSuccessful);
}
