package com.pridelix.appspeed.model;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the vms/ids server replies: {code, type, content, description}.
 */
public class ApiResponse {

    /**
     * Gson fills fields by these names; an absent one stays 0 or null.
     */
    @SerializedName("code")
    private int code;

    // 1 means content is AES encrypted
    @SerializedName("type")
    private int type;

    /**
     * When type is 1 this must be decrypted before it is parsed.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("description")
    private String description;

    public int getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }
}
