// Stand-in for the charging SDK's lock screen: only its country-code helper.
package com.charging.views;

import android.content.Context;

public class LockScreenView {
    /** The country code of the context's configuration locale. */
    public static String b(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
