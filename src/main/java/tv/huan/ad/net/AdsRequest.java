/*
 * Volley string request that, when an AdsHeaderListener is set, sends its User-Agent and the
 * cookies stored under mCookieKey, and saves the Set-Cookie header of responses whose URL contains
 * "x.gif" under the same key. Bodies are decoded as UTF-8 with Volley cache headers. A request
 * built with status 2 removes its URL from the stored upload-failure records when its response is
 * delivered. The listener must be set before the request is sent for headers and cookie saving to
 * take effect.
 */
package tv.huan.ad.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import tv.huan.ad.db.manager.AdDBManagerImpl;

public class AdsRequest extends StringRequest {

	private static final String TAG = AdsRequest.class.getSimpleName();
	private String url;
	/**
	 * Only 2 has special handling, in deliverResponse.
	 */
	private int status = 0;
	/**
	 * Key under which cookies are both read for sending and saved from responses.
	 */
	private String mCookieKey = ""; // cookie对应的key
	private Context mContext;
	
	
	private AdsHeaderListener adsHeaderListener;

	public AdsRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, int status,Context mContext,String mCookieKey) {
		super(method, url, listener, errorListener);
		this.url = url;
		this.status = status;
		this.mContext = mContext;
		this.mCookieKey = mCookieKey;
	}

	@Override
	public void deliverError(VolleyError error) {
		Log.i(TAG, "请求错误-->" + error.toString() + "==" + url);
		super.deliverError(error);

	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {

		String parsed = null;
		Response<String> result = null;
		try {
			Map<String, String> headers = response.headers;
			tv.huan.ad.util.Log.i(TAG, "headers--> :" + headers.toString() + ", url=" + url);

			if (!TextUtils.isEmpty(url)) {
				// Map.get gives null when the response has no Set-Cookie, and that null is passed
				// to saveCookies.
				if (url.contains("x.gif")) {
					String cookieStr = headers.get("Set-Cookie");
					tv.huan.ad.util.Log.e("Tag", "dev ********get cookies for server");
					if (adsHeaderListener != null) {
						adsHeaderListener.saveCookies(mCookieKey, cookieStr);
					}
				}
			}

			// Decoded as UTF-8 whatever charset the Content-Type declares.
			parsed = new String(response.data, "UTF-8");
			result = Response.success(parsed,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = Response.error(new ParseError(e));
		}
		return result;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// With a listener, only these two headers are sent, replacing whatever super.getHeaders
		// would supply.
		Map<String, String> map = new HashMap<String, String>();
		if (adsHeaderListener != null) {
			map.put("User-Agent", adsHeaderListener.getUserAgent());
			String cookiesForServer = adsHeaderListener.getCookies(mCookieKey);
			tv.huan.ad.util.Log.e("tag", "dev ********will upload cookies, the key="+mCookieKey);
			map.put("Cookie", cookiesForServer);
		} else {
			map = super.getHeaders();
		}
		return map;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Never returns null; an empty map stands for no parameters.
		Map<String,String> map = super.getParams();
		if(map == null) {
			map = new HashMap<String, String>();
		}
		return map;
	}
	
	public void setAdsHeaderListener(AdsHeaderListener listener) {
		this.adsHeaderListener = listener;
	}

	@Override
	public Response.ErrorListener getErrorListener() {
		return super.getErrorListener();
	}

	@Override
	public String getUrl() {
		return super.getUrl();
	}
	
	@Override
	protected void deliverResponse(String response) {
		// Removal is keyed by the exact request URL, so it only matches a record stored under the
		// same string.
		if(status == 2) {
			tv.huan.ad.util.Log.e(TAG, "see 上报失败信息成功=="+url+"从数据库中移除！");
			AdDBManagerImpl.getInstance(mContext).removeAdUploadErrorInfo(url);
		}
		super.deliverResponse(response);
	}

}
