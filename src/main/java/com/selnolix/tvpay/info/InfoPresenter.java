/*
 * Adapts the info contract onto an InfoTask that is created once per presenter. query passes the
 * request's toString form, with the callback and proxy, to the task, and clean forwards to the
 * task's clean.
 */
package com.selnolix.tvpay.info;

import com.selnolix.tvpay.data.Request;
import com.selnolix.tvpay.data.TaskModel;
import com.selnolix.tvpay.data.task.InfoTask;
import com.selnolix.tvpay.uuc.UUCProxy;

public class InfoPresenter implements InfoContract {

    private InfoTask mInfoTask;

    public InfoPresenter() {
        mInfoTask = new InfoTask();
    }

    @Override
    public void query(Request request, TaskModel.TaskCallBack callBack, UUCProxy proxy) {
        mInfoTask.query(request.toString(), callBack, proxy);
    }

    public void clean() {
        mInfoTask.clean();
    }
}
