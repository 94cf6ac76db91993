// Stand-in for the Fun (obrilor) account SDK's phone-number request.
package com.obrilor.sdk.internal.model.request;

public class PhoneRequest {

    private final String phone;

    public PhoneRequest(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
