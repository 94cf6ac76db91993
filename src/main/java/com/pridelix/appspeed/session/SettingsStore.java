/*
 * Persists SDK state in one preferences store and reads it back, often with defaults. saveConfig,
 * saveNode and saveAuth write the remote config, the scheduling node and the auth result under
 * fixed keys. getSettings, hasProxies and the getters rebuild views from those keys. Domain ids
 * have two sources: a non-empty vms id other than "0" overrides domain_id and redirects getNodeUrl
 * to ids_url. Domain-id getters repair values stored as ints by rewriting them as strings.
 */
package com.pridelix.appspeed.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.pridelix.appspeed.b.PrefsStore;
import com.pridelix.appspeed.c.LogLevel;
import com.pridelix.appspeed.c.LogUtil2;
import com.pridelix.appspeed.model.ConfigResponse;
import com.pridelix.appspeed.model.ProxyStrategy;
import com.pridelix.appspeed.model.RemoteConfig;
import com.pridelix.appspeed.model.ScheduleConfig;
import com.pridelix.appspeed.model.SdkSession;

import org.apache.commons.net.util.SubnetUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingsStore {

    private PrefsStore prefs;

    @SuppressLint("CommitPrefEdits")
    public SettingsStore(Context context) {
        prefs = new PrefsStore(context, "appspeed_prefs");
        // version_name is rewritten each time a store is constructed.
        prefs.putString("version_name", "1.7.2");
    }

    public void saveConfig(RemoteConfig config) {
        // version_code is always written as "172", whatever the config holds, so getVersionCode
        // returns "0" only before the first saveConfig.
        prefs.putString("version_code", String.valueOf(172));
        prefs.putString("cv", config.getClientVersion());
        prefs.putInt("period", config.getPeriod());
        // The boolean is stored as 1 or 0, which is what isEnableAppSpeed compares against.
        prefs.putInt("enable_appSpeed", config.isAppSpeedEnabled() ? 1 : 0);
        prefs.putString("ids_url", config.getIdsUrl());
        prefs.putInt("proxy_connect_timeout", config.getProxyConnectTimeout());
        prefs.putInt("proxy_connect_fail_times", config.getProxyConnectFailTimes());
        prefs.putString("log_report_url", config.getLogReportUrl());
        prefs.putInt("log_report_level", config.getLogReportLevel());
        prefs.putInt("log_report_cycle", config.getLogReportCycle());
        prefs.putString("action_report_url", config.getActionReportUrl());
        prefs.putInt("action_report_cycle", config.getActionReportCycle());
        prefs.putString("vms_domain_id", config.getDomainId());


        Set<String> cidrSet = new HashSet<>();
        for (String cidrStr : config.getBlackIpSet()) {
            if (!cidrStr.contains("/")) {
                cidrStr += "/32";
            }
            try {
                SubnetUtils cidr = new SubnetUtils(cidrStr);
                cidrSet.add(cidr.getInfo().getNetworkAddress() + "/" + Integer.parseInt(cidrStr.split("/")[1]));
            } catch (IllegalArgumentException e) {
                LogUtil2.debug("StoredData", "Illegal Network Address: " + e.getMessage());
            } catch (Exception e) {
                LogUtil2.debug("StoredData", e.getMessage());
            }
        }
        // The whole set is replaced on every save, so entries absent from the new config
        // disappear.
        prefs.putStringSet("unflow_ip_list", cidrSet);

    }

    public void saveNode(ScheduleConfig nodeResponse) {
        prefs.putString("node_url", nodeResponse.getSubSystemUrl());
        prefs.putString("domain_id", nodeResponse.getScheduleDomainId());
        prefs.putInt("center_ttl", nodeResponse.getTtl());

    }

    public void saveCheckVersionCode(String code) {
        prefs.putString("check_version_code", code);
    }

    /**
     * authed is set to 1 on every call, whatever the result; clearAuthed is the only reset shown.
     */
    public void saveAuth(ConfigResponse config) {
        prefs.putInt("authed", 1);
        // With result 1, the rules are rebuilt only when the response carries an auth time that
        // differs from the stored one. An unchanged time keeps the previous all_flow, regex list
        // and CDN proxies.
        if (config.getAuthcResult() == 1) {
            String authTime = config.getAuthcTime();
            if (authTime != null && !getAuthTime().equals(authTime)) {
                List<String> urlRegex = new ArrayList<>();
                int allFlow = 0;
                List<ConfigResponse.Rule> rules = config.getRules();
                if (rules != null) {
                    for (ConfigResponse.Rule rule : rules) {
                        // Rule types are OR-ed together, so rules of types 1 and 2 give all_flow
                        // 3; with no rules it stays 0.
                        allFlow = allFlow | rule.getRuleType();
                        ConfigResponse.Rule.RuleDetail detail = rule.getRule();
                        if (detail != null) {
                            String url = detail.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                // Two rules "a.*" and "b.*" give ["(a.*)", "(b.*)"]. Rules with
                                // null detail or an empty url add nothing.
                                urlRegex.add("(" + url + ")");
                            }
                        }
                    }
                }
                // a single pattern is stored without the surrounding group parentheses
                if (urlRegex.size() == 1) {
                    String regex = urlRegex.get(0);
                    regex = regex.substring(1, regex.length() - 1);
                    urlRegex.set(0, regex);
                }

                prefs.putInt("all_flow", allFlow);
                prefs.putStringList("allowed_url_regex", urlRegex);

                ConfigResponse.ApplicationConfig appConfig = config.getApplication();
                prefs.putList("cdn_proxies", appConfig == null ? null : appConfig.getCdnConfig());
            }
        } else {
            prefs.putInt("all_flow", 0);
            prefs.putStringList("allowed_url_regex", null);
            prefs.putList("cdn_proxies", null);
        }

        // These keys are written on every call. auth_time is stored only after the comparison
        // above, so the next call compares against this response's time.
        prefs.putInt("node_ttl", config.getTtl());
        prefs.putStringList("http_proxy_list", config.getHttpProxyList());
        prefs.putStringList("frigate_proxy_list", config.getTcpProxyList());
        prefs.putInt("auth_result", config.getAuthcResult());
        prefs.putString("auth_time", config.getAuthcTime());
        SdkSession.getInstance().setExtra(config.getOthers());
    }

    public void setDomainId(String domainId) {
        prefs.putString("domain_id", domainId);
    }

    public void setLastDomainId(String lastDomainId) {
        prefs.putString("last_domain_id", lastDomainId);
    }

    /**
     * Assembles the strategy from the keys saveAuth writes.
     */
    public ProxyStrategy getSettings() {
        ProxyStrategy proxyStrategy = new ProxyStrategy();
        proxyStrategy.setAllFlow(prefs.getInt("all_flow"));
        proxyStrategy.setAllowedUrlRegex(prefs.getList("allowed_url_regex"));
        proxyStrategy.setHttpProxies(prefs.getList("http_proxy_list"));
        proxyStrategy.setFrigateProxies(prefs.getList("frigate_proxy_list"));

        proxyStrategy.setCdnProxies(prefs.getGenericList("cdn_proxies"));

        return proxyStrategy;
    }

    public List<String> getUnflowIpList() {
        return prefs.getList("unflow_ip_list");
    }

    public int getProxyConnectFailTimes() {
        return prefs.getInt("proxy_connect_fail_times", 5);
    }

    public int getProxyConnectTimeout() {
        return prefs.getInt("proxy_connect_timeout", 200);
    }

    /**
     * An empty vms id or "0" falls back to domain_id. For example, "0" returns the id that
     * saveNode or setDomainId stored.
     */
    public String getVmsOrDomainId() {
        String vmsDomainId = getVmsDomainId();
        if (TextUtils.isEmpty(vmsDomainId) || vmsDomainId.equals("0")) {
            return getDomainId();
        } else {
            return vmsDomainId;
        }
    }

    public String getVmsDomainId() {
        return prefs.getString("vms_domain_id");
    }

    public String getLastDomainId() {
        // A ClassCastException means the key holds an int. It is read as an int, stored back as a
        // string (for example 12 becomes "12"), and later reads succeed directly.
        try {
            return prefs.getString("last_domain_id");
        } catch (ClassCastException e) {
            LogUtil2.error("StoredData", "Data type error is caused by last_domain_id is incompatible");
            String domainId = String.valueOf(prefs.getInt("last_domain_id"));
            setLastDomainId(domainId);
            return domainId;
        }
    }

    public String getDomainId() {
        try {
            return prefs.getString("domain_id");
        } catch (ClassCastException e) {
            LogUtil2.error("StoredData", "Data type error is caused by domain_id is incompatible");
            String domainId = String.valueOf(prefs.getInt("domain_id"));
            setDomainId(domainId);
            return domainId;
        }
    }

    /**
     * Uses the same vms-id test as getVmsOrDomainId, choosing between saveNode's node_url and
     * saveConfig's ids_url.
     */
    public String getNodeUrl() {
        String vmsDomainId = getVmsDomainId();
        if (TextUtils.isEmpty(vmsDomainId) || vmsDomainId.equals("0")) {
            return prefs.getString("node_url");
        } else {
            return getIdsUrl();
        }
    }

    public String getAuthTime() {
        return prefs.getString("auth_time");
    }

    public int getAuthResult() {
        return prefs.getInt("auth_result");
    }

    /**
     * Uses PrefsStore's single-argument getInt, whereas getPeriod passes 10 as its default.
     */
    public int getStoredPeriod() {
        return prefs.getInt("period");
    }

    public boolean isAuthed() {
        return prefs.getInt("authed") == 1;
    }

    public void clearAuthed() {
        prefs.putInt("authed", 0);
    }

    public int getPeriod() {
        return prefs.getInt("period", 10);
    }

    public int getCenterTtl() {
        return prefs.getInt("center_ttl", 300);
    }

    public String getIdsUrl() {
        return prefs.getString("ids_url");
    }

    public int getNodeTtl() {
        return prefs.getInt("node_ttl", 300);
    }

    public String getVersionCode() {
        return prefs.getString("version_code", "0");
    }

    public String getCheckVersionCode() {
        return prefs.getString("check_version_code", "-1");
    }

    public String getClientVersion() {
        return prefs.getString("cv", "0");
    }

    public String getLogReportUrl() {
        return prefs.getString("log_report_url");
    }

    public boolean isAppSpeedEnabled() {
        // Needs both the enable flag from saveConfig and the auth-derived proxies below.
        return isEnableAppSpeed() && hasProxies();
    }

    public boolean isEnableAppSpeed() {
        return prefs.getInt("enable_appSpeed") == 1;
    }

    public boolean hasProxies() {
        // True only for auth result 1 with at least one of the HTTP, CDN or frigate proxy lists
        // non-empty.
        return getAuthResult() == 1
                && (prefs.getList("http_proxy_list").size() > 0
                        || prefs.getGenericList("cdn_proxies").size() > 0
                        || prefs.getGenericList("frigate_proxy_list").size() > 0);
    }

    /**
     * Setting auth_time to "" makes the next successful saveAuth with a non-null time differ from
     * it and rebuild the rules.
     */
    public void resetAuth() {
        prefs.putInt("auth_result", 0);
        prefs.putString("auth_time", "");
    }

    public LogLevel getLogReportLevel() {
        // The stored index, or 2 by default, is converted through LogLevel.fromIndex.
        return LogLevel.fromIndex(prefs.getInt("log_report_level", 2));
    }

    public int getLogReportCycle() {
        // Both report cycles default to 3600 when no config has been saved.
        return prefs.getInt("log_report_cycle", 60 * 60);
    }

    public String getActionReportUrl() {
        return prefs.getString("action_report_url");
    }

    public int getActionReportCycle() {
        return prefs.getInt("action_report_cycle", 60 * 60);
    }
}
