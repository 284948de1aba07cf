package com.cytelix.sevenminuteworkout.utils.blur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * Fills an ImageView with a blurred snapshot of the activity's window. The blur runs in plain
 * Java on the pixels of a scaled-down copy: three box blur passes, which together come close to a
 * Gaussian blur.
 */
public class BlurBuilder {
    private static final float BITMAP_SCALE = 0.4f;
    private static final int BLUR_RADIUS = 8;
    private static final int BLUR_PASSES = 3;

    /**
     * Does nothing while the window has not been laid out yet, since there is nothing to capture.
     */
    public static void blurImage(Activity activity, ImageView imageView) {
        View rootView = activity.getWindow().getDecorView();
        if (rootView.getWidth() == 0 || rootView.getHeight() == 0) {
            return;
        }
        Bitmap screenshot = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        rootView.draw(new Canvas(screenshot));
        imageView.setImageBitmap(blur(screenshot));
    }

    private static Bitmap blur(Bitmap image) {
        int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
        Bitmap outputBitmap = Bitmap.createScaledBitmap(image, width, height, true).copy(Bitmap.Config.ARGB_8888, true);

        int[] pixels = new int[width * height];
        outputBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < BLUR_PASSES; pass++) {
            // Horizontal pass into buffer, then vertical pass back into pixels.
            boxBlur(pixels, buffer, width, height, 1, width, BLUR_RADIUS);
            boxBlur(buffer, pixels, height, width, width, 1, BLUR_RADIUS);
        }
        outputBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return outputBitmap;
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction, channel by
     * channel, using a running sum. Pixels beyond the edge repeat the edge pixel. lineLength and
     * step walk along a line, lineCount and lineStep move between lines; rows use step 1, columns
     * use step width.
     */
    private static void boxBlur(int[] in, int[] out, int lineLength, int lineCount, int step, int lineStep, int radius) {
        int windowSize = radius * 2 + 1;
        for (int line = 0; line < lineCount; line++) {
            int lineStart = line * lineStep;
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            for (int i = -radius; i <= radius; i++) {
                int pixel = in[lineStart + clamp(i, lineLength) * step];
                sumA += pixel >>> 24;
                sumR += (pixel >> 16) & 0xFF;
                sumG += (pixel >> 8) & 0xFF;
                sumB += pixel & 0xFF;
            }
            for (int i = 0; i < lineLength; i++) {
                out[lineStart + i * step] = ((sumA / windowSize) << 24) | ((sumR / windowSize) << 16)
                        | ((sumG / windowSize) << 8) | (sumB / windowSize);

                // Slide the window one pixel: add the pixel entering it, drop the one leaving it.
                int entering = in[lineStart + clamp(i + radius + 1, lineLength) * step];
                int leaving = in[lineStart + clamp(i - radius, lineLength) * step];
                sumA += (entering >>> 24) - (leaving >>> 24);
                sumR += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                sumG += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                sumB += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }
}
