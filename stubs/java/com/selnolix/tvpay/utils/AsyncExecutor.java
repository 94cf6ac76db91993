// Stand-in for the Selnolix (kkpay) SDK's worker: one background thread, results back on the main
// thread.
package com.selnolix.tvpay.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncExecutor {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public abstract static class Worker<T> {
        protected abstract T doInBackground();

        protected void onPostExecute(T result) {
        }
    }

    public <T> void execute(final Worker<T> worker) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final T result = worker.doInBackground();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        worker.onPostExecute(result);
                    }
                });
            }
        });
    }

    public void shutdownNow() {
        executor.shutdownNow();
    }
}
