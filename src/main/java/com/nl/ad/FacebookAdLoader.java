package com.nl.ad;

import android.content.Context;

import com.facebook.ads.au;

public class FacebookAdLoader {

    private static final String PLACEMENT_ID = "banner_native";
    private static FacebookAdLoader sInstance;
    private au adsManager;

    public static synchronized FacebookAdLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FacebookAdLoader();
        }
        return sInstance;
    }

    /**
     * Loads when the manager holds no ad. Returns the manager when it holds one, else null.
     */
    public au getAds(Context context) {
        if (adsManager == null) {
            adsManager = new au(context.getApplicationContext(), PLACEMENT_ID, 1);
        }
        if (!adsManager.c()) {
            adsManager.a();
        }
        return adsManager.c() ? adsManager : null;
    }
}
