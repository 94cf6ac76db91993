/*
 * Drives the native proxy core through an HTTP handler and a UDP handler. start pushes JSON
 * settings and strategy built from CoreHolder's settings store, app info and device info. It then
 * starts the HTTP handler, polls until a port is bound, and starts the UDP handler. Later calls
 * forward mode changes and settings or strategy refreshes to the HTTP handler. These calls need
 * start to have run and shutdown not to have run, because shutdown sets both handlers to null. In
 * the integer results, 0 means the port bound.
 */
package com.pridelix.appspeed.proxy;

import com.pridelix.appspeed.session.SettingsStore;
import com.pridelix.appspeed.c.LogUtil2;
import com.pridelix.appspeed.model.DeviceInfo;
import com.pridelix.appspeed.model.PathConfig;
import com.pridelix.appspeed.model.ProxySettings;
import com.pridelix.appspeed.model.ProxySettings.UnflowIpEntry;
import com.pridelix.appspeed.model.ProxyStrategy;
import com.albetor.android.matoid.service.mtunnel.HttpHandler;
import com.albetor.android.matoid.service.mtunnel.UdpHandler;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CoreService {

    private HttpHandler httpHandler = new HttpHandler();
    private UdpHandler udpHandler = new UdpHandler();

    // 获取代理核心版本
    public static int getFlowVersion() {
        return HttpHandler.getWspxFlowVersion();
    }

    // 启动代理核心
    public int start() {
        // Stays -9 when either native library failed to load; if only the UDP library failed, the
        // bind result is dropped and -9 is returned.
        int ret = -9;
        if (HttpHandler.isLoadLibSucceed()) {
            // 设置服务配置
            pushSettings(false, true);

            // 设置服务策略
            pushStrategy();

            // 初始化线程
            httpHandler.start();

            // http 绑定端口
            long before = System.currentTimeMillis();
            // Blocks the caller for up to 40 polls of 50 ms, roughly two seconds.
            int bindResult = waitForBind();
            LogUtil2.debug("CoreService", "service startup time used: " + (System.currentTimeMillis() - before));

            if (UdpHandler.isLoadLibSucceed()) {
                //初始化UDP代理
                udpHandler.start();
                ret = bindResult;
            }
        }
        return ret;
    }

    // 关闭代理内核
    public void shutdown() {
        // The UDP handler is stopped only inside this branch, so a second call finds httpHandler
        // null and does nothing.
        if (httpHandler != null) {
            httpHandler.terminate();
            try {
                // Waits up to 5 s after terminate. If the handler is still alive, it is
                // interrupted and the reference is dropped without waiting further.
                httpHandler.join(5000);
            } catch (InterruptedException e) {
                LogUtil2.warn("CoreService", "httpHandler interrupted when join: " + e.getMessage());
                e.printStackTrace();
            }
            if (httpHandler.isAlive()) {
                LogUtil2.warn("CoreService", "httpHandler terminate time used > 5000");
                httpHandler.interrupt();
            }
            httpHandler = null;
            if (udpHandler != null) {
                udpHandler.terminate();
                try {
                    udpHandler.join(5000);
                } catch (InterruptedException e) {
                    LogUtil2.warn("CoreService", "udpHandler interrupted when join: " + e.getMessage());
                    e.printStackTrace();
                }
                if (udpHandler.isAlive()) {
                    LogUtil2.warn("CoreService", "udpHandler terminate time used > 5000");
                    udpHandler.interrupt();
                }
                udpHandler = null;
            }
        }
    }

    public int enableFlow() {
        LogUtil2.debug("CoreService", "enable flow - version " + getFlowVersion());
        return httpHandler.setFlowMode();
    }

    public int disableFlow() {
        LogUtil2.debug("CoreService", "disable flow");
        return httpHandler.setUnflowMode();
    }

    public void onSettingsChanged() {
        LogUtil2.debug("CoreService", "onSettingsChanged");
        // A settings change is always treated as being on a mobile network, so flow follows the
        // policy's app-speed switch alone.
        applySettings(true);
    }

    public void onStrategyExpired() {
        LogUtil2.debug("CoreService", "onStrategyExpired");
        pushStrategy();
    }

    public void applySettings(boolean isMobileNetwork) {
        LogUtil2.debug("CoreService", "onSetting");
        // Unlike the first push in start, later pushes reset the core's counters, and
        // resetTunnelAction is sent after the new settings.
        boolean resetCounters = true;
        pushSettings(resetCounters, isMobileNetwork);
        httpHandler.resetTunnelAction();
    }

    /**
     * 设置是否有外部HTTP系统代理
     */
    public void setSystemProxyStatus(boolean hasProxy) {
        LogUtil2.debug("CoreService", "onNotifySystemProxyStatus: " + hasProxy);
        httpHandler.setHasSystemProxyAction(hasProxy);
    }

    /**
     * 设置是否过流量
     */
    public void setFlowEnabled(boolean modeCode) {
        LogUtil2.debug("CoreService", "enable flow: " + modeCode);
        httpHandler.setEnableFlowAction(modeCode);
    }

    private void pushSettings(boolean resetCounters, boolean isMobileNetwork) {
        LogUtil2.debug("CoreService", "set settings to service, reset: " + resetCounters);
        // Flow is on only if the network is mobile and the policy enables app speed; Wi-Fi with
        // the policy on gives false.
        boolean enableFlow = isMobileNetwork && CoreHolder.getPolicy().isAppSpeedEnabled();
        ProxySettings settings = new ProxySettings();
        fillSettings(settings, enableFlow);
        fillExtraSettings(settings);
        httpHandler.setSettingsAction(settings.toString(), resetCounters);
    }

    private void pushStrategy() {
        LogUtil2.debug("CoreService", "set strategy to service");
        // Serialized exactly as the settings store returns it.
        ProxyStrategy strategy = CoreHolder.getPolicy().getSettings();
        fillExtraStrategy(strategy);
        httpHandler.setStrategyAction(strategy.toString());
    }

    private void fillSettings(ProxySettings settings, boolean enableFlow) {
        PathConfig pathInfo = CoreHolder.getAppInfo();
        DeviceInfo deviceInfo = CoreHolder.getDeviceInfo();
        SettingsStore settingStore = CoreHolder.getPolicy();

        String packageName = pathInfo.getPackageName();
        String user = deviceInfo.getDeviceId();

        settings.setWorkMode(0);
        settings.setEnableFlow(enableFlow);

        settings.setAppName("AppSpeed/" + packageName);

        // The core listens on loopback port 9123; the UDP destination has an empty host and port
        // 8101.
        settings.setLocalHost("127.0.0.1");
        settings.setLocalPort(9123);
        settings.setUdpDestHost("");
        settings.setUdpDestPort(8101);
        settings.setBypassRemoteProxy(false);

        settings.setFilteredUrlRegex("");
        settings.setAllowedUrlRegex("");

        settings.setHttpReadTimeout(30);
        settings.setRecvTimeout(0);
        settings.setProxyConnectTimeout(settingStore.getProxyConnectTimeout());
        settings.setProxyConnectFailTimes(settingStore.getProxyConnectFailTimes());

        List<String> customHttpHeaders = new ArrayList<String>();
        customHttpHeaders.add("X-APP-NAME: " + packageName);
        // The header carries the device id from DeviceInfo.
        customHttpHeaders.add("X-DEV-MAC: " + user);
        customHttpHeaders.add("X-AGENT-TYPE: AppSpeed");
        settings.setCustomHttpHeaders(customHttpHeaders);

        List<UnflowIpEntry> ipList = new ArrayList<UnflowIpEntry>();
        for (String e : settingStore.getUnflowIpList()) {
            try {
                int ip = ByteBuffer.wrap(InetAddress.getByName(e.split("/")[0]).getAddress()).getInt();
                int mask = Integer.parseInt(e.split("/")[1]);
                UnflowIpEntry entry = new UnflowIpEntry();
                entry.setIp(ip);
                entry.setMask(mask);
                ipList.add(entry);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        settings.setUnflowIpList(ipList);
    }

    private void fillExtraSettings(ProxySettings settings) {
    }

    private void fillExtraStrategy(ProxyStrategy strategy) {
    }

    /**
     * 等待http绑定端口
     *
     * @return 错误码
     */
    private int waitForBind() {
        // 0 means the port bound, -11 means it timed out after 40 waits, and -10 means the handler
        // ended or the first join was interrupted.
        int ret = -10;
        try {
            // A short first join gives the new handler a moment to begin before the first check.
            httpHandler.join(10);
            int timeout = 0;
            boolean waiting = true;
            while (waiting) {
                if (timeout >= 40) {
                    //超时
                    ret = -11;
                    break;
                }
                if (!httpHandler.isAlive()) {
                    //代理已经停止
                    ret = -10;
                    break;
                }
                // Any positive value counts as bound.
                if (HttpHandler.getBindPortAction() > 0) {
                    //绑定成功
                    ret = 0;
                    LogUtil2.debug("CoreService", "bind local port success");
                    break;
                } else {
                    try {
                        // join returns early if the handler ends, so a dying handler is caught on
                        // the next pass. An interrupt here is printed and the count still
                        // advances.
                        httpHandler.join(50);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    //端口尚未绑定，等待
                    timeout++;
                }
            }
        } catch (InterruptedException e) {
            ret = -10;
            LogUtil2.logException(e, "CoreService");
        }
        return ret;
    }

}
