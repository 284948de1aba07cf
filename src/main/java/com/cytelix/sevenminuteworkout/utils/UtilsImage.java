/*
 * Saves bitmaps as PNG files in a private app directory named after the app_name string, and reads
 * them back. Both methods turn a path into a file name the same way, so a save and a later load
 * with the same path use the same file.
 */
package com.cytelix.sevenminuteworkout.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cytelix.sevenminuteworkout.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class UtilsImage {

    public static File getFolder(Context context) {
        // getDir creates the directory when it is missing, and MODE_PRIVATE keeps it private to
        // the app.
        return context.getApplicationContext().getDir(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    public static void saveBitmapToFile(Context context, String path, Bitmap bitmap) {
        File directory = getFolder(context);
        // Keeps only the last path segment. For example, "images/cat.jpg" becomes "cat.jpg",
        // stored as "cat.jpg.png". A path with no "/" is used whole.
        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        String filePath = directory.getPath() + File.separator + fileName + ".png";
        File file = new File(filePath);

        // Try-with-resources closes the stream. Any failure is only printed, so the caller gets no
        // signal that nothing was written.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte array[] = byteArrayOutputStream.toByteArray();

            fileOutputStream.write(array);
            fileOutputStream.flush();


        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public static Bitmap loadBitmap(Context context, String path) {
        File directory = getFolder(context);
        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        String filePath = directory.getPath() + File.separator + fileName + ".png";
        File file = new File(filePath);

        Bitmap bitmap = null;
        // Returns null when no file was saved under this name. decodeFile also returns null if the
        // file cannot be decoded.
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }

        return bitmap;
    }

}
