package com.nl.launcher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A plain dialog around one view. setView attaches the view at once, so its LayoutParams can be
 * changed right after.
 */
public class CustomAlertDialog extends Dialog {
    private final FrameLayout mContent;

    public CustomAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(context);
        setContentView(mContent);
    }

    public void setView(View view) {
        mContent.addView(view);
    }
}
