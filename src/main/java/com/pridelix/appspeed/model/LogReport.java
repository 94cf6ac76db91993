package com.pridelix.appspeed.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A POJO, which is used as json entity for posting client logs.
 */
public class LogReport {
    /**
     * A POJO containing client log info.
     */
    public static class LogEntry {
        /**
         * Epoch value whose unit is set by the caller. It defaults to 0 if never set.
         */
        @SerializedName("createTime")
        private long createTime;

        @SerializedName("title")
        private String logTitle;

        @SerializedName("content")
        private String logContent;

        @SerializedName("level")
        private String logLevel;

        @SerializedName("others")
        private String extraInfo;

        /**
         * Log report title.
         */
        public void setTitle(String title) {
            this.logTitle = title;
        }

        /**
         * Log report level.
         */
        public void setLogLevel(String level) {
            this.logLevel = level;
        }

        /**
         * Log report content.
         */
        public void setLogContent(String logContent) {
            this.logContent = logContent;
        }

        /**
         * Get time for log creation.
         * @return long time.
         */
        public long getCreateTime() {
            return createTime;
        }

        /**
         * Set time for log creation.
         */
        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
        }
    }

    /**
     * packageName goes out under the key "prodCode" and appVersion under "appVer". The server sees
     * only the annotated names.
     */
    @SerializedName("prodCode")
    private String packageName;

    @SerializedName("appVer")
    private String appVersion;

    @SerializedName("clientCode")
    private String clientCode;

    @SerializedName("clientType")
    private String clientType;

    @SerializedName("clientOsVer")
    private String clientOsVersion;

    /**
     * The list is kept by reference, so later changes to it show up in toString. A null list is
     * left out of the JSON.
     */
    @SerializedName("logList")
    private List<LogEntry> logList;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    /**
     * Set client OS version.
     */
    public void setClientOsVersion(String clientOsVersion) {
        this.clientOsVersion = clientOsVersion;
    }

    /**
     * Set client type.
     */
    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    /**
     * Set client log content.
     */
    public void setLogList(List<LogEntry> log) {
        this.logList = log;
    }

    @Override
    public String toString() {
        // A new Gson per call. The output is the body posted for a log report.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
