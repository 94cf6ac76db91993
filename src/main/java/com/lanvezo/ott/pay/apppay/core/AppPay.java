package com.lanvezo.ott.pay.apppay.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lanvezo.ott.auth.thirdparty.AuthenConfig;
import com.lanvezo.ott.auth.thirdparty.AuthenManager;
import com.lanvezo.ott.auth.thirdparty.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * PayMent SDK .
 * PayMent SDK interface class. Describes all the interfaces.
 * SDK interface tool class,It describes all interfaces.
 */
public class AppPay {

	/** APP_PAY_CONFIG_FILE. */
	public final static String APP_PAY_CONFIG_FILE = "app_pay_config.properties";

	// key
	/** CLIENT_CODE. */
	public final static String CLIENT_CODE = "client_code";
	/** SHORT_SERVICE_URL. */
	public final static String SHORT_SERVICE_URL = "short_service_url";
	/** SIGN_URL. */
	public final static String SIGN_URL = "sign_url";
	/** PAY_GATEWAY_URL. */
	public final static String PAY_GATEWAY_URL = "pay_gateway_url";
	/** CALLBACK_URL. */
	public final static String CALLBACK_URL = "callback_url";
	/** USER_GROUP. */
	public final static String USER_GROUP = "user_group";
	/** DATA_REPORT_URL. */
	public final static String DATA_REPORT_URL = "data_report_url";
	/** API_SERVICE_CODE. */
	public final static String API_SERVICE_CODE = "api_service_code";

	/** VER. */
	public final static String VER = "v";
	/** API_SERVICE_CODE_VALUE. */
	public final static String API_SERVICE_CODE_VALUE = "web_order";
	/** ACCOUNT_ID. */
	public final static String ACCOUNT_ID = "account_id";
	/** ACCOUNT_TYPE. */
	public final static String ACCOUNT_TYPE = "account_type";
	/** ACCOUN type value*/
	private final static String accountType = "bestv";
	/** USER_TOKEN. */
	public final static String USER_TOKEN = "user_token";
	/** ITEM_NAME. */
	public final static String ITEM_NAME = "item_name";
	/** DESCRIPTION. */
	public final static String DESCRIPTION = "description";
	/** ORDER_ID. */
	public final static String ORDER_ID = "order_id";
	/** BIZ_TRADE_NO. */
	public final static String BIZ_TRADE_NO = "biz_trade_no";
	/** DESCRIPTION_TITLE. */
	public final static String DESCRIPTION_TITLE = "description_title";
	/** DESCRIPTION_TITLE_VALUE. */
	public final static String DESCRIPTION_TITLE_VALUE = "购买内容";
	/** ITEM_NAME_TITLE. */
	public final static String ITEM_NAME_TITLE = "item_name_title";
	/** ITEM_NAME_TITLE_VALUE. */
	public final static String ITEM_NAME_TITLE_VALUE = "应用名称";
	/** PAYMENT_FEE. */
	public final static String PAYMENT_FEE = "payment_fee";
	/** PAY_URL. */
	public final static String PAY_URL = "pay_url";
	/** GATEWAY_CODE. */
	public final static String GATEWAY_CODE = "gateway_code";
	/** CONSUME_FEE. */
	public final static String CONSUME_FEE = "consume_fee";
	/** APP_NAME. */
	public final static String APP_NAME = "app_name";
	/** APP_PACKAGE. */
	public final static String APP_PACKAGE = "app_package";
	/** APP_VERSION_CODE. */
	public final static String APP_VERSION_CODE = "app_version_code";
	/** APP_VERISON_NAME. */
	public final static String APP_VERISON_NAME = "app_version_name";

	/** NONCE_STR. */
	public final static String NONCE_STR = "nonce_str";

	/** RETURN_UNKNOW. */
	public final static String RETURN_UNKNOW = "UNKNOW";
	/** RETURN_SUCCESS. */
	public final static String RETURN_SUCCESS = "SUCCESS";
	/** RETURN_FAILED. */
	public final static String RETURN_FAILED = "FAILED";
	/** RETURN_CODE. */
	public final static String RETURN_CODE = "return_code";

