/*
 * Fetches the online theme config as JSON, keeps it in a single on-disk file and records its
 * config_version in the default preferences. startServiceIntent starts the service with the one
 * action onHandleIntent accepts. onHandleIntent picks a config URL: the one cached in
 * store_pref_file if it is under two days old, otherwise a fresh one from reqServiceCfgUrl,
 * otherwise a fixed fallback. It then downloads the config, and when the version is newer or the
 * file was missing it sets the THEME_NEW tip, rewrites the file, stores the version and
 * broadcasts. The URL keys and the last_req_service_cfg timestamp in store_pref_file are shared
 * with WpaperConfigService, and getThemeConfigDataNew reads the file back.
 */
package com.nl.launcher.theme.store.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.charging.util.a;
import com.charging.views.LockScreenView;
import com.nl.launcher.theme.store.ThemeOnlineView;
import com.nl.launcher.util.FileUtil;
import com.nl.launcher.util.IOUtil;
import com.nl.launcher.util.Transport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeConfigService extends IntentService {

    public ThemeConfigService() {
        super("ThemeConfigService");
    }

    /**
     * Defaults to false when the flag was never written; it is read from the same multi-process
     * preference file that setExistNewThemeTip writes.
     */
    public static boolean getExistNewThemeTip(Context context) {
        final SharedPreferences pref = context.getSharedPreferences("store_pref_file",
                Context.MODE_MULTI_PROCESS);
        return pref.getBoolean("THEME_NEW", false);
    }

    /**
     * Throws IOException, such as FileNotFoundException, if onHandleIntent has never created the
     * config file.
     */
    public static String getThemeConfigDataNew() throws IOException {
        return readFirstLine(getThemeConfigPatchNew());
    }

    /** The first line of a stored config file; the configs are kept on one line. */
    static String readFirstLine(String configPath) throws IOException {
        String data = null;

        File configFile = new File(configPath);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(configFile));
            // readLine returns null for an empty file, for example one created by onHandleIntent
            // before any write, so callers can get null back.
            data = reader.readLine();
        } finally {
            if (reader != null) {
                IOUtil.close(reader);
            }
        }

        return data;
    }

    /**
     * onHandleIntent writes to this same path, so the reader and the writer always agree on the
     * file.
     */
    private static String getThemeConfigPatchNew() {
        return FileUtil.THEME_FILE_PATH + "theme_config";
    }

    /**
     * Returns 0 when nothing is stored, so on first run any fetched config_version above 0 counts
     * as newer.
     */
    private static int getThemeConfigVersion(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt("extra_theme_version", 0);
    }

    /**
     * Tries three endpoints in turn with the same two parameters and returns as soon as one yields
     * a non-empty theme_cfg. The array always has two slots, theme then wallpaper. If every
     * attempt fails, it carries whatever the last attempt left, which can be null or empty, and
     * callers check both cases with TextUtils.isEmpty.
     */
    public static String[] reqServiceCfgUrl(Context context) {

        String theme_cfg = null;
        String wallpaper_cfg = null;

        Bundle map = new Bundle();
        map.putString("gaid", a.a(context));
        map.putString("country",LockScreenView.b(context));

        try {
            String json = Transport.get("http://cfg.example/cfg/get_cfg.php", map);
            JSONObject obj = new JSONObject(json);
            // optString returns an empty string for a missing key instead of throwing, so a reply
            // without theme_cfg simply falls through to the next endpoint.
            theme_cfg = obj.optString("theme_cfg");
            wallpaper_cfg = obj.optString("wallpaper_cfg");

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only theme_cfg decides success; a reply with an empty wallpaper_cfg is still accepted
        // here.
        if (!TextUtils.isEmpty(theme_cfg)) {
            return new String[]{theme_cfg, wallpaper_cfg};
        }

        try {
            String json = Transport.get("http://203.0.113.10/cfg/get_cfg.php", map);
            JSONObject obj = new JSONObject(json);
            theme_cfg = obj.optString("theme_cfg");
            wallpaper_cfg = obj.optString("wallpaper_cfg");

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(theme_cfg)) {
            return new String[]{theme_cfg, wallpaper_cfg};
        }

        try {
            String json = Transport.get("http://203.0.113.11/cfg/get_cfg.php", map);
            JSONObject obj = new JSONObject(json);
            theme_cfg = obj.optString("theme_cfg");
            wallpaper_cfg = obj.optString("wallpaper_cfg");

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No success check on the last endpoint: its result, empty or not, is returned as is.
        return new String[]{theme_cfg, wallpaper_cfg};

    }

    /***
     * Writes the bitmap as PNG to the app picks icon path; returns null if that file already exists.
     */
    public static Bitmap saveBitmap(Bitmap bmp, String filePathName) {
        OutputStream os = null;

        try {
            String icon_path = AppPicksConfigService.getAppPicksIconPatch(filePathName);

            File file = new File(icon_path);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
                os = new FileOutputStream(file);
            } else {
                return null;
            }

            if (bmp != null) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                os.close();
            } catch (Exception e) {
            }
        }

        return bmp;
    }

    /**
     * commit writes the flag synchronously before the broadcast goes out, so receivers that reread
     * the preference see the new value.
     */
    public static void setExistNewThemeTip(Context context, boolean newNews) {
        final SharedPreferences pref = context.getSharedPreferences("store_pref_file",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("THEME_NEW", newNews).commit();

        context.sendBroadcast(new Intent("com.nl.launcher.ACTION_KK_THEME_ICON_CHANGE"));
    }

    /**
     * The action set here is the only one onHandleIntent acts on.
     */
    public static void startServiceIntent(Context context) {
        int version = getThemeConfigVersion(context);

        Intent service = new Intent(context, ThemeConfigService.class);
        service.setAction("com.nl.launcher.ACTION_GET_THEME_CONFIG");
        service.putExtra("extra_theme_version", version);
        context.startService(service);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other action, or a null intent, is ignored.
        if (intent == null ||
                !"com.nl.launcher.ACTION_GET_THEME_CONFIG".equals(intent.getAction())) {
            return;
        }

        try {
            SharedPreferences sp = getSharedPreferences("store_pref_file",
                    Context.MODE_MULTI_PROCESS);
            String theme_cfg_url = sp.getString("theme_cfg_url", "");

            // The window is 2*24*60*60*1000 = 172,800,000 ms. If last_req_service_cfg was never
            // stored, the default of -1 makes the difference larger than that, which forces a
            // lookup.
            if (TextUtils.isEmpty(theme_cfg_url)
                    || System.currentTimeMillis() - sp.getLong("last_req_service_cfg", -1) >= 2 * 24 * 60 * 60 * 1000) {
                theme_cfg_url = null;
            }

            if (TextUtils.isEmpty(theme_cfg_url)) {
                // The timestamp is stored even when both URLs come back empty, so a failed lookup
                // is not retried for two days. Both URLs are saved because WpaperConfigService
                // reads the same keys and timestamp.
                String[] cfg = reqServiceCfgUrl(getApplicationContext());
                theme_cfg_url = cfg[0];
                sp.edit().putString("theme_cfg_url", cfg[0])
                        .putString("wallpaper_cfg_url", cfg[1])
                        .putLong("last_req_service_cfg", System.currentTimeMillis())
                        .apply();
            }

            if (TextUtils.isEmpty(theme_cfg_url)) {
                theme_cfg_url = "http://cdn.example/theme_cfg.txt";
            }

            Bundle map = new Bundle();
            // An empty Bundle sends no extra parameters with the config request.
            String json = Transport.get(theme_cfg_url, map);

            // parse json and get config data version
            JSONObject obj = new JSONObject(json);
            // getInt throws if config_version is missing or not a number; the outer catch then
            // drops the update without storing anything.
            int data_ver_new = obj.getInt("config_version");

            // get old config data version
            int data_ver_old = getThemeConfigVersion(this);

            boolean existNew = false;
            // get old config data file
            String configPathNew = getThemeConfigPatchNew();
            File fileOld = new File(configPathNew);
            // Creating the missing file marks existNew false, which forces the write below even
            // when the version is not newer, for example after the file was deleted.
            if (!fileOld.exists()) {
                fileOld.getParentFile().mkdirs();
                fileOld.createNewFile();
            } else {
                existNew = true;
            }

            // if the data version is newer or the file was missing, write to file
            if (data_ver_new > data_ver_old || !existNew) {
                // Example: stored version 3, fetched 3 and the file present skips this block;
                // fetched 4, or the file missing, enters it.
                Log.e("ThemeConfigService", "data_ver_new = " + String.valueOf(data_ver_new>=0)
                        + "; existNew = " + String.valueOf(!existNew));
                // flag the new theme tip
                setExistNewThemeTip(this, true);

                // write to file
                BufferedWriter writer = null;
                try {
                    // FileWriter without the append flag truncates the file, so the old config is
                    // replaced, not extended.
                    writer = new BufferedWriter(new FileWriter(fileOld));
                    writer.write(json);
                    writer.flush();
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                }

                // set new config data version, once the file holds it
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit().putInt("extra_theme_version", data_ver_new).commit();

                // Sent only after the file and the stored version are updated, so receivers
                // reading them see the new config.
                Intent intent2 = new Intent();
                intent2.setAction(ThemeOnlineView.ACTION_UNINSTALLED_THEME);
                getApplication().sendBroadcast(intent2);
            }
        } catch (Exception e) {
        }
    }
}
