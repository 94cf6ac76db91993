/*
 * Response wrapping a single PayMember, null until set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.PayMember;

public class PayMemberResponse extends BaseResponse {
    private PayMember payMember;

    public PayMember getPayMember() {
        return this.payMember;
    }

    public void setPayMember(PayMember payMember) {
        this.payMember = payMember;
    }
}
