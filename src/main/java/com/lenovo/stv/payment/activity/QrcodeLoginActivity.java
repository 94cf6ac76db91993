/*
 * Shows a login QR code that encodes a web login page plus this device's serial number and model,
 * then polls a status endpoint until another device completes the scan login. onResume starts a
 * 3-second polling stream on the io scheduler and onPause disposes it, so polling runs only while
 * the screen is in the foreground. Each poll goes through the shared QrcodeManager, which reports
 * back through showData. A "success" status stops polling, shows the logged-in account and posts a
 * message that stores the login data, broadcasts the login and opens LenovoPayActivity. A button
 * opens NormalLoginActivity, and a result code of 2 from it closes this screen too.
 */
package com.lenovo.stv.payment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.stv.payment.R;
import com.lenovo.stv.payment.datamanager.QrcodeManager;
import com.lenovo.stv.payment.lepay.LenovoPayment;
import com.lenovo.stv.payment.models.LoginData;
import com.lenovo.stv.payment.models.Product;
import com.lenovo.stv.payment.utils.QRCodeEncoder;
import com.lenovo.stv.payment.utils.UrlUtil;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class QrcodeLoginActivity extends Activity implements QrcodeManager.DataResultInterface {
    private static final String TAG = QrcodeLoginActivity.class.getSimpleName();
    private Button normalLoginButton;
    private View mLoginContainerView;
    private TextView mLoginResult;
    private View mLoginResultContainer;
    /**
     * User name taken from the successful status response; showData sets it before changeView uses
     * it for the result text and the handler copies it into Product.buyer_id.
     */
    private String account;

    private ImageView qrcodeView;
    private Context mContext;

    private LenovoPayment.PayCallBack payCallBack;

    private QrcodeManager qrcodeManager;

    /**
     * Subscription of the polling stream; replaced on every onResume and disposed in onPause or
     * once login succeeds.
     */
    private Disposable observable;

    /**
     * Created during field initialization on the main thread, so it is bound to the main looper
     * and message 1 is handled there, whichever thread called changeView.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.i(TAG, "save lenovoid values");
                    // The login data is saved and the login broadcast sent before the pay screen
                    // starts and this activity finishes; saveLenovoIdValues inserts on its own
                    // thread, so it returns before the row is written.
                    LoginData loginData = (LoginData) msg.obj;
                    StvLIDTool.saveLenovoIdValues(mContext, loginData);
                    StvLIDTool.sendSynchAction(mContext, "login");
                    Log.i(TAG, "show lenovo pay qrcode");
                    Product.buyer_id = account;
                    Intent intent = new Intent();
                    intent.setClass(QrcodeLoginActivity.this, LenovoPayActivity.class);
                    startActivity(intent);
                    finish();
                    break;

            }
        }
    };

    /**
     * Mirrors pointer hover onto the view's selected state so the button looks focused under a
     * mouse; returning false leaves the hover event unconsumed for other handling.
     */
    private View.OnHoverListener buttonHoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    v.setSelected(true);
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    if (!v.isSelected()) {
                        v.setSelected(true);
                    }
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    v.setSelected(false);
                    break;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lenovo_qrcode);
        mContext = this;
        qrcodeView = (ImageView) findViewById(R.id.qrcode_login_img);
        mLoginContainerView = findViewById(R.id.qrcode_login_parent);

        mLoginResultContainer = findViewById(R.id.login_result_view);
        mLoginResult = (TextView) findViewById(R.id.login_result);

        // The QR content is the converted login page URL followed by "sn=<serial>&model=<model>",
        // and 225 is the size argument passed to the encoder.
        String loginUrl = UrlUtil.convertUrl(getApplicationContext(), "https://api.tvportal.example/lid/qrcode/mobile/login.html?");
        String contentUrl = loginUrl + "sn=" + Build.SERIAL + "&model=" + Build.MODEL;
        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(contentUrl, 225);
        qrcodeView.setImageBitmap(bitmap);

        qrcodeManager = QrcodeManager.getInstance();
        // Registers this activity as the listener of the shared manager, so poll results arrive in
        // showData.
        qrcodeManager.setDataResultListener(this);

        normalLoginButton = (Button) findViewById(R.id.normal_login_btn);
        normalLoginButton.setOnHoverListener(buttonHoverListener);
        normalLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "startActivityResult");
                Intent intent = new Intent(QrcodeLoginActivity.this, NormalLoginActivity.class);
                // Request code 1 is the one matched in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Polling restarts on each resume because onPause disposes it, so returning from
        // NormalLoginActivity starts the checks again.
        checkQrcodeStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "requestCode:" + requestCode + ";;;;;resultCode:" + resultCode);
        // Only result code 2 for request 1 closes this screen; any other result keeps the QR
        // screen and its polling.
        if (requestCode == 1 && resultCode == 2) {
            finish();
        }
    }

    private void checkQrcodeStatus() {
        Log.i(TAG, "checkQrcodeStatus");
        // interval emits first after 3 seconds and then every 3 seconds, with ticks 0, 1, 2 and so
        // on, on a background thread, so the first check happens about 3 s after resume.
        observable = Observable.interval(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) throws Exception {
                        Log.i(TAG, "accept---:" + aLong);
                        String checkCodeUrl = UrlUtil.convertUrl(getApplicationContext(), "https://api.tvportal.example/lid/lidcloud/checkeScanLoginStatus");
                        // The current time in milliseconds makes each poll URL differ from the
                        // previous one.
                        String checkCodeTimmer = System.currentTimeMillis() + "";
                        String url = checkCodeUrl + "?sn=" + Build.SERIAL + "&_t=" + checkCodeTimmer;
                        qrcodeManager.executeData(url);
                    }
                });
    }

    private void disposeQrcodeCheck() {
        // Null until the first onResume; disposing an already disposed subscription does nothing
        // more, so the call after a success and again in onPause has no extra effect.
        if (observable != null) {
            observable.dispose();
        }
    }

    private void changeView(boolean reuslt, String msg, LoginData loginData) {
        if (reuslt) {
            Log.i(TAG, "show login success");
            // Stops polling first so no further status requests are made after the login is
            // accepted.
            disposeQrcodeCheck();//dispose request login status stream.
            mLoginContainerView.setVisibility(View.GONE);
            mLoginResultContainer.setVisibility(View.VISIBLE);
            mLoginResult.setText(account + getString(R.string.has_login));
            // Hands the login data to mHandler instead of navigating here, so saving and starting
            // the pay screen run on the main thread.
            Message msg1 = Message.obtain();
            msg1.obj = loginData;
            msg1.what = 1;
            mHandler.sendMessage(msg1);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        disposeQrcodeCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void showData(Object data) {
        Log.i(TAG, "showData");
        LoginData messageData = (LoginData) data;
        // Only a non-null response whose status is exactly "success" and whose data is present
        // counts; any other response leaves polling running for the next tick.
        if (messageData != null && messageData.getStatus() != null) {
            if (messageData.getStatus().equals("success") && messageData.getData() != null) {
                account = messageData.getData().getUserInfo().getUserName();
                changeView(true, messageData.getMessage(), messageData);
            }
        }

    }

    @Override
    public void noData() {

    }

    @Override
    public void failed(String message, int code, String status) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity first; the registered pay callback, if any, is
        // then told the payment failed with code 1.
        payCallBack = LenovoPayment.getInstance().getPayCallBack();
        if (payCallBack != null) {
            payCallBack.onPayFail(1, "It hasn't been paid yet.");
        }
    }
}
