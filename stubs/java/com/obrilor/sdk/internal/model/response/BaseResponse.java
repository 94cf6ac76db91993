// Stand-in for the Fun (obrilor) account SDK's login/register result.
package com.obrilor.sdk.internal.model.response;

public class BaseResponse {

    private final String accountName;
    private final int accountType;
    private final String loginId;
    private final String password;

    public BaseResponse(String accountName, int accountType, String loginId, String password) {
        this.accountName = accountName;
        this.accountType = accountType;
        this.loginId = loginId;
        this.password = password;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getPassword() {
        return password;
    }
}
