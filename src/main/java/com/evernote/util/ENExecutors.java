package com.evernote.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Zero core threads and no keep-alive mean the single worker ends once idle. One task runs and one
 * waits; further submissions are dropped silently.
 */
public class ENExecutors {

    /**
     * Executes on at most one thread and queues at most one task; further tasks are discarded.
     */
    public static final Executor SINGLE_THREAD_DROP_POLICY_EXECUTOR = new ThreadPoolExecutor(
        /* corePoolSize = */ 0,
        /* maximumPoolSize = */ 1,
        /* keepAliveTime = */ 0,
        /* unit = */ TimeUnit.SECONDS,
        /* workQueue = */ new LinkedBlockingQueue<>(1),
        /* DiscardPolicy = */ new ThreadPoolExecutor.DiscardPolicy());
}
