/*
 * Posts a signed form to the inherited url with a minimal clientInfo (SDK package, app package and
 * version code) and the device id as mac, then passes the Volley future to the inherited
 * handleResponse. Both setters must run before execute(); a null deviceInfo or appInfo causes an
 * exception that is printed, and nothing is queued.
 */
package com.pridelix.appspeed.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.pridelix.appspeed.model.ClientRequest;
import com.pridelix.appspeed.model.DeviceInfo;
import com.pridelix.appspeed.model.PathConfig;
import com.pridelix.appspeed.ott.callback.TimedOttApi;
import com.pridelix.appspeed.ott.request.FormRequest;
import com.pridelix.appspeed.ott.request.VolleyQueue;
import com.pridelix.appspeed.task.NetworkTask;

public class MacInfoRequest extends TimedOttApi {
    private PathConfig appInfo;
    private DeviceInfo deviceInfo;

    public MacInfoRequest(NetworkTask task) {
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
            request = new FormRequest(Request.Method.POST, url, future, future);
            request.addParam("clientInfo", buildClientInfo().toString());
            request.addParam("mac", deviceInfo.getDeviceId());
            request.addSignedParams(expireTime);

            queue.add(request);
            handleResponse(future);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only three fields are set. The nested String.valueOf calls yield "172", the same version
     * code the other requests send.
     */
    private ClientRequest buildClientInfo() {
        ClientRequest cr = new ClientRequest();
        cr.setPackageName("com.pridelix.appspeed");
        cr.setAppPackageName(appInfo.getPackageName());
        cr.setVersionCode(String.valueOf(String.valueOf(172)));

        return cr;
    }

}
