package com.nl.launcher.diytheme.util;

import com.nl.launcher.util.FileUtil;

import java.io.File;

public final class DIYUtils {

    /** Removes a file, or a folder with everything in it. */
    public static void delete(File file) {
        FileUtil.deleteFolder(file.getPath());
    }

    public static boolean checkLocalDIYThemeExists(String name) {
        return new File(FileUtil.THEME_FILE_PATH + name).exists();
    }
}
