/*
 * Response holding three Info entries, recommendActionInfo, recommendFoodInfo and recommendQaInfo,
 * plus a list of RecommendBean; each accessor only stores or returns its field.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Info;
import com.talrizo.core.bean.RecommendBean;

import java.util.List;

public class RecommendInfoResponse extends BaseResponse {
    /**
     * The three Info fields are independent; setting one leaves the others untouched and null if
     * unset.
     */
    private Info recommendActionInfo;
    private Info recommendFoodInfo;
    private Info recommendQaInfo;
    /**
     * The list is kept by reference, not copied, and stays null if never set.
     */
    private List<RecommendBean> recommends;

    public List<RecommendBean> getRecommends() {
        return this.recommends;
    }

    public void setRecommends(List<RecommendBean> recommends) {
        this.recommends = recommends;
    }

    public Info getRecommendFoodInfo() {
        return this.recommendFoodInfo;
    }

    public void setRecommendFoodInfo(Info recommendFoodInfo) {
        this.recommendFoodInfo = recommendFoodInfo;
    }

    public Info getRecommendQaInfo() {
        return this.recommendQaInfo;
    }

    public void setRecommendQaInfo(Info recommendQaInfo) {
        this.recommendQaInfo = recommendQaInfo;
    }

    public Info getRecommendActionInfo() {
        return this.recommendActionInfo;
    }

    public void setRecommendActionInfo(Info recommendActionInfo) {
        this.recommendActionInfo = recommendActionInfo;
    }
}
