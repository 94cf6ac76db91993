package com.talrizo.core.net;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.cache.server.ServerConfigManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixture for the core's request layer: registers the application with AppManager
 * (as MainApplication does) and a screen in front (as BaseActivity does), reads assets/server.xml,
 * and runs the main looper while background requests answer.
 */
public final class CoreTestEnv {

	private static Activity screen;

	private CoreTestEnv() {
	}

	public static Context start() {
		final Application app = RuntimeEnvironment.getApplication();
		// The application must implement AppInfo, or this cast fails.
		AppManager.getInstance().setAppInfo((AppInfo) app);
		ServerConfigManager.getInstance().start(app);
		// The screen field is static and outlives a test, so the previous test's activity is
		// removed before a new one is added.
		if (screen != null) {
			AppManager.getInstance().removeActivity(screen);
		}
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		AppManager.getInstance().addActivity(screen);
		return app;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The wall-clock deadline is 10 s. The condition is checked before the first idle, so one
		// already met returns at once.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Runs the callbacks that background requests posted to the main thread; the short
			// sleep lets the background work move on between checks.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
