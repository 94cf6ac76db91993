/*
 * Posts a signed form to the inherited url with two params: clientInfo, the string form of a
 * ClientRequest built from the account id, device info, app info, fixed SDK values and the session
 * channel, and mac, the device id. The Volley future is then passed to the inherited
 * handleResponse. The setters must run before execute(), because building dereferences deviceInfo
 * and appInfo. Any exception there is only printed, and no request is queued.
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

public class AccountInfoRequest extends TimedOttApi {

    private PathConfig appInfo;
    private DeviceInfo deviceInfo;
    private String accountId;

    public AccountInfoRequest(NetworkTask task) {
        super(task);
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setAppInfo(PathConfig appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public void execute() {
        // Runs the base behaviour before the request is built from the inherited url, request and
        // expireTime fields.
        super.execute();
        RequestQueue queue = VolleyQueue.getInitialisedQueue();

        try {
            RequestFuture<NetworkResponse> future = RequestFuture.newFuture();
            request = new FormRequest(Request.Method.POST, this.url, future, future);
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
     * The account id fills the clientVersion slot. App name, package and version code come from
     * PathConfig's baseDir, packageName and cacheDir fields, which ProxyAgent fills with label,
     * process name and version code.
     */
    private ClientRequest buildClientInfo() {
        ClientRequest cr = new ClientRequest();
        cr.setClientVersion(accountId);
        cr.setMacAddress(deviceInfo.getDeviceId());
        cr.setPackageName("com.pridelix.appspeed");
        cr.setVersionCode(String.valueOf(172));
        cr.setVersionName("1.7.2");
        cr.setAppName(appInfo.getBaseDir());
        cr.setAppPackageName(appInfo.getPackageName());
        cr.setAppVersionCode(appInfo.getCacheDir());
        cr.setSystemInfo(deviceInfo.getOsName() + " " + deviceInfo.getOsVersion());
        cr.setChannelId(SdkSession.getInstance().getChannelId());

        return cr;
    }

}
