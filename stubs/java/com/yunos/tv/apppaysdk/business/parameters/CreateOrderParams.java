// Stand-in for the YunOS app pay SDK's order parameters (price in cents).
package com.yunos.tv.apppaysdk.business.parameters;

public class CreateOrderParams {

    private String callbackUrl;
    private String orderNo;
    private String price;
    private String productName;
    private String productId;

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
