// Stand-in for the Shafa (ixvevio) pay SDK's configuration: the app key and secret, of which the
// stand-in holds none, and the result callback type.
package com.ixvevio.pay;

public class PayConfig {

    public interface PayCallback {
        void onResult(int statusCode, OrderInfo order);
    }

    public static String getAppKey() {
        return null;
    }

    public static String getAppSecret() {
        return null;
    }
}
