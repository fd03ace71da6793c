package com.nl.launcher.util;

import android.os.Environment;

import java.io.File;

public final class FileUtil {
    /** Folder that holds downloaded themes, DIY themes and the config files. */
    public static final String THEME_FILE_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/launcher/theme/";

    public static boolean isExistsFile(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** Deletes the folder and everything under it (or just the file, for a file). */
    public static boolean deleteFolder(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child.getPath());
            }
        }
        return new File(path).delete();
    }
}
