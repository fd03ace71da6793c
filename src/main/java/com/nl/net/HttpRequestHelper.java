/*
 * Static entry points that run work on the shared ThreadPoolHelper executor. request builds a URL
 * from a base string and a bundle, then queues a RequestTask with type 2 and attempt 0.
 */
package com.nl.net;

import android.content.Context;
import android.os.Bundle;

import com.nl.launcher.util.UrlUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public final class HttpRequestHelper {
    
    public static String TAG = "AsynHttpRequest";
    
    public static void enqueueRequest(int type, Map params, Context context, ResponseListener listener, URL url, boolean cache, int attempt, boolean isEnqueue) {
        ThreadPoolHelper.execute(new RequestTask(type, params, context, listener, url, cache, attempt, isEnqueue));
    }
    
    public static void request(final Context context, final ResponseListener listener, String url, final Bundle bundle,
            final boolean cache, final boolean isEnqueue) throws MalformedURLException {
        // A malformed URL throws MalformedURLException before anything is queued, and the listener
        // is never called.
        enqueueRequest(2, null, context, listener, UrlUtil.buildUrl(url, bundle), cache, 0, isEnqueue);
    }
    
    public static void enqueue(Runnable runnable) {
        ThreadPoolHelper.execute(runnable);
    }
}
