/*
 * Builds the parameter map for a login request and keeps the small amount of state around it.
 * initAuthParams gathers device identity (MAC, a TV id made of OEM name, terminal type and serial,
 * firmware and OS profiles, local IP) and passes it with a SHA-1 digest to AuthenKeyUtils to make
 * the Authenticator. It then copies further fields from a bundled properties asset. Most device
 * values are first read as JVM system properties, then fall back to the asset, package info, Build
 * or the network interfaces. The asset is parsed once into a static cache shared by every lookup,
 * and user id, groups, token and server address persist in one private SharedPreferences file.
 */
package com.lanvezo.ott.auth.thirdparty;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.lanvezo.ott.auth.thirdparty.utils.AuthenKeyUtils;
import com.lanvezo.ott.auth.thirdparty.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Static-only holder: the private constructor blocks instances, and all state lives in the static
 * caches below.
 */
public class AuthenConfig {
    
    /**
     * Appended to a server base by getLoginAddress to form the login endpoint.
     */
    public static final String LOGIN_ACTION = "/OttService/Login";
    
    /**
     * Preference key under which saveAAAservAddress stores the server address, kept in the same
     * file as the user values.
     */
    private static final String AAA_SERV_ADDRESS_KEY = "aaa_serv_address";
    
    private static final String TAG = AuthenConfig.class.getSimpleName();
    
    /**
     * Written by setLogFlag; being static, it is one flag for the whole process.
     */
    public static boolean isDebug = false;
    
    public static final String USER_PROFILE_URI = "content://com.lanvezo.ott.provider.user/userprofile";
    
    /**
     * Preference keys for the values returned by getUserId, getUserGroup, getUserGroup2 and
     * getUserToken; all live in STORE_FILE.
     */
    public static final String USERID_KEY = "account_id";
    
    public static final String USERGROUP_KEY = "user_group";
    
    public static final String USERGROUP2_KEY = "user_group2";
    
    public static final String USERTOKEY_KEY = "user_token";
    
    /** properties中关键key */
    private static final String KEY_SN = "BESTV_OEM_SN";
    
    /**
     * Asset key for the text placed before the MAC when no serial system property is set.
     */
    private static final String KEY_OEM_SN_PREFIX = "BESTV_OEM_SN_PREFIX";
    
    private static final String KEY_OEM_NAME = "BESTV_OEM_NAME";
    
    private static final String KEY_MAC = "BESTV_MAC";
    
    private static final String KEY_TERMINAL_TYPE = "BESTV_TERMINAL_TYPE";
    
    private static final String KEY_BESTV_FORCE_OPEN = "BESTV_FORCE_OPEN";
    
    /** 强制开通状态 1为强制开通 */
    private static final String BESTV_FORCE_OPEN_VALUE = "1";
    
    /** 获取固件版本号系统属性 */
    private static final String KEY_FIRMWARE_VERSION = "BESTV_FIRMWARE_VERSION";
    
    public static final String BCTI_VERSION = "1201";
    
    /**
     * Lazy cache of the asset, filled on the first getConfigProperity call that has a Context and
     * never reloaded after that.
     */
    private static Properties CONFIG_PROPERTIES = null;
    
    private static final String FIRMWARE_VERSION_PREFIX = "FirmwareVersion/";
    
    private static final String OSVERSION_PREFIX = "OSVersion/";
    
    /**
     * Name of the file under the app's assets folder that is read into CONFIG_PROPERTIES.
     */
    private static final String BESTV_AUTH_URL_PROPERTIES = "bestv_auth_url.properties";
    
    /**
     * Name of the private SharedPreferences file holding every stored value here.
     */
    private static final String STORE_FILE = "appstrore_pay_sdk";
    
    /**
     * Cache for getOpenUrls; stays null until at least two of the three open URL keys are set.
     */
    private static String[] OPEN_URLS = null;
    
    private AuthenConfig() {
    
    }
    
    public static void setLogFlag(boolean isDebugFlag) {
        isDebug = isDebugFlag;
    }
    
