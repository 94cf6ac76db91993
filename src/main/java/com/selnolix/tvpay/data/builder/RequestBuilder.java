/*
 * Holds one Request per builder and lets subclasses fill it through setters. sign() computes a
 * signature over the request's current data and stores it back, so it belongs after the other
 * fields are set. getRequest() hands out the same instance the builder keeps writing to.
 */
package com.selnolix.tvpay.data.builder;

import android.text.TextUtils;

import com.selnolix.tvpay.data.Request;
import com.selnolix.tvpay.utils.Signature;

public abstract class RequestBuilder {

    protected Request request = new Request();

    public void setAccessToken(String accessToken) {
        request.setAccessToken(accessToken);
    }
    
    public void setOpenId(String openId) {
        request.setOpenId(openId);
    }
    
    /**
     * A null or empty deviceId is skipped and the field stays untouched, while a value longer than
     * 32 characters throws.
     */
    public void setDeviceId(String deviceId) throws Exception{
        if (!TextUtils.isEmpty(deviceId)) {
            if (deviceId.length() > 32){
                throw new IllegalArgumentException("deviceId.length() can not be greater than 32!");
            }
            request.setDeviceId(deviceId);
        }

    }

    public void setRandomNum(String randomNum) {
        request.setRandomNum(randomNum);
    }


    public Request getRequest() {
        return request;
    }

    /**
     * Signs the request data with the given key and stores the signature in the request.
     */
    public void sign(String key) {
        String str = Signature.doSign(request.getRequestData(), key, "UTF-8");
        request.setSign(str);
    }

    public abstract boolean validate();

}
