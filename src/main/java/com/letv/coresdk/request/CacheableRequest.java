/*
 * Runs one HTTP request for a subclass and delivers the parsed result to a ResultCallback, with an
 * optional disk cache under the app's files directory. executeWithOptions sets the cache options
 * and resets the retry count, then runs requestData either on the calling thread or in a
 * RequestTask; requestData checks connectivity, builds the request with createRequest and calls
 * doRequest. doRequest may answer from fresh cache; otherwise it asks HttpExecutor, parses with
 * parseResponse and retries on failure. dispatchResult maps the outcome to a status code and
 * queues a cache write for results that did not come from the disk cache. Cache settings and the
 * retry count are instance fields shared by these steps.
 */
package com.letv.coresdk.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.letv.core.utils.StringUtils;
import com.letv.core.utils.SystemUtil;
import com.letv.coresdk.http.HttpLog;
import com.letv.coresdk.http.bean.LetvBaseBean;
import com.letv.coresdk.http.bean.LetvDataHull;
import com.letv.coresdk.http.bean.LetvDataHull.DataSource;
import com.letv.coresdk.http.cache.CacheStore;
import com.letv.coresdk.http.cache.CacheTrimmer;
import com.letv.coresdk.http.cache.CacheWriteTask;
import com.letv.coresdk.http.cache.RequestExecutor;
import com.letv.coresdk.http.impl.HttpExecutor;
import com.letv.coresdk.http.impl.HttpRequest;
import com.letv.coresdk.http.impl.LetvBaseParameter;
import com.letv.coresdk.utils.ApnChecker;
import com.letv.coresdk.utils.LetvLog;
import com.letv.coresdk.utils.NetWorkTypeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

@SuppressLint("NewApi")
public abstract class CacheableRequest {
    protected final Context context;
    private final String cacheDir;
    /**
     * May be null; dispatchResult then returns early, though the request itself still runs.
     */
    private final ResultCallback callback;
    private Executor executor; // 为此请求指定特殊的线程池

    /**
     * Maps package name to the user-agent prefix built in getUserAgent, shared by all instances so
     * the version lookup happens once per package.
     */
    private static final ConcurrentHashMap<String, String> identityCache = new ConcurrentHashMap<String, String>(); // cache of app info

    /**
     * Incremented by retryRequest and reset to 0 by each executeWithOptions call.
     */
    protected int retryCount = 0; // 已重试的次数
    // 取数据的策略 ： 如果没有显式指定，默认策略是
    // 1.如果传的缓存标记为false,则每次都网络获取，忽略本地缓存
    private boolean cacheEnabled = true;
    // 2.缓存时长不设置的时候为 1800000ms(30分钟)
    private long maxCacheAge = getDefaultMaxAge(); // 缓存时间
    /**
     * Passed unchanged to HttpExecutor.execute.
     */
    protected int attemptCount = 0;

    public CacheableRequest(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        // Every instance uses the same directory, so the static check below schedules the
        // 30-minute trim once per process.
        cacheDir = context.getFilesDir().toString() + "/httpcache/";
        // 首次使用该目录时清理过期缓存
        if (!CacheTrimmer.isTrimmed(cacheDir)) {
            CacheTrimmer.schedule(cacheDir, 1000 * 60 * 30); // 30分钟
        }
    }

    /**
     * execute web request with assigned thread pool
     *
     * @param request
     * @param useCache
     * @param maxAge
     * @param usingThreadPool
     */
    public final void executeWithOptions(LetvBaseParameter request, boolean useCache, long maxAge, boolean usingThreadPool) {
        cacheEnabled = useCache;
        // Any negative maxAge falls back to 30 minutes (1800000 ms); zero is kept as given.
        if (maxAge < 0){
            maxCacheAge = 1000 * 60 * 30;
        } else {
            maxCacheAge = maxAge;
        }

        retryCount = 0;

        // The synchronous path requests and dispatches on the caller's thread, so the callback
        // runs there too.
        if (isSynchronous()) { //直接执行
            LetvDataHull dataSource = requestData(request);
            dispatchResult(dataSource);
        } else {
            if (usingThreadPool) {
                RequestTask requestTask = new RequestTask();
                // A per-instance executor, if set, takes precedence over the shared ThreadPool.
                requestTask.executeOnExecutor(executor != null ? executor : ThreadPool.getInstance(),
                        new LetvBaseParameter[] { request });
            } else {
            	LetvLog.i("execute httprequest without usingThreadPool");
            	RequestTask requestTask = new RequestTask();
                requestTask.execute(new LetvBaseParameter[] { request });
			}
        }
    }

