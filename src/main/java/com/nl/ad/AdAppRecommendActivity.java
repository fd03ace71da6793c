/*
 * Hosts a two-tab pager of recommended apps and games, and also offers static helpers for opening
 * store links and loading recommendation picks. onCreate reads optional launch extras (ad mode,
 * start on the games tab, unlock key), then builds the presenter, page helper and pager adapter
 * and adds the tab and page-change listeners. selectTab moves both the pager and the tab strip to
 * one page. openLink rewrites a link through stored mappings before choosing the Play Store or the
 * first matching activity. loadAppPicks turns fetched JSON config into AppPick entries for
 * packages that are not installed.
 */
package com.nl.ad;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.charging.model.AppPick;
import com.launcher.nl.R;
import com.nl.launcher.Launcher;
import com.nl.launcher.theme.store.ThemeTab;
import com.nl.launcher.theme.store.config.AppPicksConfigService;
import com.nl.launcher.util.AppUtil;
import com.nl.launcher.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdAppRecommendActivity extends FragmentActivity {
    
    /**
     * Handed to the presenter in onCreate; stays false unless the launch extras set it.
     */
    private boolean justBatmobiAd = false;
    private int defaultLimit = 100;
    /**
     * Empty until the extras supply a key; onDestroy applies it again only when it is non-empty.
     */
    private String unlockKey = "";
    PicksPresenter picksPresenter;
    PageHelper pageHelper;
    private FragmentManager fragmentManager;
    private PicksPagerAdapter mAdapter;
    private ViewPager viewPager;
    /**
     * Selected page, 0 for apps and 1 for games; it starts at 0, so selectTab(0) returns early
     * until another page has been chosen.
     */
    int currentTab;
    ThemeTab themeTab;
    
    /**
     * Returns the same list object it was given, not a copy.
     */
    public static ArrayList wrapList(ArrayList arraylist) {
        return arraylist;
    }
    
    public static void openLink(Context context, String link) {
        HashMap urlMap = new HashMap();
        // Each stored string has the form key;;value and maps one link to its replacement; with no
        // stored set, every link is used unchanged.
        Set mappings = context.getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS).getStringSet("parse_url", null);
        if(mappings != null) {
            for(Iterator iterator = mappings.iterator(); iterator.hasNext();) {
                // Strings that split into other than two parts, such as "a;;b;;c" or "a", are
                // skipped.
                String parts[] = ((String)iterator.next()).split(";;");
                if(parts.length == 2) {
                    urlMap.put(parts[0], parts[1]);
                }
            }
            
        }
        String target;
        // A link with no mapping is used as is; a null link throws NullPointerException at the
        // contains check below.
        if (urlMap.containsKey(link))
            target = (String)urlMap.get(link);
        else
            target = link;
        // Store links go to the Play Store app when it has a launch intent; otherwise the package
        // is cleared so any handler may take the view intent.
        if (target.contains("play.google.com") || target.startsWith("market://")) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(target));
            if (context.getPackageManager().getLaunchIntentForPackage("com.android.vending") != null) {
                intent.setPackage("com.android.vending");
            } else {
                intent.setPackage(null);
            }
            startActivitySafely(context, intent);
        } else {
            Intent intent1 = new Intent("android.intent.action.VIEW", Uri.parse(target));
            // Naming the first resolved activity by class makes the intent explicit, so no chooser
            // appears. With no match, the implicit intent fails twice in startActivitySafely,
            // which then returns false.
            List matches = context.getPackageManager().queryIntentActivities(intent1, 0);
            if (matches.size() > 0) {
                ResolveInfo resolveinfo = (ResolveInfo) matches.get(0);
                intent1.setClassName(resolveinfo.activityInfo.packageName, resolveinfo.activityInfo.name);
            }
            startActivitySafely(context, intent1);
        }
    }
    
    /**
     * Returns without adding anything when the config service throws or gives null; malformed JSON
     * throws JSONException to the caller.
     */
    public static void loadAppPicks(Context context, ArrayList picks) throws JSONException {
        String config;
        try {
            config = AppPicksConfigService.getAppPicksConfigData();
        } catch (Exception exception) {
            config = null;
        }
        if (config == null) {
            return;
        }
        parseAppPicks(context, picks, new JSONObject(config));
    }
    
    private static void parseAppPicks(Context context, ArrayList picks, JSONObject jsonobject) throws JSONException {
        // The config must contain a "picks" array, or getJSONArray throws; picks found before a
        // bad entry stay in the list.
        JSONArray pickArray = jsonobject.getJSONArray("picks");
        for (int i = 0; i < pickArray.length(); i++) {
            jsonobject = pickArray.getJSONObject(i);
            AppPick pick = new AppPick();
            pick.packageName = jsonobject.optString("pkg_name");
            // Installed packages are skipped. Missing string fields become empty strings through
            // optString, and a missing is_icon_changed reads as 0, so it is false.
            if (!AppUtil.isInstalledPackage(context, pick.packageName)) {
                pick.title = jsonobject.optString("title");
                pick.summary = jsonobject.optString("summary");
                pick.iconPatch = AppPicksConfigService.getAppPicksIconPatch(pick.packageName);
                pick.iconUrl = jsonobject.optString("icon");
                pick.defaultIconUrl = jsonobject.optString("icon_default");
                pick.marketUrl = jsonobject.optString("market_url");
                pick.type = 0;
                pick.iconChanged = jsonobject.optInt("is_icon_changed") == 1;
                picks.add(pick);
            }
        }
    }
    
    /**
     * Tries once as given. On any failure it retries with FLAG_ACTIVITY_NEW_TASK,
     * which a non-Activity context needs. Returns false only when the retry finds no activity; any
     * other exception from the retry propagates.
     */
    private static boolean startActivitySafely(Context context, Intent intent) {
        try {
            try {
                context.startActivity(intent);
                // The launcher's open animation runs only after a start call that did not throw.
                Launcher.setAppOpenAnimationIn(context);
            } catch (Exception exception) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Launcher.setAppOpenAnimationIn(context);
            }
            return true;
        } catch (ActivityNotFoundException activitynotfoundexception) {
            return false;
        }
        
    }

    /**
     * Does nothing for the page already shown or before onCreate has set the pager; otherwise it
     * updates the field, the pager and the tab strip together.
     */
    protected final void selectTab(int page) {
        if(currentTab == page) {
            return;
        }
        if(viewPager == null) {
            return;
        } else {
            currentTab = page;
            viewPager.setCurrentItem(currentTab);
            themeTab.setCurrentTab(currentTab);
            return;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_tab_activity);
        Intent intent = getIntent();
        boolean gamePicks = false;
        // Without extras, the activity opens on the apps tab with no unlock key and the ad mode
        // off.
        if (intent != null && intent.getExtras() != null) {
            justBatmobiAd = intent.getExtras().getBoolean("extra_just_batmobiad", false);
            gamePicks = intent.getExtras().getBoolean("extra_game_picks", false);
            unlockKey = intent.getExtras().getString("extra_unlock_key", "");
            // The key is stored and applied here, and again in onDestroy.
            UnlockKeyUtil.setUnlockKey(getApplicationContext(),unlockKey);
            UnlockKeyUtil.update(getApplicationContext());
        }
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        themeTab = (ThemeTab) findViewById(R.id.indicator_layout);
        View tabs = findViewById(R.id.tabs);
        if(tabs != null) {
            // INVISIBLE hides the view but keeps its layout space.
            tabs.setVisibility(View.INVISIBLE);
        }
        themeTab.setVisibility(View.VISIBLE);
        picksPresenter = new PicksPresenter();
        picksPresenter.setJustBatmobiAd(justBatmobiAd);
        pageHelper = new PageHelper();
        fragmentManager = getSupportFragmentManager();
        mAdapter = new PicksPagerAdapter(this, fragmentManager);
        viewPager.setAdapter(mAdapter);
        themeTab.addTab(0, getString(R.string.app_picks_apps), new AppsTabListener(this));
        themeTab.addTab(1, getString(R.string.app_picks_games), new GamesTabListener(this));
        // The games path sets currentTab to 1 directly, so a later selectTab(1) is a no-op. The
        // default path leaves currentTab at 0 and the pager on its first page.
        if(gamePicks) {
            themeTab.setCurrentTab(1);
            currentTab = 1;
            viewPager.setCurrentItem(currentTab);
        } else {
            themeTab.setCurrentTab(0);
        }
        // Added after the initial setCurrentItem, so that first jump to the games page is not
        // reported to this listener.
        viewPager.addOnPageChangeListener(new PicksPageChangeListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            // Colours the status bar with the settings primary colour and passes the action bar's
            // height along.
            UIUtil.setWindowStatusBarColor(getWindow(), getResources().getColor(R.color.setting_primary_color), 
                    actionBar.getHeight());
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An empty key, from launch extras that lacked one, is not written back.
        if(!TextUtils.isEmpty(unlockKey)){
            UnlockKeyUtil.setUnlockKey(getApplicationContext(),unlockKey);
            UnlockKeyUtil.update(getApplicationContext());
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The superclass still handles the item after finish().
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        com.b.a.b.a(this);
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        com.b.a.b.b(this);
    }
}
