package com.nl.launcher.theme.store;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A page of ThemeTabActivity. The activity drives onCreate, onStart and onDestroy from its own.
 */
public abstract class TabView extends FrameLayout {
    protected String mApplyPkg;

    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Lifecycle hooks for the pages; the base itself holds nothing to set up or release. */
    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onStart() {
    }

    protected void onDestroy() {
    }

    public abstract void update();

    public void setApply(String packageName) {
        mApplyPkg = packageName;
    }
}
