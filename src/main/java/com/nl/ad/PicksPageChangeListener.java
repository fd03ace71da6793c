/*
 * Forwards each pager page selection to the recommend activity's selectTab with the same index, so
 * the tabs follow swipes.
 */
package com.nl.ad;

import android.support.v4.view.ViewPager;

public class PicksPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final AdAppRecommendActivity activity;

    public PicksPageChangeListener(AdAppRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int page) {
        activity.selectTab(page);
    }
}
