package com.nl.net;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads after HttpRequestHelper's tag and a running number.
 */
final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, HttpRequestHelper.TAG + " #" + count.getAndIncrement());
    }
}
