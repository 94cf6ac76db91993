package com.talrizo.core.bean.response;

import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.RecommendBean;

import java.util.List;

public class RecommendInfoResponse extends BaseResponse {
    /**
     * The three single infos and the recommends list may each be null independently.
     */
    private InfoBean recommendActionInfo;
    private InfoBean recommendFoodInfo;
    private InfoBean recommendQaInfo;
    private List<RecommendBean> recommends;

    public List<RecommendBean> getRecommends() {
        return this.recommends;
    }

    public void setRecommends(List<RecommendBean> recommends) {
        this.recommends = recommends;
    }

    public InfoBean getRecommendFoodInfo() {
        return this.recommendFoodInfo;
    }

    public void setRecommendFoodInfo(InfoBean recommendFoodInfo) {
        this.recommendFoodInfo = recommendFoodInfo;
    }

    public InfoBean getRecommendQaInfo() {
        return this.recommendQaInfo;
    }

    public void setRecommendQaInfo(InfoBean recommendQaInfo) {
        this.recommendQaInfo = recommendQaInfo;
    }

    public InfoBean getRecommendActionInfo() {
        return this.recommendActionInfo;
    }

    public void setRecommendActionInfo(InfoBean recommendActionInfo) {
        this.recommendActionInfo = recommendActionInfo;
    }
}
