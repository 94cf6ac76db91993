// Stand-in for Dangbei's ad SDK (euthenia) DangbeiAdManager, which no registry serves. An ad
// stand-in: it shows no ad; a container reports onFailed when opened.
package com.dangbei.euthenia.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dangbei.euthenia.ui.IAdContainer;

public class DangbeiAdManager {

	private static final DangbeiAdManager instance = new DangbeiAdManager();

	private Context context;

	public static void init(Context context, String appKey, String appSecret, String channel) {
		instance.context = context.getApplicationContext();
	}

	public static DangbeiAdManager getInstance() {
		return instance;
	}

	public IAdContainer createSplashAdContainer(Context context) {
		return new IAdContainer() {
			private OnAdDisplayListener listener;

			@Override
			public void setOnAdDisplayListener(OnAdDisplayListener listener) {
				this.listener = listener;
			}

			@Override
			public void open() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onFailed(new IllegalStateException(DangbeiAdManager.this.context == null
									? "ad sdk not initialised" : "no ad"));
						}
					}
				});
			}
		};
	}
}
