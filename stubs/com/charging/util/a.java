// Stand-in for the charging SDK's advertising-id helper: there is no ad service here, so no id.
package com.charging.util;

import android.content.Context;

public class a {
    public static String a(Context context) {
        return "";
    }
}
