package com.talrizo.core.cache;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;

/**
 * Base for components that run one-time setup on start.
 */
public abstract class StartupComponent extends ModelNotifier {

	private boolean initialized = false;
	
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
			}
		}catch(Throwable t) {
			t.printStackTrace();
		}
	}

	public void onReady(){
		
	}

	protected abstract void onInit(Context ctx);
}
