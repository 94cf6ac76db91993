package com.letv.coresdk.request;

import com.letv.coresdk.http.bean.LetvBaseBean;

/**
 * 0 is the only success code; every other value is a failure.
 */
public interface ResultCallback {
    /**
     * @param resultCode 0 success; 1 failure reply or other error; 2 request failed; 3 no network
     *                   (or an unknown status); 1000 status missing from the reply
     */
    void callback(int resultCode, String message, String errorCode, LetvBaseBean data);
}
