/*
 * Runs a native UDP handling routine on its own thread. The native library is loaded once, when
 * the class is initialised, and the outcome is recorded in a static flag that isLoadLibSucceed
 * exposes. Both run and terminate do nothing when that load failed. run stays inside handleUDP
 * until the native call returns, and terminate calls the native stop routine from whichever thread
 * invokes it.
 */
package com.albetor.android.matoid.service.mtunnel;

import com.pridelix.appspeed.c.LogUtil2;

public class UdpHandler extends Thread {

    private static final String TAG = "UdpHandler";
    private static boolean isLoadLibrary;

    static {
        isLoadLibrary = false;
        try {
            System.loadLibrary("wsld");
            isLoadLibrary = true;
        }
        catch (java.lang.UnsatisfiedLinkError ex) {
            LogUtil2.error(TAG, "Native library not found! Please copy library into your project: " + ex.getMessage());
            isLoadLibrary = false;
        } catch (Throwable ex) {
            isLoadLibrary = false;
            LogUtil2.error(TAG, "Failed to load library: " + ex.getMessage());
        }
    }

    public static boolean isLoadLibSucceed() {
        return isLoadLibrary;
    }

    private native void handleUDP();

    private native void stopServer();

    public void run() {
        if (isLoadLibrary) {
            try {
                handleUDP();
            } catch (RuntimeException ex) {
                LogUtil2.error(TAG, "handle udp error: " + ex.getMessage());
            }
            LogUtil2.debug(TAG, "thread is stopped");
        }
    }

    public void terminate() {
        if (isLoadLibrary) {
            LogUtil2.debug(TAG, "Native udp handler terminating");
            try {
                this.stopServer();
                LogUtil2.debug(TAG, "Native udp handler terminated");
            } catch (Exception ex) {
                LogUtil2.error(TAG, "Failed to stop native udp handler: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }
}
