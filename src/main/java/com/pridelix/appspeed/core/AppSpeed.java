/*
 * Drives the SDK lifecycle held in AppState, from UNKNOWN to INIT on init, to START on start and
 * to STOP on stop, with start allowed again after stop. init checks libraries, permissions and
 * parameters, then loads the core under a file lock. start and stop switch flow mode on the core,
 * schedule or cancel TaskManager tasks, and reset auth on the SettingsStore from CoreHolder.
 * setUserId resets the session and, while running, re-runs the domain lookup tasks. Every public
 * method is synchronized on the class and does its work only while AppFlow has not recorded a
 * start.
 */
package com.pridelix.appspeed.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.toolbox.Volley;
import com.pridelix.appspeed.b.DBHelper;
import com.pridelix.appspeed.proxy.CoreHolder;
import com.pridelix.appspeed.proxy.CoreService;
import com.pridelix.appspeed.proxy.ProxyAgent;
import com.pridelix.appspeed.c.LogHelper;
import com.pridelix.appspeed.c.LogLevel;
import com.pridelix.appspeed.c.LogUtil2;
import com.pridelix.appspeed.ott.request.VolleyQueue;
import com.pridelix.appspeed.session.HttpsHurlStack;
import com.pridelix.appspeed.session.SettingsStore;
import com.pridelix.appspeed.session.TaskManager;
import com.pridelix.appspeed.util.AppInfoUtil;
import com.pridelix.appspeed.util.NetworkUtil2;
import com.pridelix.appspeed.model.AppState;
import com.pridelix.appspeed.model.SdkSession;
import com.pridelix.appspeed.task.CheckVersionTask;
import com.pridelix.appspeed.task.DomainCheckTask;
import com.pridelix.appspeed.task.IdsCenterTask;
import com.pridelix.appspeed.task.IdsNodeTask;
import com.pridelix.appspeed.event.ActivityTracker;
import com.google.gson.Gson;
import com.albetor.android.matoid.service.mtunnel.HttpHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.LinkedList;
import java.util.Map;

public class AppSpeed {


    /**
     * Returns 0 on success or when already running, and the error code from checkRequirements or
     * initWithLock otherwise. It throws WsException with code -13 for a null context. Calling it
     * again after a successful init repeats the requirement checks but skips loading the core,
     * because that happens only from UNKNOWN.
     */
    public static synchronized int init(Context context, InitParams params) throws WsException {

        int errorCode = 0;

        if (!AppFlow.isStarted()) {
            Log.d("AppSpeed.Debug", "------------ AppSpeed Initialization ------------");
            AppState appState = AppState.getInstance();

            // Return if core is already started
            if (appState.getLifecycleState() == AppState.LifecycleState.START) {
                Log.w("AppSpeed.Debug", "[ WARN ]  appSpeed is already running");
                return errorCode;
            }

            // Check Context
            if (context == null) {
                throw new WsException("context == null", -13);
            }
            // Replaced with the application context before anything stores it, so the singletons
            // created in initWithLock do not keep an Activity alive.
            context = toAppContext(context);

            // Pre-initialization check
            errorCode = checkRequirements(context, params);
            if (errorCode != 0) {
                return errorCode;
            }
            Log.d("AppSpeed.Debug", "[  OK  ]  checking required...");

            // Initialize appSpeed core
            if (appState.getLifecycleState() == AppState.LifecycleState.UNKNOWN) {
                errorCode = initWithLock(context);
                if (errorCode != 0) {
                    Log.e("AppSpeed.Debug", "[ FAIL ]  loading core module... error: " + errorCode);
                    return errorCode;
                }
                Log.d("AppSpeed.Debug", "[  OK  ]  loading core module...");
                // Set only on success; a failed load leaves the state at UNKNOWN, so a later init
                // retries the load and start keeps throwing.
                appState.setLifecycleState(AppState.LifecycleState.INIT);
            }
        }

        // When AppFlow reports started, the block above is skipped and init only logs these lines
        // and returns 0.
        Log.d("AppSpeed.Debug", "[  OK  ]  initializing appSpeed...");
        Log.d("AppSpeed.Debug", "------------ Initialize End ------------");

        return errorCode;
    }

