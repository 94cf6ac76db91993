// Stand-in for the Fun (obrilor) account SDK's phone registration state (1 free, 2 and 3 taken).
package com.obrilor.sdk.internal.model.response;

public class PhoneStateResponse {

    private final int state;

    public PhoneStateResponse(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
