// Stand-in for the YunOS app pay SDK's order states; orderStatus is the state's name as the server
// sends it.
package com.yunos.tv.apppaysdk.business.bean;

public enum OrderPayStatus {

    UNKNOWN,
    CREATED,
    WAITING_FOR_PAY,
    PAID,
    PAY_FAILED,
    PAY_CANCEL,
    CLOSED,
    REFUNDING,
    REFUNDED,
    PAY_TIME_OUT;

    public final String orderStatus = name();
}
