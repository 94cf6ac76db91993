package com.selnolix.tvpay.order;

import com.selnolix.tvpay.data.Request;
import com.selnolix.tvpay.data.TaskModel;
import com.selnolix.tvpay.uuc.UUCProxy;

/**
 * Creates an order on the payment server.
 */
public interface OrderContract {

    /**
     * Reports through callBack instead of returning a result; proxy travels along.
     */
    void create(Request request, TaskModel.TaskCallBack callBack, UUCProxy proxy);
}
