/*
 * Response carrying one page of TrainingRecord data with a total count and its own last flag.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.TrainingRecord;

import java.util.List;

/**分页数据*/
public class PagedDataResponse extends BaseResponse {
    private List<TrainingRecord> data;
    /**
     * Separate from BaseResponse's last: setLast writes only this field, so getLast() sees it
     * while the inherited isLast() does not.
     */
    private Boolean last;
    private int total;

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<TrainingRecord> getData() {
        return this.data;
    }

    public void setData(List<TrainingRecord> data) {
        this.data = data;
    }

    public Boolean getLast() {
        return this.last;
    }

    @Override
    public void setLast(Boolean last) {
        this.last = last;
    }
}
