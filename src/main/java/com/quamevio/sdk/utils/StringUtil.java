package com.quamevio.sdk.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers for the id lists the API sends and expects.
 */
public class StringUtil {

    /**
     * True for an optional minus sign, digits and an optional decimal part, e.g. "12", "-3" or
     * "4.5". Null, empty text and surrounding spaces give false.
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * {12, 34} gives "12|34".
     */
    public static String joinWithPipes(int[] values) {
        return join(values, "|");
    }

    /**
     * {12, 34} gives "12,34".
     */
    public static String joinWithCommas(int[] values) {
        return join(values, ",");
    }

    private static String join(int[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * Splits a comma-separated list, trimming spaces around each entry: " 1, 2 ,3" gives
     * ["1", "2", "3"]. Null or blank text gives an empty array.
     */
    public static String[] parseStringIntoArray(String list) {
        if (list == null || list.trim().isEmpty()) {
            return new String[0];
        }
        return list.trim().split("\\s*,\\s*");
    }

    /**
     * Entries that are not whole numbers are left out, so the result can be shorter than the
     * input.
     */
    public static int[] stringArrayToIntArray(String[] strings) {
        List<Integer> values = new ArrayList<>();
        for (String s : strings) {
            if (s != null && s.matches("-?\\d+")) {
                values.add(Integer.parseInt(s));
            }
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
