// Stand-in for the Fun (obrilor) SDK's usage statistics (telemetry to the vendor): each event is
// only logged.
package com.obrilor.sdk.util;

import android.content.Context;
import android.util.Log;

public class RegisterStats {

    private static final String TAG = "RegisterStats";

    public static void reportLoginStart(Context context, String account, int type) {
        Log.i(TAG, "login start " + account + " type=" + type);
    }

    public static void reportLoginSuccess(Context context, String account, int type) {
        Log.i(TAG, "login success " + account + " type=" + type);
    }

    public static void reportLoginFailure(Context context, String account, int type, int code) {
        Log.i(TAG, "login failure " + account + " type=" + type + " code=" + code);
    }

    public static void reportRegisterPageShown(Context context) {
        Log.i(TAG, "register page shown");
    }

    public static void reportRegisterSuccess(Context context, String phone) {
        Log.i(TAG, "register success " + phone);
    }

    public static void reportRegisterFailed(Context context, String phone, int code) {
        Log.i(TAG, "register failed " + phone + " code=" + code);
    }

    public static void reportResetPageShown(Context context) {
        Log.i(TAG, "reset page shown");
    }

    public static void reportResetSuccess(Context context, String phone) {
        Log.i(TAG, "reset success " + phone);
    }

    public static void reportResetFailed(Context context, String phone, int code) {
        Log.i(TAG, "reset failed " + phone + " code=" + code);
    }

    public static void reportPageShown(Context context, String account) {
        Log.i(TAG, "pay page shown " + account);
    }

    public static void reportPayOrder(Context context, String account, int payType) {
        Log.i(TAG, "pay order " + account + " payType=" + payType);
    }

    public static void reportFailure(Context context, String account, int step, int code) {
        Log.i(TAG, "pay failure " + account + " step=" + step + " code=" + code);
    }
}
