/*
 * Four log severities, each with a display name and an integer index that is stored in the logs
 * table's level column; getName and fromIndex map an index back, and both return null when no
 * level has that index.
 */
package com.pridelix.appspeed.c;

/**
 * Log等级
 */
public enum LogLevel {

    INFO("INFO", 0),
    WARN("WARN", 1),
    ERROR("ERROR", 2),
    FATAL("FATAL", 3);

    private String name;

    private int index;

    private LogLevel(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public static String getName(int index) {
        for (LogLevel level : LogLevel.values()) {
            if (level.getIndex() == index) {
                return level.name;
            }
        }
        return null;
    }

    public static LogLevel fromIndex(int index) {
        for (LogLevel logLevel : values()) {
            if (logLevel.getIndex() == index) {
                return logLevel;
            }
        }
        return null;
    }

    public int getIndex() {
        return this.index;
    }
}
