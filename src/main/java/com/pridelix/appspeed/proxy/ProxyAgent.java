/*
 * Builds and runs the real core provider. startProxy creates the agent, which installs a crash
 * handler. It then hands the agent to CoreHolder, calls CoreHolder.start() and logs how long that
 * took. start() loads settings, samples the network type, registers a connectivity receiver and
 * checks the API level and CPU ABI before it launches a CoreService; stop() releases the receiver
 * and the service again. Each connectivity broadcast after the first re-samples the network type
 * and, while the agent is started, may spawn a thread that waits three seconds and reschedules the
 * IDS tasks from the stored domain id and app-speed flag.
 */
package com.pridelix.appspeed.proxy;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.pridelix.appspeed.core.WsException;
import com.pridelix.appspeed.c.LogUtil2;
import com.pridelix.appspeed.model.CrashHandler;
import com.pridelix.appspeed.model.DeviceInfo;
import com.pridelix.appspeed.model.NetworkType;
import com.pridelix.appspeed.model.PathConfig;
import com.pridelix.appspeed.task.IdsCenterTask;
import com.pridelix.appspeed.task.IdsNodeTask;
import com.pridelix.appspeed.session.SettingsStore;
import com.pridelix.appspeed.session.TaskManager;
import com.pridelix.appspeed.util.AppInfoUtil;
import com.pridelix.appspeed.util.NetworkUtil2;
import com.pridelix.appspeed.util.ProcessUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProxyAgent implements CoreProvider {
    /**
     * Set before a NetworkRefreshThread starts and cleared in its finally block, so network
     * changes during its three-second wait do not spawn more threads.
     */
    private final AtomicBoolean refreshing = new AtomicBoolean();

    private final Context context;
    private PathConfig appInfo;
    private DeviceInfo deviceInfo;

    private SettingsStore appConfig;
    private NetworkType networkType;
    /**
     * Created and registered in initialize() and nulled by stop(), so a repeated stop() skips
     * unregistering.
     */
    private ConnectivityReceiver receiver = null;
    private CoreService proxyService;
    private boolean started = false;
    private boolean stopping = true;
    /**
     * The first connectivity broadcast, which can arrive right at registration, only updates
     * networkType and triggers no refresh.
     */
    private boolean firstNetworkEvent = true;
    private int errorCode = 0;

    /**
     * Private, so instances come only from startProxy; the crash handler is installed before
     * anything else runs.
     */
    private ProxyAgent(Context context) {
        this.context = context;
        CrashHandler.install(this.context);
        stopping = false;
    }

    /**
     * Maps a nonzero result of CoreService.start() to an exception carrying the same code; -9, -10
     * and -11 get fixed messages, and any other value, e.g. -3, becomes "Unknown" with code -3.
     */
    private static WsException toWsException(int errId) {
        WsException exception;

        switch (errId) {
            case -9:
                exception = new WsException("Load library failed", errId);
                break;
            case -10:
                exception = new WsException("Service start failed", errId);
                break;
            case -11:
                exception = new WsException("Service start timeout", errId);
                break;
            default:
                exception = new WsException("Unknown", errId);
        }

        return exception;
    }

    /**
     * Exceptions from CoreHolder.start() propagate, and in that case the elapsed time is not
     * logged.
     */
    public static void startProxy(Context context) throws WsException {
        long startTime = System.currentTimeMillis();
        CoreProvider proxyAgent = new ProxyAgent(context);
        CoreHolder.setProvider(proxyAgent);
        CoreHolder.start();
        long delata = System.currentTimeMillis() - startTime;
        Log.i("MaaAgentImpl", "maa proxy start used: " + delata);
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public NetworkType getSettings() {
        return networkType;
    }

    public NetworkType detectNetworkType() {
        return NetworkType.detect(context);
    }

    /**
     * Built on the first call and cached. It stores the process name, version name, app label,
     * files-dir path and version code in the packageName, logDir, baseDir, tempDir and cacheDir
     * fields. workDir is tempDir plus File.separator, e.g. ".../files" becomes ".../files/" on
     * Android.
     */
    @Override
    public PathConfig getAppInfo() {
        if (appInfo != null) {
            return appInfo;
        }

        appInfo = new PathConfig();
        appInfo.setPackageName(ProcessUtil.getCurrentProcessName(context));
        appInfo.setLogDir(AppInfoUtil.getAppVersionName(context));
        appInfo.setBaseDir(AppInfoUtil.getAppLabel(context));
        appInfo.setTempDir(AppInfoUtil.getFilesDirPath(context));
        appInfo.setCacheDir(AppInfoUtil.getAppVersionCode(context));
        appInfo.setWorkDir(appInfo.getTempDir() + File.separator);

        return appInfo;
    }

    /**
     * Cached after the first call. The brand field holds the CPU ABI, which start() checks against
     * the supported ABI list, and deviceId holds the value from NetworkUtil2.getMacAddress2.
     */
    @Override
    public DeviceInfo getDeviceInfo() {
        if (deviceInfo != null) {
            return deviceInfo;
        }

        deviceInfo = new DeviceInfo();
        deviceInfo.setOsName("Android");
        deviceInfo.setOsVersion(Build.VERSION.RELEASE);
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setBrand(AppInfoUtil.getCpuAbi());
        deviceInfo.setDeviceId(NetworkUtil2.getMacAddress2(context));

        return deviceInfo;
    }

    /**
     * Called only from start(), which catches and prints any Throwable from here, so appConfig,
     * networkType or receiver may stay null afterwards.
     */
    private void initialize() {
        this.appConfig = new SettingsStore(this.context);
        this.networkType = detectNetworkType();
        this.receiver = new ConnectivityReceiver(this);
        this.receiver.registerReceiver();
    }

    @SuppressLint("NewApi")
    @Override
    public synchronized void start() throws WsException {
        try {
            initialize();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        if (Build.VERSION.SDK_INT < 8) {
            throw new WsException("Android api support more than 8", -7);
        }

        List<String> supportedAbis = AppInfoUtil.getSupportedAbis();
        String os = getDeviceInfo().getBrand();
        // For example, an ABI string absent from the supported list fails with code -8, and the
        // message names that ABI.
        if (!supportedAbis.contains(os)) {
            throw new WsException(os + " cpu arch does not support", -8);
        }

        proxyService = new CoreService();
        startService();
    }

    /**
     * On a nonzero result, stop() runs before the mapped exception is thrown, so started stays
     * false and the receiver and service are released.
     */
    private void startService() throws WsException {
        LogUtil2.info("MaaAgentImpl", "service starting");
        int result = proxyService.start();
        if (result != 0) {
            stop();
            throw toWsException(result);
        }
        started = true;
        LogUtil2.warn("MaaAgentImpl", "service start succeed");
    }

    /**
     * Both references are nulled after release, so a repeated call only logs and resets the flags.
     */
    public synchronized void stop() {
        LogUtil2.info("MaaAgentImpl", "stopping");
        stopping = true;

        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }

        if (proxyService != null) {
            proxyService.shutdown();
            proxyService = null;
        }

        started = false;
        LogUtil2.info("MaaAgentImpl", "stopped");
    }

    /**
     * Always re-samples networkType, but a refresh starts only once the agent is started and this
     * is not the first event; firstNetworkEvent is cleared in every case.
     */
    private void onNetworkChanged() {
        networkType = detectNetworkType();

        if (isStarted() && !firstNetworkEvent) {
            LogUtil2.debug("MaaAgentImpl", "Network change to " + networkType.getSimpleName());
            try {
                // Events that arrive while a refresh is pending are dropped, not queued.
                if (!refreshing.get()) {
                    refreshing.set(true);
                    new NetworkRefreshThread().start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        firstNetworkEvent = false;
    }

    /**
     * Static nested class that holds its agent explicitly and reaches the agent's private context
     * to register and unregister itself.
     */
    private static class ConnectivityReceiver extends BroadcastReceiver {
        private final ProxyAgent owner;

        public ConnectivityReceiver(ProxyAgent owner) {
            this.owner = owner;
        }

        public void registerReceiver() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.setPriority(1000);
            this.owner.context.registerReceiver(this, intentFilter);
        }

        public void unregister() {
            this.owner.context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter already limits delivery to this action.
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                owner.onNetworkChanged();
            }
        }
    }

    // Reschedules the IDS tasks a few seconds after the network has changed.
    private class NetworkRefreshThread extends Thread {
        /**
         * A domain id that is non-empty and not "0" stops both IDS tasks and then starts only the
         * node task; otherwise the node task stops and the center task is restarted. Either start
         * happens only when app speed is enabled. For example, id "0" with app speed on restarts
         * IdsCenterTask.
         */
        @Override
        public void run() {
            try {
                sleep(3000);
                String did = appConfig.getVmsDomainId();
                if (!TextUtils.isEmpty(did) && !did.equals("0")) {
                    TaskManager.stopTask(IdsCenterTask.class);
                    TaskManager.stopTask(IdsNodeTask.class);

                    if (appConfig.isEnableAppSpeed()) {
                        TaskManager.startTask(IdsNodeTask.class);
                    }
                } else {
                    TaskManager.stopTask(IdsNodeTask.class);
                    if (appConfig.isEnableAppSpeed()) {
                        TaskManager.restartTask(IdsCenterTask.class);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Cleared even after an interruption, so later network changes can refresh again.
                refreshing.set(false);
            }
        }
    }

    @Override
    public SettingsStore getPolicy() {
        return appConfig;
    }

    @Override
    public CoreService getCore() {
        return proxyService;
    }

    @Override
    public Context getContext() {
        return context;
    }
}
