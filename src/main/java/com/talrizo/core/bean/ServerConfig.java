/*
 * Describes one server environment: a name, an image host and the base address of each service,
 * all as plain strings. Two static checks classify the environment by its name. Both treat a
 * missing config or name as a match, so with null input they both return true at once.
 */
package com.talrizo.core.bean;

public class ServerConfig extends BaseBean {

    private String name;
    private String imageHost;
    private String serviceUser;
    private String serviceInfo;
    private String serviceVideo;
    private String serviceSns;
    private String serviceEc;
    private String serviceMall;
    private String servicePoint;
    private String serviceAdv;
    private String base;
    private String serviceAuth;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServiceUser() {
        return serviceUser;
    }

    public void setServiceUser(String serviceUser) {
        this.serviceUser = serviceUser;
    }

    public String getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(String serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public String getServiceVideo() {
        return serviceVideo;
    }

    public void setServiceVideo(String serviceVideo) {
        this.serviceVideo = serviceVideo;
    }

    public String getServiceSns() {
        return serviceSns;
    }

    public void setServiceSns(String serviceSns) {
        this.serviceSns = serviceSns;
    }

    public String getServiceEc() {
        return serviceEc;
    }

    public void setServiceEc(String serviceEc) {
        this.serviceEc = serviceEc;
    }

    public String getServicePoint() {
        return servicePoint;
    }

    public void setServicePoint(String servicePoint) {
        this.servicePoint = servicePoint;
    }

    public String getServiceAdv() {
        return serviceAdv;
    }

    public String getServiceAuth() {
        return serviceAuth;
    }

    public void setServiceAuth(String serviceAuth) {
        this.serviceAuth = serviceAuth;
    }

    public void setServiceAdv(String serviceAdv) {
        this.serviceAdv = serviceAdv;
    }

    public String getServiceMall() {
        return serviceMall;
    }

    public void setServiceMall(String serviceMall) {
        this.serviceMall = serviceMall;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getImageHost() {
        return imageHost;
    }

    public void setImageHost(String imageHost) {
        this.imageHost = imageHost;
    }

    /**
     * Case-insensitive whole-name match, so "production" gives true and "ProductionA2" gives
     * false. A null config or name also counts as production.
     */
    public static boolean isProduction(ServerConfig config) {

        return config == null || config.name == null || config.name.equalsIgnoreCase("Production");

    }

    /**
     * True only for a name equal to "ProductionA2" ignoring case, or when the config or name is
     * null.
     */
    public static boolean isA2(ServerConfig config) {
        return config == null || config.name == null || config.name.equalsIgnoreCase("ProductionA2");

    }

}
