// Stand-in for the charging library's version service: only the stored send-app-click switch.
package com.lib.ch;

import android.content.Context;
import android.preference.PreferenceManager;

public class ChargingVersionService {
    /** Stored preference "send_app_click", true when unset. */
    public static boolean isSendAppClick(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("send_app_click", true);
    }
}
