package com.nl.launcher;

import android.app.Activity;
import android.content.Context;

public class Launcher {

    /**
     * A fade transition for the activity just opened; nothing for other contexts.
     */
    public static void setAppOpenAnimationIn(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
