package com.talrizo.core.cache;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base for components that run one-time setup on start.
 */
public abstract class StartupComponent extends ModelNotifier {

	private boolean initialized = false;

	/** The components started in this process, for resetAll. */
	private static final List<StartupComponent> started = new CopyOnWriteArrayList<StartupComponent>();
	
	protected boolean isInitialized(){
		return this.initialized;
	}
	
	/**
	 * Marked initialized only if onInit returns normally, so a throwing init is retried on the
	 * next start.
	 */
	public void start(Context ctx){
		try {
			if(!isInitialized()) {
				onInit(ctx);
				this.initialized = true;
				if (!started.contains(this)) {
					started.add(this);
				}
			}
		}catch(Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Drops the signed-in user's state; called on logout.
	 */
	public void onReady(){
		
	}

	/**
	 * Calls onReady on every started component, so no state of the user who logs out remains.
	 */
	public static void resetAll(){
		for (StartupComponent c : started) {
			c.onReady();
		}
	}

	protected abstract void onInit(Context ctx);
}