    public final void execute2(LetvBaseParameter request, boolean useCache) {
        // 1800000 ms is 30 minutes.
        executeWithMaxAge(request, useCache, 1800000L);
    }

    public final void executeWithMaxAge(LetvBaseParameter request, boolean useCache, long maxAge) {
        executeWithOptions(request, useCache, maxAge, true);
    }

    private LetvDataHull requestData(LetvBaseParameter request) {
        LetvDataHull dataSource = null;

        boolean networkAvailable = NetWorkTypeUtils.isNetAvailable(context);
        // Without a connection no request is built; dataType 272 makes dispatchResult report code
        // 3.
        if (!networkAvailable) {
            dataSource = new LetvDataHull();
            dataSource.dataType = 272;
        } else {
            HttpRequest httpRequest = createRequest(request);
            dataSource = doRequest(httpRequest);
        }

        return dataSource;
    }

    /**
     * Each retry goes back through doRequest, which can call this again, so with getMaxRetries
     * returning 2 a request runs at most three times; once the limit is reached the given hull is
     * returned unchanged.
     */
    protected LetvDataHull retryRequest(LetvDataHull hull, Map<String, List<String>> respHeaders, HttpRequest request) {
        LetvDataHull newHull = hull;

        if (retryCount < getMaxRetries()) {
            retryCount++;
            newHull = doRequest(request);
        }

        return newHull;
    }

