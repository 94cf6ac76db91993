/*
 * Adapts the order contract onto an OrderTask that is created once per presenter. create passes
 * the request's toString form, with the callback and proxy, to createOrder, and clean forwards to
 * the task's clean.
 */
package com.selnolix.tvpay.order;

import com.selnolix.tvpay.data.Request;
import com.selnolix.tvpay.data.TaskModel;
import com.selnolix.tvpay.data.task.OrderTask;
import com.selnolix.tvpay.uuc.UUCProxy;

public class OrderPresenter implements OrderContract {

    private OrderTask mOrderTask;

    public OrderPresenter() {
        mOrderTask = new OrderTask();
    }

    @Override
    public void create(Request request, TaskModel.TaskCallBack callBack, UUCProxy proxy) {
        mOrderTask.createOrder(request.toString(), callBack, proxy);
    }

    public void clean() {
        mOrderTask.clean();
    }
}
