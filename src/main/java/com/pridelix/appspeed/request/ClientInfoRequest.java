/*
 * Posts a signed form whose only plain param is clientInfo, the string form of a ClientRequest
 * built from device info, app info, fixed SDK values and the session's app key and channel. The
 * Volley future then goes to the inherited handleResponse. Both setters must run before execute().
 * Any exception, such as a null deviceInfo, is printed and the request is never queued.
 */
package com.pridelix.appspeed.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.pridelix.appspeed.model.ClientRequest;
import com.pridelix.appspeed.model.DeviceInfo;
import com.pridelix.appspeed.model.PathConfig;
import com.pridelix.appspeed.model.SdkSession;
import com.pridelix.appspeed.ott.callback.TimedOttApi;
import com.pridelix.appspeed.ott.request.FormRequest;
import com.pridelix.appspeed.ott.request.VolleyQueue;
import com.pridelix.appspeed.task.NetworkTask;

public class ClientInfoRequest extends TimedOttApi {
    private DeviceInfo deviceInfo;
    private PathConfig appInfo;

    public ClientInfoRequest(NetworkTask task) {
        super(task);
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setAppInfo(PathConfig appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public void execute() {
        // Base behaviour runs first; url, request and expireTime are inherited.
        super.execute();
        RequestQueue queue = VolleyQueue.getInitialisedQueue();

        try {
            RequestFuture<NetworkResponse> future = RequestFuture.newFuture();
            request = new FormRequest(Request.Method.POST, this.url, future, future);
            request.addParam("clientInfo", buildClientInfo().toString());
            request.addSignedParams(expireTime);

            queue.add(request);
            handleResponse(future);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the account request, systemInfo comes from deviceInfo.getSystemTag(), and the device
     * id fills both macAddress and terminalId. No versionName is set, and the app key is added
     * here.
     */
    private ClientRequest buildClientInfo() {
        ClientRequest cr = new ClientRequest();
        cr.setMacAddress(deviceInfo.getDeviceId());
        cr.setPackageName("com.pridelix.appspeed");
        cr.setVersionCode(String.valueOf(172));
        cr.setAppName(appInfo.getBaseDir());
        cr.setAppPackageName(appInfo.getPackageName());
        cr.setAppVersionCode(appInfo.getCacheDir());
        cr.setSystemInfo(deviceInfo.getSystemTag());
        cr.setTerminalId(deviceInfo.getDeviceId());

        SdkSession session = SdkSession.getInstance();
        cr.setAppKey(session.getAppKey());
        cr.setChannelId(session.getChannelId());

        return cr;
    }
}
