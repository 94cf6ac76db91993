// Stands in for com.sven.auth.TimeSyncBase, which prepares the consumer key the Weibo client
// sends to the Lenovo server. What the client does to the key is not known here: the stand-in
// passes the key on as given.
package com.sven.auth;

public class TimeSyncBase {

    public static String process(String consumerKey) {
        return consumerKey;
    }
}
