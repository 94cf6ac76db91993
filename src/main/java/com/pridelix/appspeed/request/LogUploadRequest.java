/*
 * Posts a signed form with one param, logInfos: the string form of a LogReport that holds device
 * fields and the supplied log entries. Building the report also stamps each entry and shifts its
 * time by the server offset. The Volley future is passed to the inherited handleResponse.
 * deviceInfo, appInfo and logItems must be set before execute(); otherwise the exception is
 * printed and nothing is queued.
 */
package com.pridelix.appspeed.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.pridelix.appspeed.model.DeviceInfo;
import com.pridelix.appspeed.model.LogReport;
import com.pridelix.appspeed.model.LogReport.LogEntry;
import com.pridelix.appspeed.model.PathConfig;
import com.pridelix.appspeed.ott.callback.TimedOttApi;
import com.pridelix.appspeed.ott.request.FormRequest;
import com.pridelix.appspeed.ott.request.VolleyQueue;
import com.pridelix.appspeed.task.NetworkTask;

import java.util.List;

public class LogUploadRequest extends TimedOttApi {

    private PathConfig appInfo;
    private DeviceInfo deviceInfo;

    private List<LogEntry> logItems;

    public LogUploadRequest(NetworkTask task) {
        super(task);
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setAppInfo(PathConfig appInfo) {
        this.appInfo = appInfo;
    }

    public void setLogItems(List<LogEntry> logItems) {
        this.logItems = logItems;
    }

    @Override
    public void execute() {
        // Base behaviour runs first; url, request, expireTime and serverTimeOffset are inherited.
        super.execute();
        RequestQueue queue = VolleyQueue.getInitialisedQueue();

        try {
            RequestFuture<NetworkResponse> future = RequestFuture.newFuture();
            request = new FormRequest(Request.Method.POST, this.url, future, future);
            request.addParam("logInfos", buildLogInfo().toString());
            request.addSignedParams(expireTime);

            queue.add(request);
            handleResponse(future);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LogReport buildLogInfo() {
        LogReport lr = new LogReport();
        lr.setAppVersion(String.valueOf(172));
        lr.setClientCode(deviceInfo.getDeviceId());
        lr.setPackageName("com.pridelix.appspeed");
        lr.setClientType(deviceInfo.getModel());
        lr.setClientOsVersion(deviceInfo.getOsName() + " " + deviceInfo.getOsVersion());

        // Changes the caller's entries in place. Each entry gets the app package as extraInfo, and
        // its createTime is shifted by serverTimeOffset times 1000: an offset of 5 adds 5000 and
        // an offset of -2 subtracts 2000. Building the same list twice shifts it twice.
        for (LogEntry entry : logItems) {
            entry.setExtraInfo(appInfo.getPackageName());
            long time = entry.getCreateTime();
            time += (serverTimeOffset * 1000L);
            entry.setCreateTime(time);
        }

        lr.setLogList(logItems);
        return lr;
    }

}
