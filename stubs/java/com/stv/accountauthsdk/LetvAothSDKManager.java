// Stand-in for the LeTV account server calls of the account auth SDK (com.stv.accountauthsdk),
// a sign-in service that is not on this machine. GetQRImageUrl makes a QR code for a new key
// (ZXing, written as a PNG file in the app's cache); CheckQRImage answers that the code is not
// authorised, every time: nobody can sign in.
package com.stv.accountauthsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.stv.accountauthsdk.transport.CheckQRImageTask;
import com.stv.accountauthsdk.transport.CreateQRImageTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class LetvAothSDKManager {

    /** "未登录": the code was not authorised */
    private static final int ERROR_NOT_AUTHORISED = 20109;
    private static final int ERROR_QR_FAILED = 1;
    private static final int QR_SIZE = 400;

    public static boolean GetQRImageUrl(Context context, String appid, String appsecret,
                                        final CreateQRImageTask.QRImageGotCallback callback) {
        final String key = UUID.randomUUID().toString();
        String url = null;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(key, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
            File file = new File(context.getCacheDir(), "qr_" + key + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            url = Uri.fromFile(file).toString();
        } catch (WriterException | IOException e) {
            e.printStackTrace();
        }
        final String imageUrl = url;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (imageUrl != null) {
                    callback.onQRImageGot(true, 0, key, imageUrl);
                } else {
                    callback.onQRImageGot(false, ERROR_QR_FAILED, null, null);
                }
            }
        });
        return imageUrl != null;
    }

    public static boolean CheckQRImage(Context context, String key, String appid, String appsecret,
                                       final CheckQRImageTask.CheckQRImageCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onQRImageChecked(false, ERROR_NOT_AUTHORISED, "");
            }
        });
        return true;
    }
}
