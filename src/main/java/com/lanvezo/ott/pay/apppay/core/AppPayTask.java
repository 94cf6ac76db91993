/*
 * Builds a payment link for one order off the main thread and reports progress through a
 * caller-supplied loader. The constructor captures the order fields and the host app's name,
 * package and version. start() hands copies of them to a static AsyncTask that reaches the outer
 * object only through a weak reference. In the background the task checks configuration, gets a
 * sign from the configured sign_url, assembles the pay gateway URL and asks a short-link service
 * to shorten it, returning a status/message pair. onPostExecute passes that pair to the loader and
 * reports the order start, while notifyStatus later broadcasts the final result locally, once per
 * task.
 */
package com.lanvezo.ott.pay.apppay.core;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lanvezo.ott.pay.apppay.utils.CommonUtils;
import com.lanvezo.ott.pay.apppay.utils.HttpUtil;

import java.lang.ref.WeakReference;

public class AppPayTask implements PayTask {
	
	/**
	 * Set by the first notifyStatus call, so later calls on the same task neither broadcast nor
	 * report again.
	 */
	private boolean isNotifyed = false;
	
	private final PayTaskLoader mPayTaskLoader;
	private Context mContext;
	private String mTradeNo = null;
	private String mAmount  = null;
	private String mItem    = null;
	private String mDescription = null;
	private String mAppName = null;
	private String mPackageName = null;
	private String mVersionName = null;
	private String mVersionCode = null;

	public AppPayTask(
			Context context,
			String tradeNo,
			String amount, 
			String item, 
			String description,
			PayTaskLoader payTaskLoader) {  
		this.mContext = context;  
		this.mPayTaskLoader = payTaskLoader;
		this.mTradeNo = tradeNo;
		this.mAmount  = amount;
		this.mItem    = item;
		this.mDescription = description;
		// App metadata is read once here and reused both in the pay URL and in both reports.
		this.mAppName = CommonUtils.getAppName(mContext);
		this.mPackageName = CommonUtils.getPackageName(mContext);
		this.mVersionName = CommonUtils.getVersionName(mContext);
		this.mVersionCode = CommonUtils.getVersionCode(mContext);
	}  
	
	public Context getContext() {
		return mContext;
	}
	
	@Override
	public void start() {  
		// Each call creates and executes a new AsyncTask, so calling start twice runs the whole
		// sign and short-link sequence twice.
		AsyncPayTask task = new AsyncPayTask(
				AppPayTask.this, 
				mTradeNo,
				mAmount, 
				mItem, 
				mDescription,
				mAppName, 
				mPackageName, 
				mVersionName, 
				mVersionCode);
        task.execute();  
    }

	
	/**
	 * Static nested class, so it holds no implicit reference to AppPayTask; the weak reference
	 * lets the outer task be collected while the network calls run.
	 */
	private static class AsyncPayTask extends AsyncTask<Void, Void, String[]> {  

		private WeakReference<AppPayTask> mApsPayTaskRef;  
		
		private String tradeNo;
		private String amount;
		private String itemName;
		private String description;
		private String appName;
		private String packageName;
		private String versionName;
		private String versionCode;
        
        public AsyncPayTask(
        		AppPayTask payTask,
        		String tradeNo,
				String amount, 
				String itemName,
				String description,
				String appName,
				String packageName,
				String versionName,
				String versionCode) {  
        	mApsPayTaskRef = new WeakReference<AppPayTask>(payTask);
        	this.tradeNo = tradeNo;
        	this.amount = amount;
        	this.itemName = itemName;
        	this.description = description;
        	this.appName = appName;
        	this.packageName = packageName;
        	this.versionName = versionName;
        	this.versionCode = versionCode;
        }  
  
