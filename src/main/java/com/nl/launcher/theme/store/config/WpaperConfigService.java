/*
 * Keeps the online wallpaper config current, sharing the URL cache in store_pref_file and the
 * two-day refresh window with ThemeConfigService. The stored wallpaper version travels in the
 * start intent. onHandleIntent resolves a URL the same way, downloads the JSON and compares
 * WallpaperUtil's version from it with the passed one. When the new one is higher, it stores the
 * version, saves the config and broadcasts ACTION_WALLPAPER_ONLINE.
 */
package com.nl.launcher.theme.store.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.nl.launcher.theme.store.WallpaperOnLineView;
import com.nl.launcher.theme.store.util.WallpaperUtil;
import com.nl.launcher.util.Transport;

public class WpaperConfigService extends IntentService {

    public WpaperConfigService() {
        super("WpaperConfigService");
    }

    /**
     * The version is read here, at start time, and onHandleIntent compares against this extra
     * rather than rereading preferences.
     */
    public static void startServiceIntent(Context context) {
        int version = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("extra_wallpaper_version", 0);
        Intent service = new Intent(context, WpaperConfigService.class);
        service.setAction("com.nl.launcher.ACTION_GET_THEME_CONFIG");
        service.putExtra("extra_wallpaper_version", version);
        context.startService(service);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null ||
                !"com.nl.launcher.ACTION_GET_THEME_CONFIG".equals(intent.getAction())) {
            return;
        }

        try {
            SharedPreferences sp = WpaperConfigService.this.getSharedPreferences("store_pref_file",
                    Context.MODE_MULTI_PROCESS);
            String wallpaper_cfg_url = sp.getString("wallpaper_cfg_url", "");

            // last_req_service_cfg is also written by ThemeConfigService, so a recent theme lookup
            // keeps this cached URL valid too.
            if (TextUtils.isEmpty(wallpaper_cfg_url)
                    || System.currentTimeMillis() - sp.getLong("last_req_service_cfg", -1) >= 2 * 24 * 60 * 60 * 1000) {
                wallpaper_cfg_url = null;
            }

            if (TextUtils.isEmpty(wallpaper_cfg_url)) {
                // Both URLs and the timestamp are saved, which refreshes the theme URL for
                // ThemeConfigService as well.
                String[] cfg = ThemeConfigService.reqServiceCfgUrl(getApplicationContext());
                wallpaper_cfg_url = cfg[1];

                sp.edit().putString("theme_cfg_url", cfg[0])
                        .putString("wallpaper_cfg_url", cfg[1])
                        .putLong("last_req_service_cfg", System.currentTimeMillis())
                        .apply();
            }

            if (TextUtils.isEmpty(wallpaper_cfg_url)) {
                wallpaper_cfg_url = "http://cdn.example/wallpaper_cfg.txt";
            }

            // A missing extra defaults to 0, so any positive online version counts as newer.
            int version = intent.getIntExtra("extra_wallpaper_version", 0);

            String json = Transport.get(wallpaper_cfg_url, new Bundle());
            // A null or empty reply leaves the stored version and config untouched.
            if (!TextUtils.isEmpty(json)) {
                int versionNew = WallpaperUtil.getOnLineWallpaperVersions(json);

                // Strictly greater: an equal version does no work. The version is committed first,
                // then the config is saved, then listeners are told.
                if (version < versionNew) {
                    PreferenceManager.getDefaultSharedPreferences(this)
                            .edit().putInt("extra_wallpaper_version", versionNew)
                            .commit();

                    WallpaperUtil.saveOnLineWallpaperConfig(json);

                    Intent intent2 = new Intent();
                    intent2.setAction(WallpaperOnLineView.ACTION_WALLPAPER_ONLINE);
                    getApplication().sendBroadcast(intent2);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
