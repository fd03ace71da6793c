/*
 * Runs a blocking HTTP GET whose query is built from params by UrlUtil.buildUrl. Any status
 * outside 200 to 299 becomes an IOException; otherwise the body is read as UTF-8 and returned as
 * one string. The reader and the connection are released in finally, whether reading worked or
 * threw.
 */
package com.nl.launcher.util;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public final class Transport {

    /** GETs url with params as its query; the body comes back as one line. */
    public static String get(String url, Bundle params) throws IOException {
        HttpURLConnection connection =
                (HttpURLConnection) UrlUtil.buildUrl(url, params).openConnection();
        BufferedReader reader = null;
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Timeouts are set before this call because it is the call that connects and waits for
            // the status.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            return body.toString();
        } finally {
            // reader is still null here when the status check threw.
            IOUtil.close(reader);
            connection.disconnect();
        }
    }
}
