/*
 * Turns accessibility events into CHANGE_NOTIFICATION broadcasts that only this app's own package
 * receives. A window-state change sends the foreground package with a flag to clean its icon. A
 * notification change sends the package, the icon id, the event text and the large icon bitmap in
 * a nested bundle. Phone-package notifications pass only when their icon id equals
 * R.drawable.clock_preview, and each one that passes suppresses the next phone window-state event
 * through skipNextPhoneEvent. The static connected flag follows the service's connect, interrupt
 * and unbind callbacks.
 */
package com.nl.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import com.launcher.nl.R;

public class NotificationAccessibilityService extends AccessibilityService {
    
    /**
     * Set true in onServiceConnected and false in onInterrupt or onUnbind; being static, it can be
     * read without an instance of the service.
     */
    public static boolean connected;
    /**
     * A single flag, not a counter: two passing phone notifications in a row still skip only one
     * window event.
     */
    private boolean skipNextPhoneEvent;
    
    public NotificationAccessibilityService() {
        skipNextPhoneEvent = false;
    }
    
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            try {
                // A null package name makes equals throw NullPointerException, which the empty
                // catch swallows, so no broadcast is sent.
                String packageName = (String) event.getPackageName();
                // Consumes the flag set by a passing phone notification, so the next phone
                // window-state event sends nothing and leaves that icon in place.
                if (packageName.equals("com.android.phone") && skipNextPhoneEvent) {
                    skipNextPhoneEvent = false;
                    return;
                }
                Intent intent = new Intent("com.nl.launcher.accessibility.CHANGE_NOTIFICATION");
                intent.putExtra("extra_notification_package", packageName);
                intent.putExtra("extra_notification_icon_clean", true);
                intent.setPackage(getPackageName());
                getApplicationContext().sendBroadcast(intent);
            } catch (Exception exception1) {}
        } else if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            String packageName = (String) event.getPackageName();
            Parcelable parcelable = event.getParcelableData();
            if (parcelable instanceof Notification) {
                Notification notification = (Notification) parcelable;
                try {
                    // Any other phone notification returns here with no broadcast and leaves
                    // skipNextPhoneEvent unchanged.
                    if (packageName.equals("com.android.phone")){
                        if (notification.icon != R.drawable.clock_preview) {
                            return;
                        }
                        skipNextPhoneEvent = true;
                    }
                    // largeIcon may be null; the bundle then carries a null entry under the bitmap
                    // key.
                    Bitmap bitmap = notification.largeIcon;
                    Intent intent = new Intent("com.nl.launcher.accessibility.CHANGE_NOTIFICATION");
                    intent.putExtra("extra_notification_package", packageName);
                    intent.putExtra("extra_notification_icon_id", notification.icon);
                    // getText() returns a list, so its toString form, for example "[Title, Body]",
                    // is what receivers get.
                    intent.putExtra("extra_notification_text", event.getText().toString());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_notification_large_bitmap", bitmap);
                    intent.putExtra("extra_notification", bundle);
                    // Only this app's receivers get the notification's contents.
                    intent.setPackage(getPackageName());
                    getApplicationContext().sendBroadcast(intent);
                } catch (Exception exception) {}
            }
        }
    }
    
    @Override
    public void onInterrupt() {
        connected = false;
    }

    @Override
    protected void onServiceConnected() {
        connected = true;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        connected = false;
        return super.onUnbind(intent);
    }
}
