/*
 * Event kinds, each with a numeric code written into stored records and a display name used in log
 * lines; fromCode returns null for a code with no match.
 */
package com.pridelix.appspeed.event;

public enum EventType {

    START(0, "启动"),
    FOREGROUND(1, "前台"),
    BACKGROUND(2, "后台");

    private int code;

    private String name;

    EventType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public static EventType fromCode(int code) {
        for (EventType t : EventType.values()) {
            if (t.getCode() == code) {
                return t;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
