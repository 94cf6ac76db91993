// Stand-in for the Selnolix (kkpay) SDK's key simulation: the key goes down and up through
// Instrumentation, off the main thread as Instrumentation requires.
package com.selnolix.tvpay.utils;

import android.app.Instrumentation;

public class CommonUtil {

    public static void sendSimulateKeycode(final int keyCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new Instrumentation().sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
