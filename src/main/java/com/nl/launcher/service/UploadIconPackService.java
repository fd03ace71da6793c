/*
 * Runs on the IntentService worker thread and handles one intent at a time. It reads a list of
 * application infos from the intent's bundle, reports one analytics event per package, and then
 * saves the updated record once.
 */
package com.nl.launcher.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.nl.net.AnalyticsReporter;

import java.util.ArrayList;

/**
 * Reports each icon pack app it is given and remembers it in "pref_apps_uploaded" as "pkg;", so
 * ThemeInstalledView does not send it again.
 */
public class UploadIconPackService extends IntentService {

    public UploadIconPackService() {
        super("UploadIconPackService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ArrayList<ApplicationInfo> apps = intent.getBundleExtra("extra_upload_data")
                .getParcelableArrayList("key_upload_data");
        SharedPreferences sp = getSharedPreferences("upload_icon_pack", Context.MODE_PRIVATE);
        // New packages are appended to the existing record. For example, "a;" plus packages b and
        // c gives "a;b;c;". A package that is sent twice appears twice.
        StringBuilder uploaded = new StringBuilder(sp.getString("pref_apps_uploaded", ""));
        for (ApplicationInfo app : apps) {
            AnalyticsReporter.reportEventWithType(this, "upload_icon_pack", app.packageName);
            uploaded.append(app.packageName).append(';');
        }
        sp.edit().putString("pref_apps_uploaded", uploaded.toString()).apply();
    }
}
