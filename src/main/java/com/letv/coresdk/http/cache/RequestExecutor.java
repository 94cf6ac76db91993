package com.letv.coresdk.http.cache;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** One background thread that runs the cache writes in turn. */
public class RequestExecutor implements Executor {
    private static final RequestExecutor INSTANCE = new RequestExecutor();

    /**
     * One thread, so writes run in the order they were submitted and two writes of one key never
     * share the .tmp file at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "letv-cache-write");
            // Daemon, so queued writes do not keep the process alive; they may be lost on exit.
            t.setDaemon(true);
            return t;
        }
    });

    private RequestExecutor() {
    }

    public static RequestExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
