/*
 * Checks that AnalyticsReporter's two calls land in com.b.a.b.events. The test clears that shared
 * static list first because other tests record to it too. The typed event arrives as its name
 * followed by a one-entry map.
 */
package com.nl.net;

import static org.junit.Assert.*;

import android.content.Context;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReporterTest {
    @Test
    public void reportsReachAnalytics() {
        Context c = RuntimeEnvironment.getApplication();
        com.b.a.b.events.clear();
        AnalyticsReporter.reportEvent(c, "open");
        AnalyticsReporter.reportEventWithType(c, "apply", "theme1");
        assertEquals(Arrays.asList("open", "apply {type=theme1}"), com.b.a.b.events);
    }
}
