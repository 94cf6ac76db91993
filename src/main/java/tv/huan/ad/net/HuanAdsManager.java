/*
 * Runs the ad SDK's network and material work behind one shared instance: it builds
 * caret-separated ad request URLs, sends them on a Volley queue as AdsRequest objects, maps the
 * JSON reply onto an Ad bean, reports the result to the caller's listener, and fires exposure URLs
 * through HuanAD. App-start ads are then compared by file name against local storage, with missing
 * files queued on DownloadControl and stale ones deleted. Boot ads are copied or downloaded into
 * per-pid directories through BootDownloadManager, then recorded in the database. The instance
 * also acts as each request's AdsHeaderListener, storing cookies per lid and building the
 * User-Agent. The context and ua passed to the first getInstance call are kept for the life of the
 * process.
 */
package tv.huan.ad.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.huan.ad.bean.Ad;
import tv.huan.ad.bean.AdBootInfo;
import tv.huan.ad.bean.AdContentStyle;
import tv.huan.ad.bean.Constants;
import tv.huan.ad.bean.Content;
import tv.huan.ad.bean.Pvtpm;
import tv.huan.ad.boot.download.BootDownloadInfo;
import tv.huan.ad.boot.download.BootDownloadManager;
import tv.huan.ad.boot.download.BootDownloadRunnable;
import tv.huan.ad.boot.download.CopyFileRunnable;
import tv.huan.ad.db.manager.AdDBManagerImpl;
import tv.huan.ad.download.service.DownloadControl;
import tv.huan.ad.sdk.HuanAD;
import tv.huan.ad.util.AppUtils;
import tv.huan.ad.util.FileUtils;
import tv.huan.ad.util.Futils;
import tv.huan.ad.util.Log;
import tv.huan.ad.util.ShareConfig;
import tv.huan.ad.util.StorageUtils;
import tv.huan.ad.view.IAdContentLoad;

/**
 * 广告请求类
 * 
 */
public final class HuanAdsManager implements AdsHeaderListener {
	private static final String TAG = HuanAdsManager.class.getSimpleName();
	/**
	 * Name of the private SharedPreferences file opened in the constructor.
	 */
	private static final String PRE_FILE = "AdsCookies";
	private Context context;
	private RequestQueue mRequestQueue;
	/**
	 * Rebuilt from context on every getActivity call rather than kept between calls.
	 */
	private static WeakReference<Activity> activity;
	/**
	 * Static, so every constructor run overwrites them; they stay 0 until the first instance is
	 * built.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static int textSize = 24;
	/**
	 * Lazily created by getInstance and never reset, so it holds the first caller's context for
	 * the process lifetime.
	 */
	private static HuanAdsManager huanAdsManager = null;
	/**
	 * Opened on the AdsCookies file; the cookie values themselves are stored and read through
	 * ShareConfig.
	 */
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;
	private String ua;
	/**
	 * Package name plus the suffix webviewua; getUserAgent puts it in front of ua.
	 */
	private String webViewUA;
	private static final String ADS_EXPOSURE_GET = "adsExposureGet";
	private static final String ADS_HTTP_GET = "AdsHttpGet";
	public interface OnVideoCompletionListener {
		public void onCompletion();
	}
	/**
	 * 广告请求下载控制--此SDK独有
	 */
	private DownloadControl mControl;

	/**
	 * Casts context to Activity, so a non-Activity context throws ClassCastException here; the
	 * weak reference is created fresh and the same object is returned straight away.
	 */
	public final synchronized Activity getActivity() {
		activity = new WeakReference<Activity>((Activity) context);
		return activity.get();
	}

