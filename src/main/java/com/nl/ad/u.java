package com.nl.ad;

import android.content.Context;

public class u {

    /**
     * The device's country code, from the configuration locale.
     */
    public static String c(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
