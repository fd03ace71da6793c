/*
 * Robolectric tests that drive NotificationAccessibilityService with synthetic accessibility
 * events and inspect the broadcasts it sends. Notification events carry a Notification with an
 * icon id, a 2x2 large bitmap and text. Window-state events carry only a package. The tests check
 * broadcast extras and counts, a rule that holds only for the phone package, the manifest
 * declaration, and the static connected flag that connect and unbind toggle.
 */
package com.nl.accessibility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;
import com.launcher.nl.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationAccessibilityServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationAccessibilityService s = Robolectric.setupService(NotificationAccessibilityService.class);

    /**
     * Returns every broadcast the application has sent so far, in send order; the list keeps
     * growing within a test.
     */
    private List<Intent> sent() {
        return shadowOf(app).getBroadcastIntents();
    }

    private void window(String pkg) {
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(pkg);
        s.onAccessibilityEvent(e);
    }

    private void note(String pkg, int icon, String text) {
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        e.setPackageName(pkg);
        Notification n = new Notification();
        n.icon = icon;
        n.largeIcon = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        e.setParcelableData(n);
        e.getText().add(text);
        s.onAccessibilityEvent(e);
    }

    @Test
    public void newUserMailNotificationThenWindowChangeBroadcastTwice() {
        // A notification followed by a window change in the same package must produce exactly two
        // broadcasts, both addressed to this app's own package.
        note("com.example.mail", 7, "2 new");
        window("com.example.mail");
        assertEquals(2, sent().size());
        for (Intent i : sent()) {
            assertEquals("com.nl.launcher.accessibility.CHANGE_NOTIFICATION", i.getAction());
            assertEquals("com.example.mail", i.getStringExtra("extra_notification_package"));
            assertEquals(app.getPackageName(), i.getPackage());
        }
        Intent n = sent().get(0);
        assertEquals(7, n.getIntExtra("extra_notification_icon_id", 0));
        // The brackets match the toString form of the event's text list.
        assertEquals("[2 new]", n.getStringExtra("extra_notification_text"));
        Bundle b = n.getBundleExtra("extra_notification");
        assertEquals(2, ((Bitmap) b.getParcelable("extra_notification_large_bitmap")).getWidth());
        // The later broadcast carries the icon-clean flag set to true.
        assertTrue(sent().get(1).getBooleanExtra("extra_notification_icon_clean", false));
    }

    @Test
    public void phoneNotificationNeedsClockPreviewIconAndSwallowsOneWindowChange() {
        // A phone notification with any icon other than R.drawable.clock_preview sends nothing.
        // With that icon, the count is 1 after the first window change and only the second window
        // change raises it to 2.
        note("com.android.phone", 7, "call");
        assertEquals(0, sent().size());
        note("com.android.phone", R.drawable.clock_preview, "call");
        window("com.android.phone");
        assertEquals(1, sent().size());
        window("com.android.phone");
        assertEquals(2, sent().size());
    }

    @Test
    public void declaredForBothEventsAndConnectUnbindSetConnected() throws Exception {
        Intent bind = new Intent("android.accessibilityservice.AccessibilityService").setPackage(app.getPackageName());
        // The service must resolve for the accessibility-service action and be guarded by
        // BIND_ACCESSIBILITY_SERVICE. The info built from it must declare exactly the window and
        // notification event types.
        ResolveInfo ri = app.getPackageManager().queryIntentServices(bind, 128).get(0);
        assertEquals(NotificationAccessibilityService.class.getName(), ri.serviceInfo.name);
        assertEquals("android.permission.BIND_ACCESSIBILITY_SERVICE", ri.serviceInfo.permission);
        assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED,
                new AccessibilityServiceInfo(ri, app).eventTypes);
        ServiceController<NotificationAccessibilityService> c = Robolectric.buildService(NotificationAccessibilityService.class, bind).create().bind();
        c.get().onServiceConnected();
        // connected is static, so its value can carry over between tests. Here it must flip to
        // true on connect and back to false on unbind.
        assertTrue(NotificationAccessibilityService.connected);
        c.unbind();
        assertFalse(NotificationAccessibilityService.connected);
    }
}
