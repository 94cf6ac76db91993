// Stand-in for the Fun (obrilor) account SDK's account request (name, password, code).
package com.obrilor.sdk.internal.model.request;

public class AccountRequest {

    private final String accountName;
    private final String password;
    private final String code;

    public AccountRequest(String accountName, String password, String code) {
        this.accountName = accountName;
        this.password = password;
        this.code = code;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getPassword() {
        return password;
    }

    public String getCode() {
        return code;
    }
}
