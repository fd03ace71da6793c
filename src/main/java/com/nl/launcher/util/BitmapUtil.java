package com.nl.launcher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtil {
    /** Longest side a preview is brought down to, at least. */
    private static final int MAX_SIDE = 480;

    /** The largest power of two that still leaves the longest side at MAX_SIDE or more. */
    public static int calculateInSampleSize(BitmapFactory.Options options) {
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (side / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static Bitmap getBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = calculateInSampleSize(opts);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }
}
