package com.nl.launcher.theme.store.config;

import com.nl.launcher.util.FileUtil;

import java.io.IOException;

public class AppPicksConfigService {

    /**
     * The first line of the stored app picks config file.
     */
    public static String getAppPicksConfigData() throws IOException {
        return ThemeConfigService.readFirstLine(FileUtil.THEME_FILE_PATH + "app_picks_config");
    }

    public static String getAppPicksIconPatch(String pkg) {
        return FileUtil.THEME_FILE_PATH + "app_picks_icon/" + pkg + ".png";
    }
}
