/*
 * Gives each install a persistent external user id, which is an MD5 hex string stored in shared
 * preferences. getExternalUserId reads the stored value and only builds a new one when none
 * exists. A new id is a random UUID plus the current epoch seconds, passed through hashWithMD5.
 */
package com.cytelix.sevenminuteworkout.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class UserIdUtils {

    /**
     * Haalt de UUID op of genereert deze indien niet aanwezig en geeft deze terug
     *
     * @return de geldige gegenereerde UUID
     */
    public static String getExternalUserId() {
        // A null default marks "no id yet". Once an id is saved, every later call takes the else
        // branch and returns the same value.
        String userId = UtilsMethods.getStringFromSharedPreferences(SevenMinuteApp.getApp(), "external_user_id", null);

        if (userId == null) {
            userId = createExternalUserId();
            // The id is saved before it is returned, so the next call finds it instead of hashing
            // a new random value.
            UtilsMethods.saveStringInSharedPreferences(SevenMinuteApp.getApp(), "external_user_id", userId);
            LogService.Log("UUID", userId);
        } else {
            LogService.Log("UUID", userId);
        }

        return userId;
    }

    private static String createExternalUserId() {
        //Stap 1: Generate a UUID
        String uid = UUID.randomUUID().toString();
        if (!uid.isEmpty()) {
            //Stap 2: Timestamp toevoegen
            //Stap 3: Hashen
            uid = uid + "-" + getCurrentTimestamp();
            return hashWithMD5(uid);
        } else {
            //Stap 2: Mocht de UUID generator niet werken
            //Genereer een random uuid
            String guid = "abcdefghijklmnoprstuvwxyzABCDEFGHIJKLMNOPRSTUVWXYZ0123456789-";
            // Fallback random part built from the first 25 characters of a shuffled alphabet.
            uid = shuffleString(guid);

            //Stap 3: Timestamp toevoegen
            //Stap 4: Hashen
            uid = uid + "-" + getCurrentTimestamp();
            return hashWithMD5(uid);
        }
    }

    private static String getCurrentTimestamp() {
        // Integer division drops the milliseconds: 12345678 ms gives "12345".
        return Long.toString(System.currentTimeMillis() / 1000L);
    }

    private static String hashWithMD5(String uid) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset to turn the string into bytes.
            digest.update(uid.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest)
                hexString.append(Integer.toHexString(0xFF & aMessageDigest));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            LogService.Log("GeneralUserId", e.getLocalizedMessage());
        }
        // Reached only when MD5 is unavailable. The caller then receives and stores an empty
        // string.
        return "";
    }


    private static String shuffleString(String string) {
        String output = "";
        List<String> letters = Arrays.asList(string.split(""));
        Collections.shuffle(letters);

        for (String letter : letters) {
            output += letter;
        }

        // Requires at least 25 characters of input, or substring throws.
        return output.substring(0, 25);
    }
}
