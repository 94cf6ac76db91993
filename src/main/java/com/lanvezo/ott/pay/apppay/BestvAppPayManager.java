/*
 * Runs one in-app payment at a time through a single shared manager. getInstance builds it on the
 * application context and loads the payment SDK settings. payTask refuses to start until
 * authentication is done, stores the order fields and listener, then starts an AppPayTask that
 * calls back onLoadStart and onLoadCompleted. On success it opens AppPayActivity with the stored
 * order fields and the returned pay URL. These fields are shared state: each payTask call replaces
 * them, and onLoadCompleted reads whichever were stored last.
 */
package com.lanvezo.ott.pay.apppay;

import android.content.Context;
import android.content.Intent;

import com.lanvezo.ott.pay.apppay.core.AppPay;
import com.lanvezo.ott.pay.apppay.core.AppPayActivity;
import com.lanvezo.ott.pay.apppay.core.AppPayTask;
import com.lanvezo.ott.pay.apppay.core.PayTask;

public class BestvAppPayManager implements AppPayTask.PayTaskLoader {

    /**
     * Created on the first getInstance call; the context passed to any later call is ignored.
     */
    private static BestvAppPayManager INSTANCE = null;
    private BestvAppPayListener mBestvAppPayListener;
    private Context mContext;
    private String mTradeNo;
    private String mAmount;
    private String mItem;
    private String mDescription;
    private PayTask mPayTask;

    private BestvAppPayManager(Context context) {
        // Keeping the application context stops the long-lived singleton from holding a
        // shorter-lived Activity.
        mContext = context.getApplicationContext();
        initAppPay();

    }

    private void initAppPay() {
        AppPay.setupSDK(mContext); //初始AppPay必要的信息
    }

    public static BestvAppPayManager getInstance(Context context){
        if(INSTANCE == null){
            synchronized (BestvAppPayManager.class){
                // Checked again inside the lock so that two threads passing the first check
                // together still create only one manager.
                if(INSTANCE == null){
                    INSTANCE = new BestvAppPayManager(context);
                }
            }
        }
        return INSTANCE;

    }

    /**
     * 返回认证信息是否已经完成
     * @return 已经完成返回true, 否则返回false
     */
    public static boolean isAuthoDone(Context context) {
        return AppPay.isAuthDone(context.getApplicationContext());
    }

    /**
     * 创建一个支付任务，如果成功调用start()方法；失败返回一个"Not init before pay!"的异常
     * @param tradeNo
     * @param amount
     * @param item
     * @param description
     * @return start()成功返回一个支付PayTask对象；失败返回一个"Not init before pay!"的异常
     */
    public PayTask payTask(String tradeNo, String amount, String item, String description, BestvAppPayListener listener) throws Exception {
        // Passes only when AuthenManager is initialised and both the user id and the user group
        // are non-empty.
        if (!AppPay.isAuthDone(mContext)) {
            throw new Exception("Not init before pay!");
        }
        mBestvAppPayListener = listener;
        mTradeNo = tradeNo;
        mAmount = amount;
        mItem = item;
        mDescription = description;
        PayTask task = new AppPayTask(mContext, mTradeNo, mAmount, mItem, mDescription, this);
        task.start();
        // start() runs before this assignment, so until it returns getPayTask still gives the
        // previous task, or null on the first call.
        mPayTask = task;
        return mPayTask;

    }

    public PayTask getPayTask(){
        return mPayTask;
    }

    @Override
    public void onLoadStart() {
        if(mBestvAppPayListener != null) {
            mBestvAppPayListener.onAppPayStart();
        }
    }

    @Override
    public void onLoadCompleted(String res, String payHref) {
        // The match ignores case, so "success" also counts.
        if ("SUCCESS".equalsIgnoreCase(res)) {
            if(mBestvAppPayListener != null) {
                mBestvAppPayListener.onAppPayReady();
            }
            Intent intent = new Intent(mContext, AppPayActivity.class);
            // Needed because the activity is started from the application context rather than from
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(AppPay.BIZ_TRADE_NO, mTradeNo);
            intent.putExtra(AppPay.CONSUME_FEE, mAmount);
            intent.putExtra(AppPay.ITEM_NAME, mItem);
            intent.putExtra(AppPay.DESCRIPTION, mDescription);
            intent.putExtra(AppPay.PAY_URL, payHref);
            mContext.startActivity(intent);
        } else {

            if(mBestvAppPayListener != null) {
                // On failure the second callback argument carries the error text rather than a
                // URL.
                mBestvAppPayListener.onAppPayError(payHref);
            }
        }
    }

    public interface BestvAppPayListener{
        void onAppPayStart();
        void onAppPayReady();
        void onAppPayError(String error);
    }

}
