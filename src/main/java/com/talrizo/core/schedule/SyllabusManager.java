/*
 * Singleton that holds the user's active training plan, the templates behind it and local progress
 * for one plan, persisting them with FileUtils2 under fixed keys. onInit restores stored state and
 * rebuilds currentSyllabus from the stored plan and its template. fetchUserPlan requests the plan
 * from the server, preloads its trainings and videos through refreshSyllabus, checks purchase
 * state, then stores the plan, rebuilds the syllabus, posts NOTIFICATION_SYLLABUS_NEW and saves.
 * buildSyllabus turns template items into dated days, shifts them by off dates, fills calendar
 * gaps and collects per-day media URLs. Finished state combines the plan's server histories with
 * the local PlanProgress.
 */
package com.talrizo.core.schedule;

import android.content.Context;

import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.LocalUrlHelper;
import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.ValueHolder;
import com.talrizo.core.bean.Video;
import com.talrizo.core.bean.Workout;
import com.talrizo.core.bean.measure.BodyMeasure;
import com.talrizo.core.bean.plan.OffDate;
import com.talrizo.core.bean.plan2.Plan;
import com.talrizo.core.bean.plan2.PlanContent;
import com.talrizo.core.bean.plan.PlanItem;
import com.talrizo.core.bean.plan2.Reminder;
import com.talrizo.core.bean.plan2.UserTrainingHistory;
import com.talrizo.core.bean.plan.response.PlanCampDetail;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.TrainingPlanPurchaseResponse;
import com.talrizo.core.bean.response.VideoListResponse;
import com.talrizo.core.bean.training.Routine;
import com.talrizo.core.bean.training.RoutineStep;
import com.talrizo.core.bean.training2.TrainingSchedule;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.movement.TrainingManager;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.stats.TrainRecommendCache;
import com.talrizo.core.video.VideoManager;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.api.DisabledOption;
import com.talrizo.core.api.EnabledOption;
import com.talrizo.core.c.g.trainingplan.LoadUserTrainingPlanRequest;
import com.talrizo.core.util.DateUtil;
import com.talrizo.core.util.FileUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SyllabusManager extends StartupComponent {

    /**
     * Item ids the user finished locally for a single plan id; the manager keeps one instance,
     * replaced when the active plan changes.
     */
    static class PlanProgress extends BaseBean{
        int planId;
        Set<Integer> finishedItems = new HashSet<Integer>();

        public int getPlanId() {
            return planId;
        }

        public void setPlanId(int planId) {
            this.planId = planId;
        }

        public Set<Integer> getFinishedItems() {
            return finishedItems;
        }

        public void setFinishedItems(Set<Integer> finishedItems) {
            this.finishedItems = finishedItems;
        }
    }

    private static final SyllabusManager instance = new SyllabusManager();

    public static SyllabusManager getInstance() {
        return instance;
    }

    List<PlanContent> sampleTemplates;

    Map<Integer, PlanContent> templateMap = new HashMap<Integer, PlanContent>();
    Map<Integer, Plan> userPlansByJf = new HashMap<Integer, Plan>();
    List<PlanProgress> planHistory = new ArrayList<PlanProgress>();

    Plan userPlan;

    /**
     * Default has planId 0 until a stored one is read or a plan is applied.
     */
    PlanProgress planProgress = new PlanProgress();

    Syllabus currentSyllabus;

    List<BodyMeasure> bodyMeasurements;

    Set<Integer> allTemplateIds = new HashSet<Integer>();
    Set<Integer> newTemplateIds = new HashSet<Integer>();

    Map<String, Object> tempCache = new HashMap<String, Object>();

    @Override
    protected void onInit(Context context) {

        // Each read may return null when nothing is stored; the collections below merge only
        // non-null results, so their initial empty instances remain.
        userPlan = FileUtils2.readObject(context, "KEY_FILE_SYLLABUS_USER_PLAN", Plan.class);
        sampleTemplates = FileUtils2.readList(context, "KEY_FILE_SYLLABUS_TEMPLATES_SAMPLE", PlanContent.class);

        Set<Integer> allIds = FileUtils2.readSet(context, "KEY_FILE_SYLLABUS_TEMPLATES_ALL_IDS", Integer.class);
        if(allIds!=null){
            allTemplateIds.addAll(allIds);
        }

        Set<Integer> newIds = FileUtils2.readSet(context, "KEY_FILE_SYLLABUS_TEMPLATES_NEW_IDS", Integer.class);
        if(newIds!=null){
            newTemplateIds.addAll(newIds);
        }

        Map<Integer,PlanContent> templateMap = FileUtils2.readMap(context, "KEY_FILE_SYLLABUS_TEMPLATES", Integer.class, PlanContent.class);
        if(templateMap!=null) {
            this.templateMap.putAll(templateMap);
        }

        Map<Integer, Plan> planMap = FileUtils2.readMap(context, "KEY_FILE_SYLLABUS_USER_PLANS_JF", Integer.class, Plan.class);
        if(planMap!=null){
            this.userPlansByJf.putAll(planMap);
        }

        List<PlanProgress> planHistory = FileUtils2.readList(context, "KEY_FILE_SYLLABUS_PLANS_HISTORY_JF", PlanProgress.class);
        if(planHistory!=null){
            this.planHistory.addAll(planHistory);
        }

        List<BodyMeasure> bodyMeasurements = FileUtils2.readList(context, "KEY_FILE_SYLLABUS_BODY_MEASUREMENTS", BodyMeasure.class);
        if(bodyMeasurements != null){
            // Left null when nothing was stored.
            this.bodyMeasurements = bodyMeasurements;
        }

        PlanProgress history = FileUtils2.readObject(context, "KEY_FILE_TP_HISTORY", PlanProgress.class);
        if(history!=null){
            this.planProgress = history;
        }

        if(this.userPlan!=null){
            // The template is looked up by the plan's template id and may be missing;
            // buildSyllabus then returns a syllabus with no days.
            currentSyllabus = buildSyllabus(this.templateMap.get(Integer.valueOf(this.userPlan.getTemplateId())), this.userPlan, bodyMeasurements);
        }
    }

    /**
     * Writes seven values under the same keys onInit reads them from.
     */
    public void save(Context context){
        FileUtils2.saveObject(context, "KEY_FILE_SYLLABUS_TEMPLATES_SAMPLE", this.sampleTemplates);
        FileUtils2.saveObject(context, "KEY_FILE_SYLLABUS_USER_PLAN", this.userPlan);
        FileUtils2.saveObject(context, "KEY_FILE_SYLLABUS_TEMPLATES", this.templateMap);
        FileUtils2.saveObject(context, "KEY_FILE_SYLLABUS_BODY_MEASUREMENTS", this.bodyMeasurements);

        FileUtils2.saveObject(context, "KEY_FILE_SYLLABUS_TEMPLATES_ALL_IDS", this.allTemplateIds);
        FileUtils2.saveObject(context, "KEY_FILE_SYLLABUS_TEMPLATES_NEW_IDS", this.newTemplateIds);

        FileUtils2.saveObject(context, "KEY_FILE_TP_HISTORY", this.planProgress);
    }

    /**
     * Loads the trainings and videos referenced by the template and reports once both have
     * finished. On failure it reports a failed load's response with a DisabledOption; on
     * success it reports a new BaseResponse("1").
     */
    public final void refreshSyllabus(final Context context, PlanContent template, boolean cacheOnly, ApiTask.TypedCallback<BaseResponse> callback){
        // one count per pending load plus one for this call; the callback fires when all are done
        final AtomicInteger counter = new AtomicInteger();
        // The count held by this call keeps run from reaching zero if a load calls back
        // synchronously before the other load is started; the final run() releases it. Example:
        // counter reaches 3, each of the three run() calls decrements, and only the third gets 0
        // and reports.
        counter.incrementAndGet();


        // Holds a failed response; if both loads fail, the one that calls back later is reported.
        final ValueHolder<BaseResponse> response = new ValueHolder<BaseResponse>();
        Runnable run = new Runnable(){
            @Override
            public void run(){
                if(counter.decrementAndGet()>0){
                    return;
                }
                if(callback!=null){
                    if (response.getValue()!=null){
                        callback.onTypedResponse(null, new DisabledOption(), response.getValue());
                    }else{
                        callback.onTypedResponse(null, new EnabledOption(), new BaseResponse("1"));
                    }
                }
            }
        };

        counter.incrementAndGet();
        TrainingManager.getInstance().loadTrainingsFromItems(context, template, cacheOnly, new ApiTask.TypedCallback<TrainingSchedule>(){
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response2, TrainingSchedule content) {
                // A failure is only recorded; run still executes so the count can reach zero.
                if(!BaseResponse.isSuccess(content)){
                    response.setValue(content);
                }
                run.run();
            }
        });
        counter.incrementAndGet();
        VideoManager.getInstance().loadVideosFromItems(context, template, new ApiTask.TypedCallback<VideoListResponse>(){
            @Override
            public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 httpResponse2, VideoListResponse content) {
                if(!BaseResponse.isSuccess(content)){
                    response.setValue(content);
                }
                run.run();
            }
        });
        run.run();
    }

    /**
     * Outcomes: a failed request goes straight to the callback with no state change; success
     * without plan or content clears the active plan; otherwise the plan is applied after the
     * media loads and the purchase check finish, and the callback fires after that.
     */
    public final void fetchUserPlan(final Context context, final ApiTask.TypedCallback<PlanCampDetail> callback){
        ApiTask.sendTyped(new LoadUserTrainingPlanRequest(context), PlanCampDetail.class, new ApiTask.TypedCallback<PlanCampDetail>(){
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, final PlanCampDetail detail) {
                if(BaseResponse.isSuccess(detail)){
                    // The server has no active plan, so the in-memory plan is dropped, listeners
                    // are told and the cleared state is saved.
                    if(detail.getPlan()==null || detail.getPlanContent()==null) {
                        currentSyllabus = null;
                        userPlan = null;

                        EventBus.getInstance().post("NOTIFICATION_SYLLABUS_NEW", null);
                        SyllabusManager.this.save(context);
                        if(callback!=null){
                            callback.onTypedResponse(request, response, detail);
                        }
                    }else{
                        // The result of the media loads is not checked here; the plan is applied
                        // whether or not they succeeded.
                        refreshSyllabus(context, detail.getPlanContent(), false, new ApiTask.TypedCallback<BaseResponse>(){
                            @Override
                            public void onTypedResponse(BaseRequest request2, HttpResponse2 response2, BaseResponse content) {
                                Runnable run = new Runnable(){

                                    @Override
                                    public void run() {
                                        userPlan = detail.getPlan();
                                        bodyMeasurements = detail.getBodyMeasurements();
                                        templateMap.put(detail.getPlanContent().getId(), detail.getPlanContent());

                                        // A template id of 0 is taken as unset and replaced by the
                                        // content's id, so onInit can later find the template in
                                        // templateMap.
                                        if(userPlan.getTemplateId()==0){
                                            userPlan.setTemplateId(detail.getPlanContent().getId());
                                        }

                                        try {
                                            // Local progress belongs to one plan; on a plan change
                                            // it is replaced by an empty record. Example: progress
                                            // for plan 12, new plan 15, so finished items start
                                            // empty under 15.
                                            if(planProgress.planId != userPlan.getId()){
                                                planProgress = new PlanProgress();
                                                planProgress.planId = userPlan.getId();
                                            }
                                        }catch (Exception ex){}

                                        // Must follow the progress reset, since buildSyllabus
                                        // consults planProgress through isItemFinished.
                                        currentSyllabus = buildSyllabus(detail.getPlanContent(), detail.getPlan(), detail.getBodyMeasurements());

                                        EventBus.getInstance().post("NOTIFICATION_SYLLABUS_NEW", null);

                                        TrainRecommendCache.getInstance().fetchHistory(context, currentSyllabus, null);

                                        SyllabusManager.this.save(context);
                                    }
                                };

                                // For an unpurchased template the purchase details are loaded
                                // first; the plan is applied and the callback fires after that
                                // load returns, whatever its result.
                                if(!PurchaseManager.getInstance().isVideoPurchased(detail.getPlan().getTemplateId())){
                                    PurchaseManager.getInstance().loadPayTrainingPlan(context, detail.getPlan().getTemplateId(), new ApiTask.TypedCallback<TrainingPlanPurchaseResponse>(){
                                        @Override
                                        public void onTypedResponse(BaseRequest request3, HttpResponse2 response3, TrainingPlanPurchaseResponse content3) {
                                            run.run();
                                            if(callback!=null){
                                                callback.onTypedResponse(request, response, detail);
                                            }
                                        }
                                    });
                                }else{
                                    run.run();
                                    if(callback!=null){
                                        callback.onTypedResponse(request, response, detail);
                                    }
                                }

                            }
                        });
                    }
                }else{
                    if(callback!=null){
                        callback.onTypedResponse(request, response, detail);
                    }
                }

            }
        });
    }

    @Override
    public void onReady() {
        // Drops the in-memory plan and template id sets; templateMap, sampleTemplates and
        // planProgress are kept.
        currentSyllabus = null;
        bodyMeasurements = null;
        userPlan = null;

        this.allTemplateIds.clear();
        this.newTemplateIds.clear();
    }

    /**
     * Returns false for any plan other than the one the local progress tracks.
     */
    public boolean isItemFinished(int planId, int itemId) {
        return this.planProgress.getPlanId() == planId
                ? planProgress.getFinishedItems().contains(itemId)
                : false;
    }

    /**
     * The task match is on getType(), which buildSyllabus fills with the template item id; a null
     * finishId is stored as -1, meaning finished without a server history id.
     */
    public void markItemFinished(int planId, int itemId, Long finishId) {
        if(this.planProgress.getPlanId() == planId){
            this.planProgress.getFinishedItems().add(itemId);
        }

        if(this.currentSyllabus!=null && this.currentSyllabus.getPlanId()==planId){
            for(ScheduleDay day : this.currentSyllabus.getDays()){
                for(ScheduleTask t : day.getTasks()){
                    if(t.getType()==itemId){
                        t.setFinishedId(finishId!=null? finishId : -1);
                    }
                }
            }
        }
    }

    /**
     * Sorting the template items by day is done in place on the template's own list; a null
     * template yields a syllabus with only body measurements set.
     */
    public final Syllabus buildSyllabus(PlanContent template, Plan plan, List<BodyMeasure> bodyMeasurements) {
        Syllabus syllabus = new Syllabus();
        syllabus.setBodyMeasurements(bodyMeasurements);
        if(template!=null){
            // Collections.sort is stable, so items on the same day keep their template order.
            Collections.sort(template.getItems(), new Comparator<PlanItem>() {
                @Override
                public int compare(PlanItem planItem, PlanItem planItem2) {
                    return planItem.getDay()<planItem2.getDay()? -1 : (planItem.getDay()==planItem2.getDay()? 0 : 1);
                }
            });
            // Server-side histories keyed by item id; a later entry for the same item replaces an
            // earlier one.
            Map<Integer, UserTrainingHistory> finishedMap = new HashMap<Integer, UserTrainingHistory>();
            if(plan != null && plan.getItems()!=null){
                for(UserTrainingHistory uth : plan.getItems()){
                    finishedMap.put(uth.getItemId(), uth);
                }
            }
            // Day offsets count from the plan's start date at day resolution, or from today when
            // there is no plan.
            long beginTime = plan != null ? DateUtil.toDayMillis(plan.getStartDate()) : DateUtil.toDayMillis(System.currentTimeMillis());
            // A time of 0 marks a day that has not received an item yet.
            ScheduleDay latestScheduleDay = new ScheduleDay();
            for(PlanItem item : template.getItems()){
                int dayStep = item.getDay();
                long time = DateUtil.addDays(beginTime, dayStep);
                // Each change of date closes the current day and opens the next with index one
                // higher. Example: items on days 0, 0 and 2 give index 0 with two items and index
                // 1 for day 2.
                if(latestScheduleDay.time!=0 && latestScheduleDay.time !=time){
                    syllabus.days.add(latestScheduleDay);
                    int index = latestScheduleDay.index;
                    latestScheduleDay = new ScheduleDay();
                    latestScheduleDay.index = index + 1;
                }
                if(latestScheduleDay.time==0){
                    latestScheduleDay.time = time;
                    latestScheduleDay.day = dayStep;
                }
                ScheduleTask task = new ScheduleTask();
                task.step = dayStep;
                task.type = item.getId();
                task.order = item.getType();
                task.originUrl = item.getImageUrl();
                task.url = item.getUrl();
                task.name = item.getTitle();
                task.duration = item.getTotalTime();
                task.group = item.getPosition();
                task.advanced = item.getCanAdvance() == 1;
                task.subType = item.getPosterId();

                // When sub-items point at this item, the task gets a reminder list headed by an
                // entry built from the item itself, followed by those sub-items in template order.
                if(template.getSubitems() != null && template.getSubitems().size() > 0){
                    List<Reminder> extraItems = new ArrayList<Reminder>();
                    for(Reminder ex : template.getSubitems()){
                        if(ex.getItemId() ==item.getId()){
                            extraItems.add(ex);
                        }
                    }
                    if(extraItems!=null && extraItems.size()>0){
                        Reminder reminder = new Reminder();
                        reminder.setItemId(item.getId());
                        reminder.setUrl(item.getUrl());
                        reminder.setTitle(item.getTitle());
                        extraItems.add(0, reminder);
                        task.linkReminders = extraItems;
                    }
                }

                // For a training URL the id becomes reminderId, and the movement ids of its steps
                // are collected only if TrainingManager already holds that training.
                if(LocalUrlHelper.matchesLocalPath(task.url , "/stTraining")){
                    long detailId = LocalUrlHelper.getLongId(task.url);
                    if(detailId != 0){
                        task.reminderId = detailId;

                        Routine training = TrainingManager.getInstance().getTraining(task.reminderId);

                        if(training!=null){
                            for(RoutineStep step : training.getContentObj()) {
                                task.reminderTimes.add(step.getmId());
                            }
                        }
                    }
                }else if(LocalUrlHelper.matchesLocalPath(task.url , "/video")){
                    int videoId = LocalUrlHelper.getIntId(task.url);
                    if(videoId != 0){
                        task.reminderType = videoId;
                    }
                }

                // A server history supplies the real finish id; failing that, local progress marks
                // the task with -1.
                UserTrainingHistory utp = finishedMap.get(item.getId());
                task.finishedId = utp!=null ? utp.getUthid() : null;
                if(task.finishedId == null){
                    if(isItemFinished(plan.getId(), task.type)){
                        task.finishedId = -1L;
                    }
                }
                // The group value selects the day's list; tasks with a group outside 1 to 5 are
                // built but not added to any list.
                if (task.group==1){
                    latestScheduleDay.intros.add(task);
                }else if (task.group==3){
                    latestScheduleDay.tasks.add(task);
                }else if (task.group==2){
                    latestScheduleDay.infos1.add(task);
                }else if (task.group==4){
                    latestScheduleDay.infos2.add(task);
                }else if (task.group==5){
                    latestScheduleDay.tips.add(task);
                }
            }
            // The last open day is added after the loop; a template without items still yields one
            // empty day.
            syllabus.days.add(latestScheduleDay);

            Collections.sort(syllabus.days, new Comparator<ScheduleDay>() {
                @Override
                public int compare(ScheduleDay scheduleDay, ScheduleDay scheduleDay2) {
                    return scheduleDay.getTime()<scheduleDay2.getTime()? -1 : (scheduleDay.getTime()>scheduleDay2.getTime()? 1 : 0);
                }
            });
            // Plan-level fields fall back to 0, false and null when there is no plan.
            syllabus.planId = plan!=null? plan.getId() : 0;
            syllabus.blocked = plan!=null && plan.getBlock() == 1;
            syllabus.blockReason = plan!=null? plan.getBlockReason() : null;
            syllabus.templateId = template.getId();
            syllabus.type = template.getType();
            syllabus.title = template.getTitle();
            syllabus.totalTime = template.getTotalTime();
            syllabus.free = template.getFree();
            syllabus.frequency = template.getFrequency();
            syllabus.subtitle = template.getSubtitle();
            syllabus.needLock = (template.getNeedLock()==1);
            syllabus.avgWeightLoss = template.getAvgWeightLoss();
            syllabus.campId = plan.getCampId();
            syllabus.feedTagId = template.getFeedTagId();
            syllabus.imageUrl = template.getImgUrl();

            // Each off date pushes the day on that date and every later day forward by its
            // interval. Example: days D, D+1, D+2 with an off date at D+1 and interval 2 become D,
            // D+3, D+4.
            if(plan.getOffDate()!=null && plan.getOffDate().size()>0){
                for(OffDate d : plan.getOffDate()){
                    long time = DateUtil.toDayMillis(d.getStartDate().getTime());
                    int interval = d.getInterval();

                    for(int i = 0 ; i < syllabus.days.size() ;i++){
                        ScheduleDay day = syllabus.days.get(i);
                        if(time == day.time){
                            for(int j=i; j<syllabus.days.size(); j++){
                                day = syllabus.days.get(j);
                                day.time = DateUtil.addDays(day.time, interval);
                            }
                        }
                    }
                }
            }
            // Gaps are filled with empty days of index -1 so consecutive entries are one calendar
            // day apart. Example: D and D+3 become D, D+1, D+2, D+3, with the two middle days
            // empty.
            List<ScheduleDay> newDays = new ArrayList<ScheduleDay>();
            for (int i=0; i< syllabus.days.size(); i++) {
                if(newDays.size()==0){
                    newDays.add(syllabus.days.get(i));
                }else{
                    ScheduleDay day = syllabus.days.get(i);
                    while(true) {
                        ScheduleDay lastDay = newDays.get(newDays.size()-1);
                        if (!DateUtil.isSameDay(DateUtil.addDays(lastDay.getTime(), 1), day.getTime())) {
                            ScheduleDay extra = new ScheduleDay();
                            extra.setTime(DateUtil.addDays(lastDay.getTime(), 1));
                            extra.index = -1;
                            newDays.add(extra);
                        } else {
                            break;
                        }
                    }
                    newDays.add(day);
                }
            }

            // Media URLs are gathered per day from the tasks getTasks returns: a video task adds
            // its file, otherwise each cached movement adds its data and its non-blank title
            // audio.
            for(ScheduleDay day : newDays){
                for(ScheduleTask t : day.getTasks()) {
                    if(t.getReminderType() != null){
                        Video video = VideoManager.getInstance().getVideo(t.getReminderType());
                        if (video != null) {
                            day.downloadUrls.add(video.getFile());
                        }
                    }else if(t.getReminderTimes() != null){
                        for(Long source : t.getReminderTimes()){
                            Workout wor = TrainingManager.getInstance().getMovement(source);
                            if(wor!=null){
                                day.downloadUrls.add(wor.getData());
                                if(wor.getTitleAudio()!=null && wor.getTitleAudio().trim().length()>0){
                                    day.downloadUrls.add(wor.getTitleAudio());
                                }
                            }
                        }
                    }
                }

            }
            // The gap-filled list replaces the sorted days, so callers see a continuous run of
            // dates.
            syllabus.days = newDays;
        }
        return syllabus;
    }

}
