/*
 * Builds request URLs from a host, a subclass-supplied path and a query made of key/value
 * parameters. The subclass fills the shared parameter set in fillParams, which runs only through
 * prepareParams, so prepareParams must come before getFullUrl or the URL has no query. Retry,
 * timeout, delay, login and enabled settings are only stored; nothing here reads them.
 */
package com.talrizo.core.net;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseRequest {

	private boolean enabled = true;
	private boolean autoRetry;
	private int maxRetries;
	private int timeout;
	private int retryDelay;

	protected int code = 0;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	private String tag;

	private boolean needsLogin = true;

	private String host;

	/**
	 * Held weakly so the request does not keep the Context alive; getContext can return null once
	 * it is collected.
	 */
	protected WeakReference<Context> contextRef;

	/**
	 * HashSet iteration order is unspecified, so the order of parameters in the URL can vary.
	 */
	private Set<KeyValue<String, String>> params = new HashSet<KeyValue<String, String>>();

	public Context getContext() {
		return this.contextRef.get();
	}

	protected String buildUrl() {
		return this.getHost() + this.getPath();
	}

	public String getFullUrl() {
		return appendParams(buildUrl(), params);
	}

	public BaseRequest(Context context) {
		super();
		this.contextRef = new WeakReference<Context>(context);
		autoRetry = true;
	}

	public abstract String getPath();

	protected String getHost() {
		return this.host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	protected abstract void fillParams(Set<KeyValue<String, String>> params);

	public final Set<KeyValue<String, String>> getParams() {
		return params;
	}

	public void prepareParams() {
		this.fillParams(params);
	}

	public int getRetryDelay() {
		return retryDelay;
	}

	public void setRetryDelay(int retryDelay) {
		this.retryDelay = retryDelay;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Arguments alternate key, value; an odd count adds nothing, e.g. ("a","1","b") is ignored
	 * entirely.
	 */
	protected static void putParams(Set<KeyValue<String, String>> parms, String... args) {
		if (args != null && args.length % 2 == 0) {
			for (int i = 0; i < args.length; i += 2) {
				String key = args[i];
				String value = args[i + 1];

				parms.add(new KeyValue<String, String>(key, value));
			}
		}
	}

	private String appendParams(String url, Set<KeyValue<String, String>> params) {
		for (KeyValue<String, String> param : params) {
			String key = param.getKey();
			String value = encode(param.getValue());
			// Only the first parameter gets '?' unless the base URL already has one, e.g. base
			// "h/p" with a=1 then b=2 gives "h/p?a=1&b=2"; keys are appended unencoded.
			if (url.indexOf('?') < 0) {
				url = url + "?" + key + "=" + value;
			} else {
				url = url + "&" + key + "=" + value;
			}
		}
		return url;
	}

	/**
	 * Uses form encoding in UTF-8, so a space becomes '+'; any exception yields null.
	 */
	protected String encode(String value) {
		String rv = null;
		try {
			rv = URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
		}
		return rv;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public BaseRequest setAutoRetry(boolean autoRetry) {
		this.autoRetry = autoRetry;
		return this;
	}

}
