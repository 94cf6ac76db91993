// Stand-in for the Shafa (ixvevio) pay SDK's entry class, under its obfuscated name and members as
// the app calls them. Billing stand-in: no payment is made; every order is answered at once with
// the stand-in's own status STATUS_CANCELLED (the app counts only status 11 as paid).
package com.ixvevio.pay;

import android.content.Context;

public class b_2 {

    public static final int STATUS_CANCELLED = -1;

    public interface a {
        void a(int statusCode, a_2 order);
    }

    public static void a(Context context, String appId, String appSecret) {
    }

    public static void a(a_2 order, a callback) {
        callback.a(STATUS_CANCELLED, order);
    }
}
