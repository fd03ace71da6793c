package com.nl.ad;

import android.content.Context;

public class CountryUtil {

    /**
     * The device's country code, from the configuration locale.
     */
    public static String getCountryCode(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
