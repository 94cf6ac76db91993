/*
 * Parses the payment-state JSON that ScanRunner reads and supplies the device identifiers that
 * PelrarenPaySdk.init puts into each order. The MAC address comes from an Ethernet interface,
 * found first through NetworkInterface and then through the netcfg command. The device id is read
 * by reflection.
 */
package com.pelraren.pay.response;

import android.util.Log;

import com.pelraren.pay.common.ReflectUtil;
import com.pelraren.pay.common.StringUtils2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码状态类，查询扫码信息时<param>{@link ApiResponse}</param>.data 为 StateResponse#json
 */
public final class StateResponse {

    /**
     * 支付状态:0-未支付;1-支付成功
     */
    private int state;

    /**
     * 支付结果:0:正在回调;1:回调完成
     */
    private int callbackFlag;

    /**
     * @param json 服务端返回JSON数据
     */
    public StateResponse(String json) {
        // A missing state or invalid JSON leaves state at 0, so polling continues. An absent
        // is_callback leaves callbackFlag at 0, which ScanRunner treats as a callback not yet
        // finished.
        try {
            JSONObject jsonObj = new JSONObject(json);
            this.state = jsonObj.getInt("state");
            if (jsonObj.has("is_callback")) {
                this.callbackFlag = jsonObj.getInt("is_callback");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final int getState() {
        return state;
    }

    public final int getCallbackFlag() {
        return callbackFlag;
    }

    /**
     * Returns the MAC of the first interface whose lowercased name fully matches the regex, or
     * null when none matches or anything throws.
     */
    private static String findMacByNetcfg(String name_pattern_rgx) {
        try {
            java.lang.Process appProcess = Runtime.getRuntime().exec("netcfg");
            BufferedReader reader = new BufferedReader(new InputStreamReader(appProcess.getInputStream()));
            String line;
            appProcess.waitFor();
            // The groups are the interface name, UP or DOWN, the address with its prefix, and the
            // last field as a hex-and-colon MAC, which is then upper-cased.
            Pattern pattern = Pattern.compile("^([a-z0-9]+)\\s+(UP|DOWN)\\s+([0-9./]+)\\s+.+\\s+([0-9a-f:]+)$", Pattern.CASE_INSENSITIVE);
            Matcher matcher;

            while (reader.ready()) {
                line = reader.readLine();
                matcher = pattern.matcher(line);

                if (matcher.matches()) {
                    String name = matcher.group(1).toLowerCase(Locale.CHINA);
                    String status = matcher.group(2);
                    String address = matcher.group(3);
                    String mac = matcher.group(4).toUpperCase(Locale.CHINA);

                    Log.d("pay_log_l", "match success name::" + name + "  status::" + status + "  addr::" + address + "  mac::" + mac);

                    if (name.matches(name_pattern_rgx)) {
                        return mac;
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Unlike the netcfg lookup, this returns an empty string rather than null when nothing matches
     * or an exception is caught.
     */
    private static String findMacByInterface(String name_pattern_rgx) {
        try {
            Method getHardwareAddress = NetworkInterface.class.getMethod("getHardwareAddress");
            Enumeration en = NetworkInterface.getNetworkInterfaces();

            while (en.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) en.nextElement();
                getHardwareAddress.invoke(ni);
                // Interfaces without a hardware address return null and are skipped.
                byte[] mac = (byte[]) getHardwareAddress.invoke(ni);
                if (mac != null) {
                    String name = ni.getName().toLowerCase(Locale.CHINA);
                    StringBuilder sb = new StringBuilder();
                    byte[] macBytes = mac;
                    int length = mac.length;

                    for (int i = 0; i < length; ++i) {
                        byte b = macBytes[i];
                        if (sb.length() > 0) {
                            sb.append(":");
                        }

                        // Each byte becomes two upper-case hex digits, with a negative byte shown
                        // as unsigned, so the bytes 0x00, 0x1A and 0xFF give 00:1A:FF.
                        sb.append(String.format("%02X", b));
                    }

                    String macStr = sb.toString();
                    Log.d("pay_log_l", "-------name::" + name + "  mac::" + macStr + "  name_pattern_rgx::" + name_pattern_rgx);
                    if (name.matches(name_pattern_rgx)) {
                        return macStr;
                    }
                }
            }
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Calls getInstance on the TV manager class through ReflectUtil and reads its gimi_pid
     * environment value. Any exception or empty value falls back to a fixed string, so every
     * device without that value shares the same id.
     */
    public static String getDevicePid() {
        try {
            // 通过反射读取 TvManager 环境变量中的 gimi_pid
            String sn = (String) ReflectUtil.wrap(ReflectUtil.forName("com.mstar.android.tvapi.common.TvManager")
                    .invoke("getInstance").get())
                    .invoke("getEnvironment", "gimi_pid").get();
            if (!StringUtils2.isEmpty(sn)) {
                return sn;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "AAAAA";
    }

    public static String getMacAddress() {
        // eth[0-9]+ must match the whole lowercased name, so eth0 or eth12 qualify but wlan0 does
        // not. netcfg is tried only when the interface lookup gives an empty result.
        String mac = findMacByInterface("eth[0-9]+");
        if (StringUtils2.isEmpty(mac)) {
            mac = findMacByNetcfg("eth[0-9]+");
        }

        // Upper-cases the value with the default locale when it is non-empty, and otherwise
        // returns it unchanged.
        return !StringUtils2.isEmpty(mac) ? mac.toUpperCase() : mac;
    }
}
