/*
 * Sends an identification request as a GET with the caller's query string appended, runs the
 * network call on an AsyncExecutor worker and handles the response in onPostExecute. A null result
 * or a business code of 0 produces a locally built Result with code 160001 for callBack.onFailure.
 * A parsed ret_code other than "0" forwards the server's Result there, and with "0" the body is
 * parsed again as AuthResult and its data list is walked. clean() calls shutdownNow() on the
 * worker.
 */
package com.selnolix.tvpay.data.task;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.selnolix.tvpay.data.AuthResult;
import com.selnolix.tvpay.data.Result;
import com.selnolix.tvpay.data.TaskModel;
import com.selnolix.tvpay.utils.AsyncExecutor;
import com.selnolix.tvpay.utils.LogUtil;
import com.selnolix.tvpay.utils.OkHttpUtil;
import com.selnolix.tvpay.uuc.UUCProxy;

import java.io.IOException;
import java.util.List;

public class AuthenticationTask implements TaskModel, TaskModel.AuthenricationModel {

    private AsyncExecutor mTaskWorker = new AsyncExecutor();
    /**
     * Static, so each authenticate() call replaces the callback that the shared handler reaches,
     * for every instance.
     */
    private static TaskCallBack mCallBack;
    private int success = 0;
    private int failure = 0;
    /**
     * Created once at class initialization, so it uses that thread's Looper; what 1 goes to
     * onSuccess with an AuthResult, and any other value goes to onFailure with a Result.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                LogUtil.d("call onComplete");
                mCallBack.onSuccess((AuthResult) msg.obj);
            } else {
                LogUtil.d("call onError");
                mCallBack.onFailure((Result) msg.obj);
            }
        }
    };

    public AuthenticationTask() {
    }


    @Override
    public void authenticate(String request, TaskCallBack callBack, UUCProxy uucProxy) {
        mCallBack = callBack;
        mTaskWorker.execute(new AsyncExecutor.Worker<OkHttpUtil.Result>() {
            @Override
            protected OkHttpUtil.Result doInBackground() {
                // request is appended as-is, so it must already be an encoded query string.
                String s1 = "https://payserver.example/kkpayserver/Identification/getIdentification" +
                            ".do?" + request;
                LogUtil.i(s1);
                OkHttpUtil.Result result = null;
                try {

                    // An IOException is only printed, leaving result null, which onPostExecute
                    // reports as the 160001 failure.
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
                    // Gson reads the body twice: first into the base Result to check ret_code,
                    // then into AuthResult for the data.
                    if (result1.ret.ret_code.equals("0")) {
                        AuthResult authenticationResult = gson.fromJson(resp, AuthResult.class);
                        List<AuthResult.Data> data;
                        data = authenticationResult.data;
                        success = 0;
                        failure = 0;
                        for (int i = 0; i < data.size(); i++) {
                            AuthResult.Data data1 = data.get(i);
                        }
                    } else {
                        callBack.onFailure(result1);
                    }

                } else {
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
