// Stand-in for the ad network's ad image: its URL.
package com.facebook.ads;

public class ae {
    private final String url;

    public ae(String url) {
        this.url = url;
    }

    public String a() {
        return url;
    }
}
