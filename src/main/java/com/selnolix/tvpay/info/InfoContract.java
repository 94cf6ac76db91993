package com.selnolix.tvpay.info;

import com.selnolix.tvpay.data.Request;
import com.selnolix.tvpay.data.TaskModel;
import com.selnolix.tvpay.uuc.UUCProxy;

/**
 * Queries the goods list of the payment server.
 */
public interface InfoContract {

    /**
     * Reports through callBack instead of returning a result; proxy travels along.
     */
    void query(Request request, TaskModel.TaskCallBack callBack, UUCProxy proxy);
}
