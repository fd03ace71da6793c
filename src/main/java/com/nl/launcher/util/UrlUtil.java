/*
 * Builds a URL whose query holds the bundle's entries, with each key and value URL-encoded as
 * UTF-8. A null or empty bundle leaves the string unchanged.
 */
package com.nl.launcher.util;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public final class UrlUtil {

    /** Appends the bundle's entries to url as an encoded query string. */
    public static URL buildUrl(String url, Bundle params) throws MalformedURLException {
        if (params == null || params.isEmpty()) {
            return new URL(url);
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (String key : params.keySet()) {
            Object value = params.get(key);
            sb.append(separator).append(encode(key)).append('=')
                    .append(encode(value == null ? "" : value.toString()));
            separator = '&';
        }
        return new URL(sb.toString());
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }
}
