/*
 * Holds a sub-system URL, a numeric schedule domain and a ttl under @SerializedName keys. Every
 * setter is private, so values come from createDefault or from reflection such as Gson.
 */
package com.pridelix.appspeed.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Schedule configuration.
 */
public class ScheduleConfig {
    @SerializedName("subSystemUrl")
    private String subSystemUrl;

    @SerializedName("scheduleDomainId")
    private int scheduleDomainId;

    @SerializedName("ttl")
    private int ttl; // Time To Live.

    /**
     * Fallback values: an empty URL, domain 0 and a ttl of 300.
     */
    public static ScheduleConfig createDefault() {
        ScheduleConfig config = new ScheduleConfig();
        config.setSubSystemUrl("");
        config.setScheduleDomainId(0);
        config.setTtl(300);
        return config;
    }

    public String getSubSystemUrl() {
        return subSystemUrl;
    }

    private void setSubSystemUrl(String subSystemUrl) {
        this.subSystemUrl = subSystemUrl;
    }

    /**
     * Returned as text even though it is stored as an int, so the default domain 0 reads "0".
     */
    public String getScheduleDomainId() {
        return String.valueOf(scheduleDomainId);
    }

    private void setScheduleDomainId(int scheduleDomainId) {
        this.scheduleDomainId = scheduleDomainId;
    }

    public int getTtl() {
        return ttl;
    }

    private void setTtl(int ttl) {
        this.ttl = ttl;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
