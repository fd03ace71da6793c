/*
 * Horizontal strip of ThemeTabItem views: addTab appends an item with its click listener, sized to
 * half the display width, and setCurrentTab marks one child as selected and clears the rest.
 */
package com.nl.launcher.theme.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class ThemeTab extends LinearLayout {
    private Context mContext;

    public ThemeTab(Context context) {
        super(context);
        this.mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public ThemeTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void addTab(int index, String label, View.OnClickListener listener) {
        ThemeTabItem tabItem = new ThemeTabItem(mContext, index, label);
        tabItem.setOnClickListener(listener);
        WindowManager wm = (WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE);// 获取当前屏幕宽
        // Each tab gets half the current display width, so two tabs span the screen and a third
        // would run past its edge.
        int width = wm.getDefaultDisplay().getWidth();
        LayoutParams params = new LayoutParams(width / 2,
                LayoutParams.WRAP_CONTENT);
        addView(tabItem, params);
    }

    public void setCurrentTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // An index outside the child range leaves every tab deselected.
            if (i == index) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }
    }
}
