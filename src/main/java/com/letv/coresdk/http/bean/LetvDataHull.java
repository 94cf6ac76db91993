package com.letv.coresdk.http.bean;

/**
 * What one request brought back, where from, and how it went.
 */
public class LetvDataHull {
    public enum DataSource {
        /** fetched from the server */
        NETWORK,
        /** read from the disk cache, without asking the server */
        SD_CACHE,
        /** the cached copy, which the server answered Not Modified for */
        NETWORK_SD_CACHE
    }

    /**
     * 258 the request failed (no answer, or an HTTP error), 259 the reply was parsed, 263 the reply
     * could not be parsed, 272 no network.
     */
    public int dataType;
    /** the HttpRequest's requestType */
    public int requestType;
    /**
     * Null when the request failed; set only when a 200 reply or, on a 304, the cached copy came
     * back.
     */
    public DataSource dataSource;
    /**
     * The reply text, or the cached copy on a 304; null when the request failed.
     */
    public String sourceData;
    public LetvBaseBean dataEntity;
    public String cacheKey;
    /** the reply's Last-Modified header */
    public String lastModified;
    public String message;
}
