package com.nl.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.facebook.ads.ad;
import com.facebook.ads.au;
import com.launcher.nl.R;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdContainerViewTest {
    private final BannerAdContainerView v = new BannerAdContainerView(RuntimeEnvironment.getApplication());

    private static ad give(String n, String icon) {
        ad a = new ad("T" + n, "S" + n, "I" + n, icon);
        au.add(a);
        return a;
    }

    private static void run(long ms) {
        for (long t = 0; t < ms; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private String text(int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void shownAfter(long ms) {
        run(ms);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals(1f, v.getAlpha(), 0);
        assertEquals(0f, v.getTranslationX(), 0);
    }

    @Test
    public void newUserBindsTwoAdsThenHidesAndShows() throws Exception {
        give("1", "");
        ad second = give("2", "file://" + new File("src/main/res/drawable/clock_preview.png").getAbsolutePath());
        v.setAlpha(0.3f);
        // Binding twice must leave the second ad's text, one inflated child and one ad-choice
        // view. It must also set that ad's registered view to this container and bring alpha from
        // 0.3 back to fully visible.
        v.bindAd();
        v.bindAd();
        assertEquals("T2", text(R.id.textview_title));
        assertEquals("S2", text(R.id.textview_summary));
        assertEquals("I2", text(R.id.button_install));
        assertEquals(1, v.getChildCount());
        assertEquals(1, ((ViewGroup) v.findViewById(R.id.ad_choice)).getChildCount());
        assertSame(v, second.registeredView);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals(1f, v.getAlpha(), 0);
        ImageView icon = v.findViewById(R.id.imageView_icon);
        // The icon comes from a file URI and loads asynchronously, so the loop polls with real
        // sleeps.
        for (int n = 0; n < 100 && icon.getDrawable() == null; n++) {
            Thread.sleep(50);
            run(50);
        }
        assertNotNull(icon.getDrawable());
        v.hide();
        // After the hide animation the view is gone, transparent and moved 500 px left; show must
        // restore it within 600 ms.
        run(400);
        assertEquals(View.GONE, v.getVisibility());
        assertEquals(0f, v.getAlpha(), 0);
        assertEquals(-500f, v.getTranslationX(), 0);
        v.show();
        shownAfter(600);
    }

    @Test
    public void showDuringHideTurnsBackWithoutHiding() {
        give("1", "");
        v.bindAd();
        // With the choreographer paused, frames advance only with looper time, so after 150 ms the
        // hide is caught partway.
        ShadowChoreographer.setPaused(true);
        v.hide();
        run(150);
        float x = v.getTranslationX();
        assertTrue(x < 0 && x > -500);
        // A show during a running hide must turn it back, ending fully shown rather than gone.
        v.show();
        shownAfter(600);
    }

    @Test
    public void noAdAndHideOrShowBeforeBindChangeNothing() {
        // Before any ad exists, hide and show leave visibility, alpha and translation untouched,
        // and bindAd inflates nothing. An ad supplied later still binds.
        v.setVisibility(View.INVISIBLE);
        v.hide();
        v.show();
        run(600);
        v.bindAd();
        assertEquals(0, v.getChildCount());
        assertEquals(View.INVISIBLE, v.getVisibility());
        assertEquals(1f, v.getAlpha(), 0);
        assertEquals(0f, v.getTranslationX(), 0);
        give("1", "");
        v.bindAd();
        v.bindAd();
        assertEquals("T1", text(R.id.textview_title));
    }
}
