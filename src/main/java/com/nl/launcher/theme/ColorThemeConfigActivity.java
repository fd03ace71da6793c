/*
 * Shows a single button. Tapping it broadcasts an apply-theme request that carries the colour
 * theme package and its display name, then finishes the activity. The static startActivity can
 * open the activity from any context.
 */
package com.nl.launcher.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.launcher.nl.R;

/**
 * Applies the colour theme: one button that sends the apply broadcast for it and closes.
 */
public class ColorThemeConfigActivity extends Activity {
    private static final String COLOR_THEME_PKG = "com.nl.launcher.colortheme";

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ColorThemeConfigActivity.class);
        // Starting an activity from a context that is not an activity, such as a service or the
        // application, needs the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button apply = new Button(this);
        apply.setText(R.string.theme_apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.nl.launcher.ACTION_APPLY_THEME");
                intent.putExtra("EXTRA_THEME_PKG", COLOR_THEME_PKG);
                intent.putExtra("EXTRA_THEME_NAME", getString(R.string.android_shape_theme));
                sendBroadcast(intent);
                // Finishes right after the broadcast, so the user returns to the screen that
                // opened this activity.
                finish();
            }
        });
        setContentView(apply);
    }
}
