// Stand-in for the ad network's native ad: holds its texts and icon, remembers the view registered for it.
package com.facebook.ads;

import android.view.View;

public class ad {
    private final String title;
    private final String body;
    private final String callToAction;
    private final ae icon;
    /** The view last registered through a(View). */
    public View registeredView;

    public ad(String title, String body, String callToAction, String iconUrl) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = new ae(iconUrl);
    }

    public String f() {
        return title;
    }

    public String h() {
        return body;
    }

    public String i() {
        return callToAction;
    }

    public ae d() {
        return icon;
    }

    public void a(View view) {
        registeredView = view;
    }
}
