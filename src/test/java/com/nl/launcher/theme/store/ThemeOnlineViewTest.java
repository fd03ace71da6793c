/*
 * Robolectric tests of the theme store. Each test points the JVM's HTTP proxy at a ConfigServer
 * that answers from a data folder, then starts ThemeConfigService or WpaperConfigService and runs
 * its onHandleIntent directly. It then checks the files under FileUtil.THEME_FILE_PATH, the
 * preferences, the broadcasts and the URLs the server saw. The view tests build ThemeTabActivity
 * and read its online and installed grids through the pager. clean runs before each test and stop
 * after it, so no test sees another's saved config, server or proxy.
 */
package com.nl.launcher.theme.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import com.launcher.nl.R;
import com.nl.launcher.theme.store.config.*;
import com.nl.launcher.util.FileUtil;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import standin.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeOnlineViewTest {
    /**
     * P is the theme folder and CFG the saved theme config inside it. DATA is the sample folder,
     * relative to the working directory, whose host-named subfolders ConfigServer serves.
     */
    static final String P = FileUtil.THEME_FILE_PATH, CFG = P + "theme_config", DATA = "stubs/standin/data/";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    ConfigServer server;

    /**
     * Deleting the whole folder means each test starts with no saved config or theme files.
     */
    @Before public void clean() { FileUtil.deleteFolder(P); }

    /**
     * The proxy properties are JVM-wide, so clearing them keeps a later test from sending requests
     * to a stopped server.
     */
    @After public void stop() {
        if (server != null) server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * proxyJvm reads the port that start bound, so it must come after start.
     */
    void serve(String root) throws Exception { server = new ConfigServer(new File(root)); server.start(); server.proxyJvm(); }

    /** A data folder: the sample's cdn.example plus the given path, content pairs. */
    String data(String... files) throws Exception {
        // Arguments must come in path, content pairs, and the first segment of each path is the
        // host ConfigServer matches. With no arguments the folder holds only theme_cfg.txt, so
        // every other URL gets 404.
        File r = tmp.getRoot();
        Files.copy(Paths.get(DATA + "cdn.example/theme_cfg.txt"), Files.createDirectories(r.toPath().resolve("cdn.example")).resolve("theme_cfg.txt"));
        for (int i = 0; i < files.length; i += 2) {
            File f = new File(r, files[i]);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), files[i + 1].getBytes());
        }
        return r.getPath();
    }

    void run(Class<? extends IntentService> c) throws Exception {
        // If no service was started, i is null and the assertion below throws, so the service must
        // already be started.
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Calling the protected onHandleIntent through reflection does the service's work on the
        // test thread, so it is finished when run returns.
        IntentService s = Robolectric.buildIntentService(c, i).create().get();
        Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(s, i);
    }

    /**
     * startServiceIntent only records the intent in the shadow app; run takes it and does the
     * work.
     */
    void runTheme() throws Exception { ThemeConfigService.startServiceIntent(app); run(ThemeConfigService.class); }

    List<String> actions() {
        List<String> l = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) l.add(i.getAction());
        return l;
    }

    static String read(String f) throws Exception { return new String(Files.readAllBytes(Paths.get(f)), "UTF-8"); }

    int pref(String k) { return PreferenceManager.getDefaultSharedPreferences(app).getInt(k, 0); }

    boolean asked(String url) {
        // The match is a prefix match, so a URL given without its query still matches. The list's
        // own monitor must be held while iterating, because the server thread may add to it
        // meanwhile.
        synchronized (server.requests) { for (String r : server.requests) if (r.startsWith(url)) return true; }
        return false;
    }

    static void await(BooleanSupplier c) throws Exception {
        // Polls up to 400 times at 25 ms, about 10 seconds. It idles the main looper between
        // checks so callbacks posted from background threads run. It fails if the condition still
        // does not hold.
        for (int i = 0; i < 400 && !c.getAsBoolean(); i++) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(c.getAsBoolean());
    }

    static GridView grid(Activity a, Class<?> tab) {
        ViewGroup pager = a.findViewById(R.id.viewpage);
        // Page order in the pager is not assumed; the page is found by class, and an
        // AssertionError is thrown when none matches.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (tab.isInstance(pager.getChildAt(i))) return pager.getChildAt(i).findViewById(R.id.grid_view);
        throw new AssertionError(tab);
    }

    static List<String> names(GridView g) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < g.getCount(); i++)
            l.add(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.theme_name)).getText().toString());
        return l;
    }

    @Test public void themeConfigServiceSavesNewConfigOnce() throws Exception {
        serve(DATA);
        runTheme();
        assertEquals(read(DATA + "cdn.example/theme_cfg.txt"), read(CFG));
        assertEquals(1, pref("extra_theme_version"));
        assertTrue(ThemeConfigService.getExistNewThemeTip(app));
        assertEquals(Arrays.asList("com.nl.launcher.ACTION_KK_THEME_ICON_CHANGE", ThemeOnlineView.ACTION_UNINSTALLED_THEME), actions());
        // The first request must be the cfg lookup, with both gaid and country in its query, in
        // either order.
        assertTrue(server.requests.get(0).matches("http://cfg\\.example/cfg/get_cfg\\.php\\?.*(gaid=.*country=|country=.*gaid=).*"));
        SharedPreferences sp = app.getSharedPreferences("store_pref_file", 0);
        assertEquals("http://cdn.example/wallpaper_cfg.txt", sp.getString("wallpaper_cfg_url", null));
        // same version again: nothing rewritten, and the kept URLs spare the cfg lookup
        Files.write(Paths.get(CFG), "kept".getBytes());
        // Clearing broadcasts and requests lets the next run's checks see only what that run did.
        shadowOf(app).clearBroadcastIntents();
        server.requests.clear();
        runTheme();
        assertEquals("kept", read(CFG));
        assertEquals(Collections.emptyList(), actions());
        assertEquals(Arrays.asList("http://cdn.example/theme_cfg.txt"), server.requests);
        new File(CFG).delete(); // same version, file missing: written again
        runTheme();
        assertEquals(read(DATA + "cdn.example/theme_cfg.txt"), read(CFG));
        // after two days the cfg is asked again
        sp.edit().putLong("last_req_service_cfg", System.currentTimeMillis() - 2 * 86400000L).commit();
        runTheme();
        assertTrue(asked("http://cfg.example/cfg/get_cfg.php"));
    }

    @Test public void cfgFallsBackToNextHost() throws Exception {
        // cfg.example gives no theme_cfg, 203.0.113.10 fails, 203.0.113.11 answers
        serve(data("cfg.example/cfg/get_cfg.php", "{}", "203.0.113.11/cfg/get_cfg.php", read(DATA + "cfg.example/cfg/get_cfg.php")));
        runTheme();
        assertTrue(asked("http://203.0.113.10/cfg/get_cfg.php?"));
        assertEquals(read(DATA + "cdn.example/theme_cfg.txt"), read(CFG));
    }

    @Test public void configNotJsonWritesNothing() throws Exception {
        serve(data("cdn.example/theme_cfg.txt", "<html>busy</html>"));
        runTheme();
        assertTrue(asked("http://cdn.example/theme_cfg.txt"));
        // The body is HTML rather than JSON. So no file may appear, the version stays at pref's
        // default of 0, and nothing is broadcast.
        assertFalse(new File(CFG).exists());
        assertEquals(0, pref("extra_theme_version"));
        assertEquals(Collections.emptyList(), actions());
    }

    @Test public void wallpaperConfigServiceSavesNewConfig() throws Exception {
        serve(DATA);
        // Two runs over the same data must still give version 1 and a single broadcast.
        for (int n = 0; n < 2; n++) { WpaperConfigService.startServiceIntent(app); run(WpaperConfigService.class); }
        assertEquals(read(DATA + "cdn.example/wallpaper_cfg.txt"), read(P + "wallpaper_config"));
        assertEquals(1, pref("extra_wallpaper_version"));
        assertEquals(Arrays.asList(WallpaperOnLineView.ACTION_WALLPAPER_ONLINE), actions());
    }

    @Test public void saveBitmapWritesPngOnce() throws Exception {
        Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // The first call writes the file and returns the bitmap; a second call with the same name
        // gives null.
        assertSame(b, ThemeConfigService.saveBitmap(b, "p"));
        // Decoding the PNG as UTF-8 turns its non-ASCII first byte into one replacement character,
        // so characters 1 to 3 are the signature's letters PNG.
        assertEquals("PNG", read(AppPicksConfigService.getAppPicksIconPatch("p")).substring(1, 4));
        assertNull(ThemeConfigService.saveBitmap(b, "p"));
    }

    @Test @Config(qualifiers = "zh-rCN")
    public void onlineTabListsConfigThemes() throws Exception {
        serve(DATA);
        runTheme();
        // Evicting the icon from Picasso's memory cache forces a fresh fetch, which the await
        // below sees at the server.
        Picasso.with(app).invalidate("http://cdn.example/themes/RedSun.png");
        Activity a = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        GridView g = grid(a, ThemeOnlineView.class);
        List<String> n = names(g);
        // Compared as sets because the adapter's order is not asserted here.
        assertEquals(new HashSet<>(Arrays.asList("蓝天", "红日")), new HashSet<>(n));
        View hot = g.getAdapter().getView(n.indexOf("红日"), null, g);
        assertEquals(View.VISIBLE, hot.findViewById(R.id.hot_icon).getVisibility());
        assertEquals(View.GONE, hot.findViewById(R.id.new_icon).getVisibility());
        await(() -> asked("http://cdn.example/themes/RedSun.png"));
        ((ThemeOnlineView) g.getParent()).positionThemeByName(n.get(1));
        assertEquals(1, g.getSelectedItemPosition());
    }

    @Test public void downloadMovesThemeToInstalledTab() throws Exception {
        serve(DATA);
        Activity a = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        GridView online = grid(a, ThemeOnlineView.class), installed = grid(a, ThemeInstalledView.class);
        int before = installed.getCount();
        assertEquals(0, online.getCount());
        // Setting up the activity started ThemeConfigService itself. run does that queued work,
        // and idling the main looper lets the online grid show the result.
        run(ThemeConfigService.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, online.getCount());
        int i = names(online).indexOf("Blue Sky");
        // The negative button must only close the dialog; the positive one then starts the
        // download.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            online.performItemClick(online.getAdapter().getView(i, null, online), i, i);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(a.getString(R.string.download_theme_dialog_message), shadowOf(d).getMessage().toString());
            d.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(d.isShowing());
        }
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // Exactly one progress dialog, so the cancelled click started no download.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof ProgressDialog).count());
        await(() -> online.getCount() == 1);
        assertEquals(Arrays.asList("Red Sun"), names(online));
        assertTrue(names(installed).contains("Blue Sky"));
        assertEquals(before + 1, installed.getCount());
        // The zip stays in the theme folder and is also unpacked into a folder of the same base
        // name.
        assertTrue(new File(P + "BlueSky.zip").isFile());
        assertTrue(new File(P + "BlueSky/preview.jpg").isFile() && new File(P + "BlueSky/wallpaper.jpg").isFile());
        assertFalse(progress.isShowing());
        // The download event is recorded in com.b.a.b.events.
        assertTrue(com.b.a.b.events.stream().anyMatch(e -> e.startsWith("time_download_theme_s_para")));
    }

    @Test public void failedDownloadIsNotUnzipped() throws Exception {
        serve(data()); // the zips are missing: 404
        runTheme();
        List<Runnable> tasks = new ArrayList<>();
        // Wraps the AsyncTask executor so submitted tasks are counted while still running on the
        // real pool.
        ShadowPausedAsyncTask.overrideExecutor(r -> { tasks.add(r); android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(r); });
        GridView online = grid(Robolectric.buildActivity(ThemeTabActivity.class).setup().get(), ThemeOnlineView.class);
        online.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        // One task only: the download that got 404 led to no further task.
        assertEquals(1, tasks.size());
    }
}