        @Override  
        protected String[] doInBackground(Void... params) { 
        	// The result is a pair {status, text}: FAILED with an error text, or SUCCESS with the
        	// short URL; it stays null only when the outer task is gone.
        	String[] result = null;
        	
        	// Like the pre and post callbacks, this stops if the AppPayTask has been collected.
        	AppPayTask payTask = mApsPayTaskRef.get();
        	if (payTask == null) {
        		return result;
        	}
        	Context context = payTask.getContext();
        	
        	//判断client_code
        	if (TextUtils.isEmpty(AppPay.getClientCode(context))) {
        		result = new String[]{PayTaskLoader.FAILED, "接入方client_code未正确配置"};
        		return result;
        	}
        	
        	//判断callback_url
        	if (TextUtils.isEmpty(AppPay.getCallbackUrl(context))) {
        		result = new String[]{PayTaskLoader.FAILED, "接入方callback_url未正确配置"};
        		return result;
        	}
        	
        	//拼接签名请求参数
            String signParams = CommonUtils.buildSignParams(tradeNo, amount, "应用名称", CommonUtils.getAppName(context), 
            		"购买内容", getDescription(), AppPay.getAccountId(context), AppPay.getAccountType(),
            		AppPay.getCallbackUrl(context), 
            		"web_order", AppPay.getClientCode(context));
            
            // The same signParams string is reused unchanged in the pay URL, so the gateway
            // receives exactly the parameters that were signed; the two titles are fixed labels
            // and the service code is web_order.
            AppPay.log("signParams=" + signParams);
            
            //判断sign_url
            if (TextUtils.isEmpty(AppPay.getSignUrl(context))) {
        		result = new String[]{PayTaskLoader.FAILED, "接入方sign_url未正确配置"};
        		return result;
        	}
            
            //拼接签名请求链接
            String signUrl = CommonUtils.buildSignUrl(AppPay.getSignUrl(context), signParams);
            AppPay.log("signUrl=" + signUrl);
            
            //请求签名链接取得sign
            String signResp = HttpUtil.httpGet(signUrl);
            // httpGet returns null after three failed attempts, and getJsonValue then returns
            // null, as it also does for any reply whose retCode is not 200, so both cases end in
            // the sign failure below.
            AppPay.log("signResp=" + signResp);

            //解析签名结果
            String signStr = CommonUtils.getJsonValue(signResp,"sign");
            AppPay.log("signStr=" + signStr);
            
            //判断sign_url返回
            if (TextUtils.isEmpty(signStr)) {
        		result = new String[]{PayTaskLoader.FAILED, "调用接入方sign_url生成签名失败"};
        		return result;
        	}
            
            //拼接组装支付请求链接
            String payUrl = CommonUtils.buildPayUrl(AppPay.getPayGatewayUrl(context), 
            		signParams, signStr, AppPay.getUserGroup(context), appName, packageName,
            		versionName, versionCode);
            AppPay.log("payUrl=" + payUrl);
            
          //判断支付请求链接
            if (TextUtils.isEmpty(payUrl)) {
        		result = new String[]{PayTaskLoader.FAILED, "组装支付请求链接失败"};
        		return result;
        	}
            
           //请求短链改造
            String shortUrl = CommonUtils.buildShortUrl(AppPay.getShortServiceUrl(context), payUrl);
            // The whole pay URL travels encoded as the origin parameter; the reply must carry
            // retCode 200 and a non-empty surl.
            String shortResp = HttpUtil.httpGet(shortUrl);  
            AppPay.log("shortResp=" + shortResp);
            
            //请求短链改造结果解析
            String surl = CommonUtils.getJsonValue(shortResp, "surl");
            AppPay.log("shortUrl=" + surl);
            
            //判断短链返回
            if (TextUtils.isEmpty(surl)) {
        		result = new String[]{PayTaskLoader.FAILED, "请求SDK平台短链服务失败"};
        		return result;
        	}
            
            // On success the second element is the short URL rather than a message text.
            result = new String[]{PayTaskLoader.SUCCESS, surl};
  
            return result;  
        }  
        
        /**
         * Joins item name and description with "*", e.g. item "VIP" and description "30 days" give
         * "VIP*30 days"; with an empty description only the item name is used.
         */
        private String getDescription(){
        	String description_string = TextUtils.isEmpty(description) ? itemName : itemName+"*"+description;
        	return description_string;
        }
  
        @Override  
        protected void onPreExecute() {  
            super.onPreExecute(); 
            // Runs on the main thread before doInBackground; the loader's onLoadStart is reached
            // only while the outer task is still reachable.
            if (mApsPayTaskRef != null) {
            	AppPayTask payTask = mApsPayTaskRef.get();  
                if (payTask != null) {
                    payTask.onPreExecute();
                }  
            }
        }

		@Override  
        protected void onPostExecute(String[] result) {  
            super.onPostExecute(result);  
            if (mApsPayTaskRef != null) {
            	AppPayTask payTask = mApsPayTaskRef.get();  
            	if (payTask != null) {
            		payTask.onPostExecute(result);  
            	}
            }
        }

    }
	
	private void onPreExecute() {
		if (mPayTaskLoader != null) {
			mPayTaskLoader.onLoadStart();
		}
	}
	
	private void onPostExecute(String[] result) {
		// The loader is called only for a pair with at least two entries, while the order-start
		// report below is sent whether the status was SUCCESS or FAILED.
		if (mPayTaskLoader != null && result!= null && result.length >= 2) {
			mPayTaskLoader.onLoadCompleted(result[0], result[1]);
		}
		AppPayReporter.reportOrderStart(mContext, mAppName, mPackageName, mVersionName, 
				mVersionCode, 
				AppPay.getAccountId(getContext()),
				AppPay.getUserGroup(getContext()));
	}
	
	@Override
	public void notifyStatus(String code, String bizTradeNo, String message) {
		if (!isNotifyed) {
			isNotifyed = true;
			// Receivers registered locally for this action get return_code and biz_trade_no; the
			// message goes only into the completion report, not into the intent.
			Intent intent = new Intent("com.lanvezo.ott.pay.apppay.ACTION_PAY_NOTIFY");
			intent.putExtra("return_code", code);
			intent.putExtra("biz_trade_no", bizTradeNo);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			
			AppPayReporter.reportOrderComplete(mContext, mAppName, mPackageName,
					mVersionName, mVersionCode, 
					AppPay.getAccountId(getContext()),
					AppPay.getUserGroup(getContext()),
					mAmount, mItem,mDescription,code, message);
		}
	}
	
	/**
	 * Both callbacks arrive on the main thread through the AsyncTask pre/post hooks; status is
	 * SUCCESS or FAILED, and url holds the short URL on success or the error text on failure.
	 */
	public interface PayTaskLoader {

		String SUCCESS = "SUCCESS";
		
		String FAILED = "FAILED";
		
		String SUCCESS_MESSAGE = "成功";
		
		/**
		 * 方法调用后需要先做处理，如显示网络加载状态，加载二维码
		 */
		void onLoadStart();
		
		/**
		 * 方法调用后可以执行隐藏网络加载，请求成功显示二维码或请求失败显示错误
		 */
		void onLoadCompleted(String status, String url);
	}
}
