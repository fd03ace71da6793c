/*
 * Runs the launcher activity named by the package manager, with the JVM's HTTP proxy pointed at a
 * ConfigServer over the sample data. It then drains every service the launch queued before it
 * reads the screen. The ThemeTab indicator and the ViewPager are walked side by side, taking tab t
 * to label page t.
 */
package com.nl.launcher.theme.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.launcher.nl.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.ConfigServer;

/**
 * Starts the app as its host would, with Robolectric as the host and the stand-in server as the
 * network, and prints the theme store screen. Not part of the default test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreStart {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ConfigServer server = new ConfigServer(new File("stubs/standin/data"));
        server.start();
        server.proxyJvm();
        Application app = RuntimeEnvironment.getApplication();
        // This is the manifest's launcher entry for the app's own package; the cast below requires
        // it to name an Activity subclass.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        // getNextStartedService is asked again after each service runs, so services started by
        // another service's handleIntent run too, each on the test thread.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService((Class<IntentService>) Class.forName(
                    service.getComponent().getClassName()), service).create().handleIntent();
        }
        // Idling delivers results the services posted to the main looper before the tabs are read.
        shadowOf(Looper.getMainLooper()).idle();

        ThemeTab tabs = (ThemeTab) activity.findViewById(R.id.indicator_layout);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpage);
        // Each indicator child is cast to TextView and matched to the pager child with the same
        // index.
        for (int t = 0; t < tabs.getChildCount(); t++) {
            System.out.println("== " + ((TextView) tabs.getChildAt(t)).getText()
                    + (tabs.getChildAt(t).isSelected() ? " (selected)" : ""));
            GridView grid = (GridView) pager.getChildAt(t).findViewById(R.id.grid_view);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // A fresh row per position, so all items print whether or not the grid laid them
                // out.
                View row = grid.getAdapter().getView(i, null, grid);
                System.out.println("   " + ((TextView) row.findViewById(R.id.theme_name)).getText()
                        + (row.findViewById(R.id.new_icon).getVisibility() == View.VISIBLE ? " [NEW]" : "")
                        + (row.findViewById(R.id.hot_icon).getVisibility() == View.VISIBLE ? " [HOT]" : "")
                        + (row.findViewById(R.id.apply_icon).getVisibility() == View.VISIBLE ? " (applied)" : ""));
            }
        }
        server.stop();
    }
}
