/*
 * Robolectric tests of AdAppRecommendActivity, which lists app and game picks read from a JSON
 * file under FileUtil.THEME_FILE_PATH, with icons in its app_picks_icon folder. Helpers write that
 * config, write a "parse_url" preference that maps a pick's link to another link, and make
 * activities resolvable. They then start the activity with at most one extra. The tests cover tab
 * and pager syncing, which picks are listed, row binding and clicks, recording of an unlock key,
 * the events list filled on resume and pause, and how the static openLink picks its target.
 */
package com.nl.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.launcher.nl.R;
import com.nl.launcher.util.FileUtil;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AdAppRecommendActivityTest {
    private static final String P = FileUtil.THEME_FILE_PATH;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test starts with an empty picks folder holding only the icon directory, and with the
     * static events list emptied, because both outlive a single test.
     */
    @Before
    public void clean() {
        FileUtil.deleteFolder(P);
        new File(P + "app_picks_icon").mkdirs();
        com.b.a.b.events.clear();
    }

    private static void config(String s) throws Exception {
        Files.write(new File(P + "app_picks_config").toPath(), s.getBytes());
    }

    /**
     * Title and summary are the package prefixed with T and S, so row text shows which pick was
     * bound; p.one gives "Tp.one" and "Sp.one".
     */
    private static String pick(String p, String url) {
        return "{\"pkg_name\":\"" + p + "\",\"title\":\"T" + p + "\",\"summary\":\"S" + p + "\",\"market_url\":\"" + url + "\"}";
    }

    private void parseUrl(String entry) {
        // commit writes synchronously, so the activity started next sees the value.
        app.getSharedPreferences("store_pref_file", 0).edit().putStringSet("parse_url", Collections.singleton(entry)).commit();
    }

    private ActivityController<AdAppRecommendActivity> start(String extra, Object v) {
        Intent i = new Intent(app, AdAppRecommendActivity.class);
        // Only a Boolean or a String extra is supported, and a null value starts the activity with
        // no extra.
        if (v instanceof Boolean) i.putExtra(extra, (Boolean) v);
        else if (v != null) i.putExtra(extra, (String) v);
        ActivityController<AdAppRecommendActivity> c = Robolectric.buildActivity(AdAppRecommendActivity.class, i).setup();
        // Idling runs the work the activity posted to the main thread during setup, before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static ListView list(AdAppRecommendActivity a) {
        // Takes the pager's first child as the pick list, which relies on that child being a
        // ListView.
        return (ListView) ((ViewGroup) a.findViewById(R.id.viewpage)).getChildAt(0);
    }

    private int listed(String extra, Object v) {
        return list(start(extra, v).get()).getAdapter().getCount();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private void resolve(Intent i, String pkg) {
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = pkg;
        r.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(i, r);
    }

    @Test
    public void newUserOpensGamesTapsMappedPickAndGoesUp() throws Exception {
        // Of these three picks p.inst gets installed, and two rows are expected with p.one first.
        config("{\"picks\":[" + pick("p.one", "http://a.example/one") + "," + pick("p.two", "u") + "," + pick("p.inst", "u") + "]}");
        Files.copy(new File("src/main/res/drawable/clock_preview.png").toPath(), new File(P + "app_picks_icon/p.one.png").toPath());
        PackageInfo inst = new PackageInfo();
        inst.packageName = "p.inst";
        shadowOf(app.getPackageManager()).installPackage(inst);
        // Makes the Play Store resolvable as a launcher app; the click later expects the market
        // intent to be pinned to that package.
        resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.vending"), "com.android.vending");
        // Maps p.one's web link to its market link; the entry is the two links joined by ";;".
        parseUrl("http://a.example/one;;market://details?id=p.one");
        // extra_game_picks opens on the Games tab, so the second tab is selected and the pager
        // sits on page 1.
        AdAppRecommendActivity a = start("extra_game_picks", true).get();
        ViewGroup tabs = a.findViewById(R.id.indicator_layout);
        assertEquals("Apps", text(tabs.getChildAt(0)));
        assertEquals("Games", text(tabs.getChildAt(1)));
        assertFalse(tabs.getChildAt(0).isSelected());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpage)).getCurrentItem());
        ListView l = list(a);
        assertEquals(2, l.getAdapter().getCount());
        View row = l.getAdapter().getView(0, null, l);
        assertEquals("Tp.one", text(row.findViewById(R.id.pick_title)));
        assertEquals("Sp.one", text(row.findViewById(R.id.pick_summary)));
        ImageView icon = row.findViewById(R.id.pick_icon);
        // The icon arrives asynchronously, so the loop sleeps in real time and advances the
        // looper, for up to 100 rounds of 50 ms.
        for (int n = 0; n < 100 && icon.getDrawable() == null; n++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(icon.getDrawable());
        // The click must open the mapped market link, not the web link from the config, pinned to
        // the store package.
        l.performItemClick(row, 0, 0);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=p.one"), opened.getData());
        assertEquals("com.android.vending", opened.getPackage());
        // Up navigation finishes the activity.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());
    }

    @Test
    public void tabClickMovesPagerAndSwipeMovesTabMark() {
        AdAppRecommendActivity a = start(null, null).get();
        ViewGroup tabs = a.findViewById(R.id.indicator_layout);
        ViewPager vp = a.findViewById(R.id.viewpage);
        // There are two pages: a tab click moves the pager and a pager change moves the selected
        // tab, and each direction is checked once.
        assertEquals(2, vp.getAdapter().getCount());
        assertTrue(tabs.getChildAt(0).isSelected());
        tabs.getChildAt(1).performClick();
        assertEquals(1, vp.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        vp.setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
    }

    @Test
    public void noConfigMalformedConfigAndJustBatmobiadListNothing() throws Exception {
        // A missing config, a truncated JSON array and extra_just_batmobiad all list nothing; only
        // the well-formed one-pick config lists a row.
        assertEquals(0, listed(null, null));
        config("{\"picks\":[" + pick("p", "u"));
        assertEquals(0, listed(null, null));
        config("{\"picks\":[" + pick("p", "u") + "]}");
        assertEquals(1, listed(null, null));
        assertEquals(0, listed("extra_just_batmobiad", true));
    }

    @Test
    public void unlockKeyIsRecordedAndSessionReachesAnalytics() {
        ActivityController<AdAppRecommendActivity> c = start("extra_unlock_key", "k1");
        SharedPreferences sp = app.getSharedPreferences("store_pref_file", 0);
        // The unlock extra is stored as the current key and also added to the set of unlocked
        // keys.
        assertEquals("k1", sp.getString("unlock_key", null));
        assertTrue(sp.getStringSet("unlocked_keys", null).contains("k1"));
        c.pause();
        // Resume and pause must each add one entry, in that order.
        assertEquals(Arrays.asList("resume", "pause"), com.b.a.b.events);
    }

    @Test
    public void openLinkFromNonActivityPinsPlayOnlyToLaunchableStoreWebToFirstHandler() {
        parseUrl("market://x;;http://w.example/;;y");
        AdAppRecommendActivity.openLink(app, "market://x");
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://x"), i.getData());
        // No store app is resolvable in this test, so the market link stays unpinned.
        // FLAG_ACTIVITY_NEW_TASK is needed because the context is the application, not an
        // activity.
        assertNull(i.getPackage());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("http://w.example/")), "com.web");
        AdAppRecommendActivity.openLink(app, "http://w.example/");
        // A web link is pinned to the first activity resolved for it, here com.web.Main.
        assertEquals("com.web.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // checkActivities(true) makes starting an unresolvable intent fail, and openLink must
        // return without throwing and start nothing.
        shadowOf(app).checkActivities(true);
        AdAppRecommendActivity.openLink(app, "http://none.example/");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
