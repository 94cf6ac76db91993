/*
 * Connects the pay activity, model and view. It creates the view with a JsInterface that points
 * back at itself, so page script calls land in encryption, decrypt, error, isNetworkConnected and
 * close. Network errors from the view arrive through netErrorReturn. close turns the page's JSON
 * result into the activity result and finishes the activity.
 */
package com.selnolix.tvpay.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolix.tvpay.data.Result;
import com.selnolix.tvpay.utils.LogUtil;
import com.selnolix.tvpay.utils.NetworkUtil;

public class PresenterOfPay implements JsInterface.CallBack,ViewOfPay.CallBack {

    PayActivity mPayActivity;

    public ModelOfPay mModel;
    public ViewOfPay mView;

    public String mOrderInfo;

    public PresenterOfPay(PayActivity payActivity, String orderInfo) {
        mPayActivity = payActivity;
        mOrderInfo = orderInfo;
        mModel = new ModelOfPay(mPayActivity);
        // Needs mFrameLayout to be set on the activity first, because the view adds its WebView to
        // it.
        mView = new ViewOfPay(mPayActivity.mFrameLayout, this, new JsInterface(this));
    }

    public void toPay() {
        // Posted to the UI thread because WebView calls must run there.
        mPayActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.onPayStart(mOrderInfo);
            }
        });
    }

    /***************JsInterface.CallBack******************/
    @Override
    public String encryption(String content) {
        String ret = mModel.encryption(content);
        LogUtil.i("content:"+content + "  ret:"+ret);
        return ret;
    }

    @Override
    public String decrypt(String content) {
        String ret = mModel.decrypt(content);
        LogUtil.i("content:"+content + "  ret:"+ret);
        return ret;
    }

    @Override
    public void error(String type) {
        LogUtil.i("type:"+type);
        //加载页面错误
        if (type.equalsIgnoreCase("load_page_error")) {
            Toast.makeText(mPayActivity,"加载失败，请重试",Toast.LENGTH_LONG).show();
        //下载二维码过程中出错
        }else if (type.equalsIgnoreCase("load_qr_code_error")){

        //网络异常
        }else if (type.equalsIgnoreCase("network_error")){

        }
    }

    @Override
    public boolean isNetworkConnected() {
        LogUtil.i("isNetworkConnected:"+NetworkUtil.isNetworkConnected(mPayActivity));
        return NetworkUtil.isNetworkConnected(mPayActivity);
    }

    @Override
    public void close(String data) {
        LogUtil.i("close:"+data);
        Intent mIntent = new Intent();
        // data must be JSON with a ret object holding ret_code and ret_msg. Codes 265015 and
        // 265014 give RESULT_CANCELED and every other code gives RESULT_OK; the code and message
        // are returned as extras in either case.
        Result mResult = new Gson().fromJson(data,Result.class);
        mIntent.putExtra(PayActivity.ACTIVITY_RESULT_CODE, mResult.ret.ret_code);
        mIntent.putExtra(PayActivity.ACTIVITY_RET_MSG, mResult.ret.ret_msg);
        if (mResult.ret.ret_code.equals("265015")){
            mPayActivity.setResult(Activity.RESULT_CANCELED,mIntent);
        }else if (mResult.ret.ret_code.equals("265014")){
            mPayActivity.setResult(Activity.RESULT_CANCELED,mIntent);
        }else {
            mPayActivity.setResult(Activity.RESULT_OK,mIntent);
        }
        Toast.makeText(mPayActivity,mResult.ret.ret_msg,Toast.LENGTH_LONG).show();
        mPayActivity.finish();
    }

    /**********ViewOfPay.CallBack************/
    @Override
    public void netErrorReturn(String data) {
        close(data);
    }

}
