/*
 * Validates each order field as it is set, writes it into the inherited Request and returns the
 * builder so calls can chain. Required fields throw IllegalArgumentException when null or empty,
 * while optional ones are skipped in that case. Both kinds throw when longer than their limit,
 * measured in String.length() characters. validate() then runs the Request's own per-field checks.
 */
package com.selnolix.tvpay.data.builder;

import android.text.TextUtils;

/**
 * kkpay order request builder
 */
public class SelnolixPayOrderBuilder extends RequestBuilder {

    /**
     * Calls the Request's checks in a fixed order and always returns true, so the return value
     * carries no outcome of those checks; only what the calls themselves do matters.
     */
    @Override
    public boolean validate() {
        request.validateCpId();
        request.validateAppId();
        request.validateGoodsId();
        request.validateGoodsName();
        request.validatePrice();
        request.validatePayAmount();
        request.validateUseSelnolixUserSys();
        request.validateDistributionChannels();
        request.validateCpOrderId();
        request.validateSign();
        return true;
    }
    /**
     * Optional: null or empty leaves androidId unset, and anything over 32 characters throws.
     */
    public SelnolixPayOrderBuilder setAndroidId(String androidid) throws Exception{

        if (!TextUtils.isEmpty(androidid)) {
            if (androidid.length() > 32) {
                throw new IllegalArgumentException("androidId.length() can not be greater than 32!");
            }
            request.setAndroidId(androidid);
        }
        return this;
    }
    /**
     * Optional like setAndroidId, with a 20-character cap; a colon-separated MAC such as
     * aa:bb:cc:dd:ee:ff is 17 characters and passes.
     */
    public SelnolixPayOrderBuilder setWifi_mac(String wifi_mac) throws Exception{

        if (!TextUtils.isEmpty(wifi_mac)) {
        if (wifi_mac.length() > 20) {
            throw new IllegalArgumentException("wifi_mac.length() can not be greater than 20!");
        }
        request.setWifi_mac(wifi_mac);
    }
        return this;
    }

