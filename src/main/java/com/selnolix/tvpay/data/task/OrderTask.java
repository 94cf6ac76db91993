/*
 * Creates a purchase order by sending the caller's query string as a GET on an AsyncExecutor
 * worker and parsing the reply with Gson in onPostExecute. Failures reach callBack.onFailure in
 * two ways: as the server's Result when ret_code is not "0", or as a local Result with code 160001
 * when there is no response or its business code is 0. A "0" reply is parsed again as OrderResult
 * and its data is read. clean() calls shutdownNow() on the worker.
 */
package com.selnolix.tvpay.data.task;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.selnolix.tvpay.data.OrderResult;
import com.selnolix.tvpay.data.Result;
import com.selnolix.tvpay.data.TaskModel;
import com.selnolix.tvpay.utils.AsyncExecutor;
import com.selnolix.tvpay.utils.LogUtil;
import com.selnolix.tvpay.utils.OkHttpUtil;
import com.selnolix.tvpay.uuc.UUCProxy;

import java.io.IOException;

public class OrderTask implements TaskModel, TaskModel.OrderModel {

	private AsyncExecutor mTaskWorker = new AsyncExecutor();
	/**
	 * Static and overwritten by each createOrder() call, so the handler reaches only the latest
	 * callback.
	 */
	private static TaskCallBack mCallBack;
	
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				LogUtil.d("call onComplete");
				mCallBack.onSuccess((OrderResult) msg.obj);
			} else {
				LogUtil.d("call onError");
                mCallBack.onFailure((Result) msg.obj);
            }
        }
    };

	@Override
	public void createOrder( String request, TaskCallBack callBack, UUCProxy uucProxy ) {
		mCallBack = callBack;
		mTaskWorker.execute(new AsyncExecutor.Worker<OkHttpUtil.Result>() {
			@Override
			protected OkHttpUtil.Result doInBackground() {
				String s1 = "https://payserver.example/kkpayserver/PurchaseKKOrder/purchaseorder.do?" + request;
				LogUtil.i(s1);
				OkHttpUtil.Result result = null;
				try {

					// An IOException is swallowed after printing, leaving result null for the
					// 160001 path.
					result = OkHttpUtil.get(s1);

				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}
			@Override
			protected void onPostExecute(OkHttpUtil.Result result) {
				if (result!=null && result.getBusinessCode()!=0){
					String resp = result.getResponse();
					LogUtil.d(resp);
					Gson gson = new Gson();
					// The first parse only reads ret; the full OrderResult is parsed from the same
					// text afterwards.
					Result result1 = gson.fromJson(resp, Result.class);
					if (result1.ret.ret_code.equals("0")){
						OrderResult PurchaseResult = gson.fromJson( resp, OrderResult.class );
						OrderResult.Data data = null;

						data = PurchaseResult.data;

					}else {
						callBack.onFailure(result1);
					}
				}else{
					Result result1 = new Result();
					result1.ret =result1.new Ret();
					result1.ret.ret_code = "160001";
					result1.ret.ret_msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
					callBack.onFailure(result1);
				}
			}
		});
	}

	@Override
	public void clean() {
		mTaskWorker.shutdownNow();
	}
}
