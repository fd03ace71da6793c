/*
 * Hosts the theme store. Two tab pages are built once in onCreate and shown through a view pager,
 * alongside a tab strip. Clicking a tab moves the pager, and swiping the pager moves the strip's
 * selection. The activity forwards its onCreate, onStart and onDestroy to every page. It refreshes
 * every page when an installed-theme or uninstalled-theme broadcast arrives. onCreate also starts
 * the theme and wallpaper config services.
 */
package com.nl.launcher.theme.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.launcher.nl.R;
import com.nl.launcher.theme.store.config.ThemeConfigService;
import com.nl.launcher.theme.store.config.WpaperConfigService;

/**
 * The theme store: an installed tab and an online tab in a pager, with a tab strip kept in step.
 */
public class ThemeTabActivity extends Activity {
    /**
     * Static and overwritten by each onCreate, so it reflects the screen of the most recently
     * created instance. It is true only for the small size class.
     */
    public static boolean isSmallPhone;

    private TabView[] mTabViews;
    private ViewPager mViewPager;
    private ThemeTab mThemeTab;

    /**
     * Reads mTabViews, so it may only be registered after onCreate has built that array.
     */
    private final BroadcastReceiver mThemeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (TabView tabView : mTabViews) {
                tabView.update();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Masks the size bits out of screenLayout before comparing, because the field also packs
        // other layout flags.
        isSmallPhone = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
        setContentView(R.layout.theme_tab_activity);

        // May be null when the intent carries no package; every page receives the same value.
        String applyPkg = getIntent().getStringExtra("EXTRA_THEME_PKG");
        mTabViews = new TabView[] {new ThemeInstalledView(this), new ThemeOnlineView(this)};
        for (TabView tabView : mTabViews) {
            tabView.onCreate(savedInstanceState);
            tabView.setApply(applyPkg);
        }

        mViewPager = (ViewPager) findViewById(R.id.viewpage);
        // The adapter hands out the prebuilt pages instead of creating views, so each position
        // always maps to the same TabView. That is why isViewFromObject compares identity.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mTabViews.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // destroyItem removes the page from its container, so adding the same view back
                // here finds it without a parent.
                container.addView(mTabViews[position]);
                return mTabViews[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        mThemeTab = (ThemeTab) findViewById(R.id.indicator_layout);
        int[] labels = {R.string.theme_tab_installed, R.string.theme_tab_online};
        for (int i = 0; i < labels.length; i++) {
            // Copied into a final local so each click listener captures its own index; for
            // example, the second tab moves the pager to page 1.
            final int index = i;
            mThemeTab.addTab(index, getString(labels[index]), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
        }
        // ViewPager does not call onPageSelected for the initial page, so the strip is set to page
        // 0 here.
        mThemeTab.setCurrentTab(0);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mThemeTab.setCurrentTab(position);
            }
        });

        IntentFilter filter = new IntentFilter(ThemeInstalledView.ACTION_INSTALLED_THEME);
        filter.addAction(ThemeOnlineView.ACTION_UNINSTALLED_THEME);
        // Registered as not exported, so broadcasts from other apps are not delivered to it.
        registerReceiver(mThemeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        ThemeConfigService.startServiceIntent(this);
        WpaperConfigService.startServiceIntent(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (TabView tabView : mTabViews) {
            tabView.onStart();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the pages run onDestroy, so no broadcast can call update on pages
        // that are being torn down.
        unregisterReceiver(mThemeReceiver);
        for (TabView tabView : mTabViews) {
            tabView.onDestroy();
        }
        super.onDestroy();
    }
}
