/*
 * Response carrying a list of TrainingSettings under recommends, stored and returned as given and
 * null if never set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.TrainingSettings;

import java.util.List;

/**
 * 推荐计划列表结果
 */
public class RecommendedListResponse extends BaseResponse{
    private List<TrainingSettings> recommends;

    public List<TrainingSettings> getRecommends() {
        return recommends;
    }

    public void setRecommends(List<TrainingSettings> recommends) {
        this.recommends = recommends;
    }
}
