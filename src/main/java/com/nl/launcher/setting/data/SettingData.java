package com.nl.launcher.setting.data;

import android.content.Context;
import android.preference.PreferenceManager;

public final class SettingData {

    /** Which set of built-in themes the installed tab lists; 0 when unset. */
    public static int getThemeTabInitType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_theme_tab_init_type", 0);
    }
}
