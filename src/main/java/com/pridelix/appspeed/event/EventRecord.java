/*
 * Holds one app-usage event and renders it as tab-separated text in two forms. The first is a
 * compact line with the numeric type code and raw second counts. The second is a readable log line
 * with the user id, the type name and formatted times. All times are held as seconds.
 */
package com.pridelix.appspeed.event;

import com.pridelix.appspeed.util.StringUtil;

public class EventRecord {

    //用户ID
    private String userId;

    //记录时刻（秒计算的当前时间）
    private long recordTime;

    //事件开始时刻
    private long startTime;

    //事件发生时刻
    private long eventTime;

    //事件类型
    private EventType eventType;

    //标记
    private int tag;

    //附加信息
    private String extraInfo = "NULL";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        // Field order is record time, type code, start time, event time, tag, extra info;
        // eventType must be set first or this throws NullPointerException.
        return recordTime + "\t"
                + eventType.getCode() + "\t"
                + startTime + "\t"
                + eventTime + "\t"
                + tag + "\t"
                + extraInfo;
    }

    public String toLogLine() {
        // Each second count is multiplied by 1000 before formatting, so StringUtil.formatTime is
        // given milliseconds; a recordTime of 90 is passed as 90000. A null userId prints as the
        // text null.
        return userId + "\t"
                + StringUtil.formatTime(recordTime * 1000) + "\t"
                + eventType.getName() + "\t"
                + StringUtil.formatTime(startTime * 1000) + "\t"
                + StringUtil.formatTime(eventTime * 1000) + "\t"
                + tag + "\t"
                + extraInfo;
    }

}
