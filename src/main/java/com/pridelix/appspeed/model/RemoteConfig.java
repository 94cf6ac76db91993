/*
 * Maps a remote JSON configuration through its @SerializedName keys and applies fallback values
 * and ranges in the getters, not when the data is parsed. normalize trims the string fields in
 * place and returns the same object, so it can be chained after parsing.
 */
package com.pridelix.appspeed.model;

import com.pridelix.appspeed.util.StringUtil;
import com.pridelix.appspeed.c.LogLevel;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Set;

/**
 * Remote configuration.
 */
public class RemoteConfig {
    // min log level
    private static final int MIN_LOG_LEVEL = LogLevel.INFO.getIndex();
    // max log level
    private static final int MAX_LOG_LEVEL = LogLevel.FATAL.getIndex();

    @SerializedName("enable_appSpeed")
    private int enableAppSpeed; // SDK switch.

    @SerializedName("log_report_url")
    private String logReportUrl; // log report URL

    @SerializedName("log_report_cycle")
    private int logReportCycle; // log report cycle

    /**
     * Starts at 2 when the instance comes from its constructor and the key is absent;
     * getLogReportLevel clamps it later.
     */
    @SerializedName("log_report_level")
    private int logReportLevel = 2; //log report level

    @SerializedName("ids_url")
    private String idsUrl;

    @SerializedName("period")
    private int period;

    @SerializedName("black_ip_list")
    private String blackIpList; // whitespace-separated IP blacklist.

    @SerializedName("cv")
    private String clientVersion; // Client version.

    @SerializedName("proxy_connect_timeout")
    private int proxyConnectTimeout;

    @SerializedName("proxy_connect_fail_times")
    private int proxyConnectFailTimes;

    @SerializedName("action_report_url")
    private String actionReportUrl; // url for reporting actions.

    @SerializedName("action_report_cycle")
    private int actionReportCycle; // action report cycle

    @SerializedName("domain_id")
    private String domainId;

    /**
     * Clamps the value into the range from the INFO index to the FATAL index and writes it back to
     * the field, so later calls and toString see the adjusted level.
     */
    public int getLogReportLevel() {
        if (logReportLevel < MIN_LOG_LEVEL) {
            logReportLevel = MIN_LOG_LEVEL;
        }

        if (logReportLevel > MAX_LOG_LEVEL) {
            logReportLevel = MAX_LOG_LEVEL;
        }

        return logReportLevel;
    }

    public String getLogReportUrl() {
        return logReportUrl;
    }

    public String getIdsUrl() {
        return idsUrl;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    /**
     * A zero or negative period becomes 10.
     */
    public int getPeriod() {
        return period <= 0 ? 10 : period;
    }

    public int getProxyConnectTimeout() {
        // Works as a floor: 150 returns 200, while 500 returns 500.
        return proxyConnectTimeout < 200 ? 200
                                         : proxyConnectTimeout;
    }

    public int getProxyConnectFailTimes() {
        // Only negative values fall back to 5; 0 is returned as 0.
        return proxyConnectFailTimes < 0 ? 5 : proxyConnectFailTimes;
    }

    /**
     * Only the value 1 enables the SDK; 0, 2 or a missing key all count as disabled.
     */
    public boolean isAppSpeedEnabled() {
        return enableAppSpeed == 1;
    }

    public int getLogReportCycle() {
        // A zero or negative cycle, including a missing key, falls back to 3600.
        return logReportCycle <= 0 ? 3600 : logReportCycle;
    }

    public String getActionReportUrl() {
        return actionReportUrl;
    }

    public int getActionReportCycle() {
        return actionReportCycle <= 0 ? 3600 : actionReportCycle;
    }

    public String getDomainId() {
        return domainId;
    }

    public Set<String> getBlackIpSet() {
        // The separator is a regex for runs of whitespace, so spaces, tabs or newlines between
        // addresses all split them.
        return StringUtil.splitToSet(blackIpList, "\\s+");
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public RemoteConfig normalize() {
        logReportUrl = StringUtil.trim(logReportUrl);

        idsUrl = StringUtil.trim(idsUrl);

        clientVersion = StringUtil.trim(clientVersion);

        actionReportUrl = StringUtil.trim(actionReportUrl);

        domainId = StringUtil.trim(domainId);

        blackIpList = StringUtil.trim(blackIpList);

        return this;
    }
}
