// Stand-in for LeTV's account auth SDK (com.stv.accountauthsdk): the callback of a QR code request.
package com.stv.accountauthsdk.transport;

public class CreateQRImageTask {

    public interface QRImageGotCallback {
        void onQRImageGot(boolean success, int errCode, String keyValue, String gotQrCodeUrl);
    }
}
