/*
 * Response carrying a list of Advertisement objects plus two int values, interval and startIndex;
 * the accessors only store and return them.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Advertisement;

import java.util.List;

public class AdvertListResponse extends BaseResponse {
    private List<Advertisement> advers;
    /**
     * Both ints default to 0 when never set, while the list stays null.
     */
    private int interval = 0;
    private int startIndex = 0;

    public List<Advertisement> getAdvers() {
        return this.advers;
    }

    public void setAdvers(List<Advertisement> advers) {
        this.advers = advers;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getInterval() {
        return this.interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
