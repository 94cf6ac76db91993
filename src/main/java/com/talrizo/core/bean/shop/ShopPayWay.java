/*
 * Enum of two pay ways: getValue gives the stored string name of each, and getPayWayDesc maps such
 * a stored string to a Chinese display label.
 */
package com.talrizo.core.bean.shop;

public enum ShopPayWay {
    Ali, Wechat;

    public String getValue() {
        String str = "";
        switch (this) {
            case Ali:
                str = "Alipay";
                break;
            case Wechat:
                str = "Wechat";
                break;
        }
        return str;
    }

    /**
     * Null or any unrecognised string is returned unchanged as its own description.
     */
    public static final String getPayWayDesc(String payWay) {
        String payWayDesc = payWay;
        if (payWay != null) {
            if (payWay.equals("Alipay")) {
                payWayDesc = "支付宝支付";
            } else if (payWay.equals("Wechat")) {
                payWayDesc = "微信支付";
            }
        }
        return payWayDesc;
    }


}