    protected LetvDataHull doRequest(HttpRequest request) {
        LetvDataHull hull = null;
        HttpExecutor e = null;

        final String cacheKey = request.getCacheKey();
        CacheStore cacheStore = null;
        // Only request type 8194 with caching enabled uses the disk cache; every other request
        // goes straight to the network.
        boolean needCache = isCacheable(request.requestType);

        if (needCache) { // 存储型
            cacheStore = new CacheStore(cacheDir, getMaxCacheAge());

            HttpLog.log("isNeedCheckCacheWithServer = " + needCheckCacheWithServer());
            // Fresh cache is returned without any network call; a null from loadFromCache
            // (expired, missing or unparseable) falls through to the network.
            if (!needCheckCacheWithServer()) { // 取本地数据
                hull = loadFromCache(request, cacheStore, cacheKey);
                if (hull != null) {
                    return hull;
                }
            }
        }

        String sourceData = null;
        String lastModified = null;
        if (needCache) {
            // Read regardless of expiry and passed to the executor together with its stored
            // Last-Modified value.
            sourceData = cacheStore.getCachedData(cacheKey, true); // 无论过期没过期，都要取
            lastModified = cacheStore.getLastModified(cacheKey);
            HttpLog.log("sourceData: " + sourceData);
            HttpLog.log("If-Modified-Since: " + lastModified);
        }

        e = new HttpExecutor();
        e.setRetryCount(getRetryDelay());

        HashMap<String, String> headers = getHeaders();
        // Requests flagged for caching get a Host header taken from the original url.
        if (request != null && request.isCacheFlag() == true) {    // add host if need cache
            headers = addHostHeader(headers, request);
        }
        // 如果要和服务器校验，需要自己加If-Modified-Since。
        if (!TextUtils.isEmpty(sourceData) && !TextUtils.isEmpty(lastModified)) {
            if (headers == null) {
                headers = new HashMap<String, String>();
            }
            headers.put("If-Modified-Since", lastModified);
        }

        hull = e.execute(request,
                ApnChecker.getProxy(context),
                getConnectTimeout(),
                getReadTimeout(),
                isUseProxy(),
                headers,
                getBody(),
                sourceData,
                attemptCount,
                getUserAgent());

        if (needCache) {
            // 服务器未返回Last-Modified时沿用旧值
            if (hull.lastModified == null && hull.dataSource == DataSource.NETWORK_SD_CACHE) {
                HttpLog.log("set Last-Modified with old Last-Modified");
                hull.lastModified = lastModified;
            }
            HttpLog.log("Last-Modified: " + hull.lastModified);
        }

        if (hull.sourceData != null) { // 解json
            try {
                // A parse exception marks the hull 263 instead of 259; a parse that returns null
                // without throwing still gets 259 and is logged below.
                hull.dataEntity = parseResponse(hull.sourceData);
                hull.dataType = 259;
                // onResponse runs only after a successful parse of a cache-flagged request.
                if(request.isCacheFlag()){
                	onResponse(request);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                hull.dataType = 263; // parse json failed
            }
            if (hull.dataEntity == null || !StringUtils.equalsNull(hull.dataEntity.getErrorCode())) {
                HttpLog.log(hull.sourceData);
            }
        }

        // Any dataType other than 259, such as a parse failure or an executor error code, triggers
        // a retry if the budget allows.
        if (hull.dataType != 259) {
            hull = retryRequest(hull, e.getResponseHeaders(), request);
        }
        return hull;
    }

    /**
     * Callback codes: 0 for status 1, 1000 for a null status, 1 for status 0, 3 for any other
     * status; then 2 for dataType 258, 3 for 272 (no network) and 1 with the hull's message for
     * anything else.
     */
    protected void dispatchResult(LetvDataHull data) {
        if (callback == null) {
            return;
        }

        if (data.dataType == 259 && data.dataEntity != null) {
            if (data.dataEntity.getResultStatus() != null && data.dataEntity.getResultStatus() == 1) { // 成功
                callback.callback(0, "", data.dataEntity.getErrorCode(), data.dataEntity);
                // Data read from SD_CACHE is not rewritten; other successful results go to
                // saveToCache, which itself skips non-cacheable types.
                if (data.dataSource != DataSource.SD_CACHE) { // 只有网络取到数据才缓存
                    saveToCache(data.cacheKey, data.sourceData, data.requestType, data.dataSource, data.lastModified);
                }
            } else if (data.dataEntity.getResultStatus() == null) { // 解析失败
                callback.callback(1000, data.dataEntity.getMessage(), data.dataEntity.getErrorCode(), data.dataEntity);
            } else if (data.dataEntity.getResultStatus() == 0) {
                callback.callback(1, data.dataEntity.getMessage(), data.dataEntity.getErrorCode(), data.dataEntity);
            } else {
                callback.callback(3, data.dataEntity.getMessage(), data.dataEntity.getErrorCode(), data.dataEntity);
            }
        } else if (data.dataType == 258) {
            callback.callback(2, "", "", null);
        } else if (data.dataType == 272) {
            callback.callback(3, "", "", null); // 网络不可用
        } else {
            callback.callback(1, data.message, "", null); // 其他错误
        }
    }

    /**
     * Any exception, including a null entity from parseResponse, is swallowed and yields null, so
     * the caller falls back to the network.
     */
    private LetvDataHull loadFromCache(HttpRequest httpRequest, CacheStore cacheStore, final String cacheKey) {
        LetvDataHull dataSource = null;

        try {
            // Requests of type 8193 never read the cache here.
            if (httpRequest.requestType != 8193) { // 此类请求不读本地缓存
                LetvDataHull memDataSource = new LetvDataHull(); // 缓存存在，取本地数据
                memDataSource.cacheKey = cacheKey;
                if (!cacheStore.isExpired(memDataSource.cacheKey)) { // 缓存过期时间内，直接取磁盘缓存
                    memDataSource.sourceData = cacheStore.readContent(memDataSource.cacheKey);
                    memDataSource.dataEntity = parseResponse(memDataSource.sourceData);
                    memDataSource.dataType = 259;
                    memDataSource.dataEntity.setFromCache(true);
                    memDataSource.dataSource = DataSource.SD_CACHE;
                    dataSource = memDataSource;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataSource;
    }

    /**
     * Host comes from getOriginalUrl rather than url, so it still names the first host if url was
     * changed after construction; a parse failure is only logged and the map is returned as is.
     */
    protected HashMap<String, String> addHostHeader(HashMap<String, String> headers, HttpRequest httpRequest) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        try {
            String originalUrl = httpRequest.getOriginalUrl();
            Uri uri = Uri.parse(originalUrl);
            String host = uri.getHost();
            headers.put("Host", host);
            HttpLog.log("add host to header: " + host);
        } catch (Exception e) {
            HttpLog.log("add host to header failed: " + e);
            e.printStackTrace();
        }
        return headers;
    }

    /**
     * 做数据的解析
     *
     * @param responseData
     */
    public abstract LetvBaseBean parseResponse(String responseData);

    /**
     * 创建请求
     */
    public abstract HttpRequest createRequest(LetvBaseParameter param);

    /***************************************************************** 默认不用改的方法 ***************************************************************************/

    /**
     * 做数据存储
     *
     * @param url
     * @param data
     * @param resultCode
     * @param src
     * @param lastModified
     */
    private void saveToCache(final String url, final String data, int resultCode, LetvDataHull.DataSource src, String lastModified) {
        // Nothing is written for an empty key or a null body.
        if (TextUtils.isEmpty(url) || data == null) {
            return;
        }

        if (isCacheable(resultCode)) {

            // isCheckedServerTime is false only when the data came via NETWORK_SD_CACHE.
            boolean isCheckedServerTime = src != DataSource.NETWORK_SD_CACHE;

            // The write runs on RequestExecutor, off the calling thread.
            RequestExecutor.getInstance().execute(
                    new CacheWriteTask(url, data, cacheDir, getMaxCacheAge(), isCheckedServerTime, lastModified));
        }
    }

    private boolean isCacheable(int resultCode) {
        // resultCode here receives the request type; only 8194 is cacheable, and only while
        // caching is enabled.
        return isCacheEnabled() && (resultCode == 8194);
    }

    protected void onResponse(HttpRequest request){}

    /** 同步请求。默认可异步 */
    protected boolean isSynchronous() { return false; }
    protected HashMap<String, String> getHeaders() { return null; }
    protected String getBody() { return null; }

    protected int getConnectTimeout() { return 10000; }
    protected int getReadTimeout() { return 10000; }

    /** 缓存有效期： 默认用全局的缓存时长，具体请求需要自定义 */
    protected boolean isCacheEnabled(){ return cacheEnabled; }
    protected long getMaxCacheAge() { return maxCacheAge; }

    /** 默认会走代理，如果服务此需要禁止走代理，需要重写 */
    protected boolean isUseProxy() { return true; }

    /** 是否需要先和服务器校验缓存，默认不需要 */
    protected boolean needCheckCacheWithServer() { return false; }
    /**
     * This value is what doRequest passes to HttpExecutor.setRetryCount.
     */
    protected int getRetryDelay() { return 3; }
    /** 默认不重试 */
    protected int getMaxRetries() { return 0; }

    /** 默认缓存有效期是30分钟 */
    protected long getDefaultMaxAge(){ return 1000 * 60 * 30; }

    /**
     * Builds the agent from the package name, version name and version code, caching that prefix
     * per package in identityCache.
     */
    protected String getUserAgent() {
        String packageName = context.getPackageName();
        String id = identityCache.get(packageName);
        if (id == null) {
            // app id
            id = packageName + "_" + SystemUtil.getVersionName(context) + "_" +
                SystemUtil.getVersionCode(context);
            identityCache.put(packageName, id);
        }
        // appid- default http user agent
        String ua = id + "-" + System.getProperty("http.agent", "");
        return ua;
    }

    /**
     * doInBackground runs requestData on a worker thread and onPostExecute hands the result to
     * dispatchResult on the main thread, so asynchronous callbacks arrive on the main thread.
     */
    public class RequestTask extends AsyncTask<LetvBaseParameter, Integer, LetvDataHull> {

        @Override
        protected LetvDataHull doInBackground(LetvBaseParameter... params) {
            return fetchHull(params);
        }

        protected LetvDataHull fetchHull(LetvBaseParameter...params) {
            // Only the first parameter is used.
            LetvDataHull hull = requestData(params[0]);
            return hull;
        }

        @Override
        protected void onPostExecute(LetvDataHull result) {
            onResult(result);
        }

        protected void onResult(LetvDataHull result) {
            super.onPostExecute(result);
            dispatchResult(result);
        }
    }

    /**
     * 发起异步请求，不使用本地缓存，内部有线程池
     *
     * @param httpRequestParameter
     */
    public final void fetch(LetvBaseParameter httpRequestParameter) {
        // Caching off, 30-minute age, shared thread pool.
        execute2(httpRequestParameter, false);
    }
}
