/*
 * Blurs a bitmap by running a box blur with radius 8 twice, horizontally then vertically, in int
 * arrays. Each blurRows call also transposes its output, so two calls in a row bring the pixels
 * back to their original layout. scale resizes with filtering and keeps at least one pixel on each
 * side.
 */
package com.jalvelia.excalibur.ui2;

import android.graphics.Bitmap;

/**
 * A box blur in plain Java over the bitmap's pixels, and scaling.
 */
public class BlurUtil {

    /**
     * Window of 2 * 8 + 1 = 17 pixels.
     */
    private static final int RADIUS = 8;
    private static final int PASSES = 2;

    /**
     * Returns a blurred copy; the source is left as it is. Two box blur passes each way come
     * close to a Gaussian blur.
     */
    public static Bitmap blur(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Each buffer holds the whole image, so memory is two ints per pixel on top of the
        // bitmaps.
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < PASSES; i++) {
            // The first call turns rows into columns in transposed; the second blurs those (the
            // original columns) and writes them back as rows into pixels.
            blurRows(pixels, transposed, width, height);
            blurRows(transposed, pixels, height, width);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel of a row with RADIUS pixels on either side (the edge pixel repeats past
     * the edge), and writes the rows of in (width x height) as the columns of out.
     */
    private static void blurRows(int[] in, int[] out, int width, int height) {
        // Sums of 17 channel values reach at most 4335, far inside an int.
        int size = 2 * RADIUS + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -RADIUS; i <= RADIUS; i++) {
                // Indices left of 0 clamp to the first pixel, so for x = 0 the window holds pixel
                // 0 nine times plus pixels 1 to 8.
                int c = in[row + Math.min(Math.max(i, 0), width - 1)];
                // The unsigned shift keeps alpha in 0..255 even when the top bit is set.
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Division truncates; 17 pixels of alpha 255 sum to 4335 and give 255.
                out[x * height + y] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
                // Slides the window: the pixel entering at x + 9 is added and the one leaving at x
                // - 8 is taken away, both clamped to the row.
                int next = in[row + Math.min(x + RADIUS + 1, width - 1)];
                int last = in[row + Math.max(x - RADIUS, 0)];
                a += (next >>> 24) - (last >>> 24);
                r += ((next >> 16) & 0xff) - ((last >> 16) & 0xff);
                g += ((next >> 8) & 0xff) - ((last >> 8) & 0xff);
                b += (next & 0xff) - (last & 0xff);
            }
        }
    }

    /**
     * Returns the bitmap scaled by the factor, at least one pixel each way.
     */
    public static Bitmap scale(Bitmap bitmap, float scale) {
        // For example, 100 by 60 at 0.1 gives 10 by 6; at 0.001 the width rounds to 0 and is
        // raised to 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
