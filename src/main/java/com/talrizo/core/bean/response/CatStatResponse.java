/*
 * Response holding two lists of CategoryBean, catsCoach and catsNormal, and two single
 * CategoryBean entries; each accessor only stores or returns its field, and anything the server
 * omits stays null.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.CategoryBean;

import java.util.List;

public class CatStatResponse extends BaseResponse {
    /**
     * Setters keep the caller's list reference rather than a copy, so later changes to that list
     * show through the getters.
     */
    private List<CategoryBean> catsCoach;
    private List<CategoryBean> catsNormal;
    private CategoryBean catEssence;// 精华分类
    private CategoryBean catRecommend;// 推荐分类

    public CategoryBean getCatRecommend() {
        return catRecommend;
    }

    public void setCatRecommend(CategoryBean catRecommend) {
        this.catRecommend = catRecommend;
    }

    public CategoryBean getCatEssence() {
        return catEssence;
    }

    public void setCatEssence(CategoryBean catEssence) {
        this.catEssence = catEssence;
    }

    public List<CategoryBean> getCatsNormal() {
        return catsNormal;
    }

    public void setCatsNormal(List<CategoryBean> catsNormal) {
        this.catsNormal = catsNormal;
    }

    public List<CategoryBean> getCatsCoach() {
        return catsCoach;
    }

    public void setCatsCoach(List<CategoryBean> catsCoach) {
        this.catsCoach = catsCoach;
    }
}
