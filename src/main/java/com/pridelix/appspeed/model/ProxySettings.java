/*
 * Proxy-core settings that are serialized to JSON with Gson. Each field carries an explicit
 * SerializedName, so the JSON keys stay fixed even if the Java fields are renamed. There are only
 * setters: the object is filled field by field and is read back only through toString. String
 * fields default to empty text rather than null. The two list fields stay null until set, and Gson
 * leaves null fields out of its output by default.
 */
package com.pridelix.appspeed.model;

import com.pridelix.appspeed.util.IpFormatter;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProxySettings {

    /**
     * One address range kept out of flow, as an IPv4 address packed into an int plus a prefix
     * length.
     */
    public static class UnflowIpEntry {

        @SerializedName("ip")
        private int ip;

        @SerializedName("mask")
        private int mask;

        public void setIp(int ip) {
            this.ip = ip;
        }

        public void setMask(int mask) {
            this.mask = mask;
        }

        @Override
        public String toString() {
            // Gives address text, a slash and the prefix length for logs; Gson serializes the raw
            // int fields, not this text.
            return IpFormatter.intToIp(ip) + "/" + mask;
        }

    }

    //是否过流量
    @SerializedName("enableFlow")
    private boolean enableFlow;

    //工作模式
    @SerializedName("workMode")
    private int workMode;

    /**
     * CoreService fills this with the AppSpeed/ prefix followed by the package name.
     */
    @SerializedName("appName")
    private String appName = "";

    //本地监听IP
    @SerializedName("localHost")
    private String localHost = "";

    //本地监听端口
    @SerializedName("localPort")
    private int localPort;

    //UDP远端服务器地址
    @SerializedName("udpDestHost")
    private String udpDestHost = "";

    //UDP远端服务器端口
    @SerializedName("udpDestPort")
    private int udpDestPort;

    //是否跳过远程代理服务器直接连接目标地址
    @SerializedName("bypassRemoteProxy")
    private boolean bypassRemoteProxy;

    //过滤访问的URL的正则表达式
    @SerializedName("filteredUrlRegex")
    private String filteredUrlRegex = "";

    //允许访问的URL的正则表达式
    @SerializedName("allowedUrlRegex")
    private String allowedUrlRegex = "";

    //自定义Http头
    @SerializedName("customHttpHeaders")
    private List<String> customHttpHeaders;

    /**
     * CoreService sets this to 30.
     */
    @SerializedName("httpReadTimeout")
    private int httpReadTimeout;

    //接收超时
    @SerializedName("recvTimeout")
    private int recvTimeout;

    //远程代理服务器连接超时
    @SerializedName("proxyConnectTimeout")
    private int proxyConnectTimeout;

    //远程代理服务器连接失败次数
    @SerializedName("proxyConnectFailTimes")
    private int proxyConnectFailTimes;

    //不过流量的IP列表
    @SerializedName("unflowIpList")
    private List<UnflowIpEntry> unflowIpList;

    //Debug日志路径
    @SerializedName("debugLogPath")
    private String debugLogPath = "";

    //访问日志路径
    @SerializedName("accessLogPath")
    private String accessLogPath = "";

    public void setEnableFlow(boolean enableFlow) {
        this.enableFlow = enableFlow;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLocalHost(String localHost) {
        this.localHost = localHost;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setUdpDestHost(String udpDestHost) {
        this.udpDestHost = udpDestHost;
    }

    public void setUdpDestPort(int udpDestPort) {
        this.udpDestPort = udpDestPort;
    }

    public void setBypassRemoteProxy(boolean bypassRemoteProxy) {
        this.bypassRemoteProxy = bypassRemoteProxy;
    }

    public void setFilteredUrlRegex(String filteredUrlRegex) {
        this.filteredUrlRegex = filteredUrlRegex;
    }

    public void setAllowedUrlRegex(String allowedUrlRegex) {
        this.allowedUrlRegex = allowedUrlRegex;
    }

    public void setHttpReadTimeout(int httpReadTimeout) {
        this.httpReadTimeout = httpReadTimeout;
    }

    public void setRecvTimeout(int recvTimeout) {
        this.recvTimeout = recvTimeout;
    }

    public void setProxyConnectTimeout(int proxyConnectTimeout) {
        this.proxyConnectTimeout = proxyConnectTimeout;
    }

    public void setProxyConnectFailTimes(int proxyConnectFailTimes) {
        this.proxyConnectFailTimes = proxyConnectFailTimes;
    }

    /**
     * Stores the caller's list itself, so later changes to that list appear in the JSON.
     */
    public void setCustomHttpHeaders(List<String> customHttpHeaders) {
        this.customHttpHeaders = customHttpHeaders;
    }

    public void setUnflowIpList(List<UnflowIpEntry> unflowIpList) {
        this.unflowIpList = unflowIpList;
    }

    @Override
    public String toString() {
        //创建json对象：
        Gson g = new Gson();
        // A new Gson is built on each call. Zero and false values are still written. Null lists
        // are omitted. Each UnflowIpEntry becomes an object with ip and mask keys.
        return g.toJson(this);
    }

}
