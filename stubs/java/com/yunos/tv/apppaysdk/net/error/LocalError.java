// Stand-in for the YunOS app pay SDK's local error codes (field e, as the SDK names it); negative,
// apart from the server's codes.
package com.yunos.tv.apppaysdk.net.error;

public enum LocalError {

    SDK_UN_INIT_ERROR(-101),
    ORDER_NO_NOT_MATCH_ERROR(-102),
    JSON_PARSE_ERROR(-103),
    UNKNOWN_NET_ERROR(-104);

    public final int e;

    LocalError(int code) {
        this.e = code;
    }
}
