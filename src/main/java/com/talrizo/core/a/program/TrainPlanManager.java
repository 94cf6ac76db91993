/*
 * Keeps a user's training programs, the training plan for each joined program, and related play,
 * stat and rank data in one process-wide instance. onInit loads each collection from its own local
 * file, and each save method writes one back. A program catalog refresh updates the
 * video-to-program index and calls syncPlans, which rebuilds any plan whose day list no longer
 * matches its program while keeping finish times. syncPlanSchedule sets each unfinished step's
 * date from the last finished step and the rest days of each daily. Server calls run through
 * ApiTask, update the maps, post EventBus notifications and then pass the result to the caller's
 * callback. onReady clears the per-user data and reports the component as not initialized.
 */
package com.talrizo.core.a.program;

import android.content.Context;
import android.text.format.DateUtils;

import com.talrizo.core.api.EnabledOption;
import com.talrizo.core.net.sns.followstat.GetFollowsMonthTrainingTotalRequest;
import com.talrizo.core.net.sns.followstat.GetFollowsWeekTrainingTotalRequest;
import com.talrizo.core.net.sns.program.GetProgramStatRequest;
import com.talrizo.core.net.sns.program.GetProgramStatsRequest;
import com.talrizo.core.c.g.recovery.RecoverProgramRequest;
import com.talrizo.core.c.g.progress.FinishProgramDailyRequest;
import com.talrizo.core.c.g.progress.FinishSingleVideoTrainingRequest;
import com.talrizo.core.c.g.progress.GetUserProgramStatsRequest;
import com.talrizo.core.c.g.progress.GetUserVideoStatsRequest;
import com.talrizo.core.c.g.progress.StartProgramDailyRequest;
import com.talrizo.core.c.video.program.BatchProgramPlanJoinRequest;
import com.talrizo.core.c.video.program.GetProgramByIdsRequest;
import com.talrizo.core.c.video.program.GetProgramsRequest;
import com.talrizo.core.c.video.program.ListProgramPlanRequest;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.DailyPlayStat;
import com.talrizo.core.bean.FollowTrain;
import com.talrizo.core.bean.Program;
import com.talrizo.core.bean.ProgramComment;
import com.talrizo.core.bean.ProgramDaily;
import com.talrizo.core.bean.ProgramRecord;
import com.talrizo.core.bean.ProgramStats;
import com.talrizo.core.bean.RecommendProgramCat;
import com.talrizo.core.bean.TrainingRecord;
import com.talrizo.core.bean.UserRoles;
import com.talrizo.core.bean.Video;
import com.talrizo.core.bean.VideoPlayStat;
import com.talrizo.core.bean.favorite.FavoriteVideo;
import com.talrizo.core.bean.plan.PlanRecord;
import com.talrizo.core.bean.plan.PlanRecord.HistoryItem;
import com.talrizo.core.bean.plan.TrainingPlan;
import com.talrizo.core.bean.plan.TrainingPlan.FreeItem;
import com.talrizo.core.bean.plan.TrainingPlan.PlanStep;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.CatStatResponse;
import com.talrizo.core.bean.response.FollowTrainListResponse;
import com.talrizo.core.bean.response.ProgramListResponse;
import com.talrizo.core.bean.response.ProgramStatListResponse;
import com.talrizo.core.bean.response.ProgramStatResponse;
import com.talrizo.core.bean.response.RecoverProgramResponse;
import com.talrizo.core.bean.response.StatListResponse;
import com.talrizo.core.bean.response.StatsResponse;
import com.talrizo.core.bean.response.TrainingStatResponse;
import com.talrizo.core.bean.response.UserProgramListResponse;
import com.talrizo.core.data.OrderedSet;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.cache.ValuePredicate;
import com.talrizo.core.config.SystemConfig;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.schedule.SyllabusManager;
import com.talrizo.core.stats.TrainRecommendCache;
import com.talrizo.core.video.VideoManager;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.ThreadPools;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A startup component whose isInitialized answer is the ready flag: onInit sets it and onReady
 * clears it. It also listens on EventBus for the two events it registers in onInit.
 */
public class TrainPlanManager extends StartupComponent implements EventBus.EventListener {
    /**
     * Created eagerly when the class loads. The static syncPlanSchedule reaches programs and daily
     * stats through this instance, so there is only one set of plan state per process.
     */
    public static final TrainPlanManager INSTANCE = new TrainPlanManager();

    public static TrainPlanManager getInstance() {
        return INSTANCE;
    }

    /**
     * The program catalog. onInit fills it from file, refreshPrograms replaces it with a server
     * list, and refreshProgramsByIds merges server programs into it.
     */
    private ProgramList programList = new ProgramList();
    private CatStatResponse programCats;
    /**
     * Plans keyed by program id, at most one per program. The map is concurrent because savePlans
     * reads its values on a pool thread while callbacks may be adding or replacing plans.
     */
    private Map<Integer, TrainingPlan> trainPlans = new ConcurrentHashMap<Integer, TrainingPlan>();
    /**
     * Last daily per program. recordLastDaily updates it, fetchUserPrograms replaces it from the
     * server, and saveDateChangeState persists it.
     */
    private ProgramIndex programHistory = new ProgramIndex();

    /**
     * Ids of programs first seen in a catalog refresh. On load, entries older than 14 days are
     * trimmed, and markProgramSeen removes ids one at a time.
     */
    private NewProgramTracker newestPrograms = new NewProgramTracker();
    /**
     * Set to true when a refresh finds new program ids. Set to false by markProgramSeen as soon as
     * any one new id is removed, even if others remain.
     */
    private boolean hasNewPrograms = false;


    /**
     * Kept in insertion order. addTrainHistory adds at most one entry per program id and saves the
     * whole list to KEY_FILE_TRAIN_HISTORIES.
     */
    private final List<TrainHistory> trainHistories = new ArrayList<TrainHistory>();

    /**
     * A history entry. Each factory sets exactly one of programId or disposableTrainId, and sets
     * time to the creation time in epoch milliseconds.
     */
    public static class TrainHistory extends BaseBean {
        private Integer programId;
        private Integer disposableTrainId;
        private long time;

        public Integer getProgramId() {
            return programId;
        }

        public void setProgramId(Integer programId) {
            this.programId = programId;
        }

        public Integer getDisposableTrainId() {
            return disposableTrainId;
        }

        public void setDisposableTrainId(Integer disposableTrainId) {
            this.disposableTrainId = disposableTrainId;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public static TrainHistory historyForProgram(int programId) {
            TrainHistory h = new TrainHistory();
            h.programId = programId;
            h.time = System.currentTimeMillis();
            return h;
        }

        public static TrainHistory historyForDisposableTrain(int disposableTrainId) {
            TrainHistory h = new TrainHistory();
            h.disposableTrainId = disposableTrainId;
            h.time = System.currentTimeMillis();
            return h;
        }
    }

    private Set<Integer> praisedProgramIds = new HashSet<Integer>();


    /**
     * Latest stats per program id, filled by fetchProgramStat and fetchProgramStats and saved to
     * KEY_FILE_PROGRAM_STATS. Entries loaded from file have no entry in programStatUpdateTimes, so
     * the first fetchProgramStat call for them goes to the server.
     */
    private Map<Integer, ProgramStats> programStats = new ConcurrentHashMap<>();


    /**
     * Ordered comment ids per program. getProgramComments turns them into objects through
     * commentsById and locks each id list while it reads, so any writer must lock the same list
     * object.
     */
    private Map<Integer, List<Long>> programCommentIds = new ConcurrentHashMap<>();
    private Map<Integer, List<Long>> pendingCommentIds = new ConcurrentHashMap<>();

    private Map<Long, ProgramComment> commentsById = new ConcurrentHashMap<>();

    public Map<Integer, List<Object>> extraCache = new ConcurrentHashMap<Integer, List<Object>>();

    public Map<Integer, List<Object>> pendingCache = new ConcurrentHashMap<Integer, List<Object>>();



    /**
     * Play counts keyed by video id, merged from the server by fetchVideoPlayStats and raised
     * locally by recordVideoPlay.
     */
    private Map<Integer, VideoPlayStat> videoPlayStats = new ConcurrentHashMap<Integer, VideoPlayStat>();
    /**
     * Play counts keyed by program daily id, not by program id. syncPlanSchedule reads this map to
     * raise the counts on free items.
     */
    private Map<Integer, DailyPlayStat> dailyPlayStats = new ConcurrentHashMap<Integer, DailyPlayStat>();

    private List<Integer> pendingIds = new ArrayList<>();
    private Map<Long, Object> pendingObjects = new ConcurrentHashMap<>();

    private List<RecommendProgramCat> recommendedCats = new ArrayList<RecommendProgramCat>();

    /**
     * Replaced as a whole under a lock on this manager by fetchWeakRank. submitDailyFinish scans
     * it in list order to decide whether to fetch it again.
     */
    private List<FollowTrain> weakRankTrains = new ArrayList<FollowTrain>();
    /**
     * Same handling as weakRankTrains, but filled by fetchMonthRank.
     */
    private List<FollowTrain> monthRankTrains = new ArrayList<FollowTrain>();

