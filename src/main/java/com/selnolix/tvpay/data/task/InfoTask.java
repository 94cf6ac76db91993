/*
 * Queries the goods list. The caller's query string gets camelCase keys, is fetched as a GET on an
 * AsyncExecutor worker and is parsed with Gson in onPostExecute. A null result or business code 0
 * gives a locally built Result with code 160001 to callBack.onFailure, and a server ret_code other
 * than "0" passes the server's Result there. A ret_code of "0" leads to a second parse as
 * InfoResult, whose data list is walked. The static callback and handler are shared by all
 * instances, and clean() calls shutdownNow() on the worker.
 */
package com.selnolix.tvpay.data.task;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.selnolix.tvpay.data.InfoResult;
import com.selnolix.tvpay.data.Result;
import com.selnolix.tvpay.data.TaskModel;
import com.selnolix.tvpay.utils.AsyncExecutor;
import com.selnolix.tvpay.utils.LogUtil;
import com.selnolix.tvpay.utils.OkHttpUtil;
import com.selnolix.tvpay.uuc.UUCProxy;

import java.io.IOException;
import java.util.List;

public class InfoTask implements TaskModel, TaskModel.InfoModel {

    private AsyncExecutor mTaskWorker = new AsyncExecutor();
    /**
     * Static, so the callback from the latest query() call is the one the handler reaches, for
     * every instance.
     */
    private static TaskCallBack mCallBack;
    private int success = 0;
    private int failure = 0;
    /**
     * Bound at class initialization to that thread's Looper; what 1 maps to onSuccess with an
     * InfoResult, and anything else maps to onFailure with a Result.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                LogUtil.d("call onComplete");
                mCallBack.onSuccess((InfoResult) msg.obj);
            } else {
                LogUtil.d("call onError");
                mCallBack.onFailure((Result) msg.obj);
            }
        }
    };

    public InfoTask() {
    }


    @Override
    public void query(String request, TaskCallBack callBack, UUCProxy uucProxy) {
        mCallBack = callBack;
        mTaskWorker.execute(new AsyncExecutor.Worker<OkHttpUtil.Result>() {
            // The renames are plain substring replaces applied in order, so "cp_id=7&goods_id=g1"
            // becomes "cpId=7&goodsId=g1", and keys already in camelCase pass through unchanged.
            @Override
            protected OkHttpUtil.Result doInBackground() {
                // the goods list endpoint expects camelCase parameter names
                String s1 = "https://payserver.example/kkpayserver/GoodsPrice/queryGoodsList.do?" + request
                                                                             .replace("randomnum", "randomNum")
                                                                             .replace("cp_id", "cpId")
                                                                             .replace("app_id", "appId")
                                                                             .replace("goods_id", "goodsId");
                LogUtil.i(s1);
                OkHttpUtil.Result result = null;
                try {

                    // An IOException is printed and swallowed, so result stays null and the 160001
                    // branch runs.
                    result = OkHttpUtil.get(s1);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(OkHttpUtil.Result result) {

                if (result != null && result.getBusinessCode() != 0) {
                    String resp = result.getResponse();
                    LogUtil.d(resp);
                    Gson gson = new Gson();
                    Result result1 = gson.fromJson(resp, Result.class);
                    // ret_code is compared as the string "0", not as a number.
                    if (result1.ret.ret_code.equals("0")) {
                        InfoResult infoResult = gson.fromJson(resp, InfoResult.class);
                        List<InfoResult.Data> data;
                        data = infoResult.data;
                        success = 0;
                        failure = 0;
                        for (int i = 0; i < data.size(); i++) {
                            InfoResult.Data data1 = data.get(i);
                        }
                    } else {
                        callBack.onFailure(result1);
                    }
                } else {
                    // Built through the inner-class syntax result1.new Ret(), because Ret needs an
                    // enclosing Result instance.
                    Result result1 = new Result();
                    result1.ret = result1.new Ret();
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
