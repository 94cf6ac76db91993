// Stand-in for the Selnolix (kkpay) SDK's order request: the fields under their wire names, the
// signature apart; toString() is the URL-encoded form the cashier page and the order servers take.
package com.selnolix.tvpay.data;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class Request {

    private final TreeMap<String, String> data = new TreeMap<>();
    private String sign;
    private int payAmount;

    public void setAccessToken(String accessToken) {
        data.put("access_token", accessToken);
    }

    public void setOpenId(String openId) {
        data.put("open_id", openId);
    }

    public void setDeviceId(String deviceId) {
        data.put("device_id", deviceId);
    }

    public void setRandomNum(String randomNum) {
        data.put("randomnum", randomNum);
    }

    public void setAndroidId(String androidId) {
        data.put("android_id", androidId);
    }

    public void setWifi_mac(String wifiMac) {
        data.put("wifi_mac", wifiMac);
    }

    public void setCpId(String cpId) {
        data.put("cp_id", cpId);
    }

    public void setAppId(String appId) {
        data.put("app_id", appId);
    }

    public void setGoodsId(String goodsId) {
        data.put("goods_id", goodsId);
    }

    public void setGoodsName(String goodsName) {
        data.put("goods_name", goodsName);
    }

    public void setCpOrderId(String cpOrderId) {
        data.put("cp_order_id", cpOrderId);
    }

    public void setPrice(String price) {
        data.put("price", price);
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
        data.put("pay_amount", String.valueOf(payAmount));
    }

    public int getPayAmount() {
        return payAmount;
    }

    public void setAppUserId(String appUserId) {
        data.put("app_user_id", appUserId);
    }

    public void setDistributionChannels(String distributionChannels) {
        data.put("distribution_channels", distributionChannels);
    }

    public void setCpPrivateInfo(String cpPrivateInfo) {
        data.put("cp_private_info", cpPrivateInfo);
    }

    public void setNotifyUrl(String notifyUrl) {
        data.put("notify_url", notifyUrl);
    }

    public void setUseSelnolixUserSys(String useSelnolixUserSys) {
        data.put("use_selnolix_user_sys", useSelnolixUserSys);
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * The signed fields: every field set so far except the signature.
     */
    public Map<String, String> getRequestData() {
        return new TreeMap<>(data);
    }

    public void validateCpId() {
        require("cp_id");
    }

    public void validateAppId() {
        require("app_id");
    }

    public void validateGoodsId() {
        require("goods_id");
    }

    public void validateGoodsName() {
        require("goods_name");
    }

    public void validatePrice() {
        require("price");
    }

    public void validatePayAmount() {
        if (payAmount <= 0) {
            throw new IllegalArgumentException("payAmount can not be null!");
        }
    }

    public void validateUseSelnolixUserSys() {
        require("use_selnolix_user_sys");
    }

    public void validateDistributionChannels() {
        require("distribution_channels");
    }

    public void validateCpOrderId() {
        require("cp_order_id");
    }

    public void validateSign() {
        if (TextUtils.isEmpty(sign)) {
            throw new IllegalArgumentException("sign can not be null!");
        }
    }

    private void require(String key) {
        if (TextUtils.isEmpty(data.get(key))) {
            throw new IllegalArgumentException(key + " can not be null!");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : data.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
            if (sign != null) {
                sb.append("sign=").append(URLEncoder.encode(sign, "UTF-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
    }
}
