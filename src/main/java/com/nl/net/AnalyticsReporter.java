/*
 * Static helpers that pass reports to com.b.a.b: one sends only the event type, the other also
 * puts the value in a map under the key type.
 */
package com.nl.net;

import android.content.Context;

import java.util.HashMap;

public final class AnalyticsReporter {
    public static final String EVENT_TYPES[] = {
        "type1", "type2", "type3", "type4", "type5", "type6", "type7", "type8", "type9", "type10"
    };
    
    public static void reportEvent(Context context, String type) {
        com.b.a.b.b(context, type);
    }
    
    public static void reportEventWithType(Context context, String type, String value) {
        HashMap params = new HashMap();
        params.put("type", value);
        com.b.a.b.a(context, type, params);
    }
}
