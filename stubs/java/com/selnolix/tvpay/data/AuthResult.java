// Stand-in for the Selnolix (kkpay) SDK's identification reply.
package com.selnolix.tvpay.data;

import java.util.List;

public class AuthResult extends Result {

    public List<Data> data;

    public static class Data {
    }
}
