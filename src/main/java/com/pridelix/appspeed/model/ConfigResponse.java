/*
 * Maps the config server's JSON reply onto typed fields through their @SerializedName keys and
 * exposes them through getters. Every setter except setApplication is private, so an instance gets
 * its values from createDefault or from reflection such as Gson. createDefault builds a fallback
 * with a ttl of 300 and null or empty content. The nested Rule, RuleDetail and ApplicationConfig
 * classes mirror sub-objects of the reply.
 */
package com.pridelix.appspeed.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A POJO containing response from config server.
 */
public class ConfigResponse {
    @SerializedName("ttl")
    private int ttl; // Time To Live.

    @SerializedName("httpProxyList")
    private List<String> httpProxyList; // http proxy list.

    @SerializedName("tcpProxyList")
    private List<String> tcpProxyList; // tcp proxy list.

    @SerializedName("rules")
    private List<Rule> rules;

    @SerializedName("authcResult")
    private int authcResult; // authentication result.

    @SerializedName("authcTime")
    private String authcTime; // authentication time.

    /**
     * Kept as a raw JsonObject tree, so any keys under "others" pass through without a matching
     * Java class.
     */
    @SerializedName("others")
    private JsonObject others; // other data.

    @SerializedName("application")
    private ApplicationConfig application;

    public ApplicationConfig getApplication() {
        return application;
    }

    public void setApplication(ApplicationConfig application) {
        this.application = application;
    }

    public static class ApplicationConfig {
        @SerializedName("cdnConfig")
        private List<Object> cdnConfig;

        public List<Object> getCdnConfig() {
            return cdnConfig;
        }
    }

    /**
     * Fallback used in place of a server reply. Callers get ttl 300, authcResult 0 and an empty
     * authcTime, with null for both proxy lists, rules, application and others, so the list
     * getters must be null-checked.
     */
    public static ConfigResponse createDefault() {
        ConfigResponse config = new ConfigResponse();
        config.setTtl(300);
        config.setHttpProxyList(null);
        config.setTcpProxyList(null);
        config.setAuthcResult(0);
        config.setAuthcTime("");
        config.setRules(null);
        // The casts only give the null literal a type; the stored value is still null.
        config.setApplication((ApplicationConfig) null);
        config.setOthers((JsonObject) null);
        return config;
    }

    public List<String> getHttpProxyList() {
        return httpProxyList;
    }

    private void setHttpProxyList(List<String> httpProxyList) {
        this.httpProxyList = httpProxyList;
    }

    public List<String> getTcpProxyList() {
        return tcpProxyList;
    }

    private void setTcpProxyList(List<String> tcpProxyList) {
        this.tcpProxyList = tcpProxyList;
    }

    public String getAuthcTime() {
        return authcTime;
    }

    private void setAuthcTime(String authcTime) {
        this.authcTime = authcTime;
    }

    public int getTtl() {
        return ttl;
    }

    private void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public List<Rule> getRules() {
        return rules;
    }

    private void setRules(List<Rule> rules) {
        this.rules = rules;
    }

    public int getAuthcResult() {
        return authcResult;
    }

    private void setAuthcResult(int authcResult) {
        this.authcResult = authcResult;
    }

    public JsonObject getOthers() {
        return others;
    }

    private void setOthers(JsonObject others) {
        this.others = others;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Each rule pairs an integer ruleType with a detail object whose only mapped value is "url";
     * Gson skips any other keys inside "rule".
     */
    public static class Rule {

        @SerializedName("ruleType")
        private int ruleType;

        @SerializedName("rule")
        private RuleDetail rule;

        public int getRuleType() {
            return ruleType;
        }

        public RuleDetail getRule() {
            return rule;
        }

        public static class RuleDetail {
            @SerializedName("url")
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
