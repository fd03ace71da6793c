// Stand-in for the charging SDK's offer service: only the stored offer channel.
package com.charging.model;

import android.content.Context;
import android.preference.PreferenceManager;

public class MobiOfferService {
    /** The offer channel kept in preferences, "" when unset. */
    public static String f(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("offer_channel", "");
    }
}
