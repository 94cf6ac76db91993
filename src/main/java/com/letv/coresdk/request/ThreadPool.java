package com.letv.coresdk.request;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** The shared threads of the LeTV requests. */
public final class ThreadPool {
    /**
     * Four threads at most, and further requests wait in the queue. The threads are daemons, so
     * they never keep the process alive.
     */
    private static final Executor INSTANCE = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1.
            Thread t = new Thread(r, "letv-request-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private ThreadPool() {
    }

    public static Executor getInstance() {
        return INSTANCE;
    }
}
