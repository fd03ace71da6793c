package com.nl.launcher.theme.store.config;

import com.nl.launcher.util.FileUtil;
import com.nl.launcher.util.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class AppPicksConfigService {

    /**
     * The first line of the stored app picks config file.
     */
    public static String getAppPicksConfigData() throws IOException {
        String data = null;
        File configFile = new File(FileUtil.THEME_FILE_PATH + "app_picks_config");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(configFile));
            data = reader.readLine();
        } finally {
            if (reader != null) {
                IOUtil.close(reader);
            }
        }
        return data;
    }

    public static String getAppPicksIconPatch(String pkg) {
        return FileUtil.THEME_FILE_PATH + "app_picks_icon/" + pkg + ".png";
    }
}
