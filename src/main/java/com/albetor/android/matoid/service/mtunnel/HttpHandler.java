package com.albetor.android.matoid.service.mtunnel;

import com.pridelix.appspeed.c.LogUtil2;

import java.util.LinkedList;
import java.util.Map;

/**
 * Thread that runs the native HTTP proxy loop of libwsld and takes its settings and strategy;
 * like UdpHandler it does nothing when the native library failed to load.
 */
public class HttpHandler extends Thread {

    private static final String TAG = "HttpHandler";
    /**
     * Set once by the static initializer. Every wrapper below checks it, so without libwsld each
     * call becomes a no-op or returns a fixed fallback value.
     */
    private static boolean isLoadLibrary;

    static {
        // Every native call below is guarded by this flag, because calling a native method whose
        // library is not loaded throws UnsatisfiedLinkError.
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

    private native void handleHTTP();

    private native void stopServer();

    private static native int getBindPort();

    private static native int getFlowVersion();

    private static native Map<String, LinkedList<Integer>> getProxyStatus(boolean squid);

    private native int setFlow(boolean flow);

    private native void resetTunnel();

    private native void setHasSystemProxy(boolean hasProxy);

    private native void setEnableFlow(boolean enable);

    private native void setSettings(String settings, boolean resetCounters);

    private native void setStrategy(String strategy);

    /**
     * The local port the proxy listens on, 0 while none is bound.
     */
    public static int getBindPortAction() {
        // 0 also means "library not loaded", so callers cannot tell that case from "no port bound
        // yet".
        return isLoadLibrary ? getBindPort() : 0;
    }

    public static int getWspxFlowVersion() {
        return isLoadLibrary ? getFlowVersion() : 0;
    }

    /**
     * Per proxy node: [connect count, error count, ...]; squid (http) nodes or frigate (tcp) nodes.
     */
    public static Map<String, LinkedList<Integer>> getProxyStatusMap(boolean squid) {
        // Null without the library, so callers must null-check the map.
        return isLoadLibrary ? getProxyStatus(squid) : null;
    }

    public void run() {
        if (isLoadLibrary) {
            try {
                // Blocks inside native code until stopServer() is called from another thread.
                handleHTTP();
            } catch (RuntimeException ex) {
                LogUtil2.error(TAG, "handle http error: " + ex.getMessage());
            }
            LogUtil2.debug(TAG, "thread is stopped");
        }
    }

    /**
     * Meant to be called from another thread; without the library run() returns at once, so there
     * is nothing to stop.
     */
    public void terminate() {
        if (isLoadLibrary) {
            LogUtil2.debug(TAG, "Native http handler terminating");
            try {
                this.stopServer();
                LogUtil2.debug(TAG, "Native http handler terminated");
            } catch (Exception ex) {
                LogUtil2.error(TAG, "Failed to stop native http handler: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    public int setFlowMode() {
        // -9 is returned only when the library is not loaded; any other value comes from native
        // code.
        return isLoadLibrary ? setFlow(true) : -9;
    }

    public int setUnflowMode() {
        return isLoadLibrary ? setFlow(false) : -9;
    }

    public void resetTunnelAction() {
        if (isLoadLibrary) {
            resetTunnel();
        }
    }

    public void setHasSystemProxyAction(boolean hasProxy) {
        if (isLoadLibrary) {
            setHasSystemProxy(hasProxy);
        }
    }

    public void setEnableFlowAction(boolean enable) {
        if (isLoadLibrary) {
            setEnableFlow(enable);
        }
    }

    public void setSettingsAction(String settings, boolean resetCounters) {
        if (isLoadLibrary) {
            setSettings(settings, resetCounters);
        }
    }

    public void setStrategyAction(String strategy) {
        if (isLoadLibrary) {
            setStrategy(strategy);
        }
    }
}
