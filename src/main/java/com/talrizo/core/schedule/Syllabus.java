/*
 * Value holder for one built training schedule: plan and template identity, display text, block
 * state, body measurements and the date-ordered list of days, filled directly through its
 * package-private fields by SyllabusManager.buildSyllabus.
 */
package com.talrizo.core.schedule;

import com.talrizo.core.bean.measure.BodyMeasure;

import java.util.ArrayList;
import java.util.List;

public final class Syllabus {
    int planId;
    int templateId;
    int type;
    String title;
    long totalTime;

    List<ScheduleDay> days = new ArrayList<ScheduleDay>();

    int free;

    String frequency;

    String subtitle;

    boolean blocked;
    String blockReason;

    boolean needLock;

    List<BodyMeasure> bodyMeasurements = new ArrayList<BodyMeasure>();

    Integer avgWeightLoss;
    Integer campId = 0;
    Long feedTagId;

    String imageUrl;

    public int getPlanId() {
        return planId;
    }

    public List<ScheduleDay> getDays(){
        return this.days;
    }

    /**
     * Copies into the list it owns; null simply leaves it empty.
     */
    public void setBodyMeasurements(List<BodyMeasure> bodyMeasurements) {
        this.bodyMeasurements.clear();
        if(bodyMeasurements!=null) {
            this.bodyMeasurements.addAll(bodyMeasurements);
        }
    }
}
