package com.pridelix.appspeed.model;

import com.pridelix.appspeed.core.WsException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * SDK session data.
 */
public class SdkSession {
    private String appKey;

    private String userId;

    private String extra;

    private String channelId;

    private SdkSession() {
    }

    /**
     * Holder idiom: the class loader builds INSTANCE lazily and only once, on the first
     * getInstance call.
     */
    private static class SdkSessionHolder {
        private static final SdkSession INSTANCE = new SdkSession();
    }

    public static SdkSession getInstance() {
        return SdkSessionHolder.INSTANCE;
    }

    /**
     * @return String   app key.
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * @param appKey app key, must not be null or empty.
     */
    public void setAppKey(String appKey) throws WsException {
        if (appKey == null) {
            throw new WsException("appKey == null", -13);
        }

        if (appKey.trim().isEmpty()) {
            throw new WsException("appKey is empty", -14);
        }

        this.appKey = appKey;
    }

    /**
     * @return String   user id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Only null is rejected (-13). An empty user id is accepted, which matches the "" that clear()
     * stores.
     */
    public void setUserId(String userId) throws WsException {
        if (userId == null) {
            throw new WsException("userId == null", -13);
        }

        this.userId = userId;
    }

    /**
     * Get extra JSON data.
     * @return String  extra json data.
     */
    public String getExtra() {
        return extra;
    }

    /**
     * Stores the JSON form of the given object, or "" if it is null or cannot be serialized.
     */
    public void setExtra(JsonObject extraObj) {
        try {
            extra = extraObj == null ? "" : new Gson().toJson(extraObj);
        } catch (Exception e) {
            e.printStackTrace();
            extra = "";
        }
    }

    /**
     *
     * @return String  Channel ID.
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * @param channelId String Channel ID.
     * @throws WsException if channelId is null or empty.
     */
    public void setChannelId(String channelId) throws WsException {
        if (channelId == null) {
            throw new WsException("channelId == null", -13);
        }

        if (channelId.trim().isEmpty()) {
            throw new WsException("channelId is empty", -14);
        }

        this.channelId = channelId;
    }

    /**
     * Resets user id and extra data.
     */
    public void clear() {
        userId = "";
        extra = "";
    }
}
