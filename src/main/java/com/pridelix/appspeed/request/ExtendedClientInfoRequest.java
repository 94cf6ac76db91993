/*
 * Posts a signed clientInfo form like the plain client request, but the ClientRequest also carries
 * a schedule domain id, an IpStatus, the session user id and, when present, the last
 * authentication time and result. The Volley future is handed to the inherited handleResponse.
 * deviceInfo and appInfo must be set before execute(). The other setters are optional, and unset
 * values pass through as null or zero.
 */
package com.pridelix.appspeed.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.pridelix.appspeed.model.ClientRequest;
import com.pridelix.appspeed.model.ClientRequest.IpStatus;
import com.pridelix.appspeed.model.DeviceInfo;
import com.pridelix.appspeed.model.PathConfig;
import com.pridelix.appspeed.model.SdkSession;
import com.pridelix.appspeed.ott.callback.TimedOttApi;
import com.pridelix.appspeed.ott.request.FormRequest;
import com.pridelix.appspeed.ott.request.VolleyQueue;
import com.pridelix.appspeed.task.NetworkTask;

public class ExtendedClientInfoRequest extends TimedOttApi {

    private PathConfig appInfo;
    private DeviceInfo deviceInfo;

    private int channel;
    private String sessionId;
    private String subInfo;
    private IpStatus extra;

    public ExtendedClientInfoRequest(NetworkTask task) {
        super(task);
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setAppInfo(PathConfig appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * The channel is sent only when subInfo is non-empty: subInfo becomes lastAuthcTime and the
     * channel becomes lastAuthcResult.
     */
    public void setSubInfo(int channel, String subInfo) {
        this.channel = channel;
        this.subInfo = subInfo;
    }

    /**
     * Sent as scheduleDomainId; null passes through unchanged.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setExtra(IpStatus extra) {
        this.extra = extra;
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
     * systemInfo here is "osName osVersion", e.g. "Android 9", and the device id fills both
     * macAddress and terminalId.
     */
    private ClientRequest buildClientInfo() {
        ClientRequest cr = new ClientRequest();
        cr.setMacAddress(deviceInfo.getDeviceId());
        cr.setPackageName("com.pridelix.appspeed");
        cr.setVersionCode(String.valueOf(172));
        cr.setAppName(appInfo.getBaseDir());
        cr.setAppPackageName(appInfo.getPackageName());
        cr.setAppVersionCode(appInfo.getCacheDir());
        cr.setSystemInfo(deviceInfo.getOsName() + " " + deviceInfo.getOsVersion());
        cr.setScheduleDomainId(sessionId);
        cr.setIpStatus(extra);
        cr.setTerminalId(deviceInfo.getDeviceId());

        SdkSession session = SdkSession.getInstance();
        cr.setAppKey(session.getAppKey());
        cr.setUserId(session.getUserId());
        cr.setChannelId(session.getChannelId());

        // For example, subInfo null with channel 2 leaves both lastAuthc fields unset, so the
        // channel is ignored.
        if (!TextUtils.isEmpty(subInfo)) {
            cr.setLastAuthcTime(subInfo);
            cr.setLastAuthcResult(String.valueOf(channel));
        }

        return cr;
    }

}
