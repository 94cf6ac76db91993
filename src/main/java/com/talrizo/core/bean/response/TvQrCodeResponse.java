/*
 * Response pairing a TvQrCode with a UserRoles user; two derived flags read the code's dakaStatus,
 * 1 for isQrStart and 2 for isQrEnd.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.TvQrCode;
import com.talrizo.core.bean.UserRoles;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 电视端二维码信息bean
 */
public class TvQrCodeResponse extends BaseResponse {

    private TvQrCode tvQRCode;

    private UserRoles user;

    public TvQrCode getTvQRCode() {
        return tvQRCode;
    }

    public void setTvQRCode(TvQrCode tvQRCode) {
        this.tvQRCode = tvQRCode;
    }

    public UserRoles getUser() {
        return user;
    }

    public void setUser(UserRoles user) {
        this.user = user;
    }

    @JsonIgnore
    public boolean isQrEnd() {
        // The code and its boxed status are null-checked first, so the == 2 unboxing cannot throw;
        // @JsonIgnore keeps this flag out of JSON.
        return tvQRCode != null && tvQRCode.getDakaStatus() != null && tvQRCode.getDakaStatus() == 2;
    }

    @JsonIgnore
    public boolean isQrStart(){
        return tvQRCode != null && tvQRCode.getDakaStatus() != null && tvQRCode.getDakaStatus() == 1;
    }
}
