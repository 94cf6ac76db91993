/*
 * Shows a QR code for account sign-in and polls until it is scanned. Each resume asks the SDK for
 * a fresh QR key and image URL. The URL callback keeps the key and starts a LoadImageTask, whose
 * callback shows the image and schedules a check three seconds later. Each check sends the saved
 * key to CheckQRImage. A success passes the auth code to the SDK-wide mGetAuthCodeCallback and
 * finishes, while a failure reschedules only if the screen is still resumed. onPause and onStop
 * cancel any pending check, and the back key reports error code 20104 to the same callback.
 */
package com.example.letvaccountauthsdk;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.letv.core.R;
import com.stv.accountauthsdk.LetvAccountAuthSDK;
import com.stv.accountauthsdk.LetvAothSDKManager;
import com.stv.accountauthsdk.MResource;
import com.stv.accountauthsdk.Utils;
import com.stv.accountauthsdk.transport.CheckQRImageTask;
import com.stv.accountauthsdk.transport.CreateQRImageTask;
import com.stv.accountauthsdk.transport.LoadImageTask;

public class QRCodeAuthAccountActivity extends Activity {
    private ImageView qrImageView;

    /**
     * Key of the QR code on screen, set on each successful image-URL reply and read by every poll;
     * null until the first reply.
     */
    private String qrKey = null;

    /**
     * Only the first request of this instance skips the refresh toast; every later resume shows
     * it.
     */
    private boolean firstLoad = true;

    /**
     * Time of the last back press that was reported; starting at 0 makes the first press always
     * report.
     */
    private long lastBackTime = 0;

    /**
     * True between onResume and onPause; a failed check reschedules only while this is true, so
     * polling does not keep going after the screen is paused.
     */
    private boolean resumed = false;

    /**
     * Created with the activity on the main thread, so posted checks run on that thread's looper.
     */
    private Handler handler = new Handler();

    private void initViews() {
        qrImageView = (ImageView) findViewById(MResource.getResoure(this, "id",
                "html5_qrcode_image", false, R.layout.abc_action_menu_item_layout));
    }

    /**
     * Called from each onResume, so returning to the screen always fetches a new key and image and
     * replaces the shown code.
     */
    private void requestQRCode() {
        if (firstLoad) {
            firstLoad = false;
        } else {
            Toast.makeText(
                    QRCodeAuthAccountActivity.this,
                    getString(MResource.getResoure(QRCodeAuthAccountActivity.this, "string",
                            "toast_qrcode_update",
                            false, R.string.toast_qrcode_update)),
                    Toast.LENGTH_SHORT).show();
        }
        if (LetvAothSDKManager.GetQRImageUrl(this, LetvAccountAuthSDK.appid,
                LetvAccountAuthSDK.appsecret, qrImageCallback)) {
        }
    }

    CreateQRImageTask.QRImageGotCallback qrImageCallback = new CreateQRImageTask.QRImageGotCallback() {

        @Override
        public void onQRImageGot(boolean success, int errCode,
                                 String keyValue, String gotQrCodeUrl) {
            if (success) {
                // The key is stored before the image loads, so the first poll, which is scheduled
                // only after loading, already has it.
                qrKey = keyValue;
                Log.i("qrdebug", "=====qrcode image url======" + gotQrCodeUrl
                        + "=====qrcode key=======" + keyValue);
                // The MD5 of the image URL is passed as the task's key; onImageLoaded treats an
                // empty key as a failed load.
                new LoadImageTask(QRCodeAuthAccountActivity.this, Utils.getMd5(
                        gotQrCodeUrl), gotQrCodeUrl, loadImageCallback).execute();
            } else {
                Toast.makeText(
                        QRCodeAuthAccountActivity.this,
                        getString(MResource.getResoure(QRCodeAuthAccountActivity.this, "string",
                                "toast_qrcode_create_failed",
                                false, R.string.toast_qrcode_create_failed)),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    LoadImageTask.LoadImageCallback loadImageCallback = new LoadImageTask.LoadImageCallback() {

        @Override
        public void onImageLoaded(String key,
                                  final Drawable image,
                                  String fileName) {
            // Polling starts only once both an image and a non-empty key arrive; otherwise the
            // launcher icon replaces the code, a toast is shown and no check is scheduled.
            if (image != null && !TextUtils.isEmpty(key)) {
                qrImageView.setImageDrawable(image);
                scheduleCheck();
            } else {
                qrImageView.setImageResource(R.mipmap.ic_launcher);
                Toast.makeText(
                        QRCodeAuthAccountActivity.this,
                        getString(MResource.getResoure(QRCodeAuthAccountActivity.this, "string",
                                "toast_qrcode_create_failed",
                                false, R.string.toast_qrcode_create_failed)),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    // polls the scan state every 3 seconds
    private void scheduleCheck() {
        // Removing first leaves at most one pending check, so repeated calls restart the 3-second
        // delay instead of stacking polls.
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, 3000L);
    }

    private void cancelCheck() {
        handler.removeCallbacks(checkRunnable);
    }

    private Runnable checkRunnable = new Runnable() {

        @Override
        public void run() {
            // qrKey is read when the check runs, so a poll after a newer image-URL reply sends the
            // newer key.
            String inputKey = qrKey;
            Log.i("QRCodeAuthAccountActivity", "======CheckQRImage==input key value=====" + inputKey);
            LetvAothSDKManager.CheckQRImage(QRCodeAuthAccountActivity.this,
                    inputKey, LetvAccountAuthSDK.appid, LetvAccountAuthSDK.appsecret, checkCallback);
        }
    };

    CheckQRImageTask.CheckQRImageCallback checkCallback = new CheckQRImageTask.CheckQRImageCallback() {

        @Override
        public void onQRImageChecked(boolean success, int errCode,
                                     String authcode) {
            if (success) {
                // The screen finishes only when a callback is registered; with none, nothing is
                // reported and no further check is scheduled.
                if (LetvAccountAuthSDK.mGetAuthCodeCallback != null) {
                    Log.i("QRCodeAuthAccountActivity", "== mCheckQRImageCallback == = success======");
                    LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(0, authcode);
                    finish();
                }

            } else {
                // Any failure, including a code not yet scanned, simply schedules another check
                // three seconds later while the screen is resumed.
                if (resumed) {
                    scheduleCheck();
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getResoure(QRCodeAuthAccountActivity.this, "layout",
                "qrcode_auth_activity", false, R.anim.abc_grow_fade_in_from_bottom));
        // Views are looked up after the layout is set; the first QR request waits for onResume.
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before cancelling, so a check reply that arrives after the pause does not
        // reschedule.
        resumed = false;
        cancelCheck();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Reports at most once per second. With lastBackTime at 4500, a press at 5200 (700
                // ms) is ignored, while one at 5600 (1100 ms) reports and sets lastBackTime to
                // 5600.
                if ((System.currentTimeMillis() - lastBackTime) > 1000) {
                    if (LetvAccountAuthSDK.mGetAuthCodeCallback != null) {
                        Log.i("QRCodeAuthAccountActivity", "==KEYCODE_BACK == = get code fail======");
                        LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(20104, "");
                    }
                    lastBackTime = System.currentTimeMillis();
                }
                break;
            default:
                break;
        }

        // The key is always passed on to the default handling, whether or not it was reported.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onImageLoaded schedules a check without looking at resumed, so a load that finishes
        // after onPause could post one; this cancels it again.
        cancelCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the request, so a failed check that replies while the screen is shown can
        // reschedule.
        resumed = true;
        requestQRCode();
    }

}
