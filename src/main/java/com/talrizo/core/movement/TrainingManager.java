/*
 * Singleton startup component that caches routines by id, the current user's own routine list and
 * a MovementCache, reading each from local files in onInit and refreshing them from the server
 * through ApiTask requests. Routine loads also fetch any movements their steps reference that the
 * cache lacks, and only call back once that fetch has answered. Successful responses are written
 * back to local files. loadMovements reloads both gender indexes when either is empty or the
 * stored version differs from the configured one, and calculateDuration with getContentDurations
 * turn a routine's steps into milliseconds using the cached movements.
 */
package com.talrizo.core.movement;

import android.content.Context;

import com.talrizo.core.api.EnabledOption;
import com.talrizo.core.net.user.training.GetMovementByIdsRequest;
import com.talrizo.core.net.user.training.GetMovementsRequest;
import com.talrizo.core.net.user.training.GetStructuredTrainingsRequest;
import com.talrizo.core.net.user.training.LoadStructuredTrainingsRequest;
import com.talrizo.core.app.LocalUrlHelper;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.bean.Workout;
import com.talrizo.core.bean.plan2.PlanContent;
import com.talrizo.core.bean.plan.PlanItem;
import com.talrizo.core.bean.plan.MusicConfig;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.MovementListResponse;
import com.talrizo.core.bean.training.Routine;
import com.talrizo.core.bean.training.RoutineStep;
import com.talrizo.core.bean.training2.TrainingSchedule;
import com.talrizo.core.cache.CacheHelper;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.config.SystemConfig;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.util.FileUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps structured trainings, the current user's own trainings and the movement cache.
 */
public class TrainingManager extends StartupComponent {

    private static final TrainingManager instance = new TrainingManager();

    public static TrainingManager getInstance() {
        return instance;
    }

    private MovementCache movementCache = new MovementCache();

    /**
     * myTrains is locked on the list itself in onReady and in loadMyTrains; trainingsById collects
     * routines from every load path and file.
     */
    private List<Routine> myTrains = new ArrayList<Routine>();
    private List<Routine> recommendTrains = new ArrayList<Routine>();
    private Map<Long, Routine> trainingsById = new ConcurrentHashMap<Long, Routine>();


    private MusicConfig trainConfig = new MusicConfig();
    private Map<Long, List<Routine>> trainingListsByMovement = new ConcurrentHashMap<Long, List<Routine>>();


    @Override
    protected void onInit(Context context) {
        // A cache read from file replaces the empty default; when nothing is read the empty one
        // stays, and loadMovements will then reload because its indexes are empty.
        MovementCache c = CacheHelper.load(context, "KEY_FILE_MOVEMENTS", MovementCache.class);
        if (c != null) movementCache = c;

        // Files are read in this order and all go into trainingsById, so a routine in a later file
        // replaces an earlier one with the same id.
        List<Routine> ts  = FileUtils2.readList(context, "KEY_FILE_ST_SYLLABUS", Routine.class);
        if (ts != null) {
            for (Routine t : ts)
                trainingsById.put(t.getId(), t);
        }

        ts  = FileUtils2.readList(context, "KEY_FILE_ST_RECOMMEND", Routine.class);
        // An empty or missing recommendation file leaves recommendTrains untouched.
        if (ts != null && ts.size() > 0) {
            recommendTrains.clear();
            recommendTrains.addAll(ts);
            for (Routine t : ts) {
                trainingsById.put(t.getId(), t);
            }
        }

        ts  = FileUtils2.readList(context, "KEY_FILE_MOVEMENTS_MY_TRAINS", Routine.class);
        if (ts != null) {
            myTrains.clear();
            // Only routines owned by the current user go into myTrains, but every routine from the
            // file is indexed by id.
            for (Routine t : ts)
                if (t.getUserId() == UserSession.getInstance().getCurrentUser().getId()) myTrains.add(t);
            for (Routine t : ts)
                trainingsById.put(t.getId(), t);
        }

        MusicConfig cf = FileUtils2.readObject(context, "KEY_FILE_ST_CONFIG", MusicConfig.class);
        if (cf != null) trainConfig = cf;
    }

