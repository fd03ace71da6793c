package com.nl.launcher.theme.store;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One tab of ThemeTab (index is its place in the strip): its label, with a filled look when selected.
 */
public class ThemeTabItem extends TextView {
    public ThemeTabItem(Context context, int index, String label) {
        super(context);
        setText(label);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBackgroundColor(selected ? 0xFF3F51B5 : 0xFFE0E0E0);
        setTextColor(selected ? Color.WHITE : 0xFF424242);
    }
}