    /**
     * Required field: null or empty throws, as does anything over 20 characters; setAppId and
     * setGoodsId follow the same pattern.
     */
    public SelnolixPayOrderBuilder setCpId(String cpId) throws Exception{
        if (TextUtils.isEmpty(cpId)) {
            throw new IllegalArgumentException("cpId can not be null!");
        }
        if (cpId.length() > 20) {
            throw new IllegalArgumentException("cpId.length() can not be greater than 20!");
        }
        request.setCpId(cpId);
        return this;
    }
    public SelnolixPayOrderBuilder setAppId(String appId) throws Exception{
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appId can not be null!");
        }
        if (appId.length() > 20) {
            throw new IllegalArgumentException("appId.length() can not be greater than 20!");
        }
        request.setAppId(appId);
        return this;
    }
    
    public SelnolixPayOrderBuilder setGoodsId(String goodsId) throws Exception{
        if (TextUtils.isEmpty(goodsId)) {
            throw new IllegalArgumentException("goodsId can not be null!");
        }
        if (goodsId.length() > 20) {
            throw new IllegalArgumentException("goodsId.length() can not be greater than 20!");
        }
        request.setGoodsId(goodsId);
        return this;
    }
    
    /**
     * Required, up to 32 characters; setCpOrderId below keeps the same rule with a 64-character
     * cap.
     */
    public SelnolixPayOrderBuilder setGoodsName(String goodsName) throws Exception{
        if (TextUtils.isEmpty(goodsName)) {
            throw new IllegalArgumentException("goodsName can not be null!");
        }
        if (goodsName.length() > 32) {
            throw new IllegalArgumentException("goodsName.length() can not be greater than 32!");
        }
        request.setGoodsName(goodsName);
        return this;
    }
    
    public SelnolixPayOrderBuilder setCpOrderId(String cpOrderId) throws Exception{
        if (TextUtils.isEmpty(cpOrderId)) {
            throw new IllegalArgumentException("cpOrderId can not be null!");
        }
        if (cpOrderId.length() > 64) {
            throw new IllegalArgumentException("cpOrderId.length() can not be greater than 64!");
        }
        request.setCpOrderId(cpOrderId);
        return this;
    }
    
    /**
     * Parses the string only to check it, then stores the original text. Anything Float.valueOf
     * rejects becomes IllegalArgumentException, and the parsed value must lie in [0, 1000000). For
     * example "12.50" passes and is stored as "12.50", while "1000000" and "-0.01" are rejected.
     */
    public SelnolixPayOrderBuilder setPrice(String price) throws Exception{
        if (TextUtils.isEmpty(price)) {
            throw new IllegalArgumentException("price can not be null!");
        }
        float temp = 0;
        try {
            temp = Float.valueOf(price);
        } catch (Exception e) {
            throw new IllegalArgumentException("price must be float(6.2)");
        }
        if (temp<0 || temp>=1000000) {
            throw new IllegalArgumentException("price can not be More than 999999.99 or less than 0!");
        }
        request.setPrice(price);
        return this;
    }
    /**
     * Zero is rejected along with negatives, so the smallest accepted amount is 1.
     */
    public SelnolixPayOrderBuilder setPayAmount(int payAmount) throws Exception{
        if (payAmount <= 0 ) {
            throw new IllegalArgumentException("payAmount can not be Less than 0!");
        }
        request.setPayAmount(payAmount);
        return this;
    }
    public int getPayAmount(){
        return  request.getPayAmount();
    }
    /**
     * Optional, up to 32 characters; setCpPrivateInfo (64) and setNotifyUrl (128) below follow the
     * same skip-if-empty rule.
     */
    public SelnolixPayOrderBuilder setAppUserId(String appUserId) throws Exception{
        if (!TextUtils.isEmpty(appUserId)) {
            if (appUserId.length() > 32){
                throw new IllegalArgumentException("appUserId.length() can not be greater than 32!");
            }
            request.setAppUserId(appUserId);
        }
        return this;
    }
    /**
     * Required and at most 3 characters, so a value such as "1234" throws.
     */
    public SelnolixPayOrderBuilder setDistributionChannels(String distributionChannels) throws Exception{
        if (TextUtils.isEmpty(distributionChannels)){
            throw new IllegalArgumentException("distributionChannels can not be null!");
        }
        if (distributionChannels.length()>3){
            throw new IllegalArgumentException("distributionChannels.length() can not be greater than 3!");
        }
        request.setDistributionChannels(distributionChannels);
        return this;
    }
    public SelnolixPayOrderBuilder setCpPrivateInfo(String cpPrivateInfo) throws Exception{
        if (!TextUtils.isEmpty(cpPrivateInfo)) {
            if (cpPrivateInfo.length() > 64){
                throw new IllegalArgumentException("cpPrivateInfo.length() can not be greater than 64!");
            }
            request.setCpPrivateInfo(cpPrivateInfo);
        }
        return this;
    }
    public SelnolixPayOrderBuilder setNotifyUrl(String notifyUrl) throws Exception{
        if (!TextUtils.isEmpty(notifyUrl)) {
            if (notifyUrl.length() > 128){
                throw new IllegalArgumentException("notifyUrl.length() can not be greater than 128!");
            }
            request.setNotifyUrl(notifyUrl);
        }
        return this;
    }

    /**
     * Required, up to 100 characters. It writes the same field as RequestBuilder.sign(), so
     * whichever of the two runs last decides the stored signature.
     */
    public SelnolixPayOrderBuilder setSign(String sign) throws Exception{
        if (TextUtils.isEmpty(sign)){
            throw new IllegalArgumentException("sign can not be null!");
        }
        if (sign.length()>100){
            throw new IllegalArgumentException("sign.length() can not be greater than 100!");
        }
        request.setSign(sign);
        return this;
    }
    /**
     * Accepts only the exact strings "1" or "0", so " 1" or "true" throws. It calls isEmpty()
     * directly instead of TextUtils, so a null argument ends in NullPointerException rather than
     * IllegalArgumentException, and unlike the other setters it declares no checked exception.
     */
    public SelnolixPayOrderBuilder setUseSelnolixUserSys(String useSelnolixUserSys){
        if (useSelnolixUserSys.isEmpty()){
            throw new IllegalArgumentException("isUseSelnolixUserSys can not be null!");
        }
        if (!"1".equals(useSelnolixUserSys) && !"0".equals(useSelnolixUserSys)){
            throw new IllegalArgumentException("isUseSelnolixUserSys must  be '1' or '0'!");
        }else {
            request.setUseSelnolixUserSys(useSelnolixUserSys);
        }
        return this;
    }

}
