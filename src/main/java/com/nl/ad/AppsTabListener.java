/*
 * Click listener that switches the recommend activity to tab 0 whenever its view is tapped.
 */
package com.nl.ad;

import android.view.View;

public class AppsTabListener implements View.OnClickListener {

    private final AdAppRecommendActivity activity;

    public AppsTabListener(AdAppRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selectTab(0);
    }
}
