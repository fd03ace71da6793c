/*
 * Closes any Closeable quietly: a null argument is skipped, and an IOException thrown by close is
 * swallowed.
 */
package com.nl.launcher.util;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtil {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }
}
