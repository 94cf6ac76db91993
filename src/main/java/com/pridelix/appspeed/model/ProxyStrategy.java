/*
 * Routing strategy serialized to JSON with Gson: a whole-flow flag, allowed URL patterns, and
 * proxy lists of three kinds. CoreService takes an instance from the settings store and hands its
 * JSON text to the HTTP handler.
 */
package com.pridelix.appspeed.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProxyStrategy {

    //全流量
    @SerializedName("allFlow")
    private int allFlow;

    @SerializedName("allowedUrlRegex")
    private List<String> allowedUrlRegex;

    @SerializedName("httpProxies")
    private List<String> httpProxies;

    @SerializedName("frigateProxies")
    private List<String> frigateProxies;

    /**
     * Typed as Object, so Gson writes each element according to the runtime type of the value that
     * was set.
     */
    @SerializedName("cdnProxies")
    private List<Object> cdnProxies;

    public void setAllFlow(int allFlow) {
        this.allFlow = allFlow;
    }

    public void setAllowedUrlRegex(List<String> allowedUrlRegex) {
        this.allowedUrlRegex = allowedUrlRegex;
    }

    public void setHttpProxies(List<String> httpProxies) {
        this.httpProxies = httpProxies;
    }

    public void setFrigateProxies(List<String> frigateProxies) {
        this.frigateProxies = frigateProxies;
    }

    public void setCdnProxies(List<Object> cdnProxies) {
        this.cdnProxies = cdnProxies;
    }

    @Override
    public String toString() {
        //创建json对象：
        Gson g = new Gson();
        return g.toJson(this);
    }

}