	private HuanAdsManager(Context context, String ua) {
		this.context = context;
		this.ua = ua;
		// A new instance starts with these fields null, so the queue and the download control are
		// built exactly once per instance.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(context);

		if (mControl == null)
			mControl = new DownloadControl(context);
		mPreferences = context.getSharedPreferences(PRE_FILE,
		Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Physical display size at construction time, exposed through getScreenWidth and
		// getScreenHeight.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		webViewUA = AppUtils.getPackageName(context) + "webviewua";
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances; once an instance
	 * exists, the context and ua arguments are ignored.
	 */
	public static synchronized HuanAdsManager getInstance(Context context,
			String ua) {
		if (huanAdsManager == null) {
			huanAdsManager = new HuanAdsManager(context, ua);
		}
		return huanAdsManager;
	}

	/** 开屏广告 */
	public void loadAd(final String lid, String app, String c1, String c2,
			String ct, String adt, final AdsListener requestAdsListener) {
		// 获取屏幕的宽度和高度
		WindowManager windowManager = ((Activity) context).getWindowManager();
		// The size is read from the default display of context cast to Activity, so the
		// singleton's context must be an Activity or this request throws ClassCastException before
		// anything is queued.
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int w = metrics.widthPixels;
		int h = metrics.heightPixels;
		// Parameters are joined with ^ rather than &; for example lid L1, app A, w 1920 and h 1080
		// yield ?ao=1^l=L1^app=A^c1=...^fr=0^adt=...^ver=3.0.0^w=1920^h=1080^mn=V_29 after the
		// base URL.
		String requestUrl = Constants.getApiUrl(context);
		requestUrl += "?ao=1^l=" + lid + "^app=" + app + "^c1=" + c1 + "^c2="
				+ c2 + "^ct=" + ct + "^fr=0^adt=" + adt
				+ "^ver=3.0.0^w=" + w + "^h=" + h + "^mn=V_29";
		Log.i(TAG, "广告请求地址-->" + requestUrl);
		// Type 0 marks an ad request; the exposure methods pass 1 and 2. The context and lid are
		// handed to the request as well.
		AdsRequest request = new AdsRequest(0, requestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "请求成功->" + response);
						// A body containing error: anywhere is treated as a server-side failure
						// and never reaches the parser.
						if (response.contains("error:")) {
							requestAdsListener.requestFail(response);
						} else {
							parseObject(response, lid, requestAdsListener);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "请求错误-->" + error.getMessage());
						requestAdsListener.requestFail(error.getMessage());
					}
				}, 0, context, lid);
		// Makes this manager the request's AdsHeaderListener, the interface whose saveCookies,
		// getCookies and getUserAgent methods are implemented below.
		request.setAdsHeaderListener(this);
		mRequestQueue.add(request);
	}

	/** 角标 */
	public void loadCornerAd(final String lid, String app, String c1,
			String c2, String ct, String adt,
			final AdsListener requestAdsListener) {
		// Unlike loadAd, the size comes from AppUtils.getWindowInfo, so this path needs no
		// Activity cast.
		int w = (int) AppUtils.getWindowInfo(context, 1010);
		int h = (int) AppUtils.getWindowInfo(context, 1020);
		String requestUrl = Constants.getApiUrl(context);
		requestUrl += "?ao=1^l=" + lid + "^app=" + app + "^c1=" + c1 + "^c2="
				+ c2 + "^ct=" + ct + "^fr=0^adt=" + adt
				+ "^ver=3.0.0^w=" + w + "^h=" + h + "^mn=V_29";
		Log.i(TAG, "see the add get url-->" + requestUrl);
		AdsRequest request = new AdsRequest(0, requestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "请求成功->" + response);
						if (response.contains("error:")) {
							requestAdsListener.requestFail(response);
						} else {
							// The corner parser reports success only when the ad has content; see
							// parseCornerADObject.
							parseCornerADObject(response, lid,
									requestAdsListener);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "请求错误-->" + error.getMessage());
						requestAdsListener.requestFail(error.getMessage());
					}
				}, 0, context, lid);
		request.setAdsHeaderListener(this);
		mRequestQueue.add(request);
	}

	/** App启动广告 */
	public void loadAppStartAd(final String lid, String app, String c1,
			String c2, String ct, String adt,
			final AdsListener requestAdsListener) {
		int w = (int) AppUtils.getWindowInfo(context, 1010);
		int h = (int) AppUtils.getWindowInfo(context, 1020);
		String requestUrl = Constants.getApiUrl(context);
		requestUrl += "?ao=1^l=" + lid + "^app=" + app + "^c1=" + c1 + "^c2="
				+ c2 + "^ct=" + ct + "^fr=0^adt=" + adt
				+ "^ver=3.0.0^w=" + w + "^h=" + h + "^mn=V_29";
		Log.i(TAG, "see the add get url-->" + requestUrl);
		AdsRequest request = new AdsRequest(0, requestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "请求成功->" + response);
						if (response.contains("error:")) {
							Log.i(TAG, "设置清除物料标记->");
							// Resets the stored app-start ad time to 0 before reporting the
							// failure to the listener.
							HuanAD.getInstance().setAppStartADTime(0);
							requestAdsListener.requestFail(response);
						} else {
							parseAppStartAD(response, lid, requestAdsListener);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "请求错误-->" + error.getMessage());
						requestAdsListener.requestFail(error.getMessage());
					}
				}, 0, context, lid);
		request.setAdsHeaderListener(this);
		mRequestQueue.add(request);
	}

	/** 第三方视频广告--URL解析 */
	public void loadThirdAd(final String lid, String app, String c1,
			String c2, String ct, String adt, final AdsCallBack callback) {
		// The size is fixed at 1920x1080 instead of being measured from the screen.
		int w =  1920;
		int h = 1080;
		String requestUrl = Constants.getApiUrl(context);
		requestUrl += "?ao=1^l=" + lid + "^app=" + app + "^c1=" + c1 + "^c2="
				+ c2 + "^ct=" + ct+ "^fr=0^adt=" + adt
				+ "^ver=3.0.0^w=" + w + "^h=" + h + "^mn=V_29";
		Log.i(TAG, "广告请求地址-->" + requestUrl);
		AdsRequest request = new AdsRequest(0, requestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "请求成功->" + response);
						if (response.contains("error:")) {
							// This callback takes exceptions, so both server error text and Volley
							// error messages are wrapped in a new Exception.
							callback.requestFail(new Exception(response));
						} else {
							parseThirdObject(response, lid, callback);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						android.util.Log.i(TAG, "请求错误-->" + error.getMessage());
						callback.requestFail(new Exception(error.getMessage()));
					}
				}, 0, context, lid);
		request.setAdsHeaderListener(this);
		mRequestQueue.add(request);
	}

	/** 解析第三方视频广告---URL解析 */
	private void parseThirdObject(String obj, String lid, AdsCallBack back) {
		try {
			// Repeats the caller's error: check; for an empty string, parsing fails and the catch
			// block reports it.
			if (TextUtils.isEmpty(obj) || !obj.contains("error:")) {
				// Renames the class and package keys to class1 and package1, and turns an
				// empty-string ldp into an empty object, before mapping to Ad. Only the exact
				// spacing "ldp": "" is matched.
				String newMsg = obj.replace("\"class\"", "\"class1\"")
						.replace("\"package\"", "\"package1\"")
						.replace("\"ldp\": \"\"", "\"ldp\": {}");
				android.util.Log.i(TAG, "newMsg: " + newMsg);
				JSONObject jsonObject = JSON.parseObject(newMsg);
				Ad ad = JSON.toJavaObject(jsonObject.getJSONObject("ad"), Ad.class);
				if (ad != null) {
					if (ad.getContent() != null && ad.getContent().size() > 0) {
						// Only the first content entry decides the result; its src extension picks
						// the style, with .png or .jpg checked before .mp4 or .ts.
						String url =ad.getContent().get(0).getSrc();
						if (TextUtils.isEmpty(url)) {
							back.requestFail(new Exception("no ad data"));
						} else {
							// A URL that matches neither an image nor a video extension is
							// reported as a failure.
							if (url.contains(".png")||url.contains(".jpg")) {
								back.requestSuccess(AdContentStyle.IMG, url);
							} else if (url.contains(".mp4")||url.contains(".ts")) {
								back.requestSuccess(AdContentStyle.VIDEO, url);
							} else {
								back.requestFail(new Exception());
							}
						}
					} else {
						back.requestFail(new Exception());
					}
				} else {
					back.requestFail(new Exception());
				}
				// Exposures are sent after the listener has been told the result, and only for the
				// first content entry: its pvm URL first, then each non-empty third-party pvtpm
				// URL.
				if (ad.getContent() != null && ad.getContent().size() > 0) {
					String strurl1 = ad.getContent().get(0).getPvm();
					Log.i(TAG, "欢网曝光地址->" + strurl1);
					if (!TextUtils.isEmpty(strurl1)) {
						HuanAD.getInstance().exposureAd(lid, strurl1);
					}
					List<Pvtpm> adss = ad.getContent().get(0).getPvtpm();
					// An entry with a null value throws here and is reported as a failure
					// through the catch block below.
					for (int a = 0; adss != null && a < adss.size(); a++) {
						if (!adss.get(a).getPvtpm().equals("")) {
							HuanAD.getInstance().exposureAd(lid,
									adss.get(a).getPvtpm());
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "JSON字符串解析出错->" + e.getMessage());
			back.requestFail(e);
			e.printStackTrace();
		}
	}

	/** 开机广告 */
	public void loadBootAd(final String lid, String app, String c1, String c2,
			String ct, String adt, String mn) {
		// Same Activity cast as loadAd; the returned ad is handed to the boot material pipeline
		// rather than to a listener.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int w = metrics.widthPixels;
		int h = metrics.heightPixels;
		String requestUrl = Constants.getApiUrl(context);
		// The mn value comes from the caller here instead of the fixed V_29 used by the other load
		// methods.
		requestUrl += "?ao=1^l=" + lid + "^app=" + app + "^c1=" + "^c2="
				+ c2 + "^ct=" + ct + "^fr=0^adt=" + adt
				+ "^ver=3.0.0^w=" + w + "^h=" + h + "^mn=" + mn;
		Log.i(TAG, "广告请求地址-->" + requestUrl);
		AdsRequest request = new AdsRequest(0, requestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "请求成功->" + response);
						// Calls the two-argument overload, which takes lid first and obj second,
						// the reverse of the listener-based parseObject.
						parseObject(lid, response);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Boot requests have no listener, so network failures are only logged.
						Log.e(TAG, "请求错误-->" + error.getMessage());
					}
				}, 0, context, lid);
		request.setAdsHeaderListener(this);
		mRequestQueue.add(request);
	}

	/** 解析开屏广告 */
	private void parseObject(String obj, String lid, AdsListener requestAdsListener) {
		try {
			if (TextUtils.isEmpty(obj) || !obj.contains("error:")) {
				String newMsg = obj.replace("\"class\"", "\"class1\"")
						.replace("\"package\"", "\"package1\"")
						.replace("\"ldp\": \"\"", "\"ldp\": {}");
				Log.i(TAG, "newMsg: " + newMsg);
				JSONObject jsonObject = JSON.parseObject(newMsg);
				Ad ad = JSON.toJavaObject(jsonObject.getJSONObject("ad"),Ad.class);
				// Success is reported before the exposures are sent, so exposure work happens
				// after the listener has returned.
				requestAdsListener.requestSuccess(ad);
				// As in the other parsers, only the first content entry's pvm and pvtpm URLs are
				// exposed.
				if (ad.getContent() != null && ad.getContent().size() > 0) {
					String strurl1 = ad.getContent().get(0).getPvm();
					Log.i(TAG, "欢网曝光地址->" + strurl1);
					if (!TextUtils.isEmpty(strurl1)) {
						HuanAD.getInstance().exposureAd(lid, strurl1);
					}
					List<Pvtpm> adss = ad.getContent().get(0).getPvtpm();
					for (int a = 0; adss != null && a < adss.size(); a++) {
						if (!adss.get(a).getPvtpm().equals("")) {
							HuanAD.getInstance().exposureAd(lid,
									adss.get(a).getPvtpm());
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "JSON字符串解析出错->" + e.getMessage());
			requestAdsListener.parseJsonError(e.getMessage());
			e.printStackTrace();
		}
	}

	/** 解析角标广告 */
	private void parseCornerADObject(String obj, String lid, AdsListener requestAdsListener) {
		try {
			if (TextUtils.isEmpty(obj) || !obj.contains("error:")) {
				String newMsg = obj.replace("\"class\"", "\"class1\"")
						.replace("\"package\"", "\"package1\"")
						.replace("\"ldp\": \"\"", "\"ldp\": {}");
				Log.i(TAG, "newMsg: " + newMsg);
				JSONObject jsonObject = JSON.parseObject(newMsg);
				Ad ad = JSON.toJavaObject(jsonObject.getJSONObject("ad"),Ad.class);
				// requestSuccess is called only inside this check, so a reply with a missing or
				// empty content list produces no callback at all.
				if (ad.getContent() != null && ad.getContent().size() > 0) {
					requestAdsListener.requestSuccess(ad);
					String strurl1 = ad.getContent().get(0).getPvm();
					Log.i(TAG, "欢网曝光地址->" + strurl1);
					if (!TextUtils.isEmpty(strurl1)) {
						HuanAD.getInstance().exposureAd(lid, strurl1);
					}
					List<Pvtpm> adss = ad.getContent().get(0).getPvtpm();
					for (int a = 0; adss != null && a < adss.size(); a++) {
						if (!adss.get(a).getPvtpm().equals("")) {
							HuanAD.getInstance().exposureAd(lid,adss.get(a).getPvtpm());
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "JSON字符串解析出错->" + e.getMessage());
			requestAdsListener.parseJsonError(e.getMessage());
			e.printStackTrace();
		}
	}

	/** 解析APP启动广告 */
	private void parseAppStartAD(String obj, String lid, AdsListener requestAdsListener) {
		try {
			if (TextUtils.isEmpty(obj) || !obj.contains("error:")) {
				String newMsg = obj.replace("\"class\"", "\"class1\"")
						.replace("\"package\"", "\"package1\"")
						.replace("\"ldp\": \"\"", "\"ldp\": {}");
				Log.i(TAG, "newMsg: " + newMsg);
				JSONObject jsonObject = JSON.parseObject(newMsg);
				Ad ad = JSON.toJavaObject(jsonObject.getJSONObject("ad"),Ad.class);
				// The listener is told of success before show_time is stored and before downloads
				// are queued.
				requestAdsListener.requestSuccess(ad);
				if (ad.getContent() != null && ad.getContent().size() > 0) {
					try {
						if (ad.getContent().get(0) != null) {
							Content content = ad.getContent().get(0);
							// A negative show_time leaves the stored app-start time unchanged; the
							// surrounding empty catch keeps a bad first entry from stopping the
							// exposures and downloads below.
							if (content.getShow_time() >= 0) {
								HuanAD.getInstance().setAppStartADTime(content.getShow_time());
							}
						}
					} catch (Exception e) {
					}
					String strurl1 = ad.getContent().get(0).getPvm();
					Log.i(TAG, "欢网曝光地址->" + strurl1);
					if (!TextUtils.isEmpty(strurl1)) {
						HuanAD.getInstance().exposureAd(lid, strurl1);
					}
					List<Pvtpm> pvtpm = ad.getContent().get(0).getPvtpm();
					// Unlike the other parsers, this one also checks for null entries before
					// sending third-party exposures.
					if (pvtpm != null) {
						List<Pvtpm> adss = ad.getContent().get(0).getPvtpm();
						if (adss.size() > 0) {
							for (int i = 0; i < adss.size(); i++) {
								if (adss.get(i) != null) {
									if (!adss.get(i).getPvtpm().equals("")) {
										HuanAD.getInstance().exposureAd(lid,adss.get(i).getPvtpm());
									}
								}
							}
						}
					}
					Log.e(TAG, "进入下载 1.0->");
					// Reached only when content is non-empty; syncs the local material folders
					// with this ad's file list.
					downLoadAd(ad, lid);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "JSON字符串解析出错->" + e.getMessage());
			requestAdsListener.parseJsonError(e.getMessage());
			e.printStackTrace();
		}
	}

	/** 下载开屏广告 */
	private void downLoadAd(Ad ad, String adPid) {
		if (ad != null) {
			List<Content> content = ad.getContent();
			if (content != null && content.size() > 0) {
				// One BootDownloadInfo is built per content entry, carrying its src URL, type, md5
				// and the ad's pid.
				List<BootDownloadInfo> infos = new ArrayList<BootDownloadInfo>();
				for (int i = 0, size = content.size(); i < size; i++) {
					BootDownloadInfo bootDownloadInfo = new BootDownloadInfo();
					Content con = content.get(i);
					bootDownloadInfo.setDownloadUrl(con.getSrc());
					bootDownloadInfo.setDownloadtype(con.getType());
					bootDownloadInfo.setAd_md5(con.getMd5());
					bootDownloadInfo.setAd_pid(ad.getPid());
					infos.add(bootDownloadInfo);
				}
				List<String> downList = getDownList(infos);
				List<String> localList = getLocalList();
				// Gives the names that are listed by the server but absent locally, and deletes
				// local files the server no longer lists. For example, server [a.jpg, b.mp4] and
				// local [b.mp4, c.png] queue a.jpg and delete c.png.
				List<String> adDownList = getUncontain(downList, localList);
				if (adDownList != null && adDownList.size() > 0) {
					Log.d(TAG, "********huan_down_file--有需要下载的文件");
					// Maps each missing name back to every info with that name, so duplicate names
					// in the reply queue more than one task.
					for (int i = 0; i < adDownList.size(); i++) {
						for (int j = 0; j < infos.size(); j++) {
							if (adDownList.get(i).equals(infos.get(j).getName())) {
								String downloadUrl = infos.get(j).getDownloadUrl();
								String name = infos.get(j).getName();
								String downloadtype = infos.get(j).getDownloadtype();
								// The target folder is chosen by the entry's type through
								// StorageUtils.getDir.
								String dir = StorageUtils.getDir(context, downloadtype);
								addDownLoadTask(downloadUrl, name, dir);
							}
						}
					}
				} else {
					Log.d(TAG, "********huan_down_file--没有需要下载的");
				}
			}
		}
	}

	/**
	 * 添加下载任务
	 * 
	 * @param url
	 * @param name
	 * @param dir
	 */
	private void addDownLoadTask(String url, String name, String dir) {
		// Rebuilds the download control if it is absent, then hands the URL, file name and folder
		// to it.
		if (mControl == null)
			mControl = new DownloadControl(context);
		Log.d(TAG, "********huan_down_file--下载的文件有：url=" + url + ",name="+ name + "路径：" + dir);
		mControl.addTask(url, name, dir);
	}

	/** 获取下载列表 ==来自接口的下载列表 */
	private List<String> getDownList(List<BootDownloadInfo> infos) {
		// Names come from BootDownloadInfo.getName, in the same order as the infos.
		List<String> downList = new ArrayList<String>();
		for (int i = 0; i < infos.size(); i++) {
			downList.add(infos.get(i).getName());
		}
		return downList;
	}

	/** 获取本地文件列表name */
	private List<String> getLocalList() {
		List<String> localNameList = new ArrayList<String>();
		// Collects file names from the folder of every ad type, so a name present in any type's
		// folder counts as already downloaded.
		String[] adTypes = Futils.getADType();

		for (int i = 0; i < adTypes.length; i++) {
			List<String> dirFileNames = StorageUtils.getDirFileNames(StorageUtils.getDir(context, adTypes[i]));
			if (dirFileNames != null)
				localNameList.addAll(dirFileNames);
		}
		return localNameList;
	}

	/**
	 * 删除文件列表中的文件
	 * 
	 * @param name
	 */
	public void deleteLocalList(String name) {
		String[] adTypes = Futils.getADType();
		for (int i = 0; i < adTypes.length; i++) {
			List<String> dirFileNames = StorageUtils.getDirFileNames(StorageUtils.getDir(context, adTypes[i]));
			if (dirFileNames != null && dirFileNames.size() > 0) {
				for (int j = 0; j < dirFileNames.size(); j++) {
					String localName = dirFileNames.get(j);
					// Matches by file name only, so a file of that name is deleted from every type
					// folder that holds one.
					if (name.equals(localName)) {
						// The path is the directory string followed directly by the name, with no
						// separator added here.
						String existFile = StorageUtils.getDir(context, adTypes[i])+ localName;
						Log.d(TAG, "huan_down_files_删除的文件路径是==>" + existFile);
						boolean delteFile = FileUtils.deleteFile(existFile);
						Log.d(TAG, "huan_down_files_是否删除成功==>" + delteFile);
					}
				}
			}
		}
	}

	/**
	 * 得到listA中不在listB中的元素，并删除listB中不在listA中的本地文件
	 * 
	 * @param listA
	 * @param listB
	 * @return
	 */
	public List<String> getUncontain(List<String> listA, List<String> listB) {
		// The missing names are collected before any deletion, and contains makes each pass linear
		// in the other list's size.
		List<String> newListA = new ArrayList<String>();
		for (String e : listA) {
			if (!listB.contains(e)) {
				Log.d(TAG, "huan_down_files_需要下载的文件是==>" + e);
				newListA.add(e);
			}
		}

		// Deletes local names missing from the server list through deleteLocalList, which searches
		// all type folders again for each name.
		for (String e : listB) {
			if (!listA.contains(e)) {
				Log.d(TAG, "huan_down_files_需要删除的文件是==>" + e);
				deleteLocalList(e);
			}
		}
		return newListA;
	}

	/** 解析开机广告 */
	private void parseObject(String lid, String obj) {
		try {
			if (TextUtils.isEmpty(obj) || !obj.contains("error:")) {
				String newMsg = obj.replace("\"class\"", "\"class1\"")
						.replace("\"package\"", "\"package1\"")
						.replace("\"ldp\": \"\"", "\"ldp\": {}");
				Log.i(TAG, "newMsg: " + newMsg);
				JSONObject jsonObject = JSON.parseObject(newMsg);
				// Only the ad object under the ad key is used; its content drives the md5 and
				// pid-based boot material check.
				Ad ad = JSON.toJavaObject(jsonObject.getJSONObject("ad"),Ad.class);
				downBootAdInfoByMd5(ad, lid);
			}
		} catch (Exception e) {
			Log.e(TAG, "JSON字符串解析出错->" + e.getMessage());
			e.printStackTrace();
		}
	}

	// 保存开机广告信息到数据库，返回保存状态
	private boolean saveAdInfo(Ad ad, String lid) {
		// Returns false when the ad or its content is missing; otherwise returns whatever
		// saveInfoToDB reports.
		boolean status = false;
		if (ad != null) {
			List<Content> content = ad.getContent();
			if (content != null && content.size() > 0) {
				List<AdBootInfo> bootInfos = new ArrayList<AdBootInfo>();
				for (int i = 0; i < content.size(); i++) {
					AdBootInfo bootInfo = new AdBootInfo();
					bootInfo.setAd_url(content.get(i).getSrc());
					bootInfo.setPvm(content.get(i).getPvm());
					bootInfo.setPvtpm(arraysToString(content.get(i).getPvtpm()));
					// The file name is the src text after its last slash, so path/a.mp4 gives
					// a.mp4; a src without a slash is used whole.
					bootInfo.setFile_name(content.get(i).getSrc()
							.substring(content.get(i).getSrc().lastIndexOf('/') + 1));
					bootInfo.setAd_type(content.get(i).getType());
					bootInfo.setAd_title(ad.getPid());
					bootInfo.setCookie_key(lid);
					bootInfos.add(bootInfo);
				}
				// The rows replace every stored boot row, not just those of this lid.
				status = saveInfoToDB(bootInfos);
			}
		}
		return status;
	}

	// 保存到数据库
	private boolean saveInfoToDB(List<AdBootInfo> bootInfos) {
		if (bootInfos != null) {
			// Clears every boot row before inserting the new list, so the table holds only the
			// latest ad's entries.
			AdDBManagerImpl.getInstance(context).removeAllBootAdInfo(); //清空数据库重新操作
			AdDBManagerImpl.getInstance(context).saveListBootAdInfo(bootInfos);
			Log.d(TAG, "更新数据库数据 == ！" + TAG);
		}
		// Returns true even when bootInfos is null and nothing was written.
		return true;
	}

	// 实现数组以；号结束返回字符串
	private String arraysToString(List<Pvtpm> strings) {
		// Ends every entry with a semicolon, so [u1, u2] gives u1;u2; and a null or empty list
		// gives an empty string.
		String string = "";
		if (strings != null && strings.size() > 0) {
			for (int i = 0; i < strings.size(); i++) {
				string = string + strings.get(i).getPvtpm() + ";";
			}
		}
		return string;
	}

	/** 下载开机广告物料 */
	private void downBootAdInfoByMd5(Ad ad, String lid) {
		if (ad != null) {
			List<Content> content = ad.getContent();
			if (content != null && content.size() > 0) {
				// 获取物料路径
				String dir = FileUtils.getDir(context);
				// 获取文件名并删除异常
				String filename = getBootTargetFileNameAndDeletError(dir);
				// getBootTargetFileNameAndDeletError above is called for its cleanup of the boot
				// folder before the infos are built.
				List<BootDownloadInfo> infos = new ArrayList<BootDownloadInfo>();
				for (int i = 0, size = content.size(); i < size; i++) {
					Log.d(TAG, "进入下载 see the download=ad="+ content.get(i).getSrc());
					Log.d(TAG, "进入下载 1.5->");
					BootDownloadInfo bootDownloadInfo = new BootDownloadInfo();
					Content con = content.get(i);
					bootDownloadInfo.setDownloadUrl(con.getSrc());
					bootDownloadInfo.setDownloadtype(con.getType());
					bootDownloadInfo.setAd_md5(con.getMd5());
					bootDownloadInfo.setAd_pid(ad.getPid());
					infos.add(bootDownloadInfo);
				}

				// Copying or downloading starts only when isNeedDownLoadByMd5 reports that
				// something is missing.
				if (isNeedDownLoadByMd5(infos)) {
					copyExistAndDownFile(infos, ad, lid);
				}
			}
		}
	}

	/** 判断是否需要下载广告文件 */
	private boolean isNeedDownLoadByMd5(List<BootDownloadInfo> infos) {
		boolean isNeedDownLoad = false;
		if (infos != null && infos.size() > 0) {
			String dir = FileUtils.getDir(context);
			String filename = getBootTargetFileName(dir);
			// An empty target name alone forces a download; otherwise a download is needed as soon
			// as any info's file is missing from its pid folder.
			if (filename.equals("")) {
				isNeedDownLoad = true;
			} else {
				for (int i = 0; i < infos.size(); i++) {
					if (!isExitDownFile(infos.get(i))) {
						isNeedDownLoad = true;
						break;
					}
				}
			}
		}
		return isNeedDownLoad;
	}

	/** 删除异常文件数--目录下最多只能存两个文件 */
	private String getBootTargetFileNameAndDeletError(String dir) {

		// Full paths are kept so that entries can be deleted and their name taken after the last
		// slash.
		List<String> fileNameList = new ArrayList<String>();
		File file = new File(dir);
		if (file.exists()) {
			if (!file.isDirectory()) {
				return "";// 必须为目录
			} else {
				if (file.listFiles() != null && file.listFiles().length > 0) {
					File[] files = file.listFiles();
					for (File f : files) {
						fileNameList.add(f.getAbsolutePath());
					}

					int size = fileNameList.size();
					// More than two entries are treated as corrupt, and all of them are removed.
					if (size > 2) {// 多于2个全部删除
						for (int i = 0; i < size; i++) {
							FileUtils.deleteDirectory(fileNameList.get(i));
						}
						return "";
					} else {
						for (int i = 0; i < size; i++) {
							// Removes at most one entry ending in _temp; the break also keeps the
							// index loop from running past the shortened list.
							if (fileNameList.get(i).endsWith("_temp")) {
								FileUtils.deleteDirectory(fileNameList.get(i));
								fileNameList.remove(i);
								break;
							}
						}
						// For example, [dir/p1, dir/p1_temp] deletes p1_temp and returns p1, while
						// two non-temp entries fall through and return an empty string.
						if (fileNameList.size() == 0) {
							return "";
						} else if (fileNameList.size() == 1) {
							return fileNameList.get(0).substring(fileNameList.get(0).lastIndexOf('/') + 1);
						}
					}
				}
			}
		}
		return "";

	}

	/** 获取目录下文件名 */
	private String getBootTargetFileName(String dir) {

		List<String> fileNameList = new ArrayList<String>();
		File file = new File(dir);
		if (file.exists()) {
			if (file.isDirectory()) {
				return "";
			} else {
				if (file.listFiles() != null && file.listFiles().length > 0) {
					File[] files = file.listFiles();
					for (File f : files) {
						fileNameList.add(f.getName());
					}
					for (int i = 0, size = fileNameList.size(); i < size; i++) {
						if (!fileNameList.get(i).endsWith("_temp")) {
							return fileNameList.get(i);
						}
					}
				}
			}
		}
		// An empty string means no usable name was found, which isNeedDownLoadByMd5 treats as
		// needing a download.
		return "";
	}

	/** 判断下载的文件是否存在 */
	private boolean isExitDownFile(BootDownloadInfo bootDownloadInfo) {
		// Looks in the non-temp pid folder for the entry's type, for example base/P7/ plus
		// path_image, then a slash and the name.
		String fileName = getDir(bootDownloadInfo, false) + "/"+ bootDownloadInfo.getName();
		File downFile = new File(fileName);
		Log.d(TAG, "see the file name==" + fileName + "=the file is exist="+ downFile.exists());
		return downFile.exists();
	}

	/**
	 * 根据广告类型获取物料目录
	 * 
	 * @param temp
	 *            是否为临时广告物料文件，true是，false否
	 * @return
	 */
	private String getDir(BootDownloadInfo bootDownloadInfo, boolean temp) {
		// The temp folder is the pid followed by _temp; copies and downloads are staged there,
		// next to the live pid folder.
		String dir = "";
		if (temp) {
			dir = FileUtils.getDir(context) + "/" + bootDownloadInfo.getAd_pid()+ "_temp/";
		} else {
			dir = FileUtils.getDir(context) + "/" + bootDownloadInfo.getAd_pid()+ "/";
		}

		// A null download type throws here; any type that is not image, sound or video goes to
		// path_other.
		if (bootDownloadInfo.getDownloadtype().equals(BootDownloadRunnable.AD_IMAGE)) {
			dir = dir + BootDownloadRunnable.path_image;
		} else if (bootDownloadInfo.getDownloadtype().equals(BootDownloadRunnable.AD_SOUND)) {
			dir = dir + BootDownloadRunnable.path_sound;
		} else if (bootDownloadInfo.getDownloadtype().equals(BootDownloadRunnable.AD_VIDEO)) {
			dir = dir + BootDownloadRunnable.path_video;
		} else {
			dir = dir + BootDownloadRunnable.path_other;
		}
		return dir;
	}

	// 复制文件--以及在线下载
	private void copyExistAndDownFile(List<BootDownloadInfo> infos, Ad ad,
			String lid) {
		if (infos != null && infos.size() > 0) {
			// The ad is passed to BootDownloadManager before any task is queued.
			BootDownloadManager.getInstance(context).setAD(ad);
			boolean isDownLoadFile = false;
			for (int i = 0; i < infos.size(); i++) {
				if (!isExitDownFile(infos.get(i))) {
					isDownLoadFile = true;
					break;
				}
			}
			// Skips all file work only when every file exists and HuanAD reports the same number
			// of inner paths as there are infos; in that case only the database is refreshed.
			if (!isDownLoadFile
					&& HuanAD.getInstance().getInnerPath(context) != null
					&& HuanAD.getInstance().getInnerPath(context).length == infos
							.size()) {
				Log.d(TAG, "广告物料不需要更新下载!");
				// 更新下载数据库
				saveAdInfo(ad, lid);
			} else {
				Log.d(TAG, "物料更新中!");
				// 获取全部
				for (int i = 0; i < infos.size(); i++) {
					// Only the first task is flagged isFirst, which is passed to
					// BootDownloadManager.addTask along with the task.
					boolean isFirst = false;
					if (i == 0) {
						isFirst = true;
					}
					// Files that already exist are copied from the pid folder into the pid_temp
					// folder rather than downloaded again.
					if (isExitDownFile(infos.get(i))) {// 存在从指定目录里拷贝文件
						String oldFile = getDir(infos.get(i), false) + "/"
								+ infos.get(i).getName(); // 源文件路径
						String tempPath = getDir(infos.get(i), true) + "/"
								+ infos.get(i).getName(); // 计划要存储到的地方
						copyBootAD(oldFile, tempPath, infos.get(i).getAd_pid(),getDir(infos.get(i), true), isFirst, lid);
					} else {
						Log.d(TAG, "广告物料需要下载! cookiekey==" + lid);
						// Missing files are downloaded by a BootDownloadRunnable queued on
						// BootDownloadManager.
						downLoadBootAD(infos.get(i), isFirst, lid);
					}
				}
			}
		}
	}

	/**
	 * 广告物料下载
	 * 
	 * @param bootDownloadInfo
	 * @param isFirst
	 *            是否是第一个工作进程
	 */
	private void downLoadBootAD(BootDownloadInfo bootDownloadInfo,
			boolean isFirst, String lid) {
		if (bootDownloadInfo != null) {
			Log.d(TAG, "huanads downLoadBootAD bootDownloadInfo:"
					+ bootDownloadInfo.toString());
			/**
			 * 保存广告物料到指定文件目录
			 */
			Runnable runnable = new BootDownloadRunnable(context,
					bootDownloadInfo, BootDownloadManager.mHandler, lid);
			// The pid is set on the manager before each task is added, so the manager holds the
			// pid of the most recently queued task.
			BootDownloadManager.getInstance(context).setAD_Pid(bootDownloadInfo.getAd_pid());
			BootDownloadManager.getInstance(context).addTask(runnable, isFirst);
		} else {
			Log.d(TAG, "huanads downLoadBootAD bootDownloadInfo is null");
		}
	}

	private void copyBootAD(String sourceFile, String targetFile,String adPid, String targetDir, boolean isFirst, String lid) {
		// Copies sourceFile to targetFile inside targetDir and reports through the manager's
		// shared handler, in the same way as the download runnable.
		Runnable runnable = new CopyFileRunnable(context,
				BootDownloadManager.mHandler, sourceFile, targetFile, targetDir, lid);
		BootDownloadManager.getInstance(context).setAD_Pid(adPid);
		BootDownloadManager.getInstance(context).addTask(runnable, isFirst);
	}

	/**
	 * 广告曝光
	 * 
	 * @param url
	 */
	public void adsExposure(String url, String lid) {
		// An empty lid only logs and sends nothing, because the request needs a lid.
		if (TextUtils.isEmpty(lid)) {
			Log.d(TAG, "exposuer error because key is null");
		} else {
			Log.d(TAG, "&&&&&&&&&&&&Tthe exposuer url===" + url);
			// Type 1 marks a normal exposure; the reply body is only logged.
			AdsRequest request = new AdsRequest(0, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i(TAG, "曝光请求成功->" + response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "曝光请求错误-->" + error.toString());
						}
					}, 1, context, lid);
			request.setAdsHeaderListener(this);
			mRequestQueue.add(request);
		}
	}

	/**
	 * 广告错误曝光
	 * 
	 * @param url
	 */
	public void adsErrorExposure(String url, String lid) {
		if (TextUtils.isEmpty(lid)) {
			Log.d(TAG, "exposuer error because key is null");
		} else {
			// Type 2 marks an error exposure; both outcomes are only logged.
			AdsRequest request = new AdsRequest(0, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, "曝光请求成功->" + response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d(TAG, "曝光请求错误-->" + error.toString());
						}
					}, 2, context, lid);
			request.setAdsHeaderListener(this);
			mRequestQueue.add(request);
		}
	}

	/**
	 * cancel all adsrequest
	 */
	public void cancelAll() {
		if (mRequestQueue != null) {
		}
	}
	/**
	 * 保存Ad cookie
	 */
	@Override
	public void saveCookies(String lid, String adCookie) {
		if (!TextUtils.isEmpty(adCookie)) {
			// Cookies are split on GMT, the end of each expiry date. For example, cf=1 GMTsdf=2
			// GMT yields cf=1 and sdf=2 pieces, and matchKeyAndSave restores the GMT to each.
			String[] valueStrArr = adCookie.split("GMT");
			if (valueStrArr != null && valueStrArr.length > 0) {
				for (String vlaueStr : valueStrArr) {
					matchKeyAndSave(lid, vlaueStr);
				}
			}
		}
	}
/** 匹配Cookie字符串，保存特定的Cookie字段 */
	private void matchKeyAndSave(String lid, String vlaueStr) {
		// GMT is appended to every piece, including a trailing piece that had none in the header.
		String adCookieSrc = vlaueStr + "GMT";
		// Matched by prefix only, so a piece starting with whitespace or an unlisted name is
		// dropped.
		if (adCookieSrc.startsWith("cf")) {
			ShareConfig.getInstance(context).setAdCf(lid, adCookieSrc);
		} else if (adCookieSrc.startsWith("sdf")) {
			ShareConfig.getInstance(context).setAdSdf(lid, adCookieSrc);
		} else if (adCookieSrc.startsWith("puv")) {
			ShareConfig.getInstance(context).setAdPuv(lid, adCookieSrc);
		} else if (adCookieSrc.startsWith("suv")) {
			ShareConfig.getInstance(context).setAdSuv(lid, adCookieSrc);
		} else if (adCookieSrc.startsWith("cduv")) {
			ShareConfig.getInstance(context).setAdCduv(lid, adCookieSrc);
		} else if (adCookieSrc.startsWith("cuv")) {
			ShareConfig.getInstance(context).setAdCuv(lid, adCookieSrc);
		} else if (adCookieSrc.startsWith("mzid")) {
			ShareConfig.getInstance(context).setAdMzid(lid, adCookieSrc);
		}
	}

	@Override
	public String getCookies(String lid) {
		return combineCookie(lid);
	}
/** 组装cookie */
	private String combineCookie(String lid) {
		// Joins the seven stored values for this lid in a fixed order with no separator; each
		// stored value already ends in GMT as written by matchKeyAndSave.
		return ShareConfig.getInstance(context).getAdCf(lid)
				+ ShareConfig.getInstance(context).getAdSdf(lid)
				+ ShareConfig.getInstance(context).getAdPuv(lid)
				+ ShareConfig.getInstance(context).getAdSuv(lid)
				+ ShareConfig.getInstance(context).getAdCduv(lid)
				+ ShareConfig.getInstance(context).getAdCuv(lid)
				+ ShareConfig.getInstance(context).getAdMzid(lid);
	}

	@Override
	public String getUserAgent() {
		// The result is webViewUA followed directly by the ua given at construction, with no space
		// between them.
		StringBuilder userAgent = new StringBuilder();
		userAgent.append(webViewUA);
		userAgent.append(ua);
		Log.d(TAG, "userAgent : " + userAgent);
		return userAgent.toString();
	}

	/**
	 * 加载角标广告、第三方视频广告中的图片
	 * 
	 * @param url
	 * @param imageView
	 * @param loader
	 */
	public void loadImg(String url, final ImageView imageView,
			final IAdContentLoad loader) {
		// A new ImageLoader with a new BitmapCache is built on every call, so cached bitmaps are
		// not shared between calls.
		ImageLoader mImageLoader = new ImageLoader(mRequestQueue,
				new BitmapCache());
		if (imageView != null) {
			mImageLoader.get(url, new ImageLoader.ImageListener() {
				@Override
				public void onResponse(ImageLoader.ImageContainer imageContainer,
						boolean arg1) {
					// Volley can call onResponse immediately with no bitmap yet, so success is
					// reported only once a bitmap is present.
					Bitmap bitmap = imageContainer.getBitmap();
					if (bitmap != null) {
						imageView.setImageBitmap(imageContainer.getBitmap());
						if (loader != null) {
							loader.loadSuccess();
						}
					}
				}

				@Override
				public void onErrorResponse(VolleyError arg1) {
					if (loader != null)
						loader.loadFailed();
				}
			});
		}
	}

	/**
	 * These values come from the last constructor run and are 0 before any instance exists.
	 */
	public static int getScreenHeight() {
		return screenHeight;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * Always 24; nothing in this class changes it.
	 */
	public static int getTextSize() {
		return textSize;
	}

}