	/** APP_PAY_NOTIFY_ACTION. */
	public final static String APP_PAY_NOTIFY_ACTION = "com.lanvezo.ott.pay.apppay.ACTION_PAY_NOTIFY";
	
	/** APP_PAY_FEATURES. */
	public final static String APP_PAY_FEATURES = "app_pay_features";

	/** Whether to enable logs. 是否开启日志 */
	private static boolean IS_LOG = true;

	/** shortServiceUrl. */
	public static String shortServiceUrl = null;
	/** payGatewayUrl. */
	public static String payGatewayUrl = null;
	/** dataReportUrl. */
	public static String dataReportUrl = null;

	/** The account id. */
	private static String accountId = null;
	/** The client code. */
	private static String clientCode = null;
	/** The sign url. */
	private static String signUrl = null;
	/** The callback url. */
	private static String callbackUrl = null;
	/** The user group. */
	private static String userGroup = null;
	/**
	 * The user token.
	 */
	private static String userToken = null;

	/**
	 * The override pkg name. <br>
	 * 外部调用如果想用自己的包名 就先调用AppPay.setOverridePkgName(getPackageName());进行设置<br>
	 */
	private static String overridePkgName = null;

	/**
	 * Set packagename.
	 *
	 * @param overridePkgName the new override pkg name
	 */
	public static void setOverridePkgName(String overridePkgName) {
		AppPay.overridePkgName = overridePkgName;
	}

	/**
	 * Gets the override package name, or null if none was set.
	 *
	 * @return the override pkg name
	 */
	public static String getOverridePkgName() {
		return overridePkgName;
	}

	/**
	 * Gets the shared preferences.
	 *
	 * @param context
	 *            the context
	 * @return the shared preferences
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(
				AppPay.APP_PAY_FEATURES, Context.MODE_PRIVATE);
	}

	/** TAG say! 日志标签. */
	private final static String TAG = AppPay.class.getSimpleName();

	/**
	 * Static utility class; not instantiable.
	 */
	private AppPay() {
	}

	/**
	 * Sets the log flag.
	 *
	 * @param isLog
	 *            the new log flag
	 */
	static public void setLogFlag(boolean isLog) {
		IS_LOG = isLog;
	}

