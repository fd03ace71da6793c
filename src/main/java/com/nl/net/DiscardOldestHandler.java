/*
 * Defers to DiscardOldestPolicy: a rejected task evicts the oldest queued task and is then
 * resubmitted.
 */
package com.nl.net;

import java.util.concurrent.ThreadPoolExecutor;

final class DiscardOldestHandler extends ThreadPoolExecutor.DiscardOldestPolicy {
    
    @Override
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadpoolexecutor) {
        super.rejectedExecution(runnable, threadpoolexecutor);
    }

}
