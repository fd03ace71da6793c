package com.nl.launcher.util;

import android.view.Window;
import android.view.WindowManager;

public final class UIUtil {

    /** actionBarHeight is not needed to colour the status bar. */
    public static void setWindowStatusBarColor(Window window, int color, int actionBarHeight) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
