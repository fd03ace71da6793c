/*
 * Runnable that goes through every entry in the loader's map a.e and notifies each container in
 * the entry's list e whose listener c is set. On success it copies request.c into container.b and
 * calls onResponse with false; on error it calls onErrorResponse. It then clears the map and calls
 * ImageLoader.access$7200.
 */
package com.mopub.volley.toolbox;

final class g implements Runnable {
    final ImageLoader a;

    g(ImageLoader imageloader) {
        a = imageloader;
    }

    @Override
    public final void run() {
        for (h request : a.e.values()) {
            for (ImageLoader.ImageContainer container : request.e) {
                if (container.c != null) {
                    if (request.getError() == null) {
                        container.b = request.c;
                        container.c.onResponse(container, false);
                    } else {
                        container.c.onErrorResponse(request.getError());
                    }
                }
            }
        }
        a.e.clear();
        ImageLoader.access$7200(a);
    }
}