	/**
	 * func: 返回认证信息是否已经完成<br>
	 * 1.用户没有认证：false<br>
	 * 2.用户认证完毕：true<br>
	 *
	 * @param context
	 *            the context
	 * @return boolean True means certified completed
	 */
	public static boolean isAuthDone(Context context) {
		// Both a user id and a user group are required. An initialised AuthenManager without
		// either still counts as not authenticated.
		if (AuthenManager.getIntance(context).isInit()) {
			String userId = AuthenConfig.getUserId(context);
			String group = AuthenConfig.getUserGroup2(context);
			if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(group)) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * func: 初始化sdk.
	 *
	 * @param context
	 *            the context
	 */
	public static void setupSDK(Context context) {
		// Config is read from the app's assets. A missing file raises IOException, which is only
		// printed, so the static values stay as they were.
		Properties pro = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open(APP_PAY_CONFIG_FILE);
			if (in != null) {
				pro.load(in);
			}
			// Client parameters are set before URL parameters. If the client step throws a runtime
			// exception, the URL parameters are never set.
			setClientParmas(context, pro);
			setUrlParams(context, pro);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Sets the client parmas.
	 *
	 * @param pro
	 *            the pro
	 */
	private static void setClientParmas(Context context, Properties pro) {
		// Empty or missing properties leave the previous static value in place rather than
		// clearing it.
		String property = pro.getProperty(CLIENT_CODE);
		if (!Utils.isEmpty(property)) {
			clientCode = property;
		}

		property = pro.getProperty(SIGN_URL);
		if (!Utils.isEmpty(property)) {
			signUrl = property;
		}

		property = pro.getProperty(CALLBACK_URL);
		if (!Utils.isEmpty(property)) {
			callbackUrl = property;
		}
		// The current static values are written even when null, so an empty config clears earlier
		// stored values. apply() writes asynchronously.
		SharedPreferences sp = getSharedPreferences(context);
		if (null != sp) {
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(CLIENT_CODE, clientCode);
			edit.putString(SIGN_URL, signUrl);
			edit.putString(CALLBACK_URL, callbackUrl);
			edit.apply();
		}
	}

	/**
	 * Sets the url params.
	 *
	 * @param pro
	 *            the pro
	 */
	private static void setUrlParams(Context context, Properties pro) {
		String property = pro.getProperty(SHORT_SERVICE_URL);
		if (!Utils.isEmpty(property)) {
			shortServiceUrl = property;
		}
		property = pro.getProperty(PAY_GATEWAY_URL);
		if (!Utils.isEmpty(property)) {
			payGatewayUrl = property;
		}
		property = pro.getProperty(DATA_REPORT_URL);
		if (!Utils.isEmpty(property)) {
			dataReportUrl = property;
		}
	}

	/**
	 * func: 设置用户的认证信息.
	 *
	 * @param context
	 *            the context
	 * @param id
	 *            ID
	 * @param userGroup
	 *            用户组
	 * @param token
	 *            TOKEN值
	 */
	public static void setupAuth(Context context, String id, String userGroup,
			String token) {
		// Overrides the values otherwise taken from AuthenConfig. Passing null or "" re-enables
		// the AuthenConfig fallback in the getters.
		accountId = id;
		AppPay.userGroup = userGroup;
		userToken = token;
	}

	/**
	 * 记录默认TAG日志.
	 *
	 * @param msg
	 *            日志信息
	 */
	public static void log(String msg) {
		log(TAG, msg);
	}

	/**
	 * 传入 TAG 记录日志.
	 *
	 * @param tag
	 *            TAG
	 * @param msg
	 *            日志信息
	 */
	public static void log(String tag, String msg) {
		// Debug logging is on by default until setLogFlag(false) is called.
		if (IS_LOG) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Gets the stored value.
	 *
	 * @param context
	 *            the context
	 * @param key
	 *            the key
	 * @return the stored value
	 */
	private static String getStoredValue(Context context, String key) {
		// Returns null when the key is absent, which callers treat like empty.
		SharedPreferences sp = getSharedPreferences(context);
		String storedValue = null;
		if (null != sp) {
			storedValue = sp.getString(key, null);
		} else {
			storedValue = "";
		}
		return storedValue;
	}

	/**
	 * 
	 * func: 返回用户ID，优先返回全局变量，如果为空，就返回认证信息中的用户ID.
	 *
	 * @param context
	 *            the context
	 * @return account id
	 */
	public static String getAccountId(Context context) {
		// Getter pattern used below: a non-empty cached static value is returned directly.
		// Otherwise the fallback source is queried and cached only if non-empty, and the raw
		// value, which may be null or "", is returned so each call retries.
		if (TextUtils.isEmpty(accountId)) {
			String value = AuthenConfig.getUserId(context);
			if (!TextUtils.isEmpty(value)) {
				accountId = value;
			}
			return value;
		}
		return accountId;
	}

	/**
	 * 
	 * func: 返回用户类型.
	 *
	 * @return account type
	 */
	public static String getAccountType() {
		return accountType;
	}

	/**
	 * 
	 * func: 返回Client code 优先返回全局变量，如果为空，就返回SharedPreferences中存储的值.
	 *
	 * @param context
	 *            the context
	 * @return client code
	 */
	public static String getClientCode(Context context) {
		// The fallback here is the value setupSDK stored in SharedPreferences, not the asset file.
		if (TextUtils.isEmpty(clientCode)) {
			String value = getStoredValue(context, CLIENT_CODE);
			if (!TextUtils.isEmpty(value)) {
				clientCode = value;
			}
			return value;
		}
		return clientCode;
	}

	/**
	 * 
	 * func: 返回SIGN URL 优先返回全局变量，如果为空，就返回SharedPreferences中存储的值.
	 *
	 * @param context
	 *            the context
	 * @return sign url
	 */
	public static String getSignUrl(Context context) {
		if (TextUtils.isEmpty(signUrl)) {
			String value = getStoredValue(context, SIGN_URL);
			if (!TextUtils.isEmpty(value)) {
				signUrl = value;
			}
			return value;
		}
		return signUrl;
	}

	/**
	 * 
	 * func: 返回callback_url
	 * 优先返回全局变量，如果为空，就返回SharedPreferences中存储的值.
	 *
	 * @param context
	 *            the context
	 * @return call back url
	 */
	public static String getCallbackUrl(Context context) {
		if (TextUtils.isEmpty(callbackUrl)) {
			String value = getStoredValue(context, CALLBACK_URL);
			if (!TextUtils.isEmpty(value)) {
				callbackUrl = value;
			}
			return value;
		}
		return callbackUrl;
	}

	/**
	 * 
	 * func: 返回用户组，优先返回全局变量，如果为空，就返回AuthenConfig.getUserGroup2的值.
	 *
	 * @param context
	 *            the context
	 * @return user group
	 */
	public static String getUserGroup(Context context) {
		if (TextUtils.isEmpty(userGroup)) {
			String value = AuthenConfig.getUserGroup2(context);
			if (!TextUtils.isEmpty(value)) {
				userGroup = value;
			}
			return value;
		}
		return userGroup;
	}

	/**
	 * Gets the user token.
	 *
	 * @param context
	 *            the context
	 * @return the user token
	 */
	public static String getUserToken(Context context) {
		if (TextUtils.isEmpty(userToken)) {
			String value = AuthenConfig.getUserToken(context);
			if (!TextUtils.isEmpty(value)) {
				userToken = value;
			}
			return value;
		}
		return userToken;
	}

	/**
	 * Gets the short service url.
	 *
	 * @param context
	 *            the context
	 * @return the short service url
	 */
	public static String getShortServiceUrl(Context context) {
		// The URL getters fall back to re-reading the asset file on each miss, unlike the client
		// getters, which use SharedPreferences.
		if (TextUtils.isEmpty(shortServiceUrl)) {
			String value = getConfigProperties(context, SHORT_SERVICE_URL);
			if (!TextUtils.isEmpty(value)) {
				shortServiceUrl = value;
			}
			return value;
		}
		return shortServiceUrl;
	}

	/**
	 * Gets the pay gateway url.
	 *
	 * @param context
	 *            the context
	 * @return the pay gateway url
	 */
	public static String getPayGatewayUrl(Context context) {
		if (TextUtils.isEmpty(payGatewayUrl)) {
			String value = getConfigProperties(context, PAY_GATEWAY_URL);
			if (!TextUtils.isEmpty(value)) {
				payGatewayUrl = value;
			}
			return value;
		}
		return payGatewayUrl;
	}

	/**
	 * Gets the data report url.
	 *
	 * @param context
	 *            the context
	 * @return the data report url
	 */
	public static String getDataReportUrl(Context context) {
		if (TextUtils.isEmpty(dataReportUrl)) {
			String value = getConfigProperties(context, DATA_REPORT_URL);
			if (!TextUtils.isEmpty(value)) {
				dataReportUrl = value;
			}
			return value;
		}
		return dataReportUrl;
	}

	/**
	 * Gets the config properties.
	 *
	 * @param context
	 *            the context
	 * @param key
	 *            the key
	 * @return the config properties
	 */
	private static String getConfigProperties(Context context, String key) {
		// Catches every Exception, so a missing file or key yields null instead of throwing.
		InputStream in = null;
		String value = null;
		try {
			Properties pro = new Properties();
			in = context.getAssets().open(APP_PAY_CONFIG_FILE);
			if (in != null) {
				pro.load(in);
			}
			value = pro.getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

}