    @Override
    public void onReady() {
        // Empties myTrains, including what onInit read from file; after this only loadMyTrains
        // refills it.
        synchronized (myTrains) {
            myTrains.clear();
        }
    }

    public Routine getTraining(long id) {
        return trainingsById.get(id);
    }


    /**
     * On success, indexes every returned routine by id, then requests the movements their steps
     * use that aren't cached. It calls back with the original request, response and schedule only
     * after that movement request answers, whatever that request's outcome. A failed response or
     * one without trainings calls back at once.
     */
    public void fetchTrainings(final Context context, Collection<Long> ids, final ApiTask.TypedCallback<TrainingSchedule> callback) {
        ApiTask.sendTyped(new LoadStructuredTrainingsRequest(context, ids), TrainingSchedule.class, new ApiTask.TypedCallback<TrainingSchedule>() {
            @Override
            public void onTypedResponse(final BaseRequest request, final HttpResponse2 resp, final TrainingSchedule t) {
                if (BaseResponse.isSuccess(t) && t.getTrainings() != null) {
                    for (Routine i : t.getTrainings()) {
                        trainingsById.put(i.getId(), i);
                    }

                    // A set, so a movement used by several steps or routines is requested once.
                    Set<Long> mIds = new HashSet<Long>();
                    for (Routine s : t.getTrainings()) {
                        for (RoutineStep st : s.getContentObj()) {
                            mIds.add(st.getmId());
                        }
                    }
                    List<Long> loadIds = new ArrayList<Long>();
                    for (Long mId : mIds) {
                        if (getMovement(mId) == null) loadIds.add(mId);
                    }
                    fetchMovementsByIds(context, loadIds, new ApiTask.TypedCallback<MovementListResponse>() {
                        @Override
                        public void onTypedResponse(BaseRequest request2, HttpResponse2 resp2, MovementListResponse response) {
                            if (callback != null) callback.onTypedResponse(request, resp, t);
                        }
                    });

                } else {
                    if (callback != null) callback.onTypedResponse(request, resp, t);
                }
            }
        });
    }

