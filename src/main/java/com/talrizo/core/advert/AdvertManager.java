/*
 * Queues ad tracking URLs, saves the queue to a file and sends each URL in turn on one background
 * thread. It also fetches advert lists and trims them, and it loads, caches and filters program
 * pasters. onInit restores the saved queue and, when enabled in config, gathers the installed
 * package names that requestAdverts uses to drop adverts. The track methods pass their URLs to
 * addPendingActions, which saves the queue and starts the upload loop if it is idle. An advert
 * request first gets a WebView user agent on the main thread, then preloads the feeds, infos and
 * topics that the adverts point to before handing back the result. Paster loading compares the
 * configured paster version with the cached one to decide whether to fetch again.
 */
package com.talrizo.core.advert;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.text.TextUtils;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.GroupTopicList;
import com.talrizo.core.bean.PasterBean;
import com.talrizo.core.bean.response.AdvertListResponse;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.FeedListResponse;
import com.talrizo.core.bean.response.InfoListResponse;
import com.talrizo.core.bean.response.PasterListResponse;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.cache.ValueCallback;
import com.talrizo.core.cache.group.GroupCache;
import com.talrizo.core.cache.info.InfoCache;
import com.talrizo.core.api.EnabledOption;
import com.talrizo.core.api.advert.query.AdvertsQuery;
import com.talrizo.core.config.SystemConfig;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.feed.FeedCache;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.net.pasters.ListProgramPastersRequest;
import com.talrizo.core.request.TextRequest;
import com.talrizo.core.thread.ThreadPools;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.webview.WebView;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.location.LocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 广告管理器
 */
public class AdvertManager extends StartupComponent {

    /**
     * Eager singleton, so all fields below are shared by every caller and by the upload and scan
     * threads.
     */
    private static final AdvertManager instance = new AdvertManager();
    /**
     * Held only in memory through the getter and setter below; nothing else in this class reads or
     * writes it.
     */
    private Advertisement bootAdvert;
    private Advertisement splashAdvert;
    /**
     * Set at the start of onInit and returned by isInitialized.
     */
    boolean initialized2;

    /**
     * 获取实例
     */
    public static AdvertManager getInstance() {
        return instance;
    }

    @Override
    protected boolean isInitialized() {
        return initialized2;
    }

    /**
     * A single thread means queued actions are sent one after another, in list order.
     */
    ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Guarded by this manager's monitor. The head is the next URL to send, and the list is written
     * under "KEY_FILE_ADV_ACTIONS" after each change, so it survives restarts.
     */
    List<AdvertAction> pendingActions = new ArrayList<>();
    /**
     * Set only by fetchUserAgent, so it is still null for uploads that run before any advert
     * request has fetched it.
     */
    String userAgent;

    /**
     * Filled by the scan task in onInit. It stays empty when the config check is off, and it may
     * be incomplete while the scan is still running.
     */
    HashSet<String> installedPackages = new HashSet<>();

