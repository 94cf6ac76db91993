// Stand-in for the Fun (obrilor) account SDK's plain reply (code, message, data).
package com.obrilor.sdk.internal.model.response;

public class KeyResult {

    private final int retCode;
    private final String retMsg;
    private final String data;

    public KeyResult(int retCode, String retMsg, String data) {
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
