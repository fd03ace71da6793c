// Stand-in for the volley image loader's finished request: its bitmap or error and the containers waiting on it.
package com.mopub.volley.toolbox;

import android.graphics.Bitmap;

import com.mopub.volley.VolleyError;

import java.util.LinkedList;

public class h {
    public final Bitmap c;
    private final VolleyError error;
    public final LinkedList<ImageLoader.ImageContainer> e = new LinkedList<ImageLoader.ImageContainer>();

    /** A finished request: bitmap on success, error (and null bitmap) on failure. */
    public h(Bitmap bitmap, VolleyError error) {
        this.c = bitmap;
        this.error = error;
    }

    public VolleyError getError() {
        return error;
    }
}
