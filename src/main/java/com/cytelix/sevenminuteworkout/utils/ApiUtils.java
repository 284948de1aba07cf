/*
 * Fetches a URL over HTTP and returns the whole response body as a String, or null when the
 * request fails.
 */
package com.cytelix.sevenminuteworkout.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiUtils {
    private static final String TAG = "ApiUtils";

    /**
     * Blocks the calling thread until the full body has been read. Callers must handle a null
     * result.
     */
    public static String request(String urlString) {
        String response = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // For an HTTP error status, getInputStream throws IOException, so error responses also
            // end in null.
            try (InputStream inStream = urlConnection.getInputStream()) {
                BufferedInputStream bInStream = new BufferedInputStream(inStream);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(50);
                int byteRead = -1;
                while( (byteRead = bInStream.read()) != -1 ) {
                    buffer.write(byteRead);
                }
                // Bytes are decoded with the platform default charset.
                response = new String(buffer.toByteArray());
            } finally {
                // The finally block runs whether or not the read succeeded, so the connection is
                // released either way.
                urlConnection.disconnect();
            }
        } catch(IOException | ArrayIndexOutOfBoundsException e) {
            LogService.Log(TAG,e.toString());
        }
        return response;
    }
}
