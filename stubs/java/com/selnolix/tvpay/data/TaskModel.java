// Stand-in for the Selnolix (kkpay) SDK's task contracts.
package com.selnolix.tvpay.data;

import com.selnolix.tvpay.uuc.UUCProxy;

public interface TaskModel {

    void clean();

    interface TaskCallBack {
        void onSuccess(Result result);

        void onFailure(Result result);
    }

    interface OrderModel {
        void createOrder(String request, TaskCallBack callBack, UUCProxy uucProxy);
    }

    interface InfoModel {
        void query(String request, TaskCallBack callBack, UUCProxy uucProxy);
    }

    interface AuthenricationModel {
        void authenticate(String request, TaskCallBack callBack, UUCProxy uucProxy);
    }
}
