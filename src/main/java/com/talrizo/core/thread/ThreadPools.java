package com.talrizo.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background executors: a shared pool for independent work, and one thread for work that must run
 * in the order it was handed in.
 */
public class ThreadPools {

	/**
	 * A cached pool starts a thread whenever none is idle, so long polls do not hold up other
	 * work.
	 */
	private static final ExecutorService scheduled = Executors.newCachedThreadPool(factory("pool"));
	/**
	 * A single thread, so tasks run one at a time in submission order.
	 */
	private static final ExecutorService serial = Executors.newSingleThreadExecutor(factory("serial"));

	private static ThreadFactory factory(final String name) {
		return new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ThreadPools-" + name + "-" + count.incrementAndGet());
				// Daemon threads do not keep the process's JVM alive.
				t.setDaemon(true);
				return t;
			}
		};
	}

	public static void executeScheduled(Runnable runnable) {
		scheduled.execute(runnable);
	}

	public static void executeSerially(Runnable runnable) {
		serial.execute(runnable);
	}
}
