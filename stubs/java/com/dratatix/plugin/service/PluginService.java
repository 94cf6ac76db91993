// Stand-in for the Yueme pay plugin app's service (bound through the action
// "com.dratatix.plugin.service.IMyService"). Sign-in and billing stand-in: the user query
// (request 1) refuses and the order (request 11) is not paid, both as {"RESULT":1,"MESSAGE":...};
// the requests the app never sends answer nothing.
package com.dratatix.plugin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PluginService extends Service {

    static final String NOT_LOGGED_IN = "{\"RESULT\":1,\"MESSAGE\":\"用户未登录\"}";
    static final String NOT_PAID = "{\"RESULT\":1,\"MESSAGE\":\"未支付\"}";

    private final MyService.Stub binder = new MyService.Stub() {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public String sendRequest1(String info) {
            return NOT_LOGGED_IN;
        }

        @Override
        public String sendRequest11(String info) {
            return NOT_PAID;
        }

        @Override
        public String sendRequest2(String info) {
            return null;
        }

        @Override
        public String sendRequest3(String info) {
            return null;
        }

        @Override
        public String sendRequest4(String info) {
            return null;
        }

        @Override
        public String sendRequest5(String info) {
            return null;
        }

        @Override
        public String sendRequest6(String info) {
            return null;
        }

        @Override
        public String sendRequest7(String info) {
            return null;
        }

        @Override
        public String sendRequest8(String info) {
            return null;
        }

        @Override
        public String sendRequest9(String info) {
            return null;
        }

        @Override
        public String sendRequest10(String info) {
            return null;
        }

        @Override
        public String sendRequest12(String info) {
            return null;
        }

        @Override
        public int sendRequest13(String info, String text, String body) {
            return 1;
        }

        @Override
        public String sendRequest14(String info) {
            return null;
        }

        @Override
        public String sendRequest15(String info) {
            return null;
        }

        @Override
        public String sendRequest16(String info) {
            return null;
        }

        @Override
        public String sendRequest17(String info) {
            return null;
        }

        @Override
        public String sendRequest18(String info) {
            return null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
