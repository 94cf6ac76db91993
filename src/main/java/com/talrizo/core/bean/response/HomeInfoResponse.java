/*
 * Home screen response gathering unions, a billboard, a YiLiBao entry, lastCouponId, vip, three
 * topic flags, lastFollowFeedId and plan ids. Only setUnions reshapes its input, building a fresh
 * list without null entries; every other accessor simply stores or returns. Every field is boxed
 * or a reference, so any value the server leaves out reads as null rather than 0.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Billboard;
import com.talrizo.core.bean.UnionBean;
import com.talrizo.core.bean.YiLiBao;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的数据
 */
public class HomeInfoResponse extends BaseResponse {
    private List<UnionBean> unions;

    private Billboard billboard;

    private YiLiBao yiLiBao;

    private Integer lastCouponId;//最新的优惠券id

    /**
     * Boxed Integer, so null means absent rather than 0.
     */
    private Integer vip;

    public Integer getVip() {
        return vip;
    }

    public void setVip(Integer vip) {
        this.vip = vip;
    }

    public Integer getLastCouponId() {
        return lastCouponId;
    }

    public void setLastCouponId(Integer lastCouponId) {
        this.lastCouponId = lastCouponId;
    }

    public YiLiBao getYiLiBao() {
        return yiLiBao;
    }

    public void setYiLiBao(YiLiBao yiLiBao) {
        this.yiLiBao = yiLiBao;
    }

    public Billboard getBillboard() {
        return billboard;
    }

    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }

    public List<UnionBean> getUnions() {
        return unions;
    }

    // 过滤掉空元素；传入 null 时原样保存
    public void setUnions(List<UnionBean> unions) {
        // For [a, null, b] the loop stores a new list [a, b]; the caller's list is neither kept
        // nor changed.
        try {
            List<UnionBean> filtered = new ArrayList<UnionBean>();

            // On a null argument this loop throws NullPointerException, which the catch below
            // turns into storing null.
            for(UnionBean u : unions ){
                if(u == null)
                    continue;
                filtered.add(u);
            }
            this.unions = filtered;

        }catch(Exception e){
            this.unions = unions;
        }
    }

    /**
     * These three topic flags are boxed and stay null until set.
     */
    private Integer topicHasPublish;

    private Integer topicHasPraise;

    private Integer topicHasComment;

    public Integer getTopicHasPublish() {
        return topicHasPublish;
    }

    public void setTopicHasPublish(Integer topicHasPublish) {
        this.topicHasPublish = topicHasPublish;
    }

    public Integer getTopicHasPraise() {
        return topicHasPraise;
    }

    public void setTopicHasPraise(Integer topicHasPraise) {
        this.topicHasPraise = topicHasPraise;
    }

    public Integer getTopicHasComment() {
        return topicHasComment;
    }

    public void setTopicHasComment(Integer topicHasComment) {
        this.topicHasComment = topicHasComment;
    }

    /**
     * Boxed Long, null until set.
     */
    private Long lastFollowFeedId;

    public Long getLastFollowFeedId() {
        return lastFollowFeedId;
    }

    public void setLastFollowFeedId(Long lastFollowFeedId) {
        this.lastFollowFeedId = lastFollowFeedId;
    }

    /**
     * Stored as given, without copying or null filtering.
     */
    private List<Integer> planIds;

    public List<Integer> getPlanIds() {
        return planIds;
    }

    public void setPlanIds(List<Integer> planIds) {
        this.planIds = planIds;
    }
}
