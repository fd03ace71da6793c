/*
 * Collects small helpers for packages, language, the Play store, sharing, uninstalling, wallpaper
 * and Wi-Fi state. Every helper that launches an activity goes through start, which adds the
 * new-task flag when the context is not an activity.
 */
package com.nl.launcher.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.util.Locale;

public final class AppUtil {
    private static final String PLAY_URL = "https://play.google.com/store/apps/details?id=";

    public static boolean isInstalledPackage(Context context, String pkg) {
        try {
            // Only whether the package exists matters here. Flags 0 asks for no extra details, and
            // a missing package throws NameNotFoundException.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isChineseLang() {
        // Checks only the language code, so every Chinese region or script variant counts.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /** Opens the store app on pkg, or the store web page when no store app is there. */
    public static void gotoGooglePlay(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // resolveActivity returns null when no installed app handles market links, and then the
        // web page URL is used instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(PLAY_URL + pkg));
        }
        start(context, intent);
    }

    public static void shareThemeApp(Context context, String name, String pkg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        // The shared text is the name, one space, and then the store web link for pkg.
        intent.putExtra(Intent.EXTRA_TEXT, name + " " + PLAY_URL + pkg);
        start(context, Intent.createChooser(intent, name));
    }

    public static void uninstalledApp(Context context, String pkg) {
        // ACTION_DELETE with a package URI opens the system uninstall prompt, where the user still
        // has to confirm.
        start(context, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)));
    }

    public static void setWallpaperByResId(Context context, Resources res, int resId)
            throws IOException {
        // Decodes the resource at full size before handing it over; an IOException from setBitmap
        // reaches the caller.
        WallpaperManager.getInstance(context).setBitmap(BitmapFactory.decodeResource(res, resId));
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // All three conditions must hold: a network is active, it is Wi-Fi, and it is connected.
        // With no active network the result is false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI
                && info.isConnected();
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity needs the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
