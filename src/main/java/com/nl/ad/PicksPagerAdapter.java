/*
 * Builds the two pages of the recommend activity's pager. Each page is a new fragment that asks
 * the activity's presenter for the picks and shows them in a list. Each row shows a title, a
 * summary and an icon. Tapping a row opens that pick's market link through the activity. A page
 * only works when the recommend activity hosts it, because it casts getActivity() to that type.
 */
package com.nl.ad;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.charging.model.AppPick;
import com.launcher.nl.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Two pages, apps and games. The config does not split the picks, so both list the same ones.
 */
public class PicksPagerAdapter extends FragmentPagerAdapter {

    /**
     * The activity argument is not kept; pages reach their activity through getActivity() instead.
     */
    public PicksPagerAdapter(AdAppRecommendActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a new fragment for each position; FragmentPagerAdapter calls this only when the
        // fragment manager has no fragment for that position yet.
        return new PicksPage();
    }

    @Override
    public int getCount() {
        return 2;
    }

    public static class PicksPage extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
            final AdAppRecommendActivity activity = (AdAppRecommendActivity) getActivity();
            // Loads the picks each time the view is created, so a page whose view is rebuilt reads
            // the config as it is at that moment.
            final ArrayList<AppPick> picks = activity.picksPresenter.loadPicks(activity);
            ListView listView = new ListView(activity);
            listView.setAdapter(new ArrayAdapter<AppPick>(activity, R.layout.app_picks_item, picks) {
                @Override
                public View getView(int position, View view, ViewGroup parent) {
                    // A recycled row is reused as it is; a new row is inflated only when no view
                    // is passed in.
                    if (view == null) {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.app_picks_item, parent, false);
                    }
                    AppPick pick = getItem(position);
                    ImageView icon = (ImageView) view.findViewById(R.id.pick_icon);
                    ((TextView) view.findViewById(R.id.pick_title)).setText(pick.title);
                    ((TextView) view.findViewById(R.id.pick_summary)).setText(pick.summary);
                    // The saved icon file first, then the config's icon URL.
                    File iconFile = new File(pick.iconPatch);
                    // Checks in this order: an existing saved file wins even when iconUrl is set.
                    // With no file and an empty URL, the image is cleared, so a recycled row does
                    // not keep the previous pick's icon.
                    if (iconFile.exists()) {
                        Picasso.with(getContext()).load(iconFile).into(icon);
                    } else if (!TextUtils.isEmpty(pick.iconUrl)) {
                        Picasso.with(getContext()).load(pick.iconUrl).into(icon);
                    } else {
                        icon.setImageDrawable(null);
                    }
                    return view;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the same list the adapter was built on, so the clicked position maps
                    // to the pick shown in that row.
                    AdAppRecommendActivity.openLink(activity, picks.get(position).marketUrl);
                }
            });
            return listView;
        }
    }
}
