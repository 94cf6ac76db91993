// Stand-in for the YunOS app pay SDK's server error codes (field j, as the SDK names it). The codes
// are the server's return codes that ErrorMapper reads; -1 when the server gave none it knows.
package com.yunos.tv.apppaysdk.net.error;

public enum RemoteError {

    UNKNOWN_ERROR(-1),
    PAY_SERVER_ERROR(10000),
    IN_PARAMETER_ERROR(10001),
    VERIFY_SIGN_ERROR(10002),
    PAY_PROGRESS_ERROR(10003),
    CP_ORDER_NUM_EXIST(10007),
    YK_PAY_CENTER_ERROR(20000),
    INVALID_SIGNATURE(25),
    INVALID_APP_KEY(29);

    public final int j;

    RemoteError(int code) {
        this.j = code;
    }
}
