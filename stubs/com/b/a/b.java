// Stand-in for the analytics SDK's event class: logs and records events, sends nothing.
package com.b.a;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class b {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String event) {
        Log.d("Analytics", event);
        events.add(event);
    }

    public static void b(Context context, String name) {
        record(name);
    }

    public static void a(Context context, String name, Map map) {
        record(name + " " + map);
    }

    public static void a(Context context) {
        record("pause");
    }

    public static void b(Context context) {
        record("resume");
    }
}
