// Stand-in for the ad network's ad-choices view: a small "AdChoices" label.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class b extends TextView {
    public b(Context context, ad nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
