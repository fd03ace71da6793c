/*
 * Performs one HTTP GET on a pool thread, reads the whole body as UTF-8 text, and passes it to the
 * listener, or passes null on any failure. A result that is null or lacks the text success is
 * queued once more through HttpRequestHelper with retryOnFailure off, so each request spawns at
 * most one retry. The type, params, cacheable and attempt fields are only carried into that retry.
 */
package com.nl.net;

import android.content.Context;

import com.nl.launcher.util.IOUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

final class RequestTask implements Runnable {
    final int type;
    final Map params;
    final Context context;
    final ResponseListener listener;
    final URL url;
    final boolean cacheable;
    final int attempt;
    final boolean retryOnFailure;
    
    public RequestTask(int type, Map params, Context context, ResponseListener listener, URL url, boolean cache, int attempt, boolean isEnqueue) {
        this.type = type;
        this.params = params;
        this.context = context;
        this.listener = listener;
        this.url = url;
        this.cacheable = cache;
        this.attempt = attempt;
        this.retryOnFailure = isEnqueue;
    }
    
    @Override
    public final void run() {
        String result;
        HttpURLConnection httpurlconnection = null;
        BufferedReader bufferedreader = null;
        InputStream inputstream = null;
        try {
            httpurlconnection = (HttpURLConnection)url.openConnection();
            // Ten seconds each for connecting and reading; a timeout ends in the catch and yields
            // null.
            httpurlconnection.setConnectTimeout(10000);
            httpurlconnection.setReadTimeout(10000);
            // Both headers ask intermediaries not to serve a cached copy.
            httpurlconnection.addRequestProperty("Cache-Control", "no-cache,max-age=0");
            httpurlconnection.addRequestProperty("Pragma", "no-cache");
            httpurlconnection.setRequestMethod("GET");
            httpurlconnection.connect();
            inputstream = httpurlconnection.getInputStream();
            StringBuffer body = new StringBuffer();
            bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
            String line;
            // readLine drops line breaks, so a body of "a\nb" arrives as "ab".
            while ((line = bufferedreader.readLine()) != null) {
                body.append(line);
            }
            result = new String(body);
        } catch (Exception exception) {
            result = null;
        } finally {
            IOUtil.close(inputstream);
            IOUtil.close(bufferedreader);
            if(httpurlconnection != null) {
                httpurlconnection.disconnect();
            }
        }
        // a failed request is queued once more, without further retries
        if((result == null || !result.contains("success")) && retryOnFailure) {
            // The same listener goes with the retry, so a request that fails once gets two
            // callbacks: this null or failed result now, then the retry's.
            HttpRequestHelper.enqueueRequest(type, params, context, listener, url, cacheable, attempt, false);
        }
        try {
            // Exceptions thrown by the listener are swallowed, so they never reach the pool
            // thread.
            if(listener != null) {
                listener.onResponse(result);
            }
        } catch (Exception exception2) { }
    }
}
