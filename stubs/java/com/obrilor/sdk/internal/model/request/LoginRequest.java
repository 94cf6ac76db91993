// Stand-in for the Fun (obrilor) account SDK's login request: type 1 device account, 2 cached
// token, any other type name and password.
package com.obrilor.sdk.internal.model.request;

public class LoginRequest {

    private final int loginType;
    private final String accountName;
    private final String password;
    private final String token;

    public LoginRequest(int loginType, String accountName, String password, String token) {
        this.loginType = loginType;
        this.accountName = accountName;
        this.password = password;
        this.token = token;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getPassword() {
        return password;
    }
}
