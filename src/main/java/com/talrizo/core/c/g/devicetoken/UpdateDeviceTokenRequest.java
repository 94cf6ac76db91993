/*
 * Builds the user-service call to "/updateDeviceToken", carrying the one device token given at
 * construction; the base request takes the endpoint and parameters from the two overrides.
 */
package com.talrizo.core.c.g.devicetoken;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Set;

public class UpdateDeviceTokenRequest extends UserServiceBaseRequest {

    private String deviceToken;

    public UpdateDeviceTokenRequest(Context context, String deviceToken) {
        super(context);
        this.deviceToken = deviceToken;
    }

    @Override
    public String getPath() {
        return "/updateDeviceToken";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // The token is sent exactly as stored, with no check for null or empty text.
        params.add(new KeyValue<String, String>("device_token", deviceToken));
    }
}