    /**
     * Throws WsException -15 before init and does nothing from START. From INIT it is the first
     * start and registers tasks plus the version check. From STOP it re-enables flow on the core
     * and asks it to redo its strategy.
     */
    public static synchronized void start() throws WsException {
        if (!AppFlow.isStarted()) {
            AppState appState = AppState.getInstance();

            // should be initialized
            if (appState.getLifecycleState() == AppState.LifecycleState.UNKNOWN) {
                throw new WsException("AppSpeed is not initialized", -15);
            }

            // Return if core is already started
            if (appState.getLifecycleState() == AppState.LifecycleState.START) {
                Log.w("AppSpeed.Debug", "[ WARN ]  appSpeed is already running");
                return;
            }

            // In flow mode, switch the core to flow on every start
            if (appState.isFlowing() && appState.getFlowOverride() != AppState.FlowState.FLOW) {
                int errorCode = CoreHolder.getCore().enableFlow();
                if (errorCode != 0) {
                    Log.e("AppSpeed.Debug", "[ FAIL ]  starting appSpeed... error: " + errorCode);
                    // A failed enableFlow returns without an error or exception, leaving the
                    // lifecycle and flow override unchanged so the next start tries again.
                    return;
                }
                // Recorded so that stop, which checks for anything other than UNFLOW, knows to
                // call disableFlow.
                appState.setFlowOverride(AppState.FlowState.FLOW);
            }

            if (appState.getLifecycleState() == AppState.LifecycleState.INIT) {
                // Runs only on the INIT path, so restarts after stop do not register the tasks
                // again.
                TaskManager.registerTasks();
                TaskManager.startTask(CheckVersionTask.class);
            } else {
                // restarting after stop
                CoreService coreService = CoreHolder.getCore();
                coreService.setFlowEnabled(true);

                // repeated check strategy
                coreService.onStrategyExpired();
            }

            // Start scheduled task
            TaskManager.startTask(DomainCheckTask.class);

            // Set last, so any early return above leaves the previous state in place.
            appState.setLifecycleState(AppState.LifecycleState.START);
            Log.d("AppSpeed.Debug", "[  OK  ]  starting appSpeed");
        }
    }

    /**
     * Throws WsException -15 before init and does nothing from STOP. From INIT or START it clears
     * the session, tasks and auth.
     */
    public static synchronized void stop() throws WsException {
        if (!AppFlow.isStarted()) {
            AppState appState = AppState.getInstance();

            // should be initialized
            if (appState.getLifecycleState() == AppState.LifecycleState.UNKNOWN) {
                throw new WsException("AppSpeed is not initialized", -15);
            }

            // Return if appSpeed is already stopped
            if (appState.getLifecycleState() == AppState.LifecycleState.STOP) {
                Log.w("AppSpeed.Debug", "[ WARN ]  appSpeed is already stopped");
                return;
            }

            // In flow mode, switch the core to unflow on every stop
            if (appState.isFlowing() && appState.getFlowOverride() != AppState.FlowState.UNFLOW) {
                int errorCode = CoreHolder.getCore().disableFlow();
                if (errorCode != 0) {
                    Log.e("AppSpeed.Debug", "[ FAIL ]  stopping appSpeed... error: " + errorCode);
                    return;
                }
                appState.setFlowOverride(AppState.FlowState.UNFLOW);
            }

            // clear session
            SdkSession.getInstance().clear();

            // unregister scheduled check
            TaskManager.stopTask(DomainCheckTask.class);

            // Stop all scheduled tasks
            TaskManager.stopAllTasks();

            SettingsStore policy = CoreHolder.getPolicy();
            policy.resetAuth();
            policy.clearAuthed();

            CoreHolder.getCore().setFlowEnabled(false);
            // STOP must be set before resetWorkMode, which throws while the state is START;
            // calling it earlier would make every stop of a running SDK fail.
            appState.setLifecycleState(AppState.LifecycleState.STOP);
            resetWorkMode();

            Log.d("AppSpeed.Debug", "[  OK  ]  stopping appSpeed");
        }
    }

    /**
     * Clears the whole session before storing the new id, so values tied to the previous user are
     * dropped. Before init only the session changes. After init, auth is reset, and while started
     * the domain lookup tasks are run again.
     */
    public static synchronized void setUserId(String userId) throws WsException {
        if (!AppFlow.isStarted()) {

            // clean session
            SdkSession session = SdkSession.getInstance();
            session.clear();
            session.setUserId(userId);

            AppState appState = AppState.getInstance();
            if (appState.getLifecycleState() != AppState.LifecycleState.UNKNOWN) {

                SettingsStore policy = CoreHolder.getPolicy();
                // reset auth flag
                policy.resetAuth();

                if (appState.getLifecycleState() == AppState.LifecycleState.START) {
                    String vmsDomainId = policy.getVmsDomainId();
                    // An empty id or the string "0" counts as no domain id: IdsNodeTask is stopped
                    // and, if the policy enables the SDK, IdsCenterTask is restarted.
                    if (TextUtils.isEmpty(vmsDomainId) || vmsDomainId.equals("0")) {
                        TaskManager.stopTask(IdsNodeTask.class);
                        if (policy.isEnableAppSpeed()) {
                            // no domain id yet, query it again
                            TaskManager.restartTask(IdsCenterTask.class);
                        }
                    } else {
                        // domain id known, query the ids node
                        TaskManager.stopTask(IdsCenterTask.class);
                        // Both lookup tasks are stopped first so the node query starts fresh for
                        // the new user, and it is started again only when the policy enables the
                        // SDK.
                        TaskManager.stopTask(IdsNodeTask.class);
                        if (policy.isEnableAppSpeed()) {
                            TaskManager.startTask(IdsNodeTask.class);
                        }
                    }
                }

            }

            Log.d("AppSpeed.Debug", "[  OK  ]  setting userId...");
        }
    }

