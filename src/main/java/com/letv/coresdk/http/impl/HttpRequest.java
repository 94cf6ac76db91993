/*
 * Base description of one HTTP request: a type code, a mutable url and tag, a cache flag and the
 * url as first given; subclasses supply the parameter builder and cache key.
 */
package com.letv.coresdk.http.impl;

/**
 * 基本参数
 *
 */
public abstract class HttpRequest {

    public final int requestType; //请求类型

    public String url; //url
    public String tag; //标记
    private boolean cacheFlag = false; //缓存标记，默认为否
    private final String originalUrl;

    /**
     * @param url
     * @param tag
     * @param type
     */
    public HttpRequest(String url, String tag, int type){
        this.url = url;
        this.tag = tag;
        this.requestType = type;
        // Kept apart from url, which is public and may be reassigned; CacheableRequest reads this
        // copy for the Host header.
        this.originalUrl = url;
    }

    /** 构造参数 */
    public abstract StringBuilder buildParams();

    /** 缓存Key */
    public abstract String getCacheKey();

    public void setCacheFlag(boolean cacheFlag) {
        this.cacheFlag = cacheFlag;
    }

    public String getOriginalUrl() {
        return this.originalUrl;
    }

    public boolean isCacheFlag() {
        return cacheFlag;
    }
}
