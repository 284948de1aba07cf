/*
 * Callback contract that hands a single integer position back as a response.
 */
package com.cytelix.sevenminuteworkout.utils;

public interface MenuResponseManager {
    void response(int position);
}
