/*
 * Unzips on a background thread and reports back on the main thread. doInBackground writes every
 * zip entry under the output folder and returns whether it finished without an IO error.
 * onPostExecute sends the installed-theme broadcast only on success, and the theme store activity
 * answers that broadcast by refreshing its pages. As with any AsyncTask, each object can be
 * executed once.
 */
package com.nl.launcher.theme.store.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.nl.launcher.theme.store.ThemeInstalledView;
import com.nl.launcher.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded theme zip into its folder, then tells the installed tab to list it.
 */
public final class ZipExtractorTaskUtil extends AsyncTask<Void, Void, Boolean> {
    private final String mZipPath;
    private final String mOutDir;
    private final Context mContext;

    public ZipExtractorTaskUtil(String zipPath, String outDir, Context context) {
        mZipPath = zipPath;
        mOutDir = outDir;
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(mZipPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are resolved against the output folder, so an entry named "a/b.png"
                // lands in subfolder a.
                File file = new File(mOutDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Needed when a file entry comes before its folder entry, or when the zip has no
                // folder entry at all.
                file.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                // Both streams are closed for every entry, even when the copy throws.
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    // Copies in 8 KB chunks until read returns -1 at the end of the entry.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    IOUtil.close(in);
                    IOUtil.close(out);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // An error stops extraction partway through; files that were already written are left
            // in place.
            return false;
        } finally {
            IOUtil.close(zipFile);
        }
    }

    @Override
    protected void onPostExecute(Boolean unzipped) {
        // doInBackground only ever returns true or false, so unboxing here never meets null.
        if (unzipped && mContext != null) {
            mContext.sendBroadcast(new Intent(ThemeInstalledView.ACTION_INSTALLED_THEME));
        }
    }
}
