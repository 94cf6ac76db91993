// Stand-in for the Selnolix (kkpay) SDK's goods list reply.
package com.selnolix.tvpay.data;

import java.util.List;

public class InfoResult extends Result {

    public List<Data> data;

    public static class Data {
    }
}
