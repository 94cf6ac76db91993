/*
 * Hosts the payment web page full screen and returns its result to the caller. onCreate reads the
 * order data and a caller process id from the intent, and finishes at once when the order data is
 * empty. Otherwise it registers a connectivity receiver, builds the FrameLayout and starts
 * PresenterOfPay, which needs mFrameLayout to be set already. onDestroy tears down the WebView and
 * the receiver, and ends the process when its id differs from the caller's.
 */
package com.selnolix.tvpay.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selnolix.tvpay.utils.LogUtil;

public class PayActivity extends Activity {
    public static final String ACTION = "com.selnolix.tvpay.pay.PayActivity";
    /**
     * These are the extra keys under which PresenterOfPay.close puts the result in the returned
     * intent.
     */
    public static final String ACTIVITY_RESULT_CODE = "ret_code";
    public static final String ACTIVITY_RET_MSG = "ret_msg";
    //activity传递参数
    public static final String ACTIVITY_OF_PAY_DATA = "com.selnolix.tvpay.OrderInfo";

    public FrameLayout mFrameLayout;

    public String mOrderInfo;

    private PresenterOfPay mPresenterOfPay;
    /**
     * Process id the caller passes under the pid extra, or -1 when it is absent; onDestroy
     * compares it with this process.
     */
    private int cPid;

    private NetWorkChangeBroadcastReceiver mNetWorkChangeBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("======== onCreate ============");
        super.onCreate(savedInstanceState);
        cPid = getIntent().getIntExtra("pid",-1);
        mOrderInfo = getIntent().getStringExtra(ACTIVITY_OF_PAY_DATA);
        // On this path neither the presenter nor the receiver is created, which is why onDestroy
        // null-checks both.
        if (TextUtils.isEmpty(mOrderInfo)){
            LogUtil.i("没有参数，不会拉起activity");
            finish();
        }else {
            registerNetWorkChangeReceiver();
            mFrameLayout = new FrameLayout(this);
            setContentView(mFrameLayout);
            // setContentView has already attached the layout, so getLayoutParams is non-null here
            // and is widened to fill the window.
            ViewGroup.LayoutParams mLayoutParams = mFrameLayout.getLayoutParams();
            mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mFrameLayout.setLayoutParams(mLayoutParams);
            // Created after mFrameLayout is set, because the presenter's view adds its WebView
            // into that layout.
            mPresenterOfPay = new PresenterOfPay(this, mOrderInfo);
            mPresenterOfPay.toPay();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d("onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        LogUtil.d("onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        LogUtil.d("onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogUtil.d("onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogUtil.d("onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("pay activity onDestroy!");
        super.onDestroy();
        if (mPresenterOfPay != null) {
            mPresenterOfPay.mView.mWebView.removeAllViews();
            mPresenterOfPay.mView.mWebView.destroy();
        }
        mFrameLayout = null;
        setContentView(new View(this));
        unRegisterNetWorkChangeReceiver();
        int aPid = android.os.Process.myPid();
        LogUtil.i("aPid:"+aPid+"  cPid:"+cPid);
        // Runs after cleanup whenever the ids differ, including when no pid was passed and cPid is
        // -1.
        if (cPid != aPid){
            System.exit(0);
        }
    }

    private void registerNetWorkChangeReceiver() {
        mNetWorkChangeBroadcastReceiver = new NetWorkChangeBroadcastReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetWorkChangeBroadcastReceiver, mIntentFilter);
    }

    private void unRegisterNetWorkChangeReceiver() {
        if (mNetWorkChangeBroadcastReceiver != null){
            unregisterReceiver(mNetWorkChangeBroadcastReceiver);
        }
    }

    public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State state;
            if (connectivityManager != null) {
                NetworkInfo[] netWorkInfos = connectivityManager.getAllNetworkInfo();
                // Any one connected network counts as online. Only when none is connected, or no
                // ConnectivityManager is available, is code -8 passed to the view's
                // onNetworkError.
                for (int i = 0; i < netWorkInfos.length; i++) {
                    state = netWorkInfos[i].getState();
                    if (NetworkInfo.State.CONNECTED == state) {
                        LogUtil.d("------------> Network is ok");
                        return;
                    }
                }
            }
            LogUtil.d("------------> Network is validate");
            if (mPresenterOfPay != null){
                mPresenterOfPay.mView.onNetworkError(-8);
            }
        }
    }
}
