/*
 * Keeps training recommendations, the ids they have brought in, and per-plan-item training
 * records, both in memory and on disk. onInit reloads all three from files. fetchRecommends serves
 * the cached list unless the configured version changed or the list is empty; in that case it
 * fetches, marks unseen ids as new, merges them into the known sets and persists. fetchHistory
 * answers a syllabus's finished tasks from syllabusHistory and asks fetchHistoryDetails only for
 * the missing ones, caching what comes back. onReady resets the id sets and the history detail
 * cache but leaves recommends and syllabusHistory in place.
 */
package com.talrizo.core.stats;

import android.content.Context;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.TrainingRecord;
import com.talrizo.core.bean.TrainingSettings;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.PagedDataResponse;
import com.talrizo.core.bean.response.RecommendedListResponse;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.config.SystemConfig;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.api.EnabledOption;
import com.talrizo.core.net.recommend2.TrainingRecommendRequest;
import com.talrizo.core.net.user.history.LoadUserTrainingHistoriesRequest;
import com.talrizo.core.thread.ThreadPools;
import com.talrizo.core.util.CollectionUtils;
import com.talrizo.core.util.FileUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TrainRecommendCache extends StartupComponent {

    /**
     * Single shared instance, so every caller works on the same recommendation and history state.
     */
    private static final TrainRecommendCache INSTANCE = new TrainRecommendCache();

    public static TrainRecommendCache getInstance() {
        return INSTANCE;
    }

    /**
     * Null until onInit reads a saved list or a fetch succeeds; fetchRecommends treats null or
     * empty as a reason to go to the network.
     */
    List<TrainingSettings> recommends;

    /**
     * The shown code only adds to these sets; the one exception is onReady, which swaps in an
     * empty instance.
     */
    RecommendIds recommendIds = new RecommendIds();
    StatsCache historyCache = new StatsCache();
    /**
     * Keyed by plan item id, and fetchHistory looks entries up by each task's type value, so the
     * two must match. The map is concurrent because saveSyllabusHistory may read it on a pool
     * thread while callers write.
     */
    Map<Integer, TrainingRecord> syllabusHistory = new ConcurrentHashMap<Integer, TrainingRecord>();

    /**
     * Persisted under KEY_FILE_TRAIN_RECOMMEND_NEW_IDS. allSyllabus and allPrograms hold every id
     * seen so far, and newSyllabus and newProgram hold the ones marked new; the bean getters and
     * setters expose the four sets as properties.
     */
    static class RecommendIds extends BaseBean {
        Set<Integer> allSyllabus = new HashSet<Integer>(), allPrograms = new HashSet<Integer>(), newSyllabus = new HashSet<Integer>(), newProgram = new HashSet<Integer>();

        public Set<Integer> getAllSyllabus() {
            return allSyllabus;
        }

        public void setAllSyllabus(Set<Integer> allSyllabus) {
            this.allSyllabus = allSyllabus;
        }

        public Set<Integer> getAllPrograms() {
            return allPrograms;
        }

        public void setAllPrograms(Set<Integer> allPrograms) {
            this.allPrograms = allPrograms;
        }

        public Set<Integer> getNewSyllabus() {
            return newSyllabus;
        }

        public void setNewSyllabus(Set<Integer> newSyllabus) {
            this.newSyllabus = newSyllabus;
        }

        public Set<Integer> getNewProgram() {
            return newProgram;
        }

        public void setNewProgram(Set<Integer> newProgram) {
            this.newProgram = newProgram;
        }
    }

    @Override
    protected void onInit(Context context) {
        // recommends takes readList's result directly, while recommendIds and syllabusHistory keep
        // their defaults when null is read.
        recommends = FileUtils2.readList(context, "KEY_FILE_TRAIN_RECOMMEND", TrainingSettings.class);

        RecommendIds ids = FileUtils2.readObject(context, "KEY_FILE_TRAIN_RECOMMEND_NEW_IDS", RecommendIds.class);
        if (ids != null) {
            this.recommendIds = ids;
        }

        // Entries are added into the existing concurrent map instead of replacing it, so the field
        // reference stays fixed.
        Map<Integer, TrainingRecord> map = FileUtils2.readMap(context, "KEY_FILE_SYLLABUS_HISTORY", Integer.class, TrainingRecord.class);

        if (map != null) {
            syllabusHistory.putAll(map);
        }
    }

    private void saveSyllabusHistory(Context context) {
        FileUtils2.saveObject(context, "KEY_FILE_SYLLABUS_HISTORY", syllabusHistory);
    }


    /**
     * Writes the list and the id sets together so both files reflect the same fetch.
     */
    private void saveRecommends(Context context) {
        FileUtils2.saveObject(context, "KEY_FILE_TRAIN_RECOMMEND", recommends);
        FileUtils2.saveObject(context, "KEY_FILE_TRAIN_RECOMMEND_NEW_IDS", recommendIds);
    }

    public void fetchRecommends(final Context context, final ApiTask.TypedCallback<RecommendedListResponse> callback) {
        // A request goes out when the configured version is blank, differs from the version stored
        // after the last successful fetch, or there are no cached recommendations. Example: stored
        // "a" with config "b" fetches, while both "a" with a non-empty list answers from memory.
        final String cachedVersion = SimpleCache.getInstance().getString("KEYSC_S_TR_VERSION"), realVersion = SystemConfig.getInstance().getTrVersion();

        if (realVersion == null || realVersion.trim().length() == 0 || !realVersion.equals(cachedVersion) || recommends == null || recommends.size() == 0) {

            ApiTask.sendTyped(new TrainingRecommendRequest(context), RecommendedListResponse.class, new ApiTask.TypedCallback<RecommendedListResponse>() {

                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 resp, RecommendedListResponse data) {
                    if (BaseResponse.isSuccess(data)) {
                        // Replaces the list outright; ids from older recommendations stay in the
                        // id sets.
                        recommends = data.getRecommends();

                        // ids not seen in earlier recommendations are marked as new
                        for (TrainingSettings t : data.getRecommends()) {
                            // When allSyllabus is empty, as on the first successful fetch, nothing
                            // is marked new. This loop must run before the merge below, because
                            // merging first would put this response's ids into allSyllabus before
                            // they are compared.
                            if (recommendIds.allSyllabus.size() > 0) {
                                recommendIds.newSyllabus.addAll(CollectionUtils.diff(recommendIds.allSyllabus, t.getTrainingPlanIds()));
                            }
                            if (recommendIds.allPrograms.size() > 0) {
                                recommendIds.newProgram.addAll(CollectionUtils.diff(recommendIds.allPrograms, t.getVipProgramIds()));
                                recommendIds.newProgram.addAll(CollectionUtils.diff(recommendIds.allPrograms, t.getFreeProgramIds()));
                            }
                        }

                        // Merges every id from this response so later fetches compare against them
                        // too.
                        for (TrainingSettings t : data.getRecommends()) {
                            recommendIds.allSyllabus.addAll(t.getTrainingPlanIds());
                            recommendIds.allPrograms.addAll(t.getVipProgramIds());
                            recommendIds.allPrograms.addAll(t.getFreeProgramIds());
                        }

                        saveRecommends(context);

                        // The version is stored only after a successful response, so a failed
                        // fetch keeps the old version and the next call tries again.
                        SimpleCache.getInstance().putString("KEYSC_S_TR_VERSION", realVersion);
                        SimpleCache.getInstance().save();
                    }
                    // The caller is told on failure too and must check the status itself.
                    if (callback != null) {
                        callback.onTypedResponse(request, resp, data);
                    }
                }
            });
        } else {
            if (callback != null) {
                // Builds a reply from memory with status "1", a null request and a fresh
                // EnabledOption as the HTTP response.
                RecommendedListResponse resp = new RecommendedListResponse();
                resp.setStatus("1");
                resp.setRecommends(recommends);

                callback.onTypedResponse(null, new EnabledOption(), resp);
            }
        }
    }

    /**
     * Stores the record in memory at once and queues the whole-map file write on
     * ThreadPools.executeSerially, off the caller's thread.
     */
    public void cacheSyllabus(final Context context, TrainingRecord ts) {
        syllabusHistory.put(ts.getPlanItemId(), ts);

        ThreadPools.executeSerially(new Runnable() {
            @Override
            public void run() {
                saveSyllabusHistory(context);
            }
        });
    }

    public void fetchHistory(final Context context, final com.talrizo.core.schedule.Syllabus syllabus, final ApiTask.TypedCallback<PagedDataResponse> callback) {
        // all collects cached records first and fetched ones later; finishIdToItemId lets fetched
        // records without a plan item id be matched back to their task.
        final List<TrainingRecord> all = new ArrayList<TrainingRecord>();

        final Map<Long, Integer> finishIdToItemId = new HashMap<Long, Integer>();
        List<Long> finishIds = new ArrayList<Long>();
        if (syllabus != null) {
            for (com.talrizo.core.schedule.ScheduleDay day : syllabus.getDays()) {
                for (com.talrizo.core.schedule.ScheduleTask task : day.getTasks()) {
                    // Only tasks with a finished id count. A task's type value is the
                    // syllabusHistory key: a hit is used as is, and a miss queues its finished id
                    // for the request.
                    if (task.getFinishedId() != null) {
                        TrainingRecord tr = syllabusHistory.get(task.getType());
                        if (tr != null) {
                            all.add(tr);
                        } else {
                            finishIds.add(task.getFinishedId());
                        }
                        finishIdToItemId.put(task.getFinishedId(), task.getType());
                    }
                }
            }
        }

        // Everything was cached, or syllabus was null or had no finished tasks. The reply goes out
        // at once on the caller's thread with status "1", the cached records and last set true,
        // and no request is made.
        if (finishIds.size() == 0) {
            if (callback != null) {
                PagedDataResponse resp = new PagedDataResponse();
                resp.setStatus("1");
                resp.setData(all);
                resp.setLast(true);

                callback.onTypedResponse(null, new EnabledOption(), resp);
            }
            return;
        }

        fetchHistoryDetails(context, finishIds, new ApiTask.TypedCallback<PagedDataResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 resp, PagedDataResponse data) {
                // fetchHistoryDetails has already put these into historyCache; here they are also
                // keyed into syllabusHistory.
                if (BaseResponse.isSuccess(data) && data.getData() != null) {
                    for (TrainingRecord tr : data.getData()) {
                        Integer id = tr.getPlanItemId();
                        // A record that comes back without a plan item id takes the task type
                        // mapped from its own id. Example: finished id 42 belonged to a task of
                        // type 7, so a record with id 42 and no plan item id is stored under 7
                        // with planItemId 7.
                        if (id == null) id = finishIdToItemId.get(tr.getId());

                        // Records with no resolvable id are not cached but still reach the caller
                        // through all below.
                        if (id != null) {
                            // syllabus is non-null here, because a null syllabus yields no
                            // finished ids and returns early.
                            tr.setPlanId(syllabus.getPlanId());
                            tr.setPlanItemId(id);
                            syllabusHistory.put(id, tr);
                        }
                    }

                    // Unlike cacheSyllabus, this save runs on the callback's thread.
                    saveSyllabusHistory(context);

                    // Cached records come first, then fetched ones, and the merged list replaces
                    // the response data before the caller sees it. On failure the caller gets the
                    // raw response without the cached records.
                    all.addAll(data.getData());
                    data.setData(all);
                }

                if (callback != null) {
                    callback.onTypedResponse(request, resp, data);
                }
            }
        });
    }

    /**
     * Requests the records for the given finished ids and caches a successful result in
     * historyCache. It then forwards the response unchanged, whether or not it succeeded.
     */
    public void fetchHistoryDetails(final Context context, final Collection<Long> finishIds, final ApiTask.TypedCallback<PagedDataResponse> callback) {

        ApiTask.sendTyped(new LoadUserTrainingHistoriesRequest(context, finishIds), PagedDataResponse.class, new ApiTask.TypedCallback<PagedDataResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 resp, PagedDataResponse data) {
                if (com.talrizo.core.bean.response.BaseResponse.isSuccess(data)) {
                    historyCache.cacheHistoryDetail(data.getData());
                }

                if (callback != null) {
                    callback.onTypedResponse(request, resp, data);
                }
            }
        });
    }

    @Override
    public void onReady() {
        // Drops the id sets loaded by onInit and clears historyCache; recommends and
        // syllabusHistory are kept, and nothing is written to disk.
        recommendIds = new RecommendIds();
        historyCache.clear();
    }
}