    /**
     * Splits the ids into routines already known by id and ids still missing, then either answers
     * from memory or fetches through fetchTrainings.
     */
    public void loadTrainings(final Context context, Set<Long> ids, boolean forceReload, final ApiTask.TypedCallback<TrainingSchedule> callback) {
        final List<Routine> cached = new ArrayList<Routine>();
        final List<Long> missingIds = new ArrayList<Long>();
        for (Long id : ids) {
            Routine t = getTraining(id);
            if (t != null) cached.add(t);
            else missingIds.add(id);
        }
        // forceReload ignores the split and refetches every id; on success the syllabus file is
        // overwritten with just the fetched list.
        if (forceReload) {
            fetchTrainings(context, ids, new ApiTask.TypedCallback<TrainingSchedule>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 resp, TrainingSchedule response) {
                    if (BaseResponse.isSuccess(response)) {
                        saveSyllabus(context, response.getTrainings());
                    }
                    if (callback != null) callback.onTypedResponse(request, resp, response);
                }
            });
        } else {
            // Example: with ids 1, 2 and 3 where 1 and 3 are cached, only 2 is requested, and the
            // callback gets the two cached routines followed by the fetched one, a list that also
            // replaces the response's trainings and the syllabus file.
            if (missingIds.size() > 0) {
                fetchTrainings(context, missingIds, new ApiTask.TypedCallback<TrainingSchedule>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 resp, TrainingSchedule response) {
                        if (BaseResponse.isSuccess(response)) {
                            if (response.getTrainings() != null) {
                                cached.addAll(response.getTrainings());
                            }
                            response.setTrainings(cached);
                            saveSyllabus(context, cached);
                        }
                        if (callback != null) callback.onTypedResponse(request, resp, response);
                    }
                });
            } else {
                // With nothing missing, no request is made and a success schedule with status "1"
                // is built from the cache and passed with a null request.
                if (callback != null) {
                    TrainingSchedule ts = new TrainingSchedule();
                    ts.setTrainings(cached);
                    ts.setStatus("1");
                    callback.onTypedResponse(null, new EnabledOption(), ts);
                }
            }
        }
    }

    /**
     * Collects routine ids from plan items whose url matches the local /stTraining path;
     * duplicates collapse in the set, and id 0 is removed so it is never requested.
     */
    public void loadTrainingsFromItems(final Context context, PlanContent pl, boolean forceReload, final ApiTask.TypedCallback<TrainingSchedule> callback) {
        Set<Long> trainingIds = new HashSet<Long>();
        for (PlanItem item : pl.getItems()) {
            if (LocalUrlHelper.matchesLocalPath(item.getUrl(), "/stTraining")) {
                trainingIds.add(LocalUrlHelper.getLongId(item.getUrl()));
            }
        }
        trainingIds.remove(0L);
        this.loadTrainings(context, trainingIds, forceReload, callback);
    }

    /**
     * Writes the given list as the whole syllabus file that onInit reads back on the next start.
     */
    private void saveSyllabus(Context context, List<Routine> syllabus) {
        FileUtils2.saveObject(context, "KEY_FILE_ST_SYLLABUS", syllabus);
    }

    /**
     * Loads the current user's own trainings from the server.
     */
    public void loadMyTrains(final Context context, final ApiTask.TypedCallback<TrainingSchedule> callback) {
        // Logged-out users get an immediate empty success schedule, and no request is sent.
        if (!UserSession.getInstance().isLoggedIn()) {
            if (callback != null) {
                TrainingSchedule ts = new TrainingSchedule();
                ts.setTrainings(new ArrayList<Routine>());
                ts.setStatus("1");
                callback.onTypedResponse(null, new EnabledOption(), ts);
            }
        } else {
            ApiTask.sendTyped(new GetStructuredTrainingsRequest(context, UserSession.getInstance().getCurrentUser().getId(), false), TrainingSchedule.class, new ApiTask.TypedCallback<TrainingSchedule>() {
                @Override
                public void onTypedResponse(final BaseRequest request, final HttpResponse2 resp, final TrainingSchedule t) {
                    if (BaseResponse.isSuccess(t) && t.getTrainings() != null) {

                        try {
                            // Orders the server list so routines already in myTrains come first in
                            // their previous order; Collections.sort is stable, so new ones follow
                            // in server order. Example: myTrains [5, 9] and server [9, 7, 5] give
                            // [5, 9, 7]. Any exception while sorting is swallowed and the list is
                            // used as it then stands.
                            final Map<Long, Integer> positions = new HashMap<Long, Integer>();
                            synchronized (myTrains) {
                                for (int i = 0 ; i < myTrains.size() ; i++) positions.put(myTrains.get(i).getId(), i);
                            }
                            Collections.sort(t.getTrainings(), new Comparator<Routine>() {
                                @Override
                                public int compare(Routine t1, Routine t2) {
                                    Integer i1 = positions.get(t1.getId());
                                    Integer i2 = positions.get(t2.getId());
                                    if (i1 != null && i2 != null) return i1.compareTo(i2);
                                    else if (i1 != null && i2 == null) return -1;
                                    else if (i1 == null && i2 != null) return +1;
                                    return 0;
                                }
                            });
                        } catch(Exception ex) {}

                        // Rebuilds myTrains under its lock: routines with owner 0 are assigned the
                        // current user first, then only routines owned by the current user are
                        // kept.
                        synchronized (myTrains) {
                            myTrains.clear();
                            for (Routine mt : t.getTrainings()) {
                                if (mt.getUserId() == 0 && UserSession.getInstance().isLoggedIn()) mt.setUserId(UserSession.getInstance().getCurrentUser().getId());
                                if (mt.getUserId() == UserSession.getInstance().getCurrentUser().getId()) myTrains.add(mt);
                            }
                        }

                        for (Routine mt : t.getTrainings()) {
                            trainingsById.put(mt.getId(), mt);
                            // Entries with owner 0 get the current user as owner; this is already
                            // done before the filter above, so they are added to myTrains.
                            if (mt.getUserId() == 0 && UserSession.getInstance().isLoggedIn()) mt.setUserId(UserSession.getInstance().getCurrentUser().getId());
                        }
                        // Saves the filtered myTrains, not the whole response.
                        saveMyTrains(context);

                        // When the user has routines but no movements are cached, movements load
                        // first, and the update event and the callback wait for loadMovements
                        // whatever its outcome.
                        if (myTrains.size() > 0 && movementCache.size() == 0) {
                            loadMovements(context, new ApiTask.TypedCallback<MovementListResponse>() {
                                @Override
                                public void onTypedResponse(BaseRequest request2, HttpResponse2 resp2, MovementListResponse response) {
                                    EventBus.getInstance().post("NOTIFICATION_MY_TRAINS_UPDATE", null);
                                    if (callback != null) callback.onTypedResponse(request, resp, t);
                                }
                            });
                        } else {
                            EventBus.getInstance().post("NOTIFICATION_MY_TRAINS_UPDATE", null);
                            if (callback != null) callback.onTypedResponse(request, resp, t);
                        }
                    } else {
                        // Failed responses skip the update event and only reach the callback.
                        if (callback != null) callback.onTypedResponse(request, resp, t);
                    }
                }
            });
        }
    }

    private void saveMyTrains(Context context) {
        FileUtils2.saveObject(context, "KEY_FILE_MOVEMENTS_MY_TRAINS", myTrains);
    }

    public void loadMovements(final Context context, final ApiTask.TypedCallback<MovementListResponse> callback) {
        final String originalVersion = SystemConfig.getInstance().getMovementVersion();
        // Reload if either gender index is empty, if no movement version is configured, or if the
        // configured version differs from the one saved with the cache file.
        boolean reload = movementCache.getMale().getMovIds().size() == 0 || movementCache.getFemale().getMovIds().size() == 0;
        if (!reload) {
            if (originalVersion == null) {
                reload = true;
            } else {
                reload = !originalVersion.equals(CacheHelper.loadVersion(context, "KEY_FILE_MOVEMENTS"));
            }
        }
        // Cache hit: answers without a request, with every cached workout and the male index's
        // categories.
        if (!reload) {
            if (callback != null) {
                MovementListResponse r = new MovementListResponse();
                r.setStatus("1");
                r.setMovements(movementCache.getValues());
                r.setInstrumentCats(movementCache.getMale().getInstrumentCats());
                r.setPartCats(movementCache.getMale().getPartCats());
                callback.onTypedResponse(null, new EnabledOption(), r);
            }
        } else {
            // Male then female are fetched in sequence; female is requested even if male failed,
            // and the callback receives the male request and response, not the female ones.
            fetchMaleMovements(context, new ApiTask.TypedCallback<MovementListResponse>() {
                @Override
                public void onTypedResponse(final BaseRequest request, final HttpResponse2 resp, final MovementListResponse response) {
                    fetchFemaleMovements(context, new ApiTask.TypedCallback<MovementListResponse>() {
                        @Override
                        public void onTypedResponse(BaseRequest request2, HttpResponse2 resp2, MovementListResponse response2) {
                            if (callback != null) {
                                callback.onTypedResponse(request, resp, response);
                            }
                        }
                    });
                }
            });
        }
    }


    private void fetchMaleMovements(final Context context, final ApiTask.TypedCallback<MovementListResponse> callback) {
        // Gender code 1 fills the male index here and 2 the female one below, matching the filter
        // search where 2 selects female.
        ApiTask.sendTyped(new GetMovementsRequest(context, 1), MovementListResponse.class, new ApiTask.TypedCallback<MovementListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 resp, MovementListResponse response) {
                if (BaseResponse.isSuccess(response)) {
                    movementCache.setMovMale(response.getMovements(), response.getPartCats(), response.getInstrumentCats());
                    // Saved under the configured version so that the next loadMovements finds a
                    // matching version.
                    saveMovements(context, SystemConfig.getInstance().getMovementVersion());
                }
                if (callback != null) callback.onTypedResponse(request, resp, response);
            }
        });
    }

    private void fetchFemaleMovements(final Context context, final ApiTask.TypedCallback<MovementListResponse> callback) {
        ApiTask.sendTyped(new GetMovementsRequest(context, 2), MovementListResponse.class, new ApiTask.TypedCallback<MovementListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 resp, MovementListResponse response) {
                if (BaseResponse.isSuccess(response)) {
                    movementCache.setMovFemale(response.getMovements(), response.getPartCats(), response.getInstrumentCats());
                    saveMovements(context, SystemConfig.getInstance().getMovementVersion());
                }
                if (callback != null) callback.onTypedResponse(request, resp, response);
            }
        });
    }


    /**
     * Adds the returned movements to the map only, and saves under the version already stored, so
     * the version check in loadMovements is unaffected.
     */
    public void fetchMovementsByIds(final Context context, Collection<Long> ids, final ApiTask.TypedCallback<MovementListResponse> callback) {
        ApiTask.sendTyped(new GetMovementByIdsRequest(context, ids), MovementListResponse.class, new ApiTask.TypedCallback<MovementListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 resp, MovementListResponse response) {
                if (BaseResponse.isSuccess(response)) {
                    movementCache.putMovs(response.getMovements());
                    saveMovements(context, CacheHelper.loadVersion(context, "KEY_FILE_MOVEMENTS"));
                }
                if (callback != null) callback.onTypedResponse(request, resp, response);
            }
        });
    }

    public Workout getMovement(long movId) {
        return movementCache.getMovement(movId);
    }


    private void saveMovements(Context context, String version) {
        // A null or blank version falls back to the one already stored for the cache file.
        if (version == null || version.trim().length() <= 0) version = CacheHelper.loadVersion(context, "KEY_FILE_MOVEMENTS");
        CacheHelper.save(context, "KEY_FILE_MOVEMENTS", movementCache, version);
    }

    /**
     * Sums step durations, the per-step allowance and, with includeRest, each step's breakAfter
     * seconds; with forTotal it multiplies by repeat, counting below 1 as 1, and takes the last
     * step's break off once. Example: steps of 30000 and 20000 ms with breaks 10 and 5,
     * includeRest and forTotal, repeat 3: 50000 + 18000 + 15000 = 83000, times 3 is 249000, minus
     * 5000 gives 244000. A null routine or one without steps gives 0.
     */
    public final long calculateDuration(Routine rt, boolean forTotal, boolean includeRest) {
        long total = 0;
        if (rt == null || rt.getContentObj().size() == 0) return total;

        long duration = 0;
        for (Long dd : getContentDurations(rt)) {
            duration += dd;
        }
        // every step adds 9 seconds on top of its own duration
        duration += rt.getContentObj().size() * 9000;

        if (includeRest) {
            for (RoutineStep s : rt.getContentObj()) {
                duration += 1000 * s.getBreakAfter();
            }
        }

        if (forTotal) {
            int repeat = Math.max(1, rt.getRepeat());
            duration *= repeat;
            duration -= 1000 * rt.getContentObj().get(rt.getContentObj().size() - 1).getBreakAfter();
        }

        return duration;
    }


    /**
     * Returns one entry per step whose movement is cached, so entries need not line up with step
     * positions. Types 2 and 3 use the movement's costTime times the step count, type 1 uses the
     * step's own time, each times 1000, and other types add nothing; e.g. costTime 3 with count 10
     * gives 30000.
     */
    public final List<Long> getContentDurations(Routine rt) {

        List<Long> details = new ArrayList<Long>();
        if (rt == null || rt.getContentObj() == null) return details;

        for (int i = 0; i < rt.getContentObj().size() ; i++) {
            RoutineStep item = rt.getContentObj().get(i);

            Workout mov = TrainingManager.getInstance().getMovement(item.getmId());
            if (mov == null) continue;

            switch (mov.getType()) {
                case 3:
                case 2:
                    details.add(mov.getCostTime() * 1000L * item.getCount());
                    break;
                case 1:
                {
                    details.add(item.getTime() * 1000L);
                    break;
                }
            }
        }

        return details;
    }

}
