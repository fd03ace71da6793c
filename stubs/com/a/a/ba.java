// Stand-in for the image-loader library's request: wraps Picasso's RequestCreator.
package com.a.a;

import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

public class ba {
    private final RequestCreator creator;

    ba(RequestCreator creator) {
        this.creator = creator;
    }

    public ba a(int placeholderResId) {
        creator.placeholder(placeholderResId);
        return this;
    }

    public void a(ImageView view) {
        creator.into(view);
    }
}
