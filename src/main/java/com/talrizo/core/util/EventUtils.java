/*
 * Sends user events two ways. Batches of UserEvent go to one of two fixed hosts as an
 * EventLogRequest through ApiTask, and single named events go to MobclickAgent. When debug is on,
 * each named event is also shown as a toast.
 */
package com.talrizo.core.util;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.UserEvent;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.user.log.EventLogRequest;
import com.talrizo.core.thread.MainThread;
import com.umeng.analytics.MobclickAgent;

public class EventUtils {
	public static boolean enabled = false;
	
	static boolean debug = false;

	/**
	 * Does nothing for a null or empty array. Otherwise every event goes out in one request whose
	 * reply is typed as BaseResponse; no callback is given, so the reply is not used.
	 */
	public static final void postToPrimaryApi(UserEvent... events){
		if(events != null && events.length > 0) {
			EventLogRequest request = new EventLogRequest(AppManager.getInstance().getAppContext(), events);
			request.setHost("http://api-primary.example/user");
			ApiTask.sendTyped(request, BaseResponse.class, null);
		}
	}
	public static final void postToSecondaryApi(UserEvent... events){
		if(events != null && events.length > 0) {
			EventLogRequest request = new EventLogRequest(AppManager.getInstance().getAppContext(), events);
			request.setHost("http://api-secondary.example:8080/user");
			ApiTask.sendTyped(request, BaseResponse.class, null);
		}
	}
	/**
	 * If getApplicationContext throws, the caller's context is used as given. The debug toast is
	 * posted to the main thread because it shows over the top activity.
	 */
	@Deprecated
	public static final void logEvent(Context context, final String eventName) {
		try {
			context = context.getApplicationContext();
		}catch (Exception e) {
		}
		if(debug) {
			MainThread.postOnMainThread(new Runnable() {
				@Override
				public void run() {
					ViewUtil2.showToast(AppManager.getInstance().getTopActivity(), eventName);
				}
			});
		}
		MobclickAgent.onEvent(context, eventName);
	}
	/**
	 * Uses the app-wide context, and swallows any exception from logging.
	 */
	public static final void logEventSafe(String eventName){
	    try {
            EventUtils.logEvent(AppManager.getInstance().getAppContext(), eventName);
        }catch (Exception e){

        }
    }
}
