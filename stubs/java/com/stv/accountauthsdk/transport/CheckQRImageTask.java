// Stand-in for LeTV's account auth SDK (com.stv.accountauthsdk): the callback of a QR code check.
package com.stv.accountauthsdk.transport;

public class CheckQRImageTask {

    public interface CheckQRImageCallback {
        void onQRImageChecked(boolean success, int errCode, String authcode);
    }
}
