package com.quamevio.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the SDK.
 */
public class RMRUtils {
    /**
     * Format used when the caller passes none: the date and time the API expects in play logs.
     */
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The current local date and time in the given SimpleDateFormat pattern, or in
     * "yyyy-MM-dd HH:mm:ss" when the pattern is null.
     */
    public static String getCurrentDateString(String format) {
        String pattern = format == null ? DEFAULT_DATE_FORMAT : format;
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