    private Map<Integer, List<FollowTrain>> rankTrainsByProgram = new HashMap<Integer, List<FollowTrain>>();
    private Map<Integer, List<FollowTrain>> trainRankCache = new HashMap<Integer, List<FollowTrain>>();

    /**
     * User ids for which the recovery and plan-state sync path in fetchUserPrograms finished. For
     * these users, that method skips recovery when their program history is empty.
     */
    private Set<Long> dateChangeUserIds = new HashSet<Long>();

    /**
     * Maps a video id to the ids of the programs whose daily list uses that video. Built by
     * rebuildVideoPrograms.
     */
    private Map<Integer, OrderedSet<Integer>> videoProgramIds = new ConcurrentHashMap<Integer, OrderedSet<Integer>>();

    private List<FavoriteVideo> favVideos = new ArrayList<>();

    private Map<Integer, Object> miscCache = new ConcurrentHashMap<>();
    private List<Object> miscList = new ArrayList<>();
    private Set<Integer> miscSet = new HashSet<>();


    @Override
    protected boolean isInitialized() {
        // Reflects the ready flag. onInit sets it first, and onReady clears it together with the
        // user data.
        return ready;
    }

    private boolean ready;



    /**
     * Time in epoch milliseconds of the last successful fetchProgramStat for each program. It
     * drives that method's five-minute reuse of a cached stat.
     */
    private Map<Integer, Long> programStatUpdateTimes = new ConcurrentHashMap<Integer, Long>();

    Set<Integer> extraIds = new HashSet<>();


    /**
     * Loads persisted state in a fixed order. Plans come first, read under the current user's key,
     * then histories, then the program list. If the object written by saveProgramList exists, it
     * replaces the plain list. Plans are then reconciled with the loaded catalog, listeners are
     * registered, and the remaining caches are read. syncAllPlans runs only after dailyPlayStats
     * is loaded, because schedule sync raises free item counts from those stats.
     */
    @Override
    protected void onInit(Context context) {
        ready = true;

        // The plans are read, and saved by savePlans, twice: the second store, FileUtil, is
        // FileUtils2 under another name, so both name the same file.
        List<TrainingPlan> plans = FileUtils2.readList(context, getPlanFileKey(), TrainingPlan.class);
        if (plans == null || plans.size() == 0) {
            plans = FileUtils2.readList(context, getPlanFileKey(), TrainingPlan.class);
        }
        // Plans are keyed by program id. If the file holds two plans for the same program, the
        // later one replaces the earlier.
        if (plans != null) {
            for (TrainingPlan o : plans) {
                trainPlans.put(o.getProgramId(), o);
            }
        }

        final List<TrainHistory> his = FileUtils2.readList(context, "KEY_FILE_TRAIN_HISTORIES", TrainHistory.class);
        if (his != null) {
            this.trainHistories.addAll(his);
        }

        final List<Program> programs = FileUtils2.readList(context, "KEY_FILE_PROGRAM_LIST", Program.class);
        if (programs != null) {
            this.programList.set(programs);
        }

        // KEY_FILE_PROGRAM_LIST2 is the key saveProgramList writes. When it is present it
        // overrides the list read just above, and the video index is rebuilt from it.
        ProgramList programList2 = FileUtils2.readObject(context, "KEY_FILE_PROGRAM_LIST2", ProgramList.class);
        if (programList2 != null) {
            this.programList.set(programList2);
            this.rebuildVideoPrograms();
        }

        final ProgramIndex his2 = FileUtils2.readObject(context, "KEY_FILE_PROGRAM_HISTORY", ProgramIndex.class);
        if (his2 != null) {
            this.programHistory.set(his2);
        }

        // This needs the catalog loaded above, since syncPlan compares each plan with its
        // program's dailies. Any exception is swallowed so that a malformed plan does not stop the
        // rest of the loading.
        try {
            if (syncPlans(programList.getAllPrograms())) {
                savePlans(context);
            }
        } catch (Exception ex) {
        }

        EventBus.getInstance().post("NOTIFICATION_TRAIN_UPDATE", null);

        EventBus.getInstance().register(this, "NOTIFICATION_LOGOUT_PRECHECK");
        EventBus.getInstance().register(this, "NOTIFICTION_ERROR_TRAIN_PLAN");

        NewProgramTracker nps = FileUtils2.readObject(context, "KEY_FILE_NEWEST_PROGRAMS", NewProgramTracker.class);
        if (nps != null) {
            // 14 * 24 * 3600 = 1,209,600 is computed as an int, and multiplying by 1000L makes the
            // product a long, 1,209,600,000 ms. That keeps it clear of int overflow.
            long startDate = System.currentTimeMillis() - 14 * 24 * 3600 * 1000L;
            // The file is written back only when trim reports that it removed something.
            if (nps.trim(startDate)) {
                saveNewestPrograms(context);
            }
            // Replaced only when a tracker was read from file. Otherwise the empty tracker created
            // with the field stays.
            newestPrograms = nps;
        }

        Set<Integer> pps = FileUtils2.readSet(context, "KEY_FILE_PRAISE_PROGRAM", Integer.class);
        if (pps != null) {
            this.praisedProgramIds.addAll(pps);
        }

        Map<Integer, ProgramStats> pss = FileUtils2.readMap(context, "KEY_FILE_PROGRAM_STATS", Integer.class, ProgramStats.class);
        if (pss != null) {
            this.programStats.putAll(pss);
        }


        Map<Integer, VideoPlayStat> vps = FileUtils2.readMap(context, "KEY_FILE_VIDEO_PLAY_STAT_HISTORY", Integer.class, VideoPlayStat.class);
        if (vps != null) {
            this.videoPlayStats.putAll(vps);
        }

        Map<Integer, DailyPlayStat> dps = FileUtils2.readMap(context, "KEY_FILE_DAILY_PLAY_STAT_HISTORY", Integer.class, DailyPlayStat.class);
        if (dps != null) {
            this.dailyPlayStats.putAll(dps);
        }

        // Called with false, so no NOTIFICATION_TRAIN_PLAN_UPDATE is posted during loading.
        syncAllPlans(false);

        final CatStatResponse pcs = FileUtils2.readObject(context, "KEY_FILE_PROGRAM_CATS", CatStatResponse.class);
        if (pcs != null) {
            this.programCats = pcs;
        }

        final List<RecommendProgramCat> rcs = FileUtils2.readList(context, "KEY_FILE_RECOMMEND_PROGRAM_CATS", RecommendProgramCat.class);
        if (rcs != null) {
            this.recommendedCats.addAll(rcs);
        }

        final Set<Long> us = FileUtils2.readSet(context, "KEYST_SET_DATE_CHANGE_USER_IDS", Long.class);
        if (us != null) {
            this.dateChangeUserIds.addAll(us);
        }

        final List<FavoriteVideo> fvs = FileUtils2.readList(context, "KEY_USER_FAV_VIDEOS", FavoriteVideo.class);
        if (fvs != null) {
            this.favVideos.addAll(fvs);
        }
    }

    /**
     * The key is resolved each time it is called, so a save after a user change writes to the new
     * user's file. With no current user, the default key ends in Long.MAX_VALUE, giving
     * KEY_FILE_TRAINING_PLAN_9223372036854775807.
     */
    private String getPlanFileKey() {
        UserRoles user = UserSession.getInstance().getCurrentUser();
        if (user != null) {
            return "KEY_FILE_TRAINING_PLAN_" + user.getId();
        }
        return getDefaultPlanFileKey();
    }

    private String getDefaultPlanFileKey() {
        return "KEY_FILE_TRAINING_PLAN_" + Long.MAX_VALUE;
    }

    /**
     * VIP users also see programs in the pre-online status. Others see only online programs.
     */
    public List<Program> getOnlinePrograms() {
        List<Program> list = null;
        if (UserSession.getInstance().isVip()) {
            list = this.programList.getAllPrograms(Program.STATUS_ONLINE, Program.STATUS_PRE_ONLINE);
        } else {
            list = this.programList.getAllPrograms(Program.STATUS_ONLINE);
        }
        return list;
    }

    public List<Program> getProgramsByFilter(final ValuePredicate<Program> filter) {
        return this.programList.getAllPrograms(filter);
    }

    /**
     * Programs for which Program.isOneSong returns false. getOneSongPrograms below is its
     * complement over the same catalog.
     */
    public List<Program> getNormalPrograms() {
        return this.getProgramsByFilter(new ValuePredicate<Program>() {
            @Override
            public boolean test(Program obj) {
                return !Program.isOneSong(obj);
            }
        });
    }

    public List<Program> getOneSongPrograms() {
        return this.getProgramsByFilter(new ValuePredicate<Program>() {
            @Override
            public boolean test(Program obj) {
                return Program.isOneSong(obj);
            }
        });
    }

    public Program getProgram(int id) {
        return this.programList.get(id);
    }

