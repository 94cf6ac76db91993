/*
 * Collects client, app and device details through setters and turns them into JSON with Gson in
 * toString, using the @SerializedName keys as the wire names. Fields never set stay null, and Gson
 * leaves null fields out by default, so the JSON has only what callers filled in. The nested
 * IpStatus holds lists of integers keyed by string for two groups and is written inline as the
 * "ipStatus" object.
 */
package com.pridelix.appspeed.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.Map;

/**
 * A POJO containing client info.
 */
public class ClientRequest {
    @SerializedName("appKey")
    private String appKey;

    @SerializedName("userId")
    private String userId;

    @SerializedName("lastAuthcTime")
    private String lastAuthcTime;

    @SerializedName("lastAuthcResult")
    private String lastAuthcResult;

    /**
     * Written under the short key "cv", not the field name. Renaming the Java field leaves the
     * JSON unchanged, but changing the annotation changes the wire format.
     */
    @SerializedName("cv")
    private String clientVersion;

    @SerializedName("mac")
    private String macAddress;

    @SerializedName("appName")
    private String appName;

    @SerializedName("appVersionCode")
    private String appVersionCode;

    @SerializedName("appPackageName")
    private String appPackageName;

    @SerializedName("systemInfo")
    private String systemInfo;

    @SerializedName("channelId")
    private String channelId;

    @SerializedName("scheduleDomainId")
    private String scheduleDomainId;

    /**
     * Written as a JSON object with "squid" and "frigate" members, each a map from string keys to
     * integer arrays.
     */
    @SerializedName("ipStatus")
    private IpStatus ipStatus;

    @SerializedName("terminalId")
    private String terminalId;

    /**
     * Separate from appVersionCode and appPackageName: each of these fields has its own JSON key
     * and is filled only by its own setter.
     */
    @SerializedName("versionName")
    private String versionName;

    @SerializedName("packageName")
    private String packageName;
    @SerializedName("versionCode")
    private String versionCode;

    @Override
    public String toString() {
        // A new Gson is built on each call and reflects the fields at that moment, so calling
        // toString before all setters have run leaves the later values out.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setSystemInfo(String systemInfo) {
        this.systemInfo = systemInfo;
    }

    public void setScheduleDomainId(String scheduleDomainId) {
        this.scheduleDomainId = scheduleDomainId;
    }

    public void setIpStatus(IpStatus ipStatus) {
        this.ipStatus = ipStatus;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLastAuthcTime(String lastAuthcTime) {
        this.lastAuthcTime = lastAuthcTime;
    }

    public void setLastAuthcResult(String lastAuthcResult) {
        this.lastAuthcResult = lastAuthcResult;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Gson turns each LinkedList into a JSON array in list order, so the map {"a": [1, 2]} becomes
     * "a":[1,2].
     */
    public static class IpStatus {
        @SerializedName("squid")
        private Map<String, LinkedList<Integer>> squidStats;


        @SerializedName("frigate")
        private Map<String, LinkedList<Integer>> frigateStats;

        public void setSquidStats(Map<String, LinkedList<Integer>> squidStats) {
            this.squidStats = squidStats;
        }

        public void setFrigateStats(Map<String, LinkedList<Integer>> frigateStats) {
            this.frigateStats = frigateStats;
        }

        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }
}