    @Override
    protected void onInit(final Context context) {
        initialized2 = true;
        // Returns null when nothing was saved. In that case the queue starts empty and the file is
        // left as it is.
        List<AdvertAction> actions = FileUtils2.readList(context, "KEY_FILE_ADV_ACTIONS", AdvertAction.class);
        if (actions != null) {
            for (AdvertAction action : actions) {
                // Only actions whose isAvailable() holds are kept, and the others are dropped.
                if (action.isAvailable()) {
                    pendingActions.add(action);
                }
            }
        }
        // Rewrites the file only when some actions were dropped, for example 5 read and 3 kept
        // saves the 3.
        if (actions != null && pendingActions.size() != actions.size()) {
            savePendingActions();
        }
        // Resumes sending whatever was left unsent in an earlier run.
        if (pendingActions.size() > 0) {
            startPendingUpload();
        }

        // The scan runs as a scheduled task through ThreadPools. Blank package names are skipped,
        // and any failure leaves the set holding whatever was added before it.
        if(SystemConfig.getInstance().isAdvCheckPackageInstall()) {
            ThreadPools.executeScheduled(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
                        if (list != null && list.size() > 0) {
                            for (PackageInfo packageInfo : list) {
                                if (packageInfo != null) {
                                    try {
                                        if (packageInfo.packageName != null && packageInfo.packageName.trim().length() > 0) {
                                            installedPackages.add(packageInfo.packageName);
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                    }
                }
            });
        }
    }

    /**
     * Stops a second upload loop from starting. It is set to true under the manager's monitor.
     */
    private boolean uploadRunning;

    /**
     * 获取开屏广告
     */
    public Advertisement getSplashAdvert() {
        return splashAdvert;
    }

    /**
     * 设置开屏广告
     */
    public void setSplashAdvert(Advertisement splashAdvert) {
        this.splashAdvert = splashAdvert;
    }

    /**
     * 获取启动广告
     */
    public Advertisement getBootAdvert() {
        return bootAdvert;
    }

    /**
     * 设置启动广告
     */
    public void setBootAdvert(Advertisement bootAdvert) {
        this.bootAdvert = bootAdvert;
    }

    /**
     * Starts the drain loop at most once at a time, and later calls return at once while it runs.
     * The loop stops when the queue is empty.
     */
    private void startPendingUpload() {
        synchronized (this) {
            if (uploadRunning) {
                return;
            }
            uploadRunning = true;
        }
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        AdvertAction action;
                        synchronized (AdvertManager.this) {
                            if (pendingActions.size() <= 0) {
                                break;
                            }
                            // The head is read without being removed, so an action whose send is
                            // cut off by process death is still in the file and is sent again
                            // after the next onInit.
                            action = pendingActions.get(0);
                        }
                        try {
                            String url = action.getAction();
                            // Fill the timestamp placeholder with the current time
                            if (url.contains("=$TS")) {
                                // Each occurrence of "=$TS" in the URL becomes "=" plus the
                                // current time in milliseconds, taken when the URL is sent rather
                                // than when it was queued.
                                url = url.replace("=$TS", "=" + System.currentTimeMillis());
                            }
                            // Sent synchronously on the upload thread with up to 3 retries, with
                            // the user agent passed as the request tag.
                            TextRequest req = new TextRequest(AppManager.getInstance().getAppContext(), url);
                            req.setMaxRetries(3);
                            req.setTag(userAgent);
                            ApiTask.sendSync(req);
                        } catch (Exception e) {
                        }
                        synchronized (AdvertManager.this) {
                            // Removal happens whether the send succeeded or threw, so each action
                            // is tried once and then discarded. The lock is dropped during the
                            // network call, so track calls are not held up.
                            pendingActions.remove(action);
                        }
                        // The queue is saved after each removal so the file matches the in-memory
                        // queue.
                        savePendingActions();
                    } catch (Throwable t) {
                    }
                }
                synchronized (this) {
                    uploadRunning = false;
                }
            }
        });
    }

    private void savePendingActions() {
        synchronized (this) {
            // The whole list is written while the monitor is held, so it cannot change during the
            // write.
            FileUtils2.saveObject(AppManager.getInstance().getAppContext(), "KEY_FILE_ADV_ACTIONS", pendingActions);
        }
    }

    /**
     * 提交准备
     */
    public void trackPrepare(List<Advertisement> advs) {
        // A null or empty list does nothing.
        if (advs == null || advs.size() <= 0) {
            return;
        }
        for (Advertisement advert : advs) {
            // The flag is set before queueing, so calling again with the same Advertisement object
            // queues its URLs only once. The expiry interval is 3600 * 1000 = 3,600,000 ms.
            if (advert != null && !advert.hasUploadPrepare()) {
                advert.setHasUploadPrepare(true);
                addPendingActions(AdvertAction.newAdctions(advert.getTrackPrepare(), 3600 * 1000));
            }
        }
    }

    /**
     * 提交准备
     */
    public void trackPrepare(Advertisement... advs) {
        if (advs == null || advs.length <= 0) {
            return;
        }
        // The varargs form wraps the array with Arrays.asList and delegates to the list form. A
        // null or empty array returns early.
        trackPrepare(Arrays.asList(advs));
    }

    /**
     * 提交展示
     */
    public void trackShow(List<Advertisement> advs) {
        if (advs == null || advs.size() <= 0) {
            return;
        }
        for (Advertisement advert : advs) {
            if (advert != null && !advert.hasUploadShow()) {
                advert.setHasUploadShow(true);
                // Uses the advert's own show expiry interval when it is non-null. Otherwise it
                // uses 3,600,000 ms.
                addPendingActions(AdvertAction.newAdctions(advert.getTrackShow(), advert.getShowExpireInterval() != null ? advert.getShowExpireInterval() : 3600 * 1000));
            }
        }
    }

    /**
     * 提交展示
     */
    public void trackShow(Advertisement... advs) {
        if (advs == null || advs.length <= 0) {
            return;
        }
        trackShow(Arrays.asList(advs));
    }

    /**
     * 提交点击
     */
    public void trackClick(List<Advertisement> advs) {
        if (advs == null || advs.size() <= 0) {
            return;
        }
        for (Advertisement advert : advs) {
            if (advert != null && !advert.hasUploadClick()) {
                // The expiry interval is picked as in trackShow, using the advert's click interval
                // or 3,600,000 ms.
                addPendingActions(AdvertAction.newAdctions(advert.getTrackClick(), advert.getClickExpireInterval() != null ? advert.getClickExpireInterval() : 3600 * 1000));
            }
        }
    }

    /**
     * 提交点击
     */
    public void trackClick(Advertisement... advs) {
        if (advs == null || advs.length <= 0) {
            return;
        }
        trackClick(Arrays.asList(advs));
    }

    /**
     * 提交下载
     */
    public void trackDownload(List<Advertisement> advs) {
        if (advs == null || advs.size() <= 0) {
            return;
        }
        for (Advertisement advert : advs) {
            if (advert != null && !advert.hasUploadDownload()) {
                advert.setHasUploadDownload(true);
                // The interval is 24 * 3600 * 1000 = 86,400,000 ms, which still fits in an int.
                addPendingActions(AdvertAction.newAdctions(advert.getTrackDownload(), 24 * 3600 * 1000));
            }
        }
    }

    /**
     * 提交下载
     */
    public void trackDownload(Advertisement... advs) {
        if (advs == null || advs.length <= 0) {
            return;
        }
        trackDownload(Arrays.asList(advs));
    }

    /**
     * 提交安装
     */
    public void trackInstall(List<Advertisement> advs) {
        if (advs == null || advs.size() <= 0) {
            return;
        }
        for (Advertisement advert : advs) {
            if (advert != null && !advert.hasUploadInstall()) {
                advert.setHasUploadInstall(true);
                // The flag and the 86,400,000 ms interval work the same way as in trackDownload.
                addPendingActions(AdvertAction.newAdctions(advert.getTrackInstall(), 24 * 3600 * 1000));
            }
        }
    }

    /**
     * 提交安装
     */
    public void trackInstall(Advertisement... advs) {
        if (advs == null || advs.length <= 0) {
            return;
        }
        trackInstall(Arrays.asList(advs));
    }

    private void addPendingActions(List<AdvertAction> actions) {
        // Only actions with a non-blank URL are queued. Saving and starting still happen when
        // nothing was added, and starting returns at once if the loop is already running.
        if (actions.size() > 0) {
            synchronized (this) {
                for (AdvertAction action : actions) {
                    if (action.getAction() != null && action.getAction().trim().length() > 0) {
                        pendingActions.add(action);
                    }
                }
            }
        }
        savePendingActions();
        startPendingUpload();
    }

    /**
     * 加载Tv启动广告
     */
    public void loadTvBootAdvert(Context context, ApiTask.TypedCallback<AdvertListResponse> callback) {
        // When TV boot adverts are off, the callback is called synchronously with a status "1"
        // response and an empty advert list, and no request is made.
        if (!SystemConfig.getInstance().isAdBootTv()) {
            AdvertListResponse resp = new AdvertListResponse();
            resp.setStatus("1");
            resp.setAdvers(new ArrayList<Advertisement>());
            callback.onTypedResponse(null, new EnabledOption(), resp);
        } else {
            // Asks for 1 advert with no installed-app limit and no user id.
            requestAdverts(context, "TV_YOGA_BOOT_SCREEN", 1, null, null, callback);
        }
    }

    /**
     * 加载新用户广告
     */
    public void loadAdvertForNewUser(Context context, String advert_key, String userId, ApiTask.TypedCallback<AdvertListResponse> callback) {
        // Only shown within three days after registration
        if (!SystemConfig.getInstance().isAdSufVideo() || (SimpleCache.getInstance().getLong("KEYSC_L_REGIST_TIME", System.currentTimeMillis()) + 3 * 24 * 3600 * 1000) < System.currentTimeMillis()) {
            // Reached when the feature is off or when registration time plus 259,200,000 ms (three
            // days) is already past. A missing registration time defaults to now, so a user with
            // no recorded time still gets the request.
            AdvertListResponse resp = new AdvertListResponse();
            resp.setStatus("1");
            resp.setAdvers(new ArrayList<Advertisement>());
            callback.onTypedResponse(null, new EnabledOption(), resp);
        } else {
            requestAdverts(context, advert_key, 1, null, userId, callback);
        }
    }

    /**
     * 加载老用户广告
     */
    public void loadAdvertForOldUser(Context context, String advert_key, String userId, ApiTask.TypedCallback<AdvertListResponse> callback) {
        // Not shown within three days after a registration on this device; a user who logged in
        // to an existing account has no registration time here
        if (!SystemConfig.getInstance().isAdPreVideo() || (SimpleCache.getInstance().getLong("KEYSC_L_REGIST_TIME", 0) + 3 * 24 * 3600 * 1000) > System.currentTimeMillis()) {
            // Reached when the feature is off or when registration was less than three days ago. A
            // missing registration time defaults to 0, so the sum lies far in the past and the
            // request is made.
            AdvertListResponse resp = new AdvertListResponse();
            resp.setStatus("1");
            resp.setAdvers(new ArrayList<Advertisement>());
            callback.onTypedResponse(null, new EnabledOption(), resp);
        } else {
            requestAdverts(context, advert_key, 1, null, userId, callback);
        }
    }

    /**
     * 加载购买广告
     */
    public void loadBillingAdvert(Context context, ApiTask.TypedCallback<AdvertListResponse> callback) {
        if (!SystemConfig.getInstance().isAdNewBilli()) {
            AdvertListResponse resp = new AdvertListResponse();
            resp.setStatus("1");
            resp.setAdvers(new ArrayList<Advertisement>());
            callback.onTypedResponse(null, new EnabledOption(), resp);
        } else {
            // The only caller here that passes a limit. With a limit of 1, adverts for installed
            // apps are dropped until one advert remains.
            requestAdverts(context, "NEW_BILLING", 1, 1, null, callback);
        }
    }

    /**
     * 请求广告
     */
    public void requestAdverts(final Context context, final String advert_key, final int advertCount, final Integer limit, final String userId, final ApiTask.TypedCallback<AdvertListResponse> callback) {
        // Flow: get the user agent, send the query, trim adverts for installed apps, preload the
        // content the adverts point to, drop adverts whose content is still missing, then call
        // back once.
        fetchUserAgent(new ValueCallback<String>() {
            @Override
            public void accept(String userAgent) {
                AdvertsQuery query = new AdvertsQuery(context, advert_key, advertCount, userAgent, userId);
                ApiTask.sendTyped(query, AdvertListResponse.class, new ApiTask.TypedCallback<AdvertListResponse>() {
                    @Override
                    public void onTypedResponse(final BaseRequest request, final HttpResponse2 response, final AdvertListResponse result) {
                        try {
                            // Drop adverts of already installed apps while more than the limit remain
                            if (limit != null && limit > 0 && result != null && result.getAdvers() != null && result.getAdvers().size() > 0) {
                                // Goes backwards so that removals don't shift indices not yet
                                // visited, and removes only while the size is above the limit.
                                // Example with limit 1 and [A installed, B, C installed]: C is
                                // removed, B stays, then A is removed, leaving [B].
                                for (int i = result.getAdvers().size() - 1; i >= 0; i--) {
                                    if(result.getAdvers().size() > limit) {
                                        Advertisement adv = result.getAdvers().get(i);
                                        if(installedPackages.contains(adv.getPackageName())){
                                            result.getAdvers().remove(i);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                        // Preloading happens only for a successful, non-empty result. Any other
                        // result goes straight to the callback unchanged.
                        if (BaseResponse.isSuccess(result) && result.getAdvers() != null && result.getAdvers().size() > 0) {

                            List<Long> feedIds = new ArrayList<>();
                            List<Integer> infoIds = new ArrayList<>();
                            List<Long> topicIds = new ArrayList<>();
                            for (Advertisement adv : result.getAdvers()) {
                                if (adv.getFeedId() != null) {
                                    feedIds.add(adv.getFeedId());
                                }
                                if (adv.getInfoId() != null) {
                                    infoIds.add(adv.getInfoId());
                                }
                                if (adv.getTopicId() != null) {
                                    topicIds.add(adv.getTopicId());
                                }
                            }
                            // Counts outstanding loads; the last run() removes unresolved adverts and delivers the result
                            final AtomicInteger pending = new AtomicInteger();
                            final Runnable finish = new Runnable() {
                                @Override
                                public void run() {
                                    if (pending.decrementAndGet() <= 0) {
                                        // Runs once, on the last decrement. It walks backwards and
                                        // drops each advert whose feed, info or topic id is not
                                        // found in its cache. Adverts with none of these ids are
                                        // kept, and the callback may receive an empty list.
                                        for (int i = result.getAdvers().size() - 1; i >= 0; i--) {
                                            Advertisement adv = result.getAdvers().get(i);
                                            if (adv.getFeedId() != null) {
                                                if (FeedCache.getInstance().findFeedById(adv.getFeedId()) == null) {
                                                    result.getAdvers().remove(i);
                                                    continue;
                                                }
                                            }
                                            if (adv.getInfoId() != null) {
                                                if (InfoCache.getInstance().getInfo(adv.getInfoId()) == null) {
                                                    result.getAdvers().remove(i);
                                                    continue;
                                                }
                                            }
                                            if (adv.getTopicId() != null) {
                                                if (GroupCache.getInstance().getGroupTopic(adv.getTopicId()) == null) {
                                                    result.getAdvers().remove(i);
                                                    continue;
                                                }
                                            }
                                        }
                                        if (callback != null) {
                                            callback.onTypedResponse(request, response, result);
                                        }
                                    }
                                }
                            };

                            // This extra count belongs to the method itself and is released at the
                            // end. A cache callback that fires synchronously can therefore not
                            // bring the count to zero before every load has been started.
                            pending.incrementAndGet();

                            // Each load adds to the count before it starts. With feed and info ids
                            // present the count reaches 3, and the two callbacks plus the final
                            // release bring it to 0.
                            if (feedIds.size() > 0) {
                                pending.incrementAndGet();
                                FeedCache.getInstance().loadFeeds(context, feedIds, new ApiTask.TypedCallback<FeedListResponse>() {
                                    @Override
                                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, FeedListResponse listResponse) {
                                        finish.run();
                                    }
                                });
                            }
                            if (infoIds.size() > 0) {
                                pending.incrementAndGet();
                                InfoCache.getInstance().loadInfos(context, infoIds, new ApiTask.TypedCallback<InfoListResponse>() {
                                    @Override
                                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, InfoListResponse listResponse) {
                                        finish.run();
                                    }
                                });
                            }
                            if (topicIds.size() > 0) {
                                pending.incrementAndGet();
                                GroupCache.getInstance().loadGroupTopics(context, topicIds, new ApiTask.TypedCallback<GroupTopicList>() {
                                    @Override
                                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, GroupTopicList listResponse) {
                                        finish.run();
                                    }
                                });
                            }
                            // Releases the method's own count. If no advert had any id, the count
                            // goes from 1 to 0 here and the result is delivered at once.
                            finish.run();
                        } else {
                            if (callback != null) {
                                callback.onTypedResponse(request, response, result);
                            }
                        }
                    }
                });
            }
        });
    }

    private void fetchUserAgent(final ValueCallback<String> callback) {
        // A WebView is built on the main thread, as Android requires, and only on the first call
        // or until a non-blank value is obtained. The callback then runs on the main thread.
        if (userAgent == null || userAgent.trim().length() == 0) {
            MainThread.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WebView webView = new WebView(AppManager.getInstance().getAppContext());
                        // If building the WebView throws, the field stays as it was and the
                        // callback gets it anyway. The next call tries again.
                        AdvertManager.this.userAgent = webView.getSettings().getUserAgentString();
                    } catch (Exception e) {
                    }
                    if (callback != null) {
                        callback.accept(userAgent);
                    }
                }
            });
        } else {
            if (callback != null) {
                // When the value is already cached, the callback runs on the caller's thread.
                callback.accept(userAgent);
            }
        }
    }

    /**
     * 加载贴纸
     */
    public void loadPasters(Context context, final ApiTask.TypedCallback<PasterListResponse> callback) {
        // Always fetches from the network and always calls the callback, whether the fetch
        // succeeded or not.
        ApiTask.sendTyped(new ListProgramPastersRequest(context), PasterListResponse.class, new ApiTask.TypedCallback<PasterListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 httpResponse2, PasterListResponse pasterListResponse) {
                if (BaseResponse.isSuccess(pasterListResponse)) {
                    String pasterListResponseText = JsonUtils.toJson(pasterListResponse);
                    SimpleCache.getInstance().putString("KEYSC_S_PASTER_LIST_DATA", pasterListResponseText);
                    // Saves the configured version together with the data, so that
                    // loadPastersCached treats this data as current for that version.
                    String ver = SystemConfig.getInstance().getPasterVersion();
                    SimpleCache.getInstance().putString("KEYSC_S_PASTER_VERSION", ver);
                }
                if (callback != null) {
                    callback.onTypedResponse(baseRequest, httpResponse2, pasterListResponse);
                }
            }
        });
    }

    /**
     * 加载贴纸缓存
     */
    public void loadPastersCached(Context context, final ApiTask.TypedCallback<PasterListResponse> callback) {
        // With no configured version, the callback gets three nulls and no request is made.
        // Otherwise it fetches when the cached version differs, when the cached text is empty, or
        // when that text parses to no pasters. In every other case it returns the cached response
        // with a null request and response.
        if (TextUtils.isEmpty(SystemConfig.getInstance().getPasterVersion())) {
            if (callback != null) {
                callback.onTypedResponse(null, null, null);
            }
        } else {
            String pasterVersionCached = SimpleCache.getInstance().getString("KEYSC_S_PASTER_VERSION");
            if (!SystemConfig.getInstance().getPasterVersion().equals(pasterVersionCached)) {
                loadPasters(context, callback);
            } else {
                String pasterListResponse = SimpleCache.getInstance().getString("KEYSC_S_PASTER_LIST_DATA");
                if (TextUtils.isEmpty(pasterListResponse)) {
                    loadPasters(context, callback);
                } else {
                    PasterListResponse resp = JsonUtils.fromJson(pasterListResponse, PasterListResponse.class);
                    if (resp == null || resp.getPasters() == null || resp.getPasters().size() == 0) {
                        loadPasters(context, callback);
                    } else {
                        if (callback != null) {
                            callback.onTypedResponse(null, null, resp);
                        }
                    }
                }
            }
        }
    }

    /**
     * 按VIP过滤贴纸
     */
    public List<PasterBean> filterByVip(List<PasterBean> pasters) {
        // Returns the input list itself for null or empty input and in debug test mode. Otherwise
        // it returns a new list.
        if (pasters == null || pasters.size() == 0) {
            return pasters;
        }
        if (AppManager.getInstance().isDebug() && AppManager.getInstance().isTestMode()) {
            return pasters;
        }

        // A logged-in VIP keeps only pasters whose vipShow is 1. Everyone else keeps all pasters.
        boolean checkVip = UserSession.getInstance().isLoggedIn() && UserSession.getInstance().isVip();

        List<PasterBean> rval = new ArrayList<PasterBean>();
        for (PasterBean paster : pasters) {
            if (checkVip) {
                if ((paster.getVipShow() != null && paster.getVipShow() == 1)) {
                    rval.add(paster);
                }
            } else {
                rval.add(paster);
            }
        }
        return rval;
    }

    /**
     * 按性别过滤贴纸
     */
    public List<PasterBean> filterByGender(List<PasterBean> pasters) {
        if (pasters == null || pasters.size() == 0) {
            return pasters;
        }
        if (AppManager.getInstance().isDebug() && AppManager.getInstance().isTestMode()) {
            return pasters;
        }
        // The gender is null when no one is logged in. Pasters with no gender are always kept, and
        // the others are kept when getGender() == gender.
        Integer gender = UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getCurrentUser().getGender() : null;

        List<PasterBean> rval = new ArrayList<PasterBean>();
        for (PasterBean paster : pasters) {
            if (paster.getGender() == null || paster.getGender() == gender) {
                rval.add(paster);
            }
        }
        return rval;
    }

    /**
     * 按Program过滤贴纸
     */
    public List<PasterBean> filterByProgram(List<PasterBean> pasters, String programId) {
        if (pasters == null || pasters.size() == 0) {
            return pasters;
        }
        // An empty programId skips filtering and returns the input list.
        if (TextUtils.isEmpty(programId)) {
            return pasters;
        }
        List<PasterBean> rval = new ArrayList<PasterBean>();
        for (PasterBean paster : pasters) {
            boolean isChose = false;
            if (paster.getProgramIds() != null) {
                // The program ids are split on commas and matched exactly, with no trimming. "a,b"
                // matches "b", but "a, b" yields " b", which does not match. A paster with null
                // program ids is kept for every program.
                String[] arr = paster.getProgramIds().split(",");
                for (int i = 0; i < arr.length; i++) {
                    if (programId.equals(arr[i])) {
                        isChose = true;
                        break;
                    }
                }
            } else {
                isChose = true;
            }
            if (isChose) {
                rval.add(paster);
            }
        }
        return rval;
    }

    /**
     * 按地理位置过滤贴纸
     */
    public List<PasterBean> filterByLocation(List<PasterBean> pasters) {
        if (pasters == null || pasters.size() == 0) {
            return pasters;
        }
        // With location turned off in settings, every paster is returned, including those with
        // bounds.
        if (AppManager.getInstance().getSettings().isLocationDisabled()) {
            return pasters;
        }

        List<PasterBean> hasLocationPasters = new ArrayList<>();
        List<PasterBean> noLocationPasters = new ArrayList<>();
        for (PasterBean paster : pasters) {
            // A paster is treated as having no bounds when either corner string is empty, and such
            // pasters are always kept.
            if (TextUtils.isEmpty(paster.getGpsPoint1()) || TextUtils.isEmpty(paster.getGpsPoint2())) {
                noLocationPasters.add(paster);
            } else {
                hasLocationPasters.add(paster);
            }
        }

        // Without a location, only unbounded pasters are returned. Bounded pasters that match are
        // appended after the unbounded ones, so the order can change.
        if (LocationManager.getInstance().getLocationInfo() != null) {
            Location location = LocationManager.getInstance().getLocationInfo().getLocation();
            if (location != null) {
                for (PasterBean paster : hasLocationPasters) {
                    double sx = 0D;
                    double sy = 0D;
                    try {
                        JSONArray json = new JSONArray(paster.getGpsPoint1());
                        // Index 0 is compared with latitude and index 1 with longitude. A parse
                        // failure leaves that corner at 0.0.
                        sx = json.getDouble(0);
                        sy = json.getDouble(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    double ex = 0D;
                    double ey = 0D;
                    try {
                        JSONArray json = new JSONArray(paster.getGpsPoint2());
                        ex = json.getDouble(0);
                        ey = json.getDouble(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The location must lie inside the rectangle spanned by the two corners, edges
                    // included. Example: corners [30,120] and [31,121] with the location at 30.5,
                    // 120.5 keeps the paster.
                    if (location.getLatitude() <= Math.max(sx, ex) && location.getLatitude() >= Math.min(sx, ex) &&
                            location.getLongitude() <= Math.max(sy, ey) && location.getLongitude() >= Math.min(sy, ey)) {
                        noLocationPasters.add(paster);
                    }
                }
            }
        }

        return noLocationPasters;
    }

    public void showPaster(final Context context, final String programId) {
        // Uses the cached list when it is current and fetches it otherwise.
        loadPastersCached(context, new ApiTask.TypedCallback<PasterListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, PasterListResponse pasterListResponse) {
                if (BaseResponse.isSuccess(pasterListResponse)) {
                    List<PasterBean> pasters = pasterListResponse.getPasters();
                    // Filters in order: VIP, gender, location, then program. Only the first
                    // survivor is used.
                    pasters = filterByVip(pasters);
                    pasters = filterByGender(pasters);
                    pasters = filterByLocation(pasters);
                    pasters = filterByProgram(pasters, programId);

                    if (pasters != null && pasters.size() > 0) {
                        String json = JsonUtils.toJson(pasters.get(0));
                        // The first remaining paster is posted as JSON under
                        // "NOTIFICATION_SHOW_PROGRAM_PASTER". Nothing is posted when the response
                        // is not a success or when no paster is left.
                        EventBus.getInstance().post("NOTIFICATION_SHOW_PROGRAM_PASTER", json);
                    }
                }
            }
        });
    }
}
