/*
 * Robolectric tests of the installed-themes page inside ThemeTabActivity. setUp builds the
 * fixture: two downloaded themes named in a theme_config JSON under FileUtil.THEME_FILE_PATH, a
 * DIY theme folder with its preference entry, and two installed theme packs that resolve for
 * launcher theme intents. Helpers start the activity with an applied-theme extra, find a pager
 * page by type, read grid rows and apply marks, and drive the row dialog. The tests check listing
 * order for each tab type, dialog entries, applying, sharing, rating, uninstalling and icon-pack
 * upload.
 */
package com.nl.launcher.theme.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import com.launcher.nl.R;
import com.nl.launcher.service.UploadIconPackService;
import com.nl.launcher.theme.ColorThemeConfigActivity;
import com.nl.launcher.theme.store.beans.ThemeDataBeans;
import com.nl.launcher.util.FileUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ThemeInstalledViewTest {
    static final String A = "com.example.packa", B = "com.example.packb", P = FileUtil.THEME_FILE_PATH;
    static final String BLUE = "com.launcher.theme.BlueSky", RED = "com.launcher.theme.RedSun", DIY = "com.nl.launcher.androidDIY";
    static final List<String> TAIL = Arrays.asList(A, B, RED, BLUE, DIY);
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        FileUtil.deleteFolder(P);
        // Only DIY_1 has a folder although two DIY entries are stored, and only BlueSky has a zip
        // and a wallpaper; the DIY theme is expected once in the listing.
        new File(P + "BlueSky").mkdirs();
        new File(P + "RedSun").mkdirs();
        new File(P + "DIY_1").mkdirs();
        new File(P + "BlueSky.zip").createNewFile();
        // RedSun gets the older timestamp, and the expected order lists RED before BLUE.
        new File(P + "RedSun").setLastModified(1000000);
        new File(P + "BlueSky").setLastModified(2000000);
        // Blue Sky has both an English and a Chinese name; Red Sun has only an English one.
        try (FileOutputStream out = new FileOutputStream(P + "theme_config")) {
            out.write(("{\"themes\":[{\"package_name\":\"" + BLUE + "\",\"theme_name_en\":\"Blue Sky\",\"theme_name_cn\":\"蓝天\"},"
                    + "{\"package_name\":\"" + RED + "\",\"theme_name_en\":\"Red Sun\"}]}").getBytes());
        }
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
                new FileOutputStream(P + "BlueSky/wallpaper.jpg"));
        app.getSharedPreferences("diy_theme", 0).edit().putString("DIY_1", "DIY_1").putString("DIY_2", "DIY_2").commit();
        // Tab type 2 selects the built-in set that tests expect unless they set another.
        tabType(2);
        // A resolves for two theme actions and B for one, yet A is still expected as a single row.
        pack(A, new Intent("com.gau.go.launcherex.theme"), new Intent("org.adw.launcher.THEMES"));
        pack(B, new Intent("org.adw.launcher.THEMES"));
    }

    void tabType(int type) {
        // commit, not apply, so an activity started right after reads the new type.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_theme_tab_init_type", type).commit();
    }

    /**
     * Installs pkg and, for each intent, makes an activity labelled with the package name
     * resolvable. That label is why A's apply broadcast names it A.
     */
    void pack(String pkg, Intent... intents) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        for (Intent intent : intents) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".Theme";
            ri.activityInfo.nonLocalizedLabel = pkg;
            ri.activityInfo.applicationInfo = info.applicationInfo;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, ri);
        }
    }

    static Activity start(String applied) {
        return Robolectric.buildActivity(ThemeTabActivity.class,
                new Intent().putExtra("EXTRA_THEME_PKG", applied)).setup().get();
    }

    static <T> T page(Activity activity, Class<T> type) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpage);
        // Scans pager children in order and returns the first of the type; callers rely on such a
        // page being present.
        for (int i = 0; ; i++) if (type.isInstance(pager.getChildAt(i))) return type.cast(pager.getChildAt(i));
    }

    static List<String> rows(TabView tab, boolean marked) {
        List<String> rows = new ArrayList<>();
        GridView grid = (GridView) tab.findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ThemeDataBeans bean = (ThemeDataBeans) grid.getAdapter().getItem(i);
            // Passing true keeps only rows flagged as applied, so a correct state has exactly one.
            if (!marked || bean.mIsApply) rows.add(bean.mThemePackageName);
        }
        return rows;
    }

    /** Clicks the row, then the dialog entry labelled with the string (0: none); gives the labels. */
    List<String> choose(ThemeInstalledView tab, String pkg, int label) {
        // Rows are addressed by package name, so the index follows the current list order.
        int row = rows(tab, false).indexOf(pkg);
        ((GridView) tab.findViewById(R.id.grid_view)).performItemClick(null, row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reaches the ListView two layout levels below the dialog's content view.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) labels.add((String) list.getAdapter().getItem(i));
        if (label != 0) {
            // Entries are matched by their localized string, so lookup also works under the zh-rCN
            // qualifier.
            int pos = labels.indexOf(app.getString(label));
            list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
            // Gives 300 ms of looper time to work posted by the click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        return labels;
    }

    List<Intent> applyBroadcasts() {
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("com.nl.launcher.ACTION_APPLY_THEME".equals(i.getAction())) sent.add(i);
        return sent;
    }

    @Test
    public void listsBuiltInsForEachTabTypeThenPacksDownloadsAndDiyOnce() {
        // Built-in rows for tab types 0 to 5, each listed before the shared tail. RED is the only
        // marked row because it was passed as the applied theme.
        String[][] builtIns = {
                {"native"},
                {"com.nl.launcher.androidL", "com.nl.launcher.s8.unity", "com.nl.launcher.ios", "com.nl.launcher.teardrop", "com.nl.launcher.square", "native"},
                {"com.nl.launcher.androidO", "com.nl.launcher.androidO_round", "com.nl.launcher.teardrop", "com.nl.launcher.square", "com.nl.launcher.androidO_native", "native"},
                {"com.nl.launcher.s8", "com.nl.launcher.s8.unity", "com.nl.launcher.teardrop", "com.nl.launcher.square", "native"},
                {"com.nl.launcher.ios", "com.nl.launcher.androidL", "com.nl.launcher.teardrop", "com.nl.launcher.square", "native"},
                {"com.nl.launcher.colortheme", "com.nl.launcher.teardrop", "com.nl.launcher.square", "native"}};
        for (int type = 0; type < builtIns.length; type++) {
            tabType(type);
            ThemeInstalledView tab = page(start(RED), ThemeInstalledView.class);
            List<String> expected = new ArrayList<>(Arrays.asList(builtIns[type]));
            expected.addAll(TAIL);
            assertEquals(expected, rows(tab, false));
            assertEquals(Arrays.asList(RED), rows(tab, true));
        }
    }

    @Test
    public void rowDialogOffersUninstallForAllButBuiltIns() {
        ThemeInstalledView tab = page(start(null), ThemeInstalledView.class);
        List<String> base = Arrays.asList("Apply", "Share", "Rate");
        // The built-in native theme offers Apply, Share and Rate, while an installed pack and a
        // downloaded theme also offer Uninstall.
        assertEquals(base, choose(tab, "native", 0));
        List<String> all = new ArrayList<>(base);
        all.add("Uninstall");
        assertEquals(all, choose(tab, A, 0));
        assertEquals(all, choose(tab, BLUE, 0));
    }

    @Test
    public void applyingAPackThenNativeMovesTheMarkAndBroadcastsTwice() {
        ThemeInstalledView tab = page(start("native"), ThemeInstalledView.class);
        // Each apply moves the single mark and sends one broadcast; the name extra is the pack's
        // label, which pack() set to the package name.
        choose(tab, A, R.string.theme_apply);
        assertEquals(Arrays.asList(A), rows(tab, true));
        choose(tab, "native", R.string.theme_apply);
        assertEquals(Arrays.asList("native"), rows(tab, true));
        List<Intent> sent = applyBroadcasts();
        assertEquals(2, sent.size());
        assertEquals(A, sent.get(0).getStringExtra("EXTRA_THEME_PKG"));
        assertEquals(A, sent.get(0).getStringExtra("EXTRA_THEME_NAME"));
        assertEquals("native", sent.get(1).getStringExtra("EXTRA_THEME_PKG"));
    }

    @Test
    public void applyingAPackListedAfterASkippedDuplicateThenAnotherLeavesOneMark() {
        ThemeInstalledView tab = page(start("native"), ThemeInstalledView.class);
        // Applying B and then A must leave A as the only marked row.
        choose(tab, B, R.string.theme_apply);
        choose(tab, A, R.string.theme_apply);
        assertEquals(Arrays.asList(A), rows(tab, true));
    }

    @Test @Config(qualifiers = "zh-rCN")
    public void applyingDownloadedAndDiyThemesSendsFileNameAndSetsWallpaper() throws Exception {
        ThemeInstalledView tab = page(start("native"), ThemeInstalledView.class);
        // Applying a downloaded theme sets a system wallpaper asynchronously, so the loop polls up
        // to 100 times with real sleeps.
        choose(tab, BLUE, R.string.theme_apply);
        WallpaperManager wallpaper = WallpaperManager.getInstance(app);
        for (int i = 0; i < 100 && shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
        choose(tab, DIY, R.string.theme_apply);
        List<Intent> sent = applyBroadcasts();
        // Downloaded and DIY themes name their folder in EXTRA_THEME_FILE_NAME, here BlueSky and
        // DIY_1.
        assertEquals("BlueSky", sent.get(0).getStringExtra("EXTRA_THEME_FILE_NAME"));
        assertEquals(BLUE, sent.get(0).getStringExtra("EXTRA_THEME_PKG"));
        assertEquals("DIY_1", sent.get(1).getStringExtra("EXTRA_THEME_FILE_NAME"));
        assertEquals(Arrays.asList(DIY), rows(tab, true));
        choose(tab, "native", R.string.theme_apply);
        assertEquals(Arrays.asList("native"), rows(tab, true));
    }

    @Test
    public void aPackWithoutPreviewIsBoundAgainWithoutFallingBack() {
        ThemeInstalledView tab = page(start(null), ThemeInstalledView.class);
        GridView grid = (GridView) tab.findViewById(R.id.grid_view);
        int row = rows(tab, false).indexOf(A);
        // A has no preview, and binding its row twice must leave the image background null both
        // times.
        for (int n = 0; n < 2; n++)
            assertNull(grid.getAdapter().getView(row, null, grid).findViewById(R.id.image_view).getBackground());
    }

    @Test
    public void colourThemeOpensItsScreenWhichAppliesIt() {
        tabType(5);
        Activity store = start("native");
        // Type 5 lists the colour theme, and applying it opens ColorThemeConfigActivity instead of
        // broadcasting. A click on that screen's root view then sends the broadcast and finishes
        // the screen.
        choose(page(store, ThemeInstalledView.class), "com.nl.launcher.colortheme", R.string.theme_apply);
        Intent opened = shadowOf(store).getNextStartedActivity();
        assertEquals(ColorThemeConfigActivity.class.getName(), opened.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ColorThemeConfigActivity.class, opened).setup().get();
        ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals("com.nl.launcher.colortheme", applyBroadcasts().get(0).getStringExtra("EXTRA_THEME_PKG"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareSendsTheStoreLinkAndRateOpensTheStorePage() {
        Activity store = start(null);
        ThemeInstalledView tab = page(store, ThemeInstalledView.class);
        choose(tab, A, R.string.theme_share);
        // Share starts a chooser wrapping ACTION_SEND whose text contains A's store link, and Rate
        // views a URL ending in the same details path.
        Intent send = shadowOf(store).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + A));
        choose(tab, A, R.string.theme_rate);
        Intent rate = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("details?id=" + A));
    }

    @Test
    public void uninstallRemovesPacksDownloadsAndDiyThemes() {
        Activity store = start(null);
        ThemeInstalledView tab = page(store, ThemeInstalledView.class);
        // The online page starts empty, and uninstalling a download must put that theme there.
        assertEquals(new ArrayList<String>(), rows(page(store, ThemeOnlineView.class), false));
        choose(tab, A, R.string.theme_uninstall);
        // A pack is removed through the system delete screen for package:A.
        Intent delete = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + A, delete.getDataString());
        choose(tab, BLUE, R.string.theme_uninstall);
        // A downloaded theme loses both its folder and its zip, and moves from this page to the
        // online page.
        assertFalse(new File(P + "BlueSky").exists());
        assertFalse(new File(P + "BlueSky.zip").exists());
        assertFalse(rows(tab, false).contains(BLUE));
        assertEquals(Arrays.asList(BLUE), rows(page(store, ThemeOnlineView.class), false));
        choose(tab, DIY, R.string.theme_uninstall);
        // A DIY theme loses its folder and its preference entry.
        assertFalse(new File(P + "DIY_1").exists());
        assertFalse(app.getSharedPreferences("diy_theme", 0).contains("DIY_1"));
        assertFalse(rows(tab, false).contains(DIY));
    }

    @Test
    public void iconPacksAreUploadedOnceAndOnlyOverWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // On mobile data, starting the activity starts no upload service.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertNull(uploadStarted());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Over Wi-Fi the service starts, and handling its intent records both packs as "A;B;".
        // After that no further upload starts.
        Robolectric.buildIntentService(UploadIconPackService.class, uploadStarted()).create().handleIntent();
        assertEquals(A + ";" + B + ";", app.getSharedPreferences("upload_icon_pack", 0).getString("pref_apps_uploaded", null));
        assertNull(uploadStarted());
    }

    Intent uploadStarted() {
        // Drains services started earlier, so only those started by the next launch are inspected.
        while (shadowOf(app).getNextStartedService() != null) { }
        start(null);
        // Returns the first UploadIconPackService start, or null if none occurred.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(UploadIconPackService.class.getName())) return i;
        return null;
    }
}