    /**
     * A linear scan over the programs visible to this user, in catalog order, that returns the
     * first program with a daily using the video. Returns null when none matches. Each visible
     * program must have a non-null daily list.
     */
    public Program getProgramByVideoId(int videoId) {
        for (Program p2 : getOnlinePrograms()) {
            for (ProgramDaily d : p2.getProgramDailyList()) {
                if (d.getVideoId() == videoId) {
                    return p2;
                }
            }
        }
        return null;
    }

    /**
     * Returns the ids that are in newPrograms but not in oldPrograms. With old ids {1,2,3} and new
     * ids {2,3,4,5} the result is {4,5}. When oldPrograms is null or empty the set is empty, so a
     * first load marks nothing as new.
     */
    private static Set<Integer> findNewProgramIds(List<Program> oldPrograms, List<Program> newPrograms) {
        final Set<Integer> newProgramIds;
        if (oldPrograms != null && oldPrograms.size() != 0) {
            newProgramIds = new HashSet<Integer>();

            Set<Integer> oldIds = new HashSet<Integer>();
            for (Program p : oldPrograms) {
                oldIds.add(p.getId());
            }
            for (Program p : newPrograms) {
                if (!oldIds.contains(p.getId())) {
                    newProgramIds.add(p.getId());
                }
            }
        } else {
            newProgramIds = new HashSet<Integer>();
        }
        return newProgramIds;
    }


