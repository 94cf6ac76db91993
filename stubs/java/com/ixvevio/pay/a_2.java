// Stand-in for the Shafa (ixvevio) pay SDK's order class, under its obfuscated name and members
// as the app calls them. It keeps what it is given.
package com.ixvevio.pay;

import org.json.JSONObject;

public class a_2 {

    private JSONObject extra;
    private String name;
    private int count;
    private double amount;
    private String notifyUrl;
    private String[] description;

    public void a(JSONObject extra) {
        this.extra = extra;
    }

    public void a(String name) {
        this.name = name;
    }

    public void a(int count) {
        this.count = count;
    }

    public void a(double amount) {
        this.amount = amount;
    }

    public void b(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void a(String title, String subtitle, String note) {
        this.description = new String[] {title, subtitle, note};
    }
}
