/*
 * Models a training plan that runs in one of three modes and keeps two lists, PlanStep entries for
 * plan mode and FreeItem entries for free mode, both keyed by dailyId through the shared DailyItem
 * base. Static helpers accept a possibly null plan, choose the list from the mode and look items
 * up by dailyId or by index, returning null when nothing matches. MODE_NONE is handled like
 * MODE_PLAN by those lookups. The lock checks open a step once it is finished, or once the step
 * before it is finished and it is scheduled at most a day ahead. The deprecated steps accessors
 * convert older step lists, using a version marker to tell old lists from new ones.
 */
package com.talrizo.core.bean.plan;

import com.talrizo.core.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class TrainingPlan extends BaseBean {
    public static final int MODE_NONE = 0;
    public static final int MODE_PLAN = 1;
    public static final int MODE_FREE = 2;

    private int round;

    private int programId;

    private List<PlanStep> planItems;
    private int mode = MODE_NONE;

    private long beginTime, updateTime;

    private boolean remind;
    private long remindTime;

    private boolean join;

    private boolean unlocked;

    private List<FreeItem> freeItems;
    private int freeDailyId;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public long getBeginTime() {
        // An unset begin time of 0 reads as the current clock, so each call can return a different
        // value until one is set.
        return beginTime == 0 ? System.currentTimeMillis() : beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
        // Keeps updateTime no earlier than beginTime: with update 100 and begin 200, update
        // becomes 200, while a later update time is left alone.
        if(updateTime < beginTime) updateTime = beginTime;
    }

    public List<PlanStep> getPlanItems() {
        return planItems;
    }

    public void setPlanItems(List<PlanStep> planItems) {
        this.planItems = planItems;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * While mode is MODE_NONE this returns true whatever the stored flag holds; isUnlocked follows
     * the same rule.
     */
    public boolean isJoin() {
        return mode==MODE_NONE?true:join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    public boolean isUnlocked() {
        return mode==MODE_NONE?true:unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public List<FreeItem> getFreeItems() {
        return freeItems;
    }

    public void setFreeItems(List<FreeItem> freeItems) {
        this.freeItems = freeItems;
    }

    public int getFreeDailyId() {
        return freeDailyId;
    }

    public void setFreeDailyId(int freeDailyId) {
        this.freeDailyId = freeDailyId;
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    @Deprecated
    public List<PlanStep> getSteps() {
        // Stamps every step with the current VERSION when read, so a list written back through
        // setSteps is seen as already converted.
        if(planItems!=null){
            for (PlanStep il : planItems){
                il.setVersion(PlanStep.VERSION);
            }
        }
        return planItems;
    }

    @Deprecated
    //旧数据兼容：去掉休息日
    public void setSteps(List<PlanStep> steps) {
        // A null or empty list leaves planItems as it was.
        if(steps!=null&&steps.size()>0){
            try{
                // If the first step is already at VERSION, the method returns at once and
                // planItems is not assigned. An exception while reading is swallowed, and the
                // conversion then goes ahead.
                if(steps.get(0).version>=PlanStep.VERSION) return;
            }catch (Exception e){}

            // Builds a new list without rest days, copying each non-null finish time into that
            // step's schedule time.
            this.planItems = new ArrayList<PlanStep>();
            for(PlanStep s : steps){
                if(!s.isRest()){
                    if(s.getFinishTime()!=null) s.setScheduleTime(s.getFinishTime());
                    this.planItems.add(s);
                }
            }
        }
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public static final int getModel(TrainingPlan plan){
        // A null plan gives MODE_NONE. Every other mode except MODE_FREE, MODE_NONE included, maps
        // to MODE_PLAN.
        return plan==null?MODE_NONE:plan.getMode()==TrainingPlan.MODE_FREE?TrainingPlan.MODE_FREE:TrainingPlan.MODE_PLAN;
    }

    public static final PlanStep getPlanItem(TrainingPlan plan, int dailyId){
        if(plan!=null&&plan.getPlanItems()!=null){
            for(PlanStep pi : plan.getPlanItems()){
                // When dailyIds repeat, the first match in list order wins.
                if(pi.getDailyId()==dailyId) return pi;
            }
        }
        return null;
    }

    public static final FreeItem getFreeItem(TrainingPlan plan, int dailyId){
        if(plan!=null&&plan.getFreeItems()!=null){
            for(FreeItem pi : plan.getFreeItems()){
                if(pi.getDailyId()==dailyId) return pi;
            }
        }
        return null;
    }
    public static final DailyItem getItemsByMode(TrainingPlan plan, int dailyId){
        if(plan!=null){
            // MODE_NONE searches planItems just as MODE_PLAN does, and any mode value outside the
            // three constants falls through to null; the index and list variants below choose
            // their list the same way.
            if(plan.getMode()==TrainingPlan.MODE_PLAN||plan.getMode()==TrainingPlan.MODE_NONE) return getPlanItem(plan,dailyId);
            else if(plan.getMode()==TrainingPlan.MODE_FREE) return getFreeItem(plan,dailyId);
        }
        return null;
    }
    public static final PlanStep getPlanItemAtIndex(TrainingPlan plan, int index){
        // A null list or an index outside 0..size-1 yields null rather than an exception.
        if(plan!=null&&plan.getPlanItems()!=null&&index>=0&&index<plan.getPlanItems().size()) return plan.getPlanItems().get(index);
        return null;
    }

    public static final FreeItem getFreeItemAtIndex(TrainingPlan plan, int index){
        if(plan!=null&&plan.getFreeItems()!=null&&index>=0&&index<plan.getFreeItems().size()) return plan.getFreeItems().get(index);
        return null;
    }
    public static final DailyItem getItemByModeAtIndex(TrainingPlan plan, int index){
        if(plan!=null){
            if(plan.getMode()==TrainingPlan.MODE_PLAN||plan.getMode()==TrainingPlan.MODE_NONE) return getPlanItemAtIndex(plan,index);
            else if(plan.getMode()==TrainingPlan.MODE_FREE) return getFreeItemAtIndex(plan,index);
        }
        return null;
    }

    public static final List<? extends DailyItem> getItemsByMode(TrainingPlan plan){
        if(plan!=null){
            if(plan.getMode()==TrainingPlan.MODE_PLAN||plan.getMode()==TrainingPlan.MODE_NONE) return plan.getPlanItems();
            else if(plan.getMode()==TrainingPlan.MODE_FREE) return plan.getFreeItems();
        }
        return null;
    }
    public static boolean isPlanItemLockedAtIndex(TrainingPlan plan, int index) {
        // A missing plan, a missing list or an index out of range all count as locked.
        if(plan==null||plan.getPlanItems()==null||index<0||index>=plan.getPlanItems().size()) return true;
        PlanStep p = plan.getPlanItems().get(index);
        // A step finished at a positive time is unlocked whatever state its neighbours are in.
        if(p.getFinishTime()!=null&&p.getFinishTime()>0) return false;
        if(index>0){
            PlanStep pp = plan.getPlanItems().get(index-1);
            // The step is locked if the previous one has no finish time, or if it is scheduled
            // more than 86,400,000 ms (24 hours) from now. With the previous step finished, a
            // schedule 30 hours ahead locks it and 10 hours ahead unlocks it. Index 0, when
            // unfinished, falls to the false below.
            return pp.getFinishTime()==null||p.getScheduleTime()-System.currentTimeMillis()>24*60*60*1000;
        }
        return false;
    }

    /**
     * Applies the same rule as the index version, but finds the step by dailyId while remembering
     * the step before it. An unknown dailyId counts as locked.
     */
    public static boolean isPlanItemLockedAtDaily(TrainingPlan plan, int dailyId) {
        if(plan==null||plan.getPlanItems()==null) return true;

        PlanStep pp = null;
        for(PlanStep p : plan.getPlanItems()){
            if(p.getDailyId()==dailyId){
                // A finish time of zero or less counts as unfinished here. The first step has no
                // previous step, so it is open.
                if((p.getFinishTime()==null||p.getFinishTime()<=0)&&pp!=null){
                    return pp.getFinishTime()==null||p.getScheduleTime()-System.currentTimeMillis()>24*60*60*1000;
                }

                return false;
            }
            pp = p;
        }
        return true;
    }

    /**
     * Returns true when every step before the first one with this dailyId has a finish time. The
     * scan stops at that step, so later steps are not checked, and if no step matches then every
     * step must be finished. A null or empty list gives false.
     */
    public static boolean isPlanFinishedExceptDaily(TrainingPlan plan, int dailyId) {
        if(plan==null||plan.getPlanItems()==null||plan.getPlanItems().size()<=0) return false;

        for(PlanStep p : plan.getPlanItems()){
            if(p.getDailyId()==dailyId) return true;
            // Only a null finish time stops the scan here, so a finish time of 0 passes as
            // finished.
            if(p.getFinishTime()==null) return false;

        }
        return true;
    }

    public static class DailyItem extends BaseBean{
        private int dailyId;

        public int getDailyId() {
            return dailyId;
        }

        public void setDailyId(int dailyId) {
            this.dailyId = dailyId;
        }
    }

    public static class FreeItem extends DailyItem{
        private Long finishTime;
        private int count;

        public Long getFinishTime() {
            return finishTime;
        }

        public void setFinishTime(Long finishTime) {
            this.finishTime = finishTime;
        }

        public int getCount() {
            // A finished item whose stored count is not positive reports 1: a count of 0 with a
            // finish time set gives 1, while an unfinished item keeps its raw count.
            return count<=0&&this.finishTime!=null?1:count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    public static class PlanStep extends DailyItem{
        /**
         * setSteps compares this marker against the first step's version to tell converted lists
         * from old ones.
         */
        static final int VERSION = 1;
        private Long finishTime;
        private boolean rest;
        private long scheduleTime;

        private int version;

        public boolean isRest() {
            return rest;
        }

        public void setRest(boolean rest) {
            this.rest = rest;
        }

        public Long getFinishTime() {
            return finishTime;
        }

        public void setFinishTime(Long finishTime) {
            this.finishTime = finishTime;
        }

        public long getScheduleTime() {
            // Falls back to a positive finish time when no schedule time is set and caches it in
            // the field, so later reads keep that value even if finishTime changes.
            if(scheduleTime==0&&finishTime!=null&&finishTime>0){
                scheduleTime = finishTime;
            }
            return scheduleTime;
        }

        public void setScheduleTime(long scheduleTime) {
            this.scheduleTime = scheduleTime;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }

}
