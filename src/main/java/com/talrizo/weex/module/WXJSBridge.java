/*
 * Weex module exposing native features to page scripts under the name "WXJSBridge"; every method
 * is marked to run on the UI thread. Most calls delegate to the static adapter set by
 * WeexInitializer, and when it is null those with a callback still answer with a default: false,
 * null, 0 or an empty map. Device details, installed-app checks, toasts, activity launches and
 * image prefetching are handled here directly.
 */
package com.talrizo.weex.module;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.utils.WXJsonUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WXJSBridge extends WXModule {

    /**
     * Host-app hooks the bridge forwards to; the methods ending in 2 back the script-facing
     * methods of the same name without the suffix.
     */
    public interface Adapter {
        void logEvent2(String s);
        void sendNotification2(String s);

        boolean canParseUrl(String url);

        Map<String, String> getCurrentUser2();
        String getToken2();
        boolean isVip2();
        Map<String, String> getPayMember2();

        String getDeviceId();

        String getProjectId();
        String getChannel();
        String getClientVersion();

        void showLoading2();
        void hideLoading2();

        long getFirstLaunchTime2();

        Map<String, String> getTrace2();
    }

    public static Adapter adapter;

    @JSMethod(uiThread = true)
    public void log(String content) {
        try{
            // String concatenation turns a null argument into the text "null" before it is logged.
            Log.e("weexlog", "" + content);
        }
        catch(Throwable ex) {
            ex.printStackTrace();
        }
    }
    @JSMethod(uiThread = true)
    public void logEvent(String se) {
        try{
            if(adapter!=null) {
                adapter.logEvent2(se);
            }
        }
        catch(Throwable ex) {
            ex.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void showToast(String content) {
        // Uses the context of the Weex instance that owns this module, so the toast shows over
        // that instance's screen.
        Toast.makeText(mWXSDKInstance.getContext(), content, Toast.LENGTH_LONG).show();
    }

    @JSMethod(uiThread = true)
    public void startAndroidPage(String androidPackage, String androidClass) {
        try{
            Intent intent = new Intent();
            intent.setClassName(androidPackage, androidClass);
            // The application context has no task of its own, so NEW_TASK is needed to start an
            // activity from it; failures such as an unknown class are caught and printed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WXEnvironment.getApplication().startActivity(intent);
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void isAppInstalled(String androidPackage, JSCallback callback) {
        if(callback!=null) {
            try{
                // A package counts as installed only if it has a launch intent, so installed apps
                // without a launcher activity report false; any lookup exception also reports
                // false.
                Intent intent = WXEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(androidPackage);
                if(intent!=null) {
                    callback.invoke(true);
                } else {
                    callback.invoke(false);
                }
            }catch (Exception e) {
                callback.invoke(false);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void parseUrl(String url, JSCallback callback) {
        // Defaults to false, telling the script the host cannot handle the URL when no adapter is
        // set.
        boolean b = false;
        if(adapter!=null) {
            b = adapter.canParseUrl(url);
        }
        if(callback!=null) {
            callback.invoke(b);
        }
    }

    @JSMethod(uiThread = true)
    public void sendNotification(final String name) {
        if(adapter!=null) {
            adapter.sendNotification2(name);
        }
    }

    @JSMethod(uiThread = true)
    public void getCurrentUser(JSCallback callback) {
        // Copies into a fresh map so the callback always gets a non-null map, empty when there is
        // no adapter or it returns null.
        Map<String, String> data = new HashMap<>();
        if(adapter!=null) {
            Map<String, String> map = adapter.getCurrentUser2();
            if(map!=null) {
                data.putAll(map);
            }
        }
        if(callback!=null) {
            callback.invoke(data);
        }
    }
    @JSMethod(uiThread = true)
    public void getToken(JSCallback callback) {
        String token = null;
        if(adapter!=null) {
            token = adapter.getToken2();
        }
        if(callback!=null) {
            callback.invoke(token);
        }
    }

    @JSMethod(uiThread = true)
    public void isVip(JSCallback callback) {
        boolean vip = false;
        if(adapter!=null) {
            vip = adapter.isVip2();
        }
        if(callback!=null) {
            callback.invoke(vip);
        }
    }
    
    @JSMethod(uiThread = true)
    public void getPayMember(JSCallback callback) {
        // Same copy-into-a-fresh-map pattern as getCurrentUser, so the script gets an empty map by
        // default.
        Map<String, String> data = new HashMap<>();
        if(adapter!=null) {
            Map<String, String> map = adapter.getPayMember2();
            if(map!=null) {
                data.putAll(map);
            }
        }
        if(callback!=null) {
            callback.invoke(data);
        }
    }

    @JSMethod(uiThread = true)
    public void getClientInfo(JSCallback callback) {
        // Nothing is gathered when there is no callback. Adapter-supplied entries become null
        // values without an adapter, while device entries come from Build and WXViewUtils; for
        // example an SDK level of 28 becomes the string "28".
        if(callback!=null) {
            String deviceId = adapter!=null ? adapter.getDeviceId() : null;
            String proj = adapter!=null ? adapter.getProjectId() : null;
            String channel = adapter!=null ? adapter.getChannel() : null;
            String clientVersion = adapter!=null ? adapter.getClientVersion() : null;

            String deviceBrand = Build.BRAND;
            String deviceMode = Build.MODEL;
            String deviceVersion = "" + Build.VERSION.SDK_INT;
            String deviceWidth = "" + WXViewUtils.getScreenWidth();
            String deviceHeight = "" + WXViewUtils.getScreenHeight();
            // Milliseconds since the epoch, as a decimal string.
            String deviceTime = "" + System.currentTimeMillis();
            // Stays "error" if reading the default time zone throws.
            String deviceTimeZone = "error";
            try{ deviceTimeZone = "" +Calendar.getInstance().getTimeZone().getID(); } catch (Throwable e) {}
            Map<String, String> data = new HashMap<>();
            data.put("deviceId", deviceId);
            data.put("proj", proj);
            data.put("channel", channel);
            data.put("clientVersion", clientVersion);

            data.put("deviceBrand", deviceBrand);
            data.put("deviceMode", deviceMode);
            data.put("deviceSystem", "android");
            data.put("deviceVersion", deviceVersion);
            data.put("deviceWidth", deviceWidth);
            data.put("deviceHeight", deviceHeight);
            data.put("deviceTime", deviceTime);
            data.put("deviceTimeZone", deviceTimeZone);

            callback.invoke(data);
        }
    }

    @JSMethod(uiThread = true)
    public void cacheImages(String urls) {
        try {
            IWXImgLoaderAdapter imageAdapter = WXSDKEngine.getIWXImgLoaderAdapter();
            if (imageAdapter != null) {
                String[] urlArray = null;
                if(urls!=null) {
                    // a JSON array or a ';'-separated list
                    if(urls.startsWith("[")) {
                        // A JSON parse error is caught below, so a malformed list caches nothing.
                        urlArray = WXJsonUtils.getList(urls, String.class).toArray(new String[0]);
                    } else {
                        // For example "a.png;b.png" splits into the two entries "a.png" and
                        // "b.png".
                        urlArray = urls.split(";");
                    }
                    if(urlArray!=null && urlArray.length>0) {
                        for(String url : urlArray) {
                            // A null view makes the installed image adapter prefetch the URL into
                            // its cache without displaying it.
                            imageAdapter.setImage(url, null, WXImageQuality.AUTO, null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Overload taking an array directly; it sends each URL through the same null-view prefetch,
     * and a null or empty array does nothing.
     */
    @JSMethod(uiThread = true)
    public void cacheImages(String[] urls) {
        try {
            IWXImgLoaderAdapter imageAdapter = WXSDKEngine.getIWXImgLoaderAdapter();
            if (imageAdapter != null) {
                if(urls!=null && urls.length>0) {
                    for(String url : urls) {
                        imageAdapter.setImage(url, null, WXImageQuality.AUTO, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void showLoading() {
        if(adapter!=null) {
            adapter.showLoading2();
        }
    }
    @JSMethod(uiThread = true)
    public void hideLoading() {
        if(adapter!=null) {
            adapter.hideLoading2();
        }
    }
    
    @JSMethod(uiThread = true)
    public void getFirstLaunchTime(JSCallback callback) {
        // Stays 0 when no adapter is set.
        long tms = 0;
        if(adapter!=null) {
            tms = adapter.getFirstLaunchTime2();
        }
        if(callback!=null) {
            callback.invoke(tms);
        }
    }

    @JSMethod(uiThread = true)
    public void getTrace(JSCallback callback) {
        if(callback!=null) {
            // Raw map types here; the adapter's map is copied so the callback gets a non-null map
            // even without an adapter.
            Map data = new HashMap();

            if(adapter!=null) {
                Map map = adapter.getTrace2();
                if(map!=null) {
                    data.putAll(map);
                }
            }

            callback.invoke(data);
        }
    }
}
