/*
 * Response carrying a list of PasterBean objects, stored and returned as given.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.PasterBean;

import java.util.List;

public class PasterListResponse extends BaseResponse {
    private List<PasterBean> pasters;

    public List<PasterBean> getPasters() {
        return this.pasters;
    }

    public void setPasters(List<PasterBean> pasters) {
        this.pasters = pasters;
    }
}
