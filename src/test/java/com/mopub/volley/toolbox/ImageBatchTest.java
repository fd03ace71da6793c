/*
 * Robolectric tests of how ImageLoader hands results to an ImageListener. Results added under keys
 * reach the listener only once the main looper is idled, and the pending ones arrive together. A
 * later addition is delivered in a pass of its own.
 */
package com.mopub.volley.toolbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import com.mopub.volley.VolleyError;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageBatchTest {
    final List<Object> got = new ArrayList<>();
    final ImageLoader loader = new ImageLoader();
    final Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    final ImageLoader.ImageListener l = new ImageLoader.ImageListener() {
        public void onResponse(ImageLoader.ImageContainer c, boolean i) { got.add(c.b); }
        public void onErrorResponse(VolleyError e) { got.add(e); }
    };

    void add(String key, h r, ImageLoader.ImageListener li) {
        ImageLoader.ImageContainer c = new ImageLoader.ImageContainer(li);
        r.e.add(c);
        loader.a(key, r);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batchDeliversBitmapAndErrorThenNextBatch() {
        VolleyError err = new VolleyError("x");
        add("a", new h(bmp, null), l);
        add("b", new h(null, err), l);
        // Nothing arrives before the main looper runs, so delivery is posted rather than done
        // inside add.
        assertTrue(got.isEmpty());
        idle();
        // The two results are compared as a set because the test fixes no order between the keys.
        // The size check then rules out a duplicate.
        assertEquals(new HashSet<>(Arrays.asList(bmp, err)), new HashSet<>(got));
        assertEquals(2, got.size());
        got.clear();
        add("c", new h(bmp, null), l);
        idle();
        assertEquals(Arrays.asList(bmp), got);
    }

    @Test
    public void containerWithoutListenerIsSkipped() {
        h r = new h(bmp, null);
        // The same r is added twice under one key, first with no listener, and only one bitmap is
        // expected.
        add("a", r, null);
        add("a", r, l);
        idle();
        assertEquals(Arrays.asList(bmp), got);
    }
}
