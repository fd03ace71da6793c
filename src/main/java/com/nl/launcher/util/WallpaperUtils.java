/*
 * Produces and applies a wallpaper sized for scrolling home screens. The target size is twice the
 * real screen width by the screen height. A source bitmap is scaled to cover that size and
 * centre-cropped. The result is set through WallpaperManager, with the same size given as the
 * desired dimensions. The size can also be kept as ints in default shared preferences. A null
 * bitmap makes cropping return null and setting do nothing.
 */
package com.nl.launcher.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import java.io.IOException;

public final class WallpaperUtils {

    /** Twice the screen width (for scrolling home screens) by the screen height. */
    public static PointF getWallpaperSuggest(WindowManager windowManager) {
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        // For example, a 1080x1920 display gives 2160x1920.
        return new PointF(size.x * 2, size.y);
    }

    /** Scales the bitmap to cover size and crops the centre. */
    public static Bitmap cropWallpaperBitmap(Bitmap bitmap, PointF size) {
        if (bitmap == null) {
            return null;
        }
        int width = (int) size.x;
        int height = (int) size.y;
        // The larger ratio makes the bitmap cover both sides. A 1000x1000 source for 2160x1920
        // gives a scale of 2.16 and a 1000x889 region at y offset 55, which is then scaled up to
        // 2160x1920.
        float scale = Math.max((float) width / bitmap.getWidth(),
                (float) height / bitmap.getHeight());
        int cropWidth = Math.round(width / scale);
        int cropHeight = Math.round(height / scale);
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
                (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    public static void realSetWallpaper(Context context, Bitmap bitmap, PointF size) {
        if (bitmap == null) {
            return;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        try {
            wallpaperManager.setBitmap(bitmap);
            wallpaperManager.suggestDesiredDimensions((int) size.x, (int) size.y);
        } catch (IOException e) {
            // A failed set is only logged, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    public static void saveSuggestWallpaperDimension(Context context, PointF size) {
        // apply writes in the background, and both values are truncated to int.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_wallpaper_suggest_width", (int) size.x)
                .putInt("pref_wallpaper_suggest_height", (int) size.y)
                .apply();
    }
}
