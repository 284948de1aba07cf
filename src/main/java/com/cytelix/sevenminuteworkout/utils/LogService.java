/*
 * Prints debug messages tagged with a method name to standard output, but only when the constant
 * flag below is true.
 */
package com.cytelix.sevenminuteworkout.utils;

public class LogService {
    private static final boolean IS_DEBUG = false;

    public static void Log(String method, String message) {

        if (IS_DEBUG) {
            System.out.println("Method: " + method + " messege: " + message);
        }
    }
}
