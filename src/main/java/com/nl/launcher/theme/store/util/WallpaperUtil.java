/*
 * Reads the version number from an online wallpaper config string and writes that string to the
 * theme folder.
 */
package com.nl.launcher.theme.store.util;

import com.nl.launcher.util.FileUtil;
import com.nl.launcher.util.IOUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class WallpaperUtil {

    public static int getOnLineWallpaperVersions(String json) {
        try {
            // Missing key, non-numeric value and malformed JSON all give 0, so all three read as
            // version 0.
            return new JSONObject(json).optInt("config_version");
        } catch (JSONException e) {
            return 0;
        }
    }

    public static void saveOnLineWallpaperConfig(String json) {
        File file = new File(FileUtil.THEME_FILE_PATH + "wallpaper_config");
        // Creates the theme folder first, because FileWriter fails when the parent folder is
        // missing. Each save replaces the earlier file, and an IO error is only printed.
        file.getParentFile().mkdirs();
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(json);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.close(writer);
        }
    }
}