    /**
     * Runs the one-time core setup while holding an exclusive lock on lock.tmp in the app's files
     * directory, so another process of the app doing the same setup waits in channel.lock().
     * Returns 0 on success, the WsException code or -1 if a setup step throws, and -12 when the
     * lock file cannot be opened or locked, because errorCode starts at -12 and the IO catches
     * leave it unchanged.
     */
    private static int initWithLock(Context context) {

        FileOutputStream fos = null;
        FileChannel channel = null;
        FileLock lock = null;
        int errorCode = -12;

        try {
            String lockPath = context.getFilesDir().getAbsolutePath() + File.separator
                    + "lock.tmp";
            File lockFile = new File(lockPath);
            fos = new FileOutputStream(lockFile);
            channel = fos.getChannel();

            // waiting for lock
            lock = channel.lock();

            try {
                // set the http stack used for requests
                VolleyQueue.getOrCreateQueue(new HttpsHurlStack());

                // initialize activity tracker
                ActivityTracker.getInstance(context);

                LogHelper.getInstance(context);
                DBHelper.getInstance(context);

                // The proxy starts after the tracker, log and database singletons exist; an
                // exception here is caught below and turned into an error code instead of leaving
                // init.
                ProxyAgent.startProxy(context);

                errorCode = 0;
            } catch (WsException e) {
                LogUtil2.error("AppSpeed.Debug", "Failed to Initialize: " + e.getMessage());
                LogUtil2.log(LogLevel.FATAL, "Failed to Initialize", e.getMessage());
                e.printStackTrace();
                errorCode = e.getErrorCode();
            } catch (Throwable e) {
                LogUtil2.error("AppSpeed.Debug", "Unknown Error on Initialization: " + e.getMessage());
                LogUtil2.log(LogLevel.FATAL, "Unknown Error on Initialization", e.getMessage());
                e.printStackTrace();
                errorCode = -1;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtil2.error("AppSpeed.Debug", "Lock File Not Found: " + e.getMessage());
            LogUtil2.log(LogLevel.FATAL, "Lock File Not Found", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil2.error("AppSpeed.Debug", "Unknown Error on Lock File " + e.getMessage());
            LogUtil2.log(LogLevel.FATAL, "Unknown Error on Lock File", e.getMessage());
        } finally {
            // release lock, close stream
            try {
                // The lock is released before the channel and stream are closed, each in its own
                // try, so one failing close does not skip the rest.
                if (lock != null) {
                    lock.release();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (channel != null) {
                    channel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return errorCode;

    }

    private static Context toAppContext(Context context) {
        // Always use application context
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        return context;
    }

    private static String getUserId() {
        return SdkSession.getInstance().getExtra();
    }


    /**
     * Returns false unless the SDK is started, enabled by policy and no system proxy is set. It
     * then scans HttpHandler's proxy status map, reading index 1 of each list as that node's error
     * count, so each list needs at least two entries. One node at or under the fail threshold is
     * enough: threshold 3 with counts 5 and 2 gives true. A null or empty map gives false.
     */
    private static boolean hasUsableProxyNode() {
        boolean hasUsable = false;

        AppState appState = AppState.getInstance();

        if (appState.getLifecycleState() != AppState.LifecycleState.START) {
            Log.e("AppSpeed.Debug", "[ FAIL ]  cannot use proxy node: appSpeed is not start");
            return hasUsable;
        }

        SettingsStore policy = CoreHolder.getPolicy();
        if (!policy.isEnableAppSpeed()) {
            Log.e("AppSpeed.Debug", "[ FAIL ]  cannot use proxy node: appSpeed is disable");
            return hasUsable;
        }

        if (NetworkUtil2.isProxyEnabled()) {
            Log.e("AppSpeed.Debug", "[ FAIL ]  cannot use proxy node: system proxy is enable");
            return hasUsable;
        }

        int connectFailThreshold = policy.getProxyConnectFailTimes();

        Map<String, LinkedList<Integer>> proxyStatusMap = HttpHandler.getProxyStatusMap(true);
        if (proxyStatusMap != null && proxyStatusMap.size() > 0) {
            hasUsable = false;
            for (LinkedList<Integer> viewList : proxyStatusMap.values()) {
                int errorTimes = viewList.get(1).intValue();
                hasUsable |= errorTimes <= connectFailThreshold;
            }
        }

        return hasUsable;
    }

    /**
     * Throws WsException -15 while the state is START, otherwise calls stopFlow on AppState; stop
     * calls this only after it has set STOP.
     */
    private static void resetWorkMode() throws WsException {
        AppState appState = AppState.getInstance();
        if (appState.getLifecycleState() == AppState.LifecycleState.START) {
            throw new WsException("AppSpeed is running, cannot set work mode", -15);
        }
        appState.stopFlow();
    }

    private static String getProxyUrl(String url) {
        AppState appState = AppState.getInstance();

        if (appState.getLifecycleState() != AppState.LifecycleState.START) {
            Log.e("AppSpeed.Debug", "[ FAIL ]  cannot get proxy url: appSpeed is not start");
            return url;
        }
        if (appState.isFlowing()) {
            Log.e("AppSpeed.Debug", "[ FAIL ]  cannot get proxy url: appSpeed is working on flow mode");
            return url;
        }

        SettingsStore policy = CoreHolder.getPolicy();
        if (!policy.isEnableAppSpeed()) {
            Log.e("AppSpeed.Debug", "[ FAIL ]  cannot get proxy url: appSpeed is disable");
            return url;
        }

        if (NetworkUtil2.isProxyEnabled()) {
            Log.e("AppSpeed.Debug", "[ FAIL ]  cannot get proxy url: system proxy is enable");
            return url;
        }

        if (url.startsWith("http://") && !url.contains("127.0.0.1")) {
            int port = HttpHandler.getBindPortAction();
            if (port > 0) {
                StringBuffer stringBuffer = new StringBuffer(url);
                url = stringBuffer.insert("http://".length(), "127.0.0.1:" + port + "/")
                        .toString();
            }
        }
        return url;
    }

    /**
     * 执行预初始化检查，如权限检查，必要的代码检查
     *
     * @return 0 成功，否则错误码
     */
    private static int checkRequirements(Context context, InitParams params) {
        // 检查关键类是否丢失，比如proguard未配置，导致代码被混淆
        // 检查是否存在gson
        try {
            // Creating Gson and Volley forces their classes to load, so a missing library shows up
            // here as NoClassDefFoundError rather than later.
            new Gson();
            new Volley();
        } catch (NoClassDefFoundError noClazz) {
            String msg = "[ FAIL ]  checking libraries... missing library: " + noClazz.getMessage();
            Log.e("AppSpeed.Debug", msg);
            return -6;
        }
        Log.d("AppSpeed.Debug", "[  OK  ]  checking libraries...");

        // The checks run in order: libraries, permissions, handler classes, then parameters. The
        // first failure returns -6, and since every failure maps to that code, only the log
        // message tells them apart.
        try {
            AppInfoUtil.checkPermissions(context);
        } catch (Exception e) {
            String msg = "[ FAIL ]  checking permissions... missing permission: " + e.getMessage();
            Log.e("AppSpeed.Debug", msg);
            return -6;
        }
        Log.d("AppSpeed.Debug", "[  OK  ]  checking permissions...");

        try {
            AppInfoUtil.checkHandlerClasses();
        } catch (Exception e) {
            String msg = "[ FAIL ]  checking anti-proguard code... class not found: " + e.getMessage();
            Log.e("AppSpeed.Debug", msg);
            return -6;
        }
        Log.d("AppSpeed.Debug", "[  OK  ]  checking anti-proguard code...");

        try {
            // do basic parameter check
            SdkSession session = SdkSession.getInstance();
            // Setting the values on the session doubles as validation: a WsException from either
            // setter fails the check, and any value already set stays stored in the session.
            session.setAppKey(params.getAppKey());
            session.setChannelId(params.getChannelId());
        } catch (WsException e) {
            String msg = "[ FAIL ]  checking parameters... invalid parameter: " + e.getMessage();
            Log.e("AppSpeed.Debug", msg);
            return -6;
        }
        // The params are logged through toString, which includes the app key.
        Log.d("AppSpeed.Debug", "[  OK  ]  checking parameters... " + params.toString());

        return 0;
    }

}
