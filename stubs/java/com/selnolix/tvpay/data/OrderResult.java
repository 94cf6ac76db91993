// Stand-in for the Selnolix (kkpay) SDK's order reply.
package com.selnolix.tvpay.data;

public class OrderResult extends Result {

    public Data data;

    public static class Data {
    }
}
