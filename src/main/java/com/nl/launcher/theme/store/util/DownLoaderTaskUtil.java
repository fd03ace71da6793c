/*
 * Downloads one URL into a file named after the URL's last path segment, showing a horizontal
 * ProgressDialog when a context is given. On success it hands the file to ZipExtractorTaskUtil to
 * unpack under FileUtil.THEME_FILE_PATH. doInBackground runs downLoad, which streams through copy
 * into ProgressReportingOutputStream; each write adds to mProgress and publishes it.
 * onProgressUpdate tells the messages apart by length: two values set the maximum, one value sets
 * the progress. onPostExecute records the elapsed seconds, closes the dialog and starts extraction
 * unless the task was cancelled or the download returned -1.
 */
package com.nl.launcher.theme.store.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.b.a.b;
import com.charging.model.MobiOfferService;
import com.nl.ad.CountryUtil;
import com.nl.launcher.util.FileUtil;
import com.nl.launcher.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public final class DownLoaderTaskUtil extends AsyncTask {

    private final String TAG = "DownLoaderTaskUtil";
    /**
     * Target file; it stays null if the URL cannot be parsed.
     */
    File mFile;
    private ProgressDialog mDialog;
    private URL mUrl;
    private ProgressReportingOutputStream mOutputStream;
    /**
     * Running byte total. An AsyncTask executes only once, so each download starts counting from
     * 0.
     */
    int mProgress = 0;
    private Context mContext;

    /**
     * Stays -1 until doInBackground stamps the start time.
     */
    private long startLoadTime = -1;

    /**
     * Constructor
     *
     * @param url   URL of the file to download, as a string
     * @param out   Directory to place the downloaded file
     * @param context   Context to use for progress dialog creation
     */
    public DownLoaderTaskUtil(String url, String out, Context context) {
        // Without a context there is no dialog, and mContext stays null.
        if (context != null) {
            mDialog = new ProgressDialog(context);
            mContext = context;
        } else {
            mDialog = null;
        }

        final File themeDir = new File(FileUtil.THEME_FILE_PATH);
        if (!themeDir.exists()) {
            new File(out).mkdir();
        }

        try {
            mUrl = new URL(url);
            // getFile includes the path and any query. For "/themes/blue.zip", getName gives
            // "blue.zip", so the file becomes out/blue.zip.
            String name = new File(mUrl.getFile()).getName();
            mFile = new File(out, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of bytes copied, or -1 on any exception. Closing the buffered wrappers
     * also closes both underlying streams.
     */
    private static int copy(InputStream in, OutputStream out) {
        final int BUFSIZE = 8192;
        byte[] buffer = new byte[BUFSIZE];

        BufferedInputStream bin = new BufferedInputStream(in, BUFSIZE);
        BufferedOutputStream bout = new BufferedOutputStream(out, BUFSIZE);

        int bytesCopied = 0;
        try {
            while (true) {
                int bytesRead = bin.read(buffer, 0, BUFSIZE);
                if (bytesRead == -1) {
                    break;
                }
                bout.write(buffer, 0, bytesRead);
                bytesCopied += bytesRead;
            }
            bout.flush();

        } catch (Exception e) {
            e.printStackTrace();
            // a failed copy reports -1, not the bytes it wrote before the failure
            bytesCopied = -1;
        } finally {
            try {
                bout.close();
                bin.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bytesCopied;
    }

    /**
     * Returns 0 when nothing was downloaded (no connection, no target or an already complete
     * file), the byte count on success, or -1 on failure or size mismatch. Because 0 is not -1,
     * onPostExecute still extracts an existing complete file.
     */
    private Long downLoad() {
        long bytesCopied = 0;

        try {
            URLConnection connection = mUrl.openConnection();
            if (connection == null || mFile == null) {
                return 0l;
            }

            // getContentLength gives -1 when the server sends no length. Then the size check below
            // never matches and the file is fetched again.
            int length = connection.getContentLength();

            if (mFile.exists()) {
                long size;
                if (mFile == null) {
                    size = 0;
                } else if (!mFile.exists()) {
                    size = 0;
                } else {
                    FileInputStream fis = new FileInputStream(mFile);
                    size = fis.available();
                    fis.close();
                }

                // already downloaded completely
                if (size == length) {
                    return 0l;
                }
            }


            // FileOutputStream truncates any partial file, so a download always restarts from byte
            // 0.
            mOutputStream = new ProgressReportingOutputStream(mFile);

            // The two-value message carries the total in KB, for example 2,097,152 bytes gives
            // 2048, or -1 for unknown, which onProgressUpdate turns into an indeterminate bar.
            publishProgress(new Integer[]{0, length == -1 ? -1 : length / 1024});
            bytesCopied = copy(connection.getInputStream(), mOutputStream);
            // A known length that differs from the copied count, including a failed copy's -1,
            // makes the result -1.
            if (bytesCopied != length && length != -1) {
                Log.e(TAG, "Download incomplete bytesCopied=" + bytesCopied + ", length" + length);
                bytesCopied = -1;
            }
            mOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            IOUtil.close(mOutputStream);
            bytesCopied = -1;
        }

        return bytesCopied;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        // Recorded before the download so onPostExecute can time it.
        startLoadTime = System.currentTimeMillis();
        return downLoad();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        if(startLoadTime > 0){
            // Integer division truncates: 12,800 ms gives 12 seconds.
            long useTime = (System.currentTimeMillis() - startLoadTime)/1000;
            HashMap<String, String> map = new HashMap<String, String>();
            String channel = MobiOfferService.f(mContext);
            // The single map key is the channel when it is non-empty, otherwise the country code.
            map.put(TextUtils.isEmpty(channel)?CountryUtil.getCountryCode(mContext):channel, String.valueOf(useTime));

            b.a(mContext, "time_download_theme_s_para", map);
        }

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // -1: the download failed or stopped part way, so there is no whole archive to unzip
        if (!isCancelled() && (Long) result != -1) {
            //unzip theme file into the theme directory
            String outPath = null;
            // Only the text before the first dot names the folder: "blue.zip" gives
            // THEME_FILE_PATH + "blue/", and "theme.v2.zip" gives ".../theme/".
            String fileName = mFile.getName();
            String[] name = fileName.split("\\.");
            if (name[0] != null) {
                outPath = FileUtil.THEME_FILE_PATH + name[0] + "/";
            }

            // Extraction runs as its own task with the same context once the dialog is gone.
            new ZipExtractorTaskUtil(mFile.getPath(), outPath, mContext).execute(new Void[0]);
        }
    }

    @Override
    protected final void onPreExecute() {
        if (mDialog != null) {
            mDialog.setTitle("Downloading...");
            mDialog.setMessage(mFile.getName());
            // Both progress and maximum are shown in KB, matching the /1024 scaling in downLoad
            // and onProgressUpdate.
            mDialog.setProgressNumberFormat("%1d KB/%2d KB");
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(final DialogInterface dialogInterface) {
                    // cancel(true) interrupts the background thread. Deleting the partial file
                    // stops a truncated archive from being mistaken for a finished one, and
                    // AsyncTask then skips onPostExecute.
                    DownLoaderTaskUtil.this.cancel(true);
                    if (FileUtil.isExistsFile(mFile.getPath())) {
                        FileUtil.deleteFile(mFile.getPath());
                    }
                }
            });
            // Touching outside leaves the dialog open; only a cancel, such as back, triggers the
            // listener above.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }
    }

    @Override
    protected final void onProgressUpdate(final Object[] values) {
        // The first message is {0, maxKB}; every later one is {cumulativeBytes}.
        final Integer[] progress = (Integer[]) values;
        if (mDialog != null) {
            if (progress.length > 1) {
                int max = progress[1];

                if (max == -1) {
                    mDialog.setIndeterminate(true);
                } else {
                    mDialog.setMax(max);
                }
            } else {
                // Cumulative bytes become KB, for example 1,572,864 gives 1536.
                mDialog.setProgress((progress[0]) / 1024);
            }
        }
    }

    // 代理写出到文件流的内容，以便能够在写出的时候发布进度。
    final class ProgressReportingOutputStream extends FileOutputStream {

        public ProgressReportingOutputStream(File file) throws FileNotFoundException {
            super(file);
        }

        /**
         * copy writes through an 8192-byte buffer, so progress usually arrives in steps of up to 8
         * KB.
         */
        @Override
        public final void write(final byte[] buffer, final int byteOffset, final int byteCount)
                throws IOException {
            super.write(buffer, byteOffset, byteCount);
            mProgress += byteCount;
            DownLoaderTaskUtil.this.publishProgress(new Integer[]{mProgress});
        }
    }
}