    /**
     * Uses the local catalog when the cached program version equals the system config's version
     * and the catalog is not empty. In that case no request is sent, and the callback gets a built
     * response with status "1" and getOnlinePrograms. Otherwise it fetches, and the callback gets
     * the real response whether or not it succeeded.
     */
    public void refreshPrograms(final Context context, final ApiTask.TypedCallback<ProgramListResponse> callback) {

        final String version = SimpleCache.getInstance().getString("KEYSC_S_PROGRAM_VERSION");
        final String systemVersion = SystemConfig.getInstance().getProgramVersion();

        // 不更新
        if (systemVersion != null && systemVersion.trim().length() > 0 && systemVersion.equals(version) && this.programList.size() > 0) {
            if (callback != null) {
                ProgramListResponse rb = new ProgramListResponse();
                rb.setStatus("1");
                rb.setPrograms(getOnlinePrograms());
                callback.onTypedResponse(null, new EnabledOption(), rb);
            }
            return;
        }

        ApiTask.sendTyped(new GetProgramsRequest(context, true), ProgramListResponse.class, new ApiTask.TypedCallback<ProgramListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProgramListResponse result) {
                if (response.isOk() && result != null && result.isSuccess()) {
                    List<Program> oldPrograms = programList.getLastSetPrograms();
                    // New ids are tracked only when the previously stored list had at least 6
                    // programs. Otherwise the tracker is cleared. For example, if the last list
                    // had 8 programs and the response adds id 42, then 42 is tracked and
                    // hasNewPrograms becomes true.
                    if (oldPrograms.size() >= 6) {
                        Set<Integer> newProgramIds = findNewProgramIds(oldPrograms, result.getPrograms());
                        if (newProgramIds != null && newProgramIds.size() > 0) {
                            newestPrograms.update(newProgramIds);
                            hasNewPrograms = true;
                        }
                    } else {
                        newestPrograms.clear();
                    }
                    saveNewestPrograms(context);

                    // The response becomes both the catalog and the comparison base for the next
                    // refresh. This order lets findNewProgramIds above use the previous list
                    // before it is overwritten.
                    programList.set(result.getPrograms());

                    programList.setLastSetPrograms(result.getPrograms());

                    saveProgramList(context);

                    // The version is stored only after a successful fetch, so a failed fetch is
                    // retried on the next call.
                    SimpleCache.getInstance().putString("KEYSC_S_PROGRAM_VERSION", systemVersion);
                    SimpleCache.getInstance().save();

                    // The index is rebuilt after the catalog is replaced so it reflects the new
                    // dailies. syncPlans then reconciles plans against the same list.
                    rebuildVideoPrograms();

                    try {
                        if (syncPlans(result.getPrograms())) {
                            savePlans(context);
                        }
                    } catch (Exception ex) {
                    }

                    EventBus.getInstance().post("NOTIFICATION_PROGRAM_UPDATE", null);
                }
                if (callback != null) {
                    callback.onTypedResponse(request, response, result);
                }
            }
        });
    }

    /**
     * Adds each program id to the entry for every video its dailies use, in catalog order. Any
     * exception ends the pass, leaving the entries built up to that point.
     */
    private void rebuildVideoPrograms() {
        try {
            Collection<Program> plist = this.programList.getPrograms().values();
            for (Program p : plist) {
                for (ProgramDaily d : p.getProgramDailyList()) {
                    int videoId = d.getVideoId();
                    OrderedSet<Integer> list = this.videoProgramIds.get(videoId);
                    if (list == null) {
                        list = new OrderedSet<Integer>();
                        this.videoProgramIds.put(videoId, list);
                    }
                    list.add(p.getId());
                }
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Merges the returned programs into the catalog and reconciles their plans. It checks only the
     * body's success, and does not update the program version, the newest tracker or the video
     * index.
     */
    public void refreshProgramsByIds(final Context context, Collection<Integer> ids,
                                     final ApiTask.TypedCallback<ProgramListResponse> callback) {
        ApiTask.sendTyped(new GetProgramByIdsRequest(context, ids), ProgramListResponse.class,
                new ApiTask.TypedCallback<ProgramListResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response,
                                                ProgramListResponse result) {
                        if (result != null && result.isSuccess()) {
                            programList.put(result.getPrograms());
                            try {
                                if (syncPlans(result.getPrograms())) {
                                    savePlans(context);
                                }
                            } catch (Exception ex) {
                            }
                        }
                        if (callback != null) {
                            callback.onTypedResponse(request, response, result);
                        }
                    }
                });
    }

    /**
     * Uses |= rather than ||, so every program is synced even after an earlier one has reported a
     * change. The result is true if any plan was rebuilt.
     */
    public boolean syncPlans(List<Program> programs) {
        boolean updated = false;
        if (programs != null && programs.size() > 0) {
            for (Program program : programs) {
                updated |= syncPlan(program);
            }
        }
        return updated;
    }

    /**
     * Compares the plan's steps and free items by position against the program's daily ids. If
     * either list differs in length or in any id, a fresh plan is built and old times and counts
     * are copied over by daily id. For example, with dailies [10,11,12] and steps [10,12], the
     * sizes differ, so steps 10 and 12 keep their finish and schedule times and 11 starts empty.
     * Returns true only when it rebuilt; the disk save is left to the caller.
     */
    public boolean syncPlan(Program program) {
        if (program != null && program.getProgramDailyList() != null) {
            TrainingPlan plan = getPlan(program.getId());
            if (plan != null) {
                boolean planSame = plan.getPlanItems() != null
                        && plan.getPlanItems().size() == program.getProgramDailyList().size();
                if (planSame) {
                    for (int i = 0; i < program.getProgramDailyList().size(); i++) {
                        if (program.getProgramDailyList().get(i).getId() != plan.getPlanItems().get(i)
                                .getDailyId()) {
                            planSame = false;
                            break;
                        }
                    }
                }


                boolean freeSame = plan.getFreeItems() != null
                        && plan.getFreeItems().size() == program.getProgramDailyList().size();
                if (freeSame) {
                    for (int i = 0; i < program.getProgramDailyList().size(); i++) {
                        if (program.getProgramDailyList().get(i).getId() != plan.getFreeItems().get(i)
                                .getDailyId()) {
                            freeSame = false;
                            break;
                        }
                    }
                }

                if (!planSame || !freeSame) {
                    // Keyed by daily id, so if two old steps share a daily id, the later one's
                    // times are the ones carried over.
                    Map<Integer, TrainingPlan.PlanStep> backUpItems = new ConcurrentHashMap<Integer, TrainingPlan.PlanStep>();
                    if (plan.getPlanItems() != null) {
                        for (TrainingPlan.PlanStep freeItem : plan.getPlanItems()) {
                            try {
                                backUpItems.put(freeItem.getDailyId(), freeItem);
                            } catch (Exception ex) {
                            }
                        }
                    }

                    Map<Integer, TrainingPlan.FreeItem> backUpFreeItems = new ConcurrentHashMap<Integer, TrainingPlan.FreeItem>();
                    if (plan.getFreeItems() != null) {
                        for (TrainingPlan.FreeItem freeItem : plan.getFreeItems()) {
                            try {
                                backUpFreeItems.put(freeItem.getDailyId(), freeItem);
                            } catch (Exception ex) {
                            }
                        }
                    }

                    // 创建新的
                    TrainingPlan newPlan = createPlan(program);

                    for (TrainingPlan.PlanStep item : newPlan.getPlanItems()) {
                        TrainingPlan.PlanStep backUp = backUpItems.get(item.getDailyId());
                        if (backUp != null) {
                            item.setFinishTime(backUp.getFinishTime());
                            item.setScheduleTime(backUp.getScheduleTime());
                        }
                    }

                    for (TrainingPlan.FreeItem item : newPlan.getFreeItems()) {
                        TrainingPlan.FreeItem backUp = backUpFreeItems.get(item.getDailyId());
                        if (backUp != null) {
                            item.setFinishTime(backUp.getFinishTime());
                            item.setCount(backUp.getCount());
                        }
                    }

                    // The original begin time is kept when it is positive, otherwise the rebuild
                    // time is used. The remaining lines copy the plan-level settings so that a
                    // rebuild changes only the step layout.
                    newPlan.setBeginTime(plan.getBeginTime() > 0 ? plan.getBeginTime() : System.currentTimeMillis());
                    newPlan.setMode(plan.getMode());
                    newPlan.setRound(plan.getRound());
                    newPlan.setFreeDailyId(plan.getFreeDailyId());
                    newPlan.setRemind(plan.isRemind());
                    newPlan.setRemindTime(plan.getRemindTime());
                    newPlan.setJoin(plan.isJoin());
                    newPlan.setUnlocked(plan.isUnlocked());

                    // Replaces the old plan in the map under the same program id.
                    savePlan(newPlan);

                    return true;
                }
            }
        }
        return false;
    }

    public void syncAllPlans(boolean asyn) {
        try {
            for (TrainingPlan plan : this.trainPlans.values()) {
                syncPlanSchedule(plan, false);
            }
            if (asyn) {
                EventBus.getInstance().post("NOTIFICATION_TRAIN_PLAN_UPDATE", null);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Builds one plan step and one free item per daily, in the program's order and with the same
     * daily ids. Both lists start with no finish times. The program's daily list must not be null.
     */
    public static TrainingPlan createPlan(Program program) {
        List<PlanStep> planSteps = new ArrayList<PlanStep>();
        List<FreeItem> freeItems = new ArrayList<FreeItem>();

        for (int i = 0; i < program.getProgramDailyList().size(); i++) {
            ProgramDaily d = program.getProgramDailyList().get(i);
            PlanStep step = new PlanStep();
            step.setDailyId(d.getId());
            step.setRest(false);
            planSteps.add(step);

            FreeItem fi = new FreeItem();
            fi.setDailyId(d.getId());
            freeItems.add(fi);
        }

        TrainingPlan plan = new TrainingPlan();
        plan.setMode(TrainingPlan.MODE_PLAN);// 模式1是普通模式 2 是自由模式
        plan.setProgramId(program.getId());
        plan.setBeginTime(System.currentTimeMillis());
        plan.setPlanItems(planSteps);
        plan.setFreeItems(freeItems);
        plan.setRemind(true);

        java.util.Calendar remindTime = java.util.Calendar.getInstance();
        // Sets year, month and day to 0 and the time to 20:30. Calendar.set with these fields
        // leaves seconds and milliseconds at the current clock's values, so the stored millis can
        // differ by up to a minute between calls.
        remindTime.set(0, 0, 0, 20, 30);
        plan.setRemindTime(remindTime.getTimeInMillis());

        return plan;
    }

    /**
     * Returns local midnight of the day containing t. The first line drops the milliseconds, and
     * the deprecated Date setters zero the hours, minutes and seconds in the default time zone.
     * For example, 14:35:12.789 becomes 00:00:00.000 of the same day.
     */
    private static final long toDayStart(long t) {
        long millis = t / 1000 * 1000;
        Date d = new Date(millis);
        d.setHours(0);
        d.setMinutes(0);
        d.setSeconds(0);
        return d.getTime();
    }

    /**
     * Does nothing unless the plan's program is in the catalog. It mutates the plan's steps and
     * free items in place and does not save them; callers that want them on disk call savePlans.
     */
    public static final void syncPlanSchedule(TrainingPlan plan, boolean asyn) {
        Program program = plan != null ? TrainPlanManager.getInstance().getProgram(plan.getProgramId()) : null;
        if (plan != null && program != null) {
            // Dailies indexed by id, so that each step and free item can find its rest days and
            // play stat.
            Map<Integer, ProgramDaily> dailyMap = new HashMap<>();
            if (program.getProgramDailyList() != null) {
                for (ProgramDaily d : program.getProgramDailyList()) {
                    dailyMap.put(d.getId(), d);
                }
            }

            List<PlanStep> items = plan.getPlanItems();
            if (items != null) {

                // index of the last finished step, -1 if none
                int si = -1;
                for (int i = items.size() - 1; i >= 0; i--) {
                    PlanStep item = items.get(i);
                    if (item.getFinishTime() != null) {
                        si = i;
                        break;
                    }
                }

                long todayStart = toDayStart(System.currentTimeMillis());

                // steps before the last finished one are treated as finished
                long lastFinishTime = todayStart;
                // Each unfinished step before si takes the finish time of the nearest later
                // finished step. For example, with steps 0 to 3 and only step 2 finished at t2,
                // steps 1 and 0 get t2 and step 3 is left for scheduling.
                for (int i = si; i >= 0; i--) {
                    PlanStep item = items.get(i);
                    if (item.getFinishTime() != null) {
                        lastFinishTime = item.getFinishTime();
                    } else {
                        item.setFinishTime(lastFinishTime);
                    }
                }

                // Midnight at the start of tomorrow, the latest date the next step can get.
                long lastDayTime = todayStart + 24 * 3600000L;

                // The next step is due one day after the last finish, clamped to between today's
                // midnight and tomorrow's. Last finished yesterday at 09:00 gives today at 09:00.
                // Three days ago gives today at 00:00. Today at 09:00 would give tomorrow at
                // 09:00, which is clamped to tomorrow at 00:00. With nothing finished, the result
                // is today's midnight.
                long l = 0;
                if (si >= 0) {
                    l = items.get(si).getFinishTime() + (24 * 3600000L);
                }
                if (l < todayStart) {
                    l = todayStart;
                }

                if (l > lastDayTime) {
                    l = lastDayTime;
                }

                // schedule the remaining steps, leaving the rest days of each daily in between
                int diff = 0;
                int ni = Math.max(si + 1, 0);
                for (int j = ni; j < items.size(); j++) {
                    PlanStep item = items.get(j);
                    item.setScheduleTime(l);
                    // diff holds the breakAfter value of the daily read in the previous iteration,
                    // and it is 0 at the start or when a daily is missing. With breakAfter 1 on
                    // every daily and a start of T, the steps land on T, T+1d, T+3d and T+5d. The
                    // int product diff*24 is widened to long by 3600000L.
                    l += (++diff) * 24 * 3600000L;
                    ProgramDaily d = dailyMap.get(item.getDailyId());
                    diff = d == null ? 0 : d.getBreakAfter();
                }

                if (asyn) {
                    EventBus.getInstance().post("NOTIFICATION_TRAIN_PLAN_UPDATE", null);
                }
            }

            // Free items take the larger of the local count and the server's count for their
            // daily, so a count only goes up here. For example, a local 3 and a server 5 give 5.
            if (program != null && program.getProgramDailyList() != null) {
                List<TrainingPlan.FreeItem> freeItems = plan.getFreeItems();
                if (freeItems != null) {
                    for (TrainingPlan.FreeItem item : freeItems) {
                        ProgramDaily d = dailyMap.get(item.getDailyId());
                        if (d != null) {
                            DailyPlayStat stat = TrainPlanManager.getInstance().dailyPlayStats.get(d.getId());
                            if (stat != null) {
                                item.setCount(Math.max(stat.getCount(), item.getCount()));
                            }
                        }
                    }
                }
            }

        }
    }

    public TrainingPlan getPlan(int programId) {
        return this.trainPlans.get(programId);
    }

    /**
     * Returns a new list ordered by begin time, newest first, and leaves the map untouched.
     */
    public List<TrainingPlan> getPlansSorted() {
        List<TrainingPlan> list = new ArrayList(this.trainPlans.values());
        Collections.sort(list, new Comparator<TrainingPlan>() {
            @Override
            public int compare(TrainingPlan t1, TrainingPlan t2) {
                if (t1 == null || t2 == null) {
                    return 0;
                }
                if (t1.getBeginTime() < t2.getBeginTime()) {
                    return 1;
                } else if (t1.getBeginTime() > t2.getBeginTime()) {
                    return -1;
                }
                return 0;
            }
        });
        return list;
    }

    public void joinPrograms(Program... programs) {
        if (programs == null || programs.length <= 0) {
            return;
        }


        // A program in the list that is already joined is skipped. The other programs are still
        // joined, and the event and save still happen.
        for (Program p : programs) {
            // Every element must be non-null, because p.getId() is called without a check.
            TrainingPlan plan = getPlan(p.getId());
            if (plan != null && plan.isJoin()) {
                continue;
            }

            if (plan == null) {
                plan = TrainPlanManager.createPlan(p);
                trainPlans.put(p.getId(), plan);
            }

            // Joining resets the begin and update times to now, which makes this plan sort first
            // in getPlansSorted. A plan in free mode is switched back to plan mode.
            long now = System.currentTimeMillis();
            plan.setBeginTime(now);
            plan.setUpdateTime(now);
            plan.setJoin(true);
            if (plan.getMode() == TrainingPlan.MODE_FREE) {
                plan.setMode(TrainingPlan.MODE_PLAN);
            }

            addTrainHistory(p);
        }

        EventBus.getInstance().post("NOTIFICATION_TRAIN_JOIN", null);

        SimpleCache.getInstance().putLong("KEYSC_L_TRAIN_LAST_NOTIFY_TIME_IN_PROGREAM",
                System.currentTimeMillis());
        SimpleCache.getInstance().saveAsync();

        // savePlans writes on a pool thread, so this call returns before the file is written.
        savePlans(AppManager.getInstance().getTopActivity());
    }

    private void savePlan(TrainingPlan plan) {
        this.trainPlans.put(plan.getProgramId(), plan);
    }

    /**
     * Scans from the last step backward and returns the latest step that is either scheduled today
     * or finished today, both in local time by DateUtils.isToday. Returns null for a null plan, a
     * plan without steps, or no such step.
     */
    public TrainingPlan.PlanStep getTodayItem(TrainingPlan trainingPlan) {
        if (trainingPlan != null && trainingPlan.getPlanItems() != null) {
            for (int i = trainingPlan.getPlanItems().size() - 1; i >= 0; i--) {
                PlanStep step = trainingPlan.getPlanItems().get(i);
                // finishTime is a nullable Long and is checked before it is unboxed for isToday.
                if (DateUtils.isToday(step.getScheduleTime())
                        || (step.getFinishTime() != null && DateUtils.isToday(step.getFinishTime()))) {
                    return step;
                }
            }
        }
        return null;
    }

    @Deprecated
    public boolean isTrainPlanTodayHasFinish(TrainingPlan trainingPlan) {
        if (trainingPlan != null && trainingPlan.getPlanItems() != null) {
            PlanStep todayStep = null;
            for (TrainingPlan.PlanStep step : trainingPlan.getPlanItems()) {
                if (DateUtils.isToday(step.getScheduleTime())) {
                    todayStep = step;
                    break;
                }
            }
            return todayStep == null || todayStep.getFinishTime() != null;
        }
        return false;
    }

    /**
     * Both events run onReady, which clears the in-memory plans and user caches. The plan-error
     * event then also schedules a plan save through the pool.
     */
    @Override
    public void onEvent(String notificationName, Object notificationObject) {
        if ("NOTIFICATION_LOGOUT_PRECHECK".equals(notificationName)) {
            onReady();
            if (UserSession.getInstance().isLoggedIn()) {
            }
        } else if ("NOTIFICTION_ERROR_TRAIN_PLAN".equals(notificationName)) {
            onReady();
            savePlans(AppManager.getInstance().getTopActivity());
        }
    }

    /**
     * Before the request, records as the program's last daily the id that Program.getNextDailyId
     * returns for the finished daily. If the daily's video is known, it also caches a
     * TrainingRecord built from the video's time and kcal. The callback marks the syllabus item
     * and, on success, refreshes daily stats, the train state and, when needed, the rank lists
     * before calling back.
     */
    public void submitDailyFinish(final Context context, final int programId, final int programDailyId,
                                  final Integer planId, final Integer planItemId,
                                  final ApiTask.TypedCallback<TrainingStatResponse> callback) {

        getInstance().recordLastDaily(programId,
                Program.getNextDailyId(this.getProgram(programId), programDailyId));


        // Any failure while building the cached record is swallowed so that the finish request is
        // still sent.
        try {
            Program program = getInstance().getProgram(programId);
            ProgramDaily daily = program != null ? Program.getDailyBean(program, programDailyId) : null;
            Video video = null;
            if (daily != null) {
                int videoId = daily.getVideoId();
                video = VideoManager.getInstance().getVideo(videoId);
            }
            if (video != null) {
                TrainingRecord record = new TrainingRecord();
                record.setPlanId(planId);
                record.setPlanItemId(planItemId);
                record.setCostTime(video.getTime());
                record.setKcal(video.getKcal());
                record.setTrainType(1);
                record.setProgramId(programId);
                record.setProgramDailyId(programDailyId);
                TrainRecommendCache.getInstance().cacheSyllabus(context, record);
            }
        } catch (Exception ex) {
        }

        ApiTask.sendTyped(new FinishProgramDailyRequest(context, programId, programDailyId, planId, planItemId), TrainingStatResponse.class,
                new ApiTask.TypedCallback<TrainingStatResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 httpResponse, TrainingStatResponse trainingStatResponse) {
                        // This runs whatever the response status, so the syllabus item is marked
                        // finished even when the request failed. The server training id is passed
                        // only when a response object exists.
                        if (planId != null && planItemId != null) {
                            SyllabusManager.getInstance().markItemFinished(
                                    planId, planItemId, trainingStatResponse != null ? trainingStatResponse.getUserTrainingId() : null);
                            SyllabusManager.getInstance().save(context);
                            EventBus.getInstance().post("NOTIFICATION_SYLLABUS_UPDATE", null);
                        }
                        if (BaseResponse.isSuccess(trainingStatResponse)) {
                            fetchDailyPlayStats(context, null);

                            if (trainingStatResponse.getTrainingStat() != null) {
                                UserSession.getInstance().setTrainState(trainingStatResponse.getTrainingStat());
                            }

                            // The current user is read without a null check inside this block,
                            // which relies on isLoggedIn being true. Any exception skips both rank
                            // refreshes.
                            if (UserSession.getInstance().isLoggedIn()) {
                                try {
                                    // refetch a rank when it is empty or the user may have passed the one ahead
                                    boolean fetchWeak = weakRankTrains.size() == 0;
                                    if (!fetchWeak) {
                                        FollowTrain fo = null;
                                        for (FollowTrain f : weakRankTrains) {
                                            if (f.getUserId() == UserSession.getInstance().getCurrentUser().getId()) {
                                                // fo is the entry just ahead of the current user in
                                                // list order. A refetch is triggered when this
                                                // session's length could move the user past it. For
                                                // example, ahead 3000, user 2800 and length 300
                                                // gives 3000 < 3100, so the list is fetched again.
                                                // If the user is first or absent, no refetch
                                                // happens.
                                                if (fo != null
                                                        && fo.getTotalTime() < f.getTotalTime()
                                                        + trainingStatResponse.getLength()) {
                                                    fetchWeak = true;
                                                }
                                                break;
                                            }
                                            fo = f;
                                        }
                                    }
                                    boolean fetchMonth = monthRankTrains.size() == 0;
                                    if (!fetchMonth) {
                                        FollowTrain fo = null;
                                        for (FollowTrain f : monthRankTrains) {
                                            if (f.getUserId() == UserSession.getInstance().getCurrentUser().getId()) {
                                                if (fo != null
                                                        && fo.getTotalTime() < f.getTotalTime()
                                                        + trainingStatResponse.getLength()) {
                                                    fetchMonth = true;
                                                }
                                                break;
                                            }
                                            fo = f;
                                        }
                                    }
                                    if (fetchWeak) {
                                        fetchWeakRank(context, null);
                                    }
                                    if (fetchMonth) {
                                        fetchMonthRank(context, null);
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onTypedResponse(baseRequest, httpResponse, trainingStatResponse);
                        }
                    }
                }
        );

    }

    /**
     * Same callback flow as submitDailyFinish, but success is judged by the HTTP status rather
     * than the body, and it refreshes video play stats instead of daily stats. It records no last
     * daily and caches no training record.
     */
    public void submitPlanItem(final Context context, int programId, Integer planId, Integer planItemId,
                               final ApiTask.TypedCallback<TrainingStatResponse> callback) {

        ApiTask.sendTyped(new FinishSingleVideoTrainingRequest(context, programId, planId, planItemId), TrainingStatResponse.class,
                new ApiTask.TypedCallback<TrainingStatResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 httpResponse, TrainingStatResponse trainingStatResponse) {
                        if (planId != null && planItemId != null) {
                            SyllabusManager.getInstance().markItemFinished(
                                    planId, planItemId, trainingStatResponse != null ? trainingStatResponse.getUserTrainingId() : null);
                            SyllabusManager.getInstance().save(context);
                            EventBus.getInstance().post("NOTIFICATION_SYLLABUS_UPDATE", null);
                        }
                        if (httpResponse != null && httpResponse.isOk()) {
                            fetchVideoPlayStats(context, null);
                            if (trainingStatResponse != null && trainingStatResponse.getTrainingStat() != null) {
                                UserSession.getInstance().setTrainState(trainingStatResponse.getTrainingStat());
                            }

                        }
                        if (callback != null) {
                            callback.onTypedResponse(baseRequest, httpResponse, trainingStatResponse);
                        }
                    }
                }
        );
    }

    /**
     * Sends the start request with no callback, then records this daily, not the next one, as the
     * program's last daily.
     */
    public void recordDaily(final Context context, final int programId, final int programDailyId, Integer planId, Integer planItemId) {
        ApiTask.send(new StartProgramDailyRequest(context, programId, programDailyId, planId, planItemId), null);
        this.recordLastDaily(programId, programDailyId);
    }

    /**
     * Scans from the newest entry. If the program already has an entry, nothing changes, including
     * its time. Only a new entry triggers the save and the history event.
     */
    private void addTrainHistory(Program p) {
        if (p == null) {
            return;
        }
        for (int i = trainHistories.size() - 1; i >= 0; i--) {
            TrainHistory h = trainHistories.get(i);
            if (h.programId != null && h.programId.intValue() == p.getId()) {
                return;
            }
        }
        trainHistories.add(TrainHistory.historyForProgram(p.getId()));
        saveTrainHistories(AppManager.getInstance().getTopActivity());

        EventBus.getInstance().post("NOTIFICATION_TRAIN_HISTORY_UPDATE", null);
    }

    /**
     * Reuses a cached stat when it was fetched successfully less than 300000 ms (5 minutes) ago.
     * On that path the callback is called directly, so the caller must pass a non-null callback
     * there.
     */
    public void fetchProgramStat(final Context context, final int programId, final ApiTask.TypedCallback<ProgramStatResponse> callback) {
        ProgramStats ps = this.programStats.get(programId);
        Long t = this.programStatUpdateTimes.get(programId);

        if (ps != null && t != null && System.currentTimeMillis() - t < 300000L) {
            ProgramStatResponse responseBase = new ProgramStatResponse();
            responseBase.setStatus("1");
            responseBase.setProgramStat(ps);
            callback.onTypedResponse(null, new EnabledOption(), responseBase);
            return;
        }

        ApiTask.sendTyped(new GetProgramStatRequest(context, programId), ProgramStatResponse.class,
                new ApiTask.TypedCallback<ProgramStatResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProgramStatResponse result) {
                        if (response.isOk() && result != null && result.isSuccess()) {
                            // The time is stored only for successful responses, so failures are
                            // retried on the next call.
                            programStatUpdateTimes.put(programId, System.currentTimeMillis());
                            try {
                                // The comment count is raised to the number of locally known
                                // comments when that is larger. For example, server 4 and local 6
                                // gives 6. Errors are ignored so that the stat is still stored.
                                List<ProgramComment> progrmComments = getProgramComments(programId);
                                if (progrmComments != null && progrmComments.size() > result.getProgramStat().getCommentCount()) {
                                    result.getProgramStat().setCommentCount(progrmComments.size());
                                }
                            } catch (Exception ex) {
                            }

                            programStats.put(programId, result.getProgramStat());

                            saveProgramStats(context);
                        }
                        if (callback != null) {
                            callback.onTypedResponse(request, response, result);
                        }
                    }
                });
    }

    /**
     * Stores each returned stat by its program id and saves them. It does not set
     * programStatUpdateTimes, so fetchProgramStat still goes to the server for these programs.
     */
    public void fetchProgramStats(final Context context, Collection<Integer> ids,
                                  final ApiTask.TypedCallback<ProgramStatListResponse> callback) {
        ApiTask.sendTyped(new GetProgramStatsRequest(context, ids), ProgramStatListResponse.class,
                new ApiTask.TypedCallback<ProgramStatListResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response,
                                                ProgramStatListResponse result) {
                        if (ProgramStatListResponse.isSuccess(result) && result.getStats() != null) {
                            for (ProgramStats ps : result.getStats()) {
                                programStats.put(ps.getProgramId(), ps);
                            }
                            saveProgramStats(context);
                        }

                        if (callback != null) {
                            callback.onTypedResponse(request, response, result);
                        }

                    }
                });
    }

    private void saveProgramStats(Context context) {
        FileUtils2.saveObject(context, "KEY_FILE_PROGRAM_STATS", this.programStats);
    }

    /**
     * Returns null when no id list exists for the program, which is different from an empty list.
     * Ids whose comment is not in commentsById are skipped, and the order of the id list is kept.
     */
    public List<ProgramComment> getProgramComments(int programId) {
        List<ProgramComment> list = null;

        List<Long> cIds = this.programCommentIds.get(programId);

        if (cIds != null) {
            list = new ArrayList<ProgramComment>();

            synchronized (cIds) {
                for (Long cid : cIds) {
                    ProgramComment p = this.commentsById.get(cid);
                    if (p != null) {
                        list.add(p);
                    }
                }
            }
        }

        return list;
    }

    public void recoverPrograms(final Context context, final ApiTask.TypedCallback<BaseResponse> callback) {
        ApiTask.sendTyped(new RecoverProgramRequest(context), RecoverProgramResponse.class,
                new ApiTask.TypedCallback<RecoverProgramResponse>() {

                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response,
                                                RecoverProgramResponse result) {
                        // A status of "2" is handled the same as success here.
                        if (response.isOk() && result != null
                                && (result.isSuccess() || "2".equals(result.getStatus()))) {
                            SimpleCache.getInstance().putBoolean("KEYSC_B_HAS_RECOVER_PROGRAM_PLANS",
                                    true);
                            SimpleCache.getInstance().save();

                            List<PlanRecord> plans = JsonUtils.listFromJson(result.getProgram(),
                                    PlanRecord.class);
                            if (plans != null) {
                                // When the app is in the foreground, local plans are dropped so
                                // that the server records rebuild them. Otherwise local plans stay
                                // and restorePlan keeps those with a higher round or a newer local
                                // time.
                                if (AppManager.getInstance().isForeground()) {
                                    trainPlans.clear();
                                }
                                boolean update = false;
                                for (PlanRecord r : plans) {
                                    try {
                                        update |= restorePlan(r);
                                    } catch (Exception ex) {
                                    }
                                }
                                // Schedules are recomputed and plans saved only if at least one
                                // record was applied. The two events below are posted for every
                                // accepted response.
                                if (update) {
                                    syncAllPlans(true);
                                    savePlans(context);
                                }
                            }

                            EventBus.getInstance().post("NOTIFICATION_TRAIN_PLAN_UPDATE", null);
                            EventBus.getInstance().post("NOTIFICATION_TRAIN_RECOVERY", null);
                        }

                        if (callback != null) {
                            callback.onTypedResponse(request, response, result);
                        }
                    }

                });
    }

    public void saveProgramList(Context context) {
        FileUtils2.saveObject(context, "KEY_FILE_PROGRAM_LIST2", this.programList);
    }

    public void saveNewestPrograms(Context context) {
        FileUtils2.saveObject(context, "KEY_FILE_NEWEST_PROGRAMS", this.newestPrograms);
    }

    /**
     * The task is queued on the pool, and the key and the plan collection are read when it runs. A
     * user change or an onReady that happens before then affects what is written and where.
     */
    public void savePlans(final Context context) {
        ThreadPools.executeScheduled(new Runnable() {
            @Override
            public void run() {
                final Collection plans = trainPlans.values();
                FileUtils2.saveObject(context, getPlanFileKey(), plans);
                FileUtils2.saveObject(context, getPlanFileKey(), plans);
            }
        });
    }

    public void saveTrainHistories(final Context context) {
        FileUtils2.saveObject(context, "KEY_FILE_TRAIN_HISTORIES", this.trainHistories);
    }

    /**
     * Decides whether a server record replaces the local plan. A higher local round keeps the
     * local plan. A lower local round lets the server win. With equal rounds, the server wins only
     * if its latest history time is strictly later than the latest local finish or update time;
     * for example, local 1000 and server 1000 keeps the local plan. A record for a program missing
     * from the catalog returns false.
     */
    private final boolean restorePlan(PlanRecord record) {
        boolean updated = false;
        if (record != null) {
            Program program = getProgram(record.getProgramId());
            if (program != null) {
                TrainingPlan tp = getPlan(record.getProgramId());
                if (tp != null) {
                    if (tp.getRound() > record.getRound()) {
                        return updated;
                    } else if (tp.getRound() == record.getRound()) {
                        long localLastModifiedTime = 0;
                        if (tp.getFreeItems() != null) {
                            for (FreeItem item : tp.getFreeItems()) {
                                localLastModifiedTime = item.getFinishTime() != null ? Math.max(
                                        localLastModifiedTime, item.getFinishTime()) : localLastModifiedTime;
                            }
                        }
                        if (tp.getPlanItems() != null) {
                            for (PlanStep item : tp.getPlanItems()) {
                                localLastModifiedTime = item.getFinishTime() != null ? Math.max(
                                        localLastModifiedTime, item.getFinishTime()) : localLastModifiedTime;
                            }
                        }
                        // The plan's update time counts too, so a join or settings change that is
                        // newer than the server history keeps the local plan.
                        localLastModifiedTime = Math.max(localLastModifiedTime, tp.getUpdateTime());

                        long serverLastModifiedTime = 0;
                        if (record.getFreeHistory() != null) {
                            serverLastModifiedTime = Math.max(serverLastModifiedTime, record
                                    .getFreeHistory().getTime());
                        }
                        if (record.getHistory() != null) {
                            for (HistoryItem hi : record.getHistory()) {
                                serverLastModifiedTime = Math.max(serverLastModifiedTime, hi.getTime());
                            }
                        }

                        if (serverLastModifiedTime <= localLastModifiedTime) {
                            return updated;
                        }
                    }
                }

                if (tp == null) {
                    tp = TrainPlanManager.createPlan(program);
                    trainPlans.put(tp.getProgramId(), tp);
                }
                tp.setMode(record.getMode());
                tp.setUnlocked(record.isUnlock());
                // States 1 and 2 mark the plan as joined, and any other state clears it.
                tp.setJoin(record.getState() == 2 || record.getState() == 1);
                tp.setRemindTime(record.getRemindTime());
                tp.setRemind(!record.isRemindDisabled());
                if (record.getTime() > 0) {
                    tp.setBeginTime(record.getTime());
                }
                if (record.getUpdateTime() > 0) {
                    tp.setUpdateTime(record.getUpdateTime());
                }
                tp.setFreeDailyId(record.getFreeHistory() != null ? record.getFreeHistory().getDailyId()
                        : 0);
                tp.setRound(record.getRound());

                // Each step takes the time of the first history item with the same daily id. Times
                // of zero or less, and steps with no history item, keep their local finish time.
                if (tp.getPlanItems() != null) {
                    if (record.getHistory() != null) {
                        for (TrainingPlan.PlanStep item : tp.getPlanItems()) {
                            for (HistoryItem hi : record.getHistory()) {
                                if (item.getDailyId() == hi.getDailyId()) {
                                    if (hi.getTime() > 0) {
                                        item.setFinishTime(hi.getTime());
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                if (tp.getFreeItems() != null) {
                    if (record.getFreeHistory() != null) {
                        tp.setFreeDailyId(record.getFreeHistory().getDailyId());
                        for (TrainingPlan.FreeItem item : tp.getFreeItems()) {
                            if (item.getDailyId() == record.getFreeHistory().getDailyId()) {
                                if (record.getFreeHistory().getTime() > 0) {
                                    item.setFinishTime(record.getFreeHistory().getTime());
                                }
                                break;
                            }
                        }
                    }
                }

                // Rebuilds the plan if its layout no longer matches the program's dailies, keeping
                // the values just applied.
                syncPlan(program);

                updated = true;
            }

        }
        return updated;
    }


    /**
     * Sorts the given list in place, newest begin time first, and recomputes each joined plan's
     * schedule. It then sends parallel lists of program ids and daily ids: the free daily for
     * free-mode plans and today's step for plan mode. Plan-mode plans with no step today are left
     * out. With nothing to send, the callback gets a built response with status "1".
     */
    private void syncPlanStates(final Context context, final List<TrainingPlan> plans,
                                final ApiTask.TypedCallback<BaseResponse> callback) {
        final List<Integer> ids = new ArrayList<Integer>();
        final List<Integer> nexts = new ArrayList<Integer>();
        if (plans != null) {
            Collections.sort(plans, new Comparator<TrainingPlan>() {
                @Override
                public int compare(TrainingPlan t1, TrainingPlan t2) {
                    if (t1 == null || t2 == null) {
                        return 0;
                    }
                    if (t1.getBeginTime() < t2.getBeginTime()) {
                        return 1;
                    } else if (t1.getBeginTime() > t2.getBeginTime()) {
                        return -1;
                    }
                    return 0;
                }
            });
            for (TrainingPlan tp : plans) {
                if (tp.isJoin()) {
                    syncPlanSchedule(tp, false);
                    if (tp.getMode() == TrainingPlan.MODE_FREE) {
                        ids.add(tp.getProgramId());
                        nexts.add(tp.getFreeDailyId());
                    } else {
                        PlanStep ps = getTodayItem(tp);
                        if (ps != null) {
                            ids.add(tp.getProgramId());
                            nexts.add(ps.getDailyId());
                        }
                    }
                }
            }
        }

        if (ids.size() > 0 && nexts.size() > 0) {
            ApiTask.sendTyped(new BatchProgramPlanJoinRequest(context, ids, nexts), BaseResponse.class,
                    new ApiTask.TypedCallback<BaseResponse>() {
                        @Override
                        public void onTypedResponse(BaseRequest request, HttpResponse2 response, BaseResponse result) {
                            if (callback != null) {
                                callback.onTypedResponse(request, response, result);
                            }
                        }
                    });
        } else {
            if (callback != null) {
                BaseResponse br = new BaseResponse();
                br.setStatus("1");
                callback.onTypedResponse(null, new EnabledOption(), br);
            }
        }
    }

    /**
     * The in-memory index changes at once. The write goes through the serial executor, using the
     * top activity as context at the time it runs.
     */
    public void recordLastDaily(final int programId, final int dailyId) {
        this.programHistory.update(programId, dailyId);
        ThreadPools.executeSerially(new Runnable() {
            @Override
            public void run() {
                saveDateChangeState(AppManager.getInstance().getTopActivity());
            }
        });
    }

    /**
     * A positive local last daily overrides the server's value in each record before the index is
     * replaced, so a day recorded locally is not lost to an older server value.
     */
    private void applyLastDailyIds(List<ProgramRecord> list) {
        if (list != null) {
            for (ProgramRecord r : list) {
                ProgramRecord r2 = this.programHistory.get(r.getProgramId());
                if (r2 != null && r2.getLastDailyId() > 0) {
                    r.setLastDailyId(r2.getLastDailyId());
                }
            }
        }
    }

    /**
     * Lists the user's programs, keeps local last dailies, stores the index, and then waits for
     * both play stat fetches. If the user then has no program history and has not been through
     * recovery, it runs recoverPrograms, syncPlanStates and a second list request in sequence
     * before calling back. A failed list request is passed straight to the callback.
     */
    public void fetchUserPrograms(final Context context, final ApiTask.TypedCallback<UserProgramListResponse> callback) {

        ApiTask.sendTyped(new ListProgramPlanRequest(context), UserProgramListResponse.class,
                new ApiTask.TypedCallback<UserProgramListResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, UserProgramListResponse result) {
                        if (BaseResponse.isSuccess(result)) {
                            applyLastDailyIds(result.getUserPrograms());
                            programHistory.set(result.getUserPrograms());
                            saveDateChangeState(context);

                            // runs the final step once both stat requests and this call have finished
                            final AtomicInteger cc = new AtomicInteger();
                            // The count starts at 1 for this call itself, so it cannot reach 0
                            // while the two stat requests are still being sent. It reaches 3 after
                            // both are sent. The direct run below brings it to 2, and each stat
                            // callback brings it down by one, so the step runs on the third run.
                            cc.incrementAndGet();
                            final Runnable completeCallback = new Runnable() {
                                @Override
                                public void run() {
                                    if (cc.decrementAndGet() <= 0) {
                                        // Recovery is skipped when the user already has program
                                        // history or finished recovery before. Either way, the
                                        // callback here gets the original list response.
                                        if (programHistory.size() != 0
                                                || dateChangeUserIds.contains(UserSession
                                                .getInstance().getCurrentUser().getId())) {
                                            EventBus.getInstance().post("NOTIFICATION_MY_TRAINS_UPDATE",
                                                    null);
                                            if (callback != null) {
                                                callback.onTypedResponse(request, response, result);
                                            }
                                        } else {
                                            recoverPrograms(context,
                                                    new ApiTask.TypedCallback<BaseResponse>() {
                                                        @Override
                                                        public void onTypedResponse(BaseRequest recoverRequest,
                                                                                    HttpResponse2 recoverResponse, BaseResponse recoverResult) {
                                                            if (BaseResponse.isSuccess(recoverResult)) {
                                                                syncPlanStates(context, getPlansSorted(),
                                                                        new ApiTask.TypedCallback<BaseResponse>() {
                                                                            @Override
                                                                            public void onTypedResponse(
                                                                                    BaseRequest syncRequest,
                                                                                    HttpResponse2 syncResponse,
                                                                                    BaseResponse syncResult) {
                                                                                if (BaseResponse.isSuccess(syncResult)) {
                                                                                    // The user is marked as recovered once the plan
                                                                                    // states are synced. The set is written to disk only
                                                                                    // by saveDateChangeState after the follow-up list
                                                                                    // request succeeds.
                                                                                    dateChangeUserIds
                                                                                            .add(UserSession
                                                                                                    .getInstance()
                                                                                                    .getCurrentUser()
                                                                                                    .getId());
                                                                                    ApiTask.sendTyped(
                                                                                            new ListProgramPlanRequest(
                                                                                                    context),
                                                                                            UserProgramListResponse.class,
                                                                                            new ApiTask.TypedCallback<UserProgramListResponse>() {
                                                                                                @Override
                                                                                                public void onTypedResponse(
                                                                                                        BaseRequest listRequest,
                                                                                                        HttpResponse2 listResponse,
                                                                                                        UserProgramListResponse listResult) {
                                                                                                    if (BaseResponse.isSuccess(listResult)) {
                                                                                                        applyLastDailyIds(listResult
                                                                                                                .getUserPrograms());
                                                                                                        programHistory
                                                                                                                .set(listResult
                                                                                                                        .getUserPrograms());
                                                                                                        saveDateChangeState(context);
                                                                                                        EventBus.getInstance()
                                                                                                                .post("NOTIFICATION_MY_TRAINS_UPDATE",
                                                                                                                        null);
                                                                                                    }
                                                                                                    if (callback != null) {
                                                                                                        callback.onTypedResponse(
                                                                                                                listRequest,
                                                                                                                listResponse,
                                                                                                                listResult);
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                    );
                                                                                } else {
                                                                                    if (callback != null) {
                                                                                        // On a failed step, the original list response is
                                                                                        // passed on with its status set to "0", paired with
                                                                                        // the failing call's request and HTTP response.
                                                                                        result.setStatus("0");
                                                                                        callback.onTypedResponse(
                                                                                                syncRequest,
                                                                                                syncResponse,
                                                                                                result);
                                                                                    }
                                                                                }
                                                                            }
                                                                        });
                                                            } else {
                                                                if (callback != null) {
                                                                    result.setStatus("0");
                                                                    callback.onTypedResponse(recoverRequest, recoverResponse,
                                                                            result);
                                                                }
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                }
                            };

                            cc.incrementAndGet();
                            getInstance().fetchDailyPlayStats(context,
                                    new ApiTask.TypedCallback<StatListResponse>() {
                                        @Override
                                        public void onTypedResponse(BaseRequest request,
                                                                    HttpResponse2 response, StatListResponse result) {
                                            completeCallback.run();
                                        }
                                    });

                            cc.incrementAndGet();
                            getInstance().fetchVideoPlayStats(context,
                                    new ApiTask.TypedCallback<StatsResponse>() {
                                        @Override
                                        public void onTypedResponse(BaseRequest request,
                                                                    HttpResponse2 response, StatsResponse result) {
                                            completeCallback.run();
                                        }
                                    });
                            completeCallback.run();
                        } else {
                            if (callback != null) {
                                callback.onTypedResponse(request, response, result);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Writes the recovered user ids and the program history index together, synchronously on the
     * calling thread.
     */
    private void saveDateChangeState(final Context context) {
        FileUtils2.saveObject(context, "KEYST_SET_DATE_CHANGE_USER_IDS", dateChangeUserIds);
        FileUtils2.saveObject(context, "KEY_FILE_PROGRAM_HISTORY", this.programHistory);
    }

    public VideoPlayStat getVideoPlayStat(int videoId) {
        return this.videoPlayStats.get(videoId);
    }

    /**
     * Returns a new list of all video stats, most recently updated first.
     */
    public List<VideoPlayStat> getVideoPlayStats() {
        List<VideoPlayStat> list = new ArrayList<VideoPlayStat>();
        Collection<VideoPlayStat> vps = this.videoPlayStats.values();
        if (vps != null) {
            list.addAll(vps);

            Collections.sort(list, new Comparator<VideoPlayStat>() {
                @Override
                public int compare(VideoPlayStat r1, VideoPlayStat r2) {
                    return r1.getUpdateTime() > r2.getUpdateTime() ? -1 : (r1.getUpdateTime() == r2
                            .getUpdateTime() ? 0 : 1);
                }
            });
        }

        return list;
    }

    /**
     * An unseen video starts at count 0 with the current user's id, so the first play stores 1. A
     * user must be logged in when a new stat is created. The change is local only and is saved at
     * once.
     */
    public void recordVideoPlay(Context context, int videoId) {
        VideoPlayStat stat = this.getVideoPlayStat(videoId);
        if (stat == null) {
            stat = new VideoPlayStat();
            stat.setVideoId(videoId);
            stat.setUpdateTime(System.currentTimeMillis());
            stat.setUserId(UserSession.getInstance().getCurrentUser().getId());
            this.videoPlayStats.put(videoId, stat);
        }

        if (stat != null) {
            stat.setCount(stat.getCount() + 1);
            stat.setUpdateTime(System.currentTimeMillis());
            this.saveVideoPlayStats(context);
        }
    }

    /**
     * Server stats replace local ones for the same video id. Local stats for videos the server did
     * not return are kept. The current user must be non-null when the request is built.
     */
    public void fetchVideoPlayStats(final Context context, final ApiTask.TypedCallback<StatsResponse> callback) {
        ApiTask.sendTyped(new GetUserVideoStatsRequest(context, UserSession.getInstance().getCurrentUser().getId()), StatsResponse.class,
                new ApiTask.TypedCallback<StatsResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, StatsResponse result) {
                        if (result != null && result.isSuccess() && result.getStats() != null) {
                            for (VideoPlayStat stat : result.getStats()) {
                                videoPlayStats.put(stat.getVideoId(), stat);
                            }
                            saveVideoPlayStats(context);
                            EventBus.getInstance().post("NOTIFICATION_USER_VIDEO_STATE_UPDATE", null);
                        }
                        if (callback != null) {
                            callback.onTypedResponse(request, response, result);
                        }
                    }
                }
        );
    }

    private void saveVideoPlayStats(Context context) {
        FileUtils2.saveObject(context, "KEY_FILE_VIDEO_PLAY_STAT_HISTORY", this.videoPlayStats);
    }

    /**
     * Stats are keyed by program daily id. The plan update event is posted because
     * syncPlanSchedule reads these counts. The counts reach the plans only on the next schedule
     * sync.
     */
    public void fetchDailyPlayStats(final Context context, final ApiTask.TypedCallback<StatListResponse> callback) {
        ApiTask.sendTyped(new GetUserProgramStatsRequest(context, UserSession.getInstance().getCurrentUser().getId()), StatListResponse.class,
                new ApiTask.TypedCallback<StatListResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, StatListResponse result) {
                        if (result != null && result.isSuccess() && result.getStats() != null) {
                            for (DailyPlayStat stat : result.getStats()) {
                                dailyPlayStats.put(stat.getProgramDailyId(), stat);
                            }
                            saveDailyPlayStats(context);
                            EventBus.getInstance().post("NOTIFICATION_TRAIN_PLAN_UPDATE", null);
                        }
                        if (callback != null) {
                            callback.onTypedResponse(request, response, result);
                        }
                    }
                }
        );
    }

    private void saveDailyPlayStats(Context context) {
        FileUtils2.saveObject(context, "KEY_FILE_DAILY_PLAY_STAT_HISTORY", this.dailyPlayStats);
    }

    /**
     * On success the list is replaced as a whole under the manager's lock. A success with a null
     * list leaves it empty.
     */
    public void fetchWeakRank(final Context context, final ApiTask.TypedCallback<FollowTrainListResponse> callback) {
        ApiTask.sendTyped(new GetFollowsWeekTrainingTotalRequest(context), FollowTrainListResponse.class,
                new ApiTask.TypedCallback<FollowTrainListResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, FollowTrainListResponse result) {
                        if (BaseResponse.isSuccess(result)) {
                            synchronized (TrainPlanManager.this) {
                                weakRankTrains.clear();
                                if (result.getFollowTrains() != null) {
                                    weakRankTrains.addAll(result.getFollowTrains());
                                }
                            }

                            EventBus.getInstance().post("NOTIFICATION_RANK_WEAK_UPDATE", null);
                        }
                        if (callback != null) {
                            callback.onTypedResponse(request, response, result);
                        }
                    }
                }
        );
    }

    public void fetchMonthRank(final Context context, final ApiTask.TypedCallback<FollowTrainListResponse> callback) {
        ApiTask.sendTyped(new GetFollowsMonthTrainingTotalRequest(context), FollowTrainListResponse.class,
                new ApiTask.TypedCallback<FollowTrainListResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, FollowTrainListResponse result) {
                        if (BaseResponse.isSuccess(result)) {
                            synchronized (TrainPlanManager.this) {
                                monthRankTrains.clear();
                                if (result.getFollowTrains() != null) {
                                    monthRankTrains.addAll(result.getFollowTrains());
                                }
                            }

                            EventBus.getInstance().post("NOTIFICATION_RANK_MONTH_UPDATE", null);
                        }
                        if (callback != null) {
                            callback.onTypedResponse(request, response, result);
                        }
                    }
                }
        );
    }


    /**
     * Clears the per-user data and marks the component not initialized until onInit runs again.
     * The catalog, programHistory, the category lists and videoProgramIds are kept.
     */
    @Override
    public void onReady() {
        this.ready = false;
        trainPlans.clear();
        newestPrograms.clear();
        trainHistories.clear();
        praisedProgramIds.clear();
        programStats.clear();
        programCommentIds.clear();
        pendingCommentIds.clear();
        commentsById.clear();
        extraCache.clear();
        videoPlayStats.clear();
        dailyPlayStats.clear();
        pendingIds.clear();
        pendingObjects.clear();
        weakRankTrains.clear();
        monthRankTrains.clear();
        rankTrainsByProgram.clear();
        trainRankCache.clear();
        dateChangeUserIds.clear();
        favVideos.clear();
    }

    public boolean isNewProgram(int programId) {
        return this.newestPrograms.isNew(programId);
    }

    /**
     * Saves only when the id was actually removed from the tracker. The save runs on the pool with
     * the given context.
     */
    public void markProgramSeen(final Context context, int programId) {
        if (this.newestPrograms.removeNew(programId)) {
            hasNewPrograms = false;

            ThreadPools.executeScheduled(new Runnable() {
                @Override
                public void run() {
                    saveNewestPrograms(context);
                }
            });
        }
    }
}
