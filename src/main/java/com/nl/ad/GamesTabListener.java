/*
 * Click listener that switches the recommend activity to tab 1 whenever its view is tapped.
 */
package com.nl.ad;

import android.view.View;

public class GamesTabListener implements View.OnClickListener {

    private final AdAppRecommendActivity activity;

    public GamesTabListener(AdAppRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selectTab(1);
    }
}
