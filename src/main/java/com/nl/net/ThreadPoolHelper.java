/*
 * Holds one static executor shared by every caller: 5 core threads (the larger of 5 and 4), up to
 * 100 threads, extra threads idle for at most 10 seconds, and a 30-slot queue.
 */
package com.nl.net;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolHelper {
    
    private static int corePoolSize = Math.max(5, 4);
    
    private static int maxPoolSize = 100;
    
    private static int keepAliveSeconds = 10;
    
    /**
     * Threads beyond the five core ones start only once 30 tasks are waiting. With 100 threads
     * busy and the queue full, DiscardOldestHandler drops the oldest waiting task.
     */
    private static BlockingQueue workQueue = new ArrayBlockingQueue(30);
    
    private static ThreadFactory threadFactory = new NamedThreadFactory();
    
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
            workQueue, threadFactory, new DiscardOldestHandler());
    
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
