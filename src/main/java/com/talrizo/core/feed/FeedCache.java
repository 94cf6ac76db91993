/*
 * A process-wide cache of training feeds that starts from feeds, hot keys and tag caches saved in
 * files and adds feeds fetched from the server by id. onInit fills the state from files, and
 * onReady clears it and resets the initialized flag. loadFeeds answers from local feeds where it
 * can and calls fetchFeeds only for ids it cannot find. fetchFeeds stores each returned feed in
 * remoteFeeds and waits for preloadRelated to load any missing programs and videos before it calls
 * back. findFeedById searches the restored list first and then remoteFeeds.
 */
package com.talrizo.core.feed;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.a.program.TrainPlanManager;
import com.talrizo.core.bean.TrainingFeed;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.FeedListResponse;
import com.talrizo.core.bean.response.ProgramListResponse;
import com.talrizo.core.bean.response.VideoListResponse;
import com.talrizo.core.api.EnabledOption;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.data.OrderedSet;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.ApiTask.TypedCallback;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.net.sns.feed.GetFeedByIdsRequest;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.video.VideoManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FeedCache extends StartupComponent {

    private static final String[][] EXERCISE_DURATIONS = new String[][] {
            {"步行", "20000步"},
            {"跳操", "30分钟"},
            new String[] {"腹肌锻炼", "20分钟"},
            new String[] {"HIIT", "10分钟"},
            new String[] {"俯卧撑", "15个5组"},
            new String[] {"足球", "3小时"},
            new String[] {"篮球", "2小时"},
            new String[] {"单车", "10分钟 / 30分钟 / 10公里"},
            new String[] {"羽毛球", "60分钟 / 2小时 / 3小时"},
            new String[] {"瑜伽", "10分钟 / 20分钟 / 30分钟"},
            new String[] {"游泳", "30分钟 / 60分钟 / 1000米"},
            new String[] {"健身房", "有氧30分钟 / 器械30分钟 / 跳操30分钟"},
            new String[] {"快走", "10分钟 / 30分钟 / 3公里"},
            new String[] {"跑步", "3公里 / 5公里 / 30分钟"},
    };

    /**
     * Eager singleton, built when the class loads; getInstance hands every caller this same
     * instance and all of its state.
     */
    private static final FeedCache INSTANCE = new FeedCache();

    public static FeedCache getInstance() {
        return INSTANCE;
    }

    /**
     * Set at the start of onInit and reset by onReady; isInitialized reports it to
     * StartupComponent.
     */
    private boolean initialized = false;

    @Override
    protected boolean isInitialized() {
        return initialized;
    }

    @Override
    protected void onInit(Context context) {
        // Set before any file is read, so the flag is already true even if one of the reads below
        // throws.
        initialized = true;

        List<TrainingFeed> list1 = FileUtils2.readList(context,
                "KEY_FILE_FEED", TrainingFeed.class);
        // The saved list is kept only if it exists and every feed in it has a nonzero id. A single
        // zero id drops the whole list, so ids [5, 0, 7] load nothing.
        if(list1!=null&&hasValidIds(list1))feeds.addAll(list1);

        LinkedHashSet<String> keySet = FileUtils2.readLinkedSet(context, "KEY_FILE_FEED_HOT_KEYS", String.class);
        // The file order of the hot keys is kept, because hotKeys is a LinkedHashSet.
        if(keySet!=null)hotKeys.addAll(keySet);

        FeedTagCache cache = FileUtils2.readObject(context, "KEY_FILE_FEED_TAG", FeedTagCache.class);
        // Copies the saved contents into the existing tagCache object instead of replacing the
        // field, under that cache's own lock.
        if(cache!=null)this.tagCache.setAll(cache);

        FeedTagUserCache cache2 = FileUtils2.readObject(context, "KEY_FILE_FEED_TAG_USER", FeedTagUserCache.class);
        if(cache2!=null)this.tagUserCache.setAll(cache2);

        FileUtils2.readLinkedMap(context, "KEY_FILE_FEED_CONTENT_TITLE", String.class, String.class);
    }

    /**
     * True for a null or empty list; false as soon as one feed has id 0.
     */
    private boolean hasValidIds(List<TrainingFeed> list1) {
        if(list1!=null){
            for (TrainingFeed feed : list1) {
                if(feed.getId()==0)
                    return false;
            }
        }
        return true;
    }

    /**
     * Feeds restored from file in onInit; findFeedById scans this list before it looks in
     * remoteFeeds.
     */
    private List<TrainingFeed> feeds = new ArrayList<>();
    private LinkedHashMap<String, String> feedTitles = new LinkedHashMap<>();
    private Map<Long, List<Object>> objectLists = new ConcurrentHashMap<>();
    private Map<Long, Object> objectsById = new ConcurrentHashMap<>();
    private Map<Long, Object> extraObjectsById = new ConcurrentHashMap<>();
    private Map<Long, List<TrainingFeed>> feedListsById = new ConcurrentHashMap<>();
    /**
     * Feeds returned by fetchFeeds, keyed by id. It is a concurrent map because it is written from
     * network callbacks.
     */
    private Map<Long, TrainingFeed> remoteFeeds = new ConcurrentHashMap<>();
    private Map<Long, TrainingFeed> pendingFeeds = new ConcurrentHashMap<>();
    private Map<Long, Object> cachedObjects = new ConcurrentHashMap<>();
    private Map<Long, List<Long>> relatedIds = new ConcurrentHashMap<>();
    private Map<Long, List<Long>> reverseRelatedIds = new ConcurrentHashMap<>();
    private LinkedHashSet<String> hotKeys = new LinkedHashSet<>();

    private List<Long> feedIds = new ArrayList<>();
    private List<Long> relatedFeedIds = new ArrayList<>();
    private List<Long> recentFeedIds = new ArrayList<>();
    private List<Long> pendingFeedIds = new ArrayList<>();
    private FeedTagCache tagCache = new FeedTagCache();
    private Map<Long, List<Long>> tagIdsByFeed = new ConcurrentHashMap<>();
    private Map<Long, List<Long>> tagIdsByUser = new ConcurrentHashMap<>();
    private FeedTagUserCache tagUserCache = new FeedTagUserCache();
    private Map<Integer, List<TrainingFeed>> feedsByType = new ConcurrentHashMap<>();
    private List<TrainingFeed> displayFeeds = new ArrayList<>();
    private List<TrainingFeed> featuredFeeds = new ArrayList<>();
    private List<TrainingFeed> topFeeds = new ArrayList<>();
    private List<TrainingFeed> latestFeeds = new ArrayList<>();
    private List<TrainingFeed> popularFeeds = new ArrayList<>();
    private List<Object> extraItems = new ArrayList<>();
    private Map<Long, List<TrainingFeed>> feedsByTag = new ConcurrentHashMap<>();
    private Map<Long, Object> itemsById = new ConcurrentHashMap<>();
    private Map<Long, OrderedSet<Object>> feedRequests = new ConcurrentHashMap<>();
    private List<TrainingFeed> allFeeds = new ArrayList<>();


    /**
     * Linear scan of the restored feeds, then a map lookup in remoteFeeds; null when neither holds
     * the id.
     */
    public TrainingFeed findFeedById(long originalId) {
        for (TrainingFeed feed : feeds) {
            if(originalId==feed.getId())return feed;
        }
        TrainingFeed trainingFeed = remoteFeeds.get(originalId);
        return trainingFeed!=null?trainingFeed:null;
    }

    /// 加载feeds
    public void loadFeeds(Context context, Collection<Long> feedIds, TypedCallback<FeedListResponse> callback) {
        // Splits the requested ids into feeds already known and ids to fetch. Known feeds come
        // first in the result, in request order, and fetched feeds are added after them in server
        // order. For ids [1, 2, 3] with only 2 known, the result is [2] followed by whatever the
        // server returns for 1 and 3. A null or empty collection yields an empty list with no
        // request.
        List<Long> feedsToFetch = new ArrayList<>();
        final List<TrainingFeed> existedFeeds = new ArrayList<>();

        if(feedIds!=null && feedIds.size()>0){
            for (Long feedId : feedIds) {
                TrainingFeed trainingFeed = findFeedById(feedId);
                if(trainingFeed==null){
                    feedsToFetch.add(feedId);
                }else{
                    existedFeeds.add(trainingFeed);
                }
            }
        }

        // Nothing left to fetch: a success response with status "1" is built locally and delivered
        // right away on the caller's thread, with a null request and an EnabledOption in place of
        // an HTTP response.
        if(feedsToFetch.size()==0){
            if(callback!=null){
                FeedListResponse response = new FeedListResponse();
                response.setStatus("1");
                response.setFeeds(existedFeeds);
                callback.onTypedResponse(null, new EnabledOption(), response);
            }
            return;
        }

        fetchFeeds(context, feedsToFetch, new TypedCallback<FeedListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest req, HttpResponse2 resp, FeedListResponse value) {
                // On failure the server response is passed on unchanged, so the feeds that were
                // found locally are not delivered.
                if(BaseResponse.isSuccess(value)){
                    if(value.getFeeds()!=null)existedFeeds.addAll(value.getFeeds());
                    value.setFeeds(existedFeeds);
                }
                if(callback!=null)callback.onTypedResponse(req, resp, value);
            }
        });
    }

    /**
     * Always requests every given id, with no local lookup; loadFeeds is the path that filters out
     * known feeds first.
     */
    public void fetchFeeds(Context context, Collection<Long> feedIds, TypedCallback<FeedListResponse> callback) {
        final GetFeedByIdsRequest req = new GetFeedByIdsRequest(context, feedIds);
        ApiTask.sendTyped(req, FeedListResponse.class, new TypedCallback<FeedListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, final FeedListResponse value) {
                // Feeds are stored only when the HTTP status is ok, the body reports success and
                // the list is non-null. In every other case the callback runs at once with the raw
                // response.
                if(response.isOk() && value.isSuccess() && value.getFeeds()!=null) {
                    for (TrainingFeed feed : value.getFeeds()) {
                        FeedCache.this.remoteFeeds.put(feed.getId(), feed);
                    }

                    // The callback waits until missing programs and videos are loaded, so a
                    // receiver can look them up in TrainPlanManager and VideoManager.
                    preloadRelated(value.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null)callback.onTypedResponse(request, response, value);
                        }
                    });
                }else{
                    if(callback!=null)callback.onTypedResponse(request, response, value);
                }
            }
        });
    }

    /**
     * Collects the program and video ids that the feeds refer to and that the managers do not hold
     * yet; an id of 0 means the feed has none. onDone runs after the loads that were started
     * finish, or at once when there is nothing to do.
     */
    private void preloadRelated(Collection<TrainingFeed> feed, final Runnable onDone) {
        try {
            if (feed != null && feed.size() > 0) {
                List<Integer> programIds = new ArrayList<>();
                List<Integer> videoIds = new ArrayList<>();

                for (TrainingFeed trainingFeed : feed) {
                    if (trainingFeed.getProgramId() != 0 && TrainPlanManager.getInstance().getProgram(trainingFeed.getProgramId()) == null) {
                        programIds.add(trainingFeed.getProgramId());
                    }
                    if (trainingFeed.getVideoId() != 0 &&  VideoManager.getInstance().getVideo(trainingFeed.getVideoId()) == null){
                        videoIds.add(trainingFeed.getVideoId());
                    }
                }

                // counts outstanding loads; onDone runs when the last one finishes
                final AtomicInteger atomic = new AtomicInteger();

                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The decrement that brings the count to zero runs onDone, on whichever
                        // thread delivered the last callback.
                        if(atomic.decrementAndGet() <= 0 && onDone!=null)onDone.run();
                    }
                };

                // This first increment is held by the method itself and is released by
                // runnable.run() at the end. onDone therefore cannot fire while the second request
                // is still being started, even if the first callback arrives at once. With both
                // programs and videos to load the count reaches 3 and needs three decrements.
                atomic.incrementAndGet();

                if(programIds.size()>0){
                    atomic.incrementAndGet();
                    // Uses the application context from AppManager rather than a caller's context,
                    // because none is passed in here.
                    TrainPlanManager.getInstance().refreshProgramsByIds(AppManager.getInstance().getAppContext(), programIds, new ApiTask.TypedCallback<ProgramListResponse>() {
                        @Override
                        public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProgramListResponse value) {
                            runnable.run();
                        }
                    });
                }

                if(videoIds.size()>0){
                    atomic.incrementAndGet();
                    VideoManager.getInstance().fetchVideosByIds(AppManager.getInstance().getAppContext(), videoIds, new ApiTask.TypedCallback<VideoListResponse>() {
                        @Override
                        public void onTypedResponse(BaseRequest request, HttpResponse2 response, VideoListResponse value) {
                            runnable.run();
                        }
                    });
                }

                runnable.run();
            }else{
                if(onDone!=null)onDone.run();
            }
        }catch (Exception ex){
            // Any exception while collecting ids or starting loads still runs onDone, so the
            // fetchFeeds callback is still delivered.
            if(onDone!=null)onDone.run();
        }
    }


    @Override
    public void onReady() {
        feeds.clear();
        feedTitles.clear();
        feedIds.clear();
        objectLists.clear();
        objectsById.clear();
        extraObjectsById.clear();
        feedListsById.clear();
        remoteFeeds.clear();
        cachedObjects.clear();
        relatedIds.clear();
        reverseRelatedIds.clear();
        hotKeys.clear();
        feedIds.clear();
        relatedFeedIds.clear();
        recentFeedIds.clear();
        pendingFeedIds.clear();
        tagCache.clear();
        tagIdsByFeed.clear();
        tagIdsByUser.clear();
        tagUserCache.clear();
        initialized = false;
    }
}
