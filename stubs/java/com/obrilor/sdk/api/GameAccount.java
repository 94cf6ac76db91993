// Stand-in for the Fun (obrilor) SDK's logged-in account handed to the app.
package com.obrilor.sdk.api;

public class GameAccount {

    private final String accountName;
    private final int accountType;
    private final String loginId;
    private final String password;

    public GameAccount(String accountName, int accountType, String loginId, String password) {
        this.accountName = accountName;
        this.accountType = accountType;
        this.loginId = loginId;
        this.password = password;
    }

    public String getFunUserName() {
        return accountName;
    }
}
