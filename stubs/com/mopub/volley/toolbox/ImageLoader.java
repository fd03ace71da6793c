// Stand-in for the volley image loader's batching: finished requests are delivered together on the main looper.
package com.mopub.volley.toolbox;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.mopub.volley.VolleyError;

import java.util.HashMap;

public class ImageLoader {
    /** Finished requests waiting for the batch runnable, by cache key. */
    final HashMap<String, h> e = new HashMap<String, h>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable d;

    public interface ImageListener {
        void onResponse(ImageContainer container, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    public static class ImageContainer {
        public Bitmap b;
        final ImageListener c;

        public ImageContainer(ImageListener listener) {
            c = listener;
        }
    }

    /** Adds a finished request to the batch; posts the batch runnable unless one is pending. */
    public void a(String cacheKey, h request) {
        e.put(cacheKey, request);
        if (d == null) {
            d = new g(this);
            handler.post(d);
        }
    }

    static void access$7200(ImageLoader loader) {
        loader.d = null;
    }
}
