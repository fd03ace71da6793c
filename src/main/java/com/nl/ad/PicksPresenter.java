package com.nl.ad;

import android.content.Context;

import com.charging.model.AppPick;

import java.util.ArrayList;

import org.json.JSONException;

public class PicksPresenter {

    private boolean justBatmobiAd = false;

    public void setJustBatmobiAd(boolean flag) {
        justBatmobiAd = flag;
    }

    /**
     * The picks a page lists: the config picks, or none when the flag is on. A malformed config
     * gives an empty list.
     */
    public ArrayList<AppPick> loadPicks(Context context) {
        ArrayList<AppPick> picks = new ArrayList<AppPick>();
        if (!justBatmobiAd) {
            try {
                AdAppRecommendActivity.loadAppPicks(context, picks);
            } catch (JSONException e) {
                picks.clear();
            }
        }
        return picks;
    }
}
