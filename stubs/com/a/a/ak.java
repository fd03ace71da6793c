// Stand-in for the image-loader library's entry class: hands on to Picasso.
package com.a.a;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ak {
    private final Picasso picasso;

    private ak(Picasso picasso) {
        this.picasso = picasso;
    }

    public static ak a(Context context) {
        return new ak(Picasso.with(context));
    }

    public ba a(String url) {
        return new ba(picasso.load(url));
    }

    public ba a(int resId) {
        return new ba(picasso.load(resId));
    }

    public ba a(File file) {
        return new ba(picasso.load(file));
    }
}
