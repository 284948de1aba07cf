/*
 * Callback contract for telling an indicator which item position is now selected.
 */
package com.cytelix.sevenminuteworkout.utils;

public interface ImageViewPageIndicatorManager {
    void setSelectedItem(int position);
}
