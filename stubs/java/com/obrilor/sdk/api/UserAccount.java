// Stand-in for the Fun (obrilor) SDK's stored default account (type 1: named account).
package com.obrilor.sdk.api;

public class UserAccount {

    private final String accountName;
    private final int type;

    public UserAccount(String accountName, int type) {
        this.accountName = accountName;
        this.type = type;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getType() {
        return type;
    }
}
