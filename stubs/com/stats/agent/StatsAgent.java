// Stand-in for the stats SDK's agent: records and logs events through the analytics stand-in, sends nothing.
package com.stats.agent;

import android.content.Context;

import java.util.HashMap;

public final class StatsAgent {
    public static void onEvent(Context context, String name, HashMap map) {
        com.b.a.b.a(context, name, map);
    }
}