    /**
     * Fills authMap in place: branch-specific fields first, then the common device fields, then
     * one entry per asset key. Getting the MAC may block for up to ten seconds in
     * getWifiMacAddress.
     */
    public static void initAuthParams(Context context, Map<String, String> authMap, String userId) throws Exception {
        String mac = getMAC(context);
        
        String tvid = getTVId(context, mac);
        
        String tvProfile = getTVProfile(context);
        
        String enctyptStr = "";
        
        String ipAddress = getIPAddress();
        
        String authenProfile = null;
        String bizField = getBizField();
        
        if (userId == null || userId.length() == 0) {
            // An anonymous login hashes a fixed string instead of a user id, and userId becomes
            // null so createAuthenticator gets null rather than an empty string.
            enctyptStr = AuthenKeyUtils.SHA1("000000");
            userId = null;
            authenProfile = AuthenKeyUtils.createAuthenticator(enctyptStr, userId, ipAddress, tvid, bizField);
            // Without a user, the TV id is also sent as OpenParam, and UserID and OSProfile are
            // left out.
            authMap.put("OpenParam", tvid);
            
        } else {
            authMap.put("UserID", userId);
            authMap.put("OSProfile", getOSProfile());
            enctyptStr = AuthenKeyUtils.SHA1(userId);
            authenProfile = AuthenKeyUtils.createAuthenticator(enctyptStr, userId, ipAddress, tvid, bizField);
        }
        
        authMap.put("TVID", tvid);
        authMap.put("TVProfile", tvProfile);
        // Only this field Base64-encodes the MAC; TVID can still carry it in plain uppercase form
        // when the serial is built from the MAC.
        authMap.put("MAC", AuthenKeyUtils.getBase64(mac));
        authMap.put("Authenticator", authenProfile);
        
        /** BCTI版本 */
        addAuthParam(context, authMap, "BCTIVersion");
        
        /** 用户姓名 */
        addAuthParam(context, authMap, "Name");
        
        /** 手机号 */
        addAuthParam(context, authMap, "MobileNumber");
        
        /** 国家 */
        addAuthParam(context, authMap, "country");
        /** 省 */
        addAuthParam(context, authMap, "province");
        
        /** 市 */
        addAuthParam(context, authMap, "city");
        
        /** 用户地址 */
        addAuthParam(context, authMap, "Address");
        
        /** 特殊账号 */
        addAuthParam(context, authMap, "UserAccount");
        
        /** 特殊密码 */
        addAuthParam(context, authMap, "UserPassword");
        
        /** EncryptStr */
        addAuthParam(context, authMap, "EncryptStr");
        
        /** ExtendParam */
        addAuthParam(context, authMap, "ExtendParam");
        
        // These calls copy asset values verbatim under the same key name; a key absent from the
        // asset is put with a null value.
        addAuthParam(context, authMap, "Reserve");
        
        addAuthParam(context, authMap, "BmsUserGroup");
        
        /** 各家用户系统信息 */
        addAuthParam(context, authMap, "BmsUserToken");
        
        /** bms的地址 */
        addAuthParam(context, authMap, "BmsAuthAddress");
        
    }
    
    /**
     * Does nothing for a null map or an empty key; the value is not checked, so null can be
     * stored.
     */
    private static void addAuthParam(Context context, Map<String, String> authMap, String key) {
        if (authMap != null && !TextUtils.isEmpty(key)) {
            authMap.put(key, getConfigProperity(context, key));
        }
    }
    
    /**
     * Each getter returns null when the context is null or the value was never saved.
     */
    public static String getUserId(Context context) {
        return getStoreValue(context, USERID_KEY);
    }
    
    public static String getUserGroup(Context context) {
        return getStoreValue(context, USERGROUP_KEY);
    }
    
    public static String getUserGroup2(Context context) {
        return getStoreValue(context, USERGROUP2_KEY);
    }
    
    public static String getUserToken(Context context) {
        return getStoreValue(context, USERTOKEY_KEY);
    }
    
    /**
     * Writes group, second group and token through separate asynchronous apply calls; the user id
     * is saved on its own through saveUserId.
     */
    public static void saveUserInfo(Context context, String group, String group2, String utoken) {
        setStoreValue(context, USERGROUP_KEY, group);
        setStoreValue(context, USERGROUP2_KEY, group2);
        setStoreValue(context, USERTOKEY_KEY, utoken);
        setStoreValue(context, USERTOKEY_KEY, utoken);
    }
    
