/*
 * Sends BaseRequest objects through HttpTask after filling in a host and common parameters.
 * prepare runs first on every send path: it sets the current server base when the host is blank,
 * and for enabled requests it adds token, proj, client, version, device ids, channel, brand and
 * model, location and adcode. send runs a task with a Callback2, sendSync executes one with no
 * callback and returns the response stored on the task, and sendTyped wraps send to parse the body
 * into a class. A static Interceptor sees each response passed to Callback2.dispatch before the
 * callback does.
 */
package com.talrizo.core.net;

import android.os.Build;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.cache.server.ServerConfigManager;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.thread.CompatAsyncTask;
import com.talrizo.core.util.DeviceUtil;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.location.LocationManager;

public class ApiTask extends CompatAsyncTask {

	/**
	 * Shared by every Callback2; while it is null, dispatch goes straight to onResponse.
	 */
	private static Interceptor interceptor;

	@Override
	protected Object doInBackground(Object... params) {
		// The varargs array must have been created as HttpTask[], or this cast throws
		// ClassCastException.
		return runAll((HttpTask[]) params);
	}

	/**
	 * 设置拦截
	 *
	 * @param interceptor
	 */
	public static void setInterceptor(Interceptor interceptor) {
		ApiTask.interceptor = interceptor;
	}

	/**
	 * Private, so instances are made only inside this class, as send does.
	 */
	private ApiTask() {
	}

	/**
	 * 发送请求
	 *
	 * @param request  请求
	 * @param callback 单次监听
	 */
	public static void send(BaseRequest request, Callback2 callback) {
		prepare(request);
		HttpTask task = new HttpTask(request, callback);
		// runAll is called directly: with a callback, HttpTask itself runs the HTTP work in the
		// background and dispatches the response on the main thread.
		new ApiTask().runAll(task);
	}

	/**
	 * 发送请求同步执行
	 *
	 * @param request 请求
	 * @return
	 */
	public static HttpResponse2 sendSync(BaseRequest request) {
		prepare(request);
		// With a null callback nothing is dispatched; the caller gets whatever execute left in
		// task.response.
		HttpTask task = new HttpTask(request, null);
		task.execute();
		return task.response;
	}

	/**
	 * 准备请求，补全主机和公共参数
	 *
	 * @param request
	 */
	private static void prepare(BaseRequest request) {
		String host = request.getHost();
		if (host == null || host.trim().length() == 0) {
			// A blank host such as "  " is replaced with the current server base; an explicit host
			// is kept.
			request.setHost(ServerConfigManager.getInstance().getCurrentServer().getBase());
		}
		// Runs before the common parameters are appended, so the request's own lat, lon or adcode
		// are visible to the checks below.
		request.prepareParams();

		// A request that is not enabled goes out with only its host and its own parameters.
		if (request.isEnabled()) {
			String token = UserSession.getInstance().getToken();
			if (token != null && token.length() > 0) {
				request.getParams().add(new KeyValue<>("token", token));
			}
			// The token variable is reused for the variant; an empty variant adds no proj.
			token = AppManager.getInstance().getVariant();
			if (token != null && token.length() > 0) {
				request.getParams().add(new KeyValue<>("proj", token));
			}
			request.getParams().add(new KeyValue<>("client", AppManager.getInstance().getPlatform()));
			request.getParams().add(new KeyValue<>("ver", AppManager.getInstance().getVersionName()));
			request.getParams().add(new KeyValue<>("device_id", DeviceUtil.getDeviceId(AppManager.getInstance().getAppContext())));
			request.getParams().add(new KeyValue<>("aid", DeviceUtil.getAndroidId(AppManager.getInstance().getAppContext())));

			if (AppManager.getInstance().getChannel() != null) {
				request.getParams().add(new KeyValue<>("channel", AppManager.getInstance().getChannel()));
			}

			try {
				request.getParams().add(new KeyValue<>("brand", Build.BRAND));
				request.getParams().add(new KeyValue<>("model", Build.MODEL));

			} catch (Exception e) {
			}

			// Either lat or lon alone counts as having a location, so a request carrying only lat
			// gets no lon added.
			boolean hasLocation = false;
			boolean hasAdcode = false;
			for (KeyValue<String, String> kv : request.getParams()) {
				if ("lat".equals(kv.getKey()) || "lon".equals(kv.getKey())) {
					hasLocation = true;
				} else if ("adcode".equals(kv.getKey())) {
					hasAdcode = true;
				}
			}
			if (!hasLocation) {
				LocationManager.LocationInfo l = LocationManager.getInstance().getLocationInfo();
				if (l != null) {
					request.getParams().add(new KeyValue<>("lat", "" + l.getLocation().getLatitude()));
					request.getParams().add(new KeyValue<>("lon", "" + l.getLocation().getLongitude()));
				}
			}
			// Sources are tried in order: the location info's adcode, then the current user's;
			// when both are blank, no adcode is sent.
			if (!hasAdcode) {
				LocationManager.LocationInfo l = LocationManager.getInstance().getLocationInfo();
				String adcode = null;
				if (l != null) {
					adcode = l.getAdCode();
				}
				if (adcode == null || adcode.trim().length() == 0) {
					adcode = UserSession.getInstance().getCurrentUser().getAdcode();
				}
				if (adcode != null && adcode.trim().length() > 0) {
					request.getParams().add(new KeyValue<>("adcode", adcode));
				}
			}

		}
	}

	/**
	 * 执行发送请求的运行
	 *
	 * @param params 请求参数集合
	 * @return
	 */
	protected Void runAll(HttpTask... params) {
		// Tasks run one after another in array order on the current thread.
		for (HttpTask p : params) {
			p.execute();
		}
		return null;
	}

	/**
	 * 发送请求并尝试转换为实体类
	 *
	 * @param request  请求
	 * @param clazz    转换的类
	 * @param callback 单次监听
	 * @param <T>      泛型
	 */
	public static <T> void sendTyped(BaseRequest request, final Class<T> clazz, final TypedCallback<T> callback) {
		send(request, new Callback2() {
			@Override
			public void onResponse(BaseRequest request, HttpResponse2 response) {
				if (callback != null) {
					// The body is parsed only when a callback exists; the cast is unchecked, so
					// t's type rests on JsonUtils honouring clazz.
					T t = (T) JsonUtils.fromJson(response.getBodyText(), clazz);
					callback.onTypedResponse(request, response, t);
				}
			}
		});
	}


	/**
	 * 拦截回调
	 */
	public interface Interceptor {
		boolean intercept(BaseRequest request, HttpResponse2 response);
	}

	/**
	 * 分发拦截
	 */
	public static abstract class Callback2 {

		public abstract void onResponse(BaseRequest request, HttpResponse2 response);

		/**
		 * An interceptor that returns true consumes the response and onResponse is skipped; false,
		 * or no interceptor, passes it on.
		 */
		public final void dispatch(BaseRequest request, HttpResponse2 response) {
			if (interceptor != null) {
				if (!interceptor.intercept(request, response)) {
					onResponse(request, response);
				}
			} else {
				onResponse(request, response);
			}
		}

	}

	/**
	 * 可转化为实体类的回调
	 *
	 * @param <T>
	 */
	public interface TypedCallback<T> {
		public void onTypedResponse(BaseRequest request, HttpResponse2 response, T t);
	}

}
