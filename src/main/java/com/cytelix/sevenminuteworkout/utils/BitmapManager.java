package com.cytelix.sevenminuteworkout.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images and keeps them in the app's image folder (UtilsImage), named for their URL.
 */
public class BitmapManager {

    /** Told when displayImage has shown its image. */
    public interface ImageManager {
        void imageLoaded();
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BitmapManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Downloads the image at url and saves it with UtilsImage. Blocks, so call it off the main
     * thread. Returns null when the download or decoding fails.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            UtilsImage.saveBitmapToFile(context, url, bitmap);
        }
        return bitmap;
    }

    /**
     * Shows the saved image for url in imageView, downloading it on a background thread first when
     * it is not saved yet. The view is only set while its tag is still url. imageManager, which may
     * be null, is called on the main thread once the image is there; it is not called when the
     * download fails.
     */
    public void displayImage(final String url, final ImageView imageView, final ImageManager imageManager) {
        Bitmap saved = UtilsImage.loadBitmap(context, url);
        if (saved != null) {
            show(url, imageView, saved, imageManager);
            return;
        }

        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Bitmap bitmap = downloadBitmap(url);
            if (bitmap != null) {
                mainHandler.post(() -> show(url, imageView, bitmap, imageManager));
            }
        });
    }

    private void show(String url, ImageView imageView, Bitmap bitmap, ImageManager imageManager) {
        if (url.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
        }
        if (imageManager != null) {
            imageManager.imageLoaded();
        }
    }
}