    public static void saveUserId(Context context, String userId) {
        setStoreValue(context, USERID_KEY, userId);
    }
    
    private static String getStoreValue(Context context, String key) {
        String stringValue = null;
        if (context != null) {
            SharedPreferences userProfile = context.getSharedPreferences(STORE_FILE, Context.MODE_PRIVATE);
            if (null != userProfile) {
                stringValue = userProfile.getString(key, null);
            }
        }
        return stringValue;
    }
    
    /**
     * Uses apply, so the disk write is asynchronous, while a later getStoreValue in the same
     * process already sees the new value.
     */
    public static void setStoreValue(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences userProfile = context.getSharedPreferences(STORE_FILE, Context.MODE_PRIVATE);
            if (null != userProfile) {
                userProfile.edit().putString(key, value).apply();
            }
        }
    }
    
    /**
     * Plain concatenation with no slash handling: a base H becomes H/OttService/Login, and a base
     * ending in a slash yields a double slash.
     */
    public static String getLoginAddress(String baseUrl) {
        StringBuilder loginAddressBuilder = new StringBuilder(String.valueOf(baseUrl));
        loginAddressBuilder.append(LOGIN_ACTION);
        return loginAddressBuilder.toString();
    }
    
    public static String getSaveAAAservAddress(Context context) {
        String aaaServUrl = getStoreValue(context, AAA_SERV_ADDRESS_KEY);
        return aaaServUrl;
    }
    
    public static void saveAAAservAddress(Context context, String url) {
        setStoreValue(context, AAA_SERV_ADDRESS_KEY, url);
    }
    
    /**
     * Builds the list lazily and can return null when fewer than two open URLs are configured; in
     * that case each call repeats the asset lookup.
     */
    public static final String[] getOpenUrls(Context context) {
        if (isUrlsEmpty()) {
            initUrlsFirst(context);
        }
        return OPEN_URLS;
    }
    
    private static boolean isUrlsEmpty() {
        return OPEN_URLS == null || OPEN_URLS.length == 0;
    }
    
    private static void initUrlsFirst(Context context) {
        String url1 = getConfigProperity(context, "open_url");
        String url2 = getConfigProperity(context, "open_url2");
        String url3 = getConfigProperity(context, "open_url3");
        
        // Keeps non-empty URLs in key order, but only when at least two exist; with url1 and url3
        // set and url2 empty the result is {url1, url3}, while only url1 set leaves OPEN_URLS
        // unchanged.
        if (!Utils.isEmpty(url1) && !Utils.isEmpty(url2) && !Utils.isEmpty(url3)) {
            OPEN_URLS = new String[] { url1, url2, url3 };
        } else if (!Utils.isEmpty(url1) && !Utils.isEmpty(url2)) {
            OPEN_URLS = new String[] { url1, url2 };
        } else if (!Utils.isEmpty(url1) && !Utils.isEmpty(url3)) {
            OPEN_URLS = new String[] { url1, url3 };
        } else if (!Utils.isEmpty(url2) && !Utils.isEmpty(url3)) {
            OPEN_URLS = new String[] { url2, url3 };
        }
    }
    
    private static String getConfigProperity(Context context, String key) {
        if (CONFIG_PROPERTIES == null) {
            // A null context before the first load returns null without caching, so a later call
            // with a context can still load the asset.
            if (context == null) {
                return null;
            }
            // The cache is assigned before loading, so if the asset is missing the IOException
            // leaves an empty Properties in place, and every later lookup returns null without
            // trying the file again.
            CONFIG_PROPERTIES = new Properties();
            InputStream stream = null;
            try {
                stream = context.getAssets().open(BESTV_AUTH_URL_PROPERTIES);
                if (stream != null) {
                    CONFIG_PROPERTIES.load(stream);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return CONFIG_PROPERTIES != null ? CONFIG_PROPERTIES.getProperty(key) : null;
        
    }
    
    /**
     * Looks only at the interface named eth0.
     */
    public static String getIPAddress() {
        return getIPAddress("eth0");
    }
    
    /**
     * 获取业务信息
     */
    public static String getBizField() {
        return null;
    }
    
    /**
     * Uses the serial system property when it is set. Otherwise it joins the asset prefix to the
     * MAC and upper-cases the result, so prefix ab with MAC 001a2b gives AB001A2B.
     */
    private static final String getSN(Context context, String mac) {
        String sn = System.getProperty(KEY_SN);
        if (Utils.isEmpty(sn)) {
            String pre = getConfigProperity(context, KEY_OEM_SN_PREFIX);
            StringBuilder builder = new StringBuilder();
            builder.append(pre).append(mac);
            sn = builder.toString();
            sn = sn.toUpperCase(Locale.US);
        }
        return sn;
    }
    
    /**
     * Joins OEM name, terminal type and serial with $ separators, for example O$T$S, after passing
     * each part through Utils.safeString; mac is used only when the serial comes from the
     * fallback.
     */
    public static String getTVId(Context context, String mac) {
        String oemName = getOemName(context);
        String sn = getSN(context, mac);
        String terminateType = getTerminateType(context, sn);
        
        StringBuilder builder = new StringBuilder();
        builder.append(Utils.safeString(oemName)).append("$").append(Utils.safeString(terminateType)).append("$")
                .append(Utils.safeString(sn));
        return builder.toString();
    }
    
    /**
     * Reads the system property first, then the asset value under the same key name.
     */
    private static String getOemName(Context context) {
        String oemName = System.getProperty(KEY_OEM_NAME);
        if (Utils.isEmpty(oemName)) {
            oemName = getConfigProperity(context, KEY_OEM_NAME);
        }
        return oemName;
    }
    
    /**
     * Prefixes the firmware version, so a version 1.2 gives FirmwareVersion/1.2.
     */
    public static String getTVProfile(Context context) {
        String firmware = getFirmwareVersion(context);
        
        StringBuilder builder = new StringBuilder();
        builder.append(FIRMWARE_VERSION_PREFIX).append(firmware);
        return builder.toString();
    }
    
    /**
     * Falls back to this app's version name when the firmware property is empty.
     */
    private static String getFirmwareVersion(Context context) {
        String firmwareVersion = System.getProperty(KEY_FIRMWARE_VERSION);
        if (Utils.isEmpty(firmwareVersion)) {
            firmwareVersion = getPackageVerName(context);
        }
        return firmwareVersion;
    }
    
    /**
     * Reads the version name of the app's own package; any failure, including a null context, is
     * caught and gives null.
     */
    public static String getPackageVerName(Context context) {
        String mVerName = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mVerName = info.versionName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mVerName;
    }
    
    /**
     * Reads the same firmware property as getTVProfile but falls back to Build.ID instead of the
     * app version, and uses the OSVersion/ prefix.
     */
    public static String getOSProfile() {
        String firmware = System.getProperty(KEY_FIRMWARE_VERSION);
        if (Utils.isEmpty(firmware)) {
            firmware = Build.ID;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(OSVERSION_PREFIX).append(firmware);
        return builder.toString();
    }
    
    /**
     * Reads the system property first, then the asset.
     */
    private static final String getTerminateType(Context context, String sn) {
        String terminalType = System.getProperty(KEY_TERMINAL_TYPE);
        if (Utils.isEmpty(terminalType)) {
            terminalType = getConfigProperity(context, KEY_TERMINAL_TYPE);
        }
        return terminalType;
    }
    
    /**
     * True only when the asset value is 1; a missing key gives false, because equalsIgnoreCase
     * returns false for null.
     */
    public static final boolean isBestvForceOpen(Context context) {
        String bestvForceOpen = getConfigProperity(context, KEY_BESTV_FORCE_OPEN);
        return BESTV_FORCE_OPEN_VALUE.equalsIgnoreCase(bestvForceOpen);
    }
    
    /**
     * Takes the first non-empty result of system property, eth0 and Wi-Fi, then strips colons, so
     * 00:1A:2B:3C:4D:5E becomes 001A2B3C4D5E; the result can be empty or null if every source
     * fails.
     */
    public static final String getMAC(Context context) {
        String mac = System.getProperty(KEY_MAC);
        if (Utils.isEmpty(mac)) {
            mac = getEthMacAddress();
        }
        if (Utils.isEmpty(mac)) {
            mac = getWifiMacAddress(context);
        }
        
        if (!Utils.isEmpty(mac)) {
            mac = mac.replaceAll(":", "");
        }
        return mac;
    }
    
    /**
     * Returns the hex form of the first matching interface's hardware address; a blank nicName
     * matches any interface, and only the first match is tried.
     */
    public static String getMacAddress(String nicName) {
        String Mac = "";
        try {
            Enumeration<?> enumeration = NetworkInterface.getNetworkInterfaces();
            if (null != enumeration) {
                while (enumeration.hasMoreElements()) {
                    NetworkInterface netinterface = (NetworkInterface) enumeration.nextElement();
                    if (netinterface != null) {
                        if (null != nicName && nicName.trim().length() > 0) {
                            if (!netinterface.getName().equalsIgnoreCase(nicName)) {
                                continue;
                            }
                        }
                        // An interface with no hardware address returns null here, the length
                        // access then throws, and the catch makes the method return the empty
                        // string.
                        byte[] mac = netinterface.getHardwareAddress();
                        Mac = AuthenKeyUtils.byteArrayToHexString(mac, 0, mac.length);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return Mac;
    }
    
    public static String getEthMacAddress() {
        return getMacAddress("eth0");
    }
    
    /**
     * Reads the Wi-Fi MAC. If it is empty or all zeros while Wi-Fi is off, it turns Wi-Fi on,
     * polls once a second for up to ten seconds, then turns it off again, blocking the calling
     * thread throughout.
     */
    public static String getWifiMacAddress(Context context) {
        String Mac = "";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            Mac = info.getMacAddress();
            // The radio is toggled only when it was off, so an interface that is already enabled
            // is left untouched.
            if ((Utils.isEmpty(Mac) || Mac.equals("00:00:00:00:00:00")) && !wifi.isWifiEnabled()) {
                wifi.setWifiEnabled(true);
                for (int i = 0; i < 10; i++) {
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    info = wifi.getConnectionInfo();
                    Mac = info.getMacAddress();
                    if (Mac != null && !Mac.equals("00:00:00:00:00:00")) {
                        break;
                    }
                }
                // Switched off after the loop whether or not an address was found, which restores
                // the off state seen on entry.
                wifi.setWifiEnabled(false);
            }
            
            // Colons are stripped here as well, so getMAC's own strip has nothing left to remove
            // on this path.
            if (!Utils.isEmpty(Mac)) {
                Mac = Mac.replaceAll(":", "");
            }
            
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        Utils.d(TAG, "getWifiMacAddress : " + Mac);
        return Mac;
    }
    
    /**
     * Scans interfaces matching nicName, or all interfaces when it is blank, and returns the first
     * address that is neither loopback nor link-local; this may be IPv4 or IPv6 depending on
     * enumeration order. Returns an empty string when nothing matches or on error.
     */
    public static String getIPAddress(String nicName) {
        String localIp = "";
        try {
            Enumeration<?> enumeration = NetworkInterface.getNetworkInterfaces();
            if (null != enumeration) {
                while (enumeration.hasMoreElements()) {
                    NetworkInterface netinterface = (NetworkInterface) enumeration.nextElement();
                    if (netinterface != null) {
                        if (null != nicName && nicName.trim().length() > 0) {
                            if (!netinterface.getName().equalsIgnoreCase(nicName)) {
                                continue;
                            }
                        }
                        
                        @SuppressWarnings("unchecked")
                        Enumeration<InetAddress> it = netinterface.getInetAddresses();
                        if (it != null) {
                            while (it.hasMoreElements()) {
                                InetAddress ip = it.nextElement();
                                if (!ip.isLoopbackAddress() && !ip.isLinkLocalAddress()) {
                                    localIp = ip.getHostAddress().toString();
                                    return localIp;
                                }
                            }
                        }
                    }
                    
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        return localIp;
    }
}
