/*
 * Builds usage report URLs of the form base/step?version=...&app_name=...&... and sends each one
 * as an HTTP GET on a new AsyncTask, logging the URL and the response. The paystart step sends
 * only the common app and user parameters. The paycomplete step adds fee, item, description,
 * return code and gateway code after the common ones. Every value is URL-encoded as UTF-8, and a
 * value that cannot be encoded, such as null, becomes an empty string.
 */
package com.lanvezo.ott.pay.apppay.core;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvezo.ott.pay.apppay.utils.HttpUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AppPayReporter {
    private static final String SLASH_STR = "/";
    private static final String ASKER_STR = "?";
    private static final String EQUAL_STR = "=";
    private static final String CONNECT_STR = "&";

    private static final String APPPAYSTART = "paystart";
    private static final String APPPAYCOMPLETE = "paycomplete";

    /**上报数据版本相关*/
    private static final Map<String, Object> VERSIONS = new HashMap<String, Object>();
    static {
        VERSIONS.put(APPPAYSTART, 1);
        VERSIONS.put(APPPAYCOMPLETE, 1);
    }

    /**
     * Only static methods are used, so instances are never created.
     */
    private AppPayReporter() { }

    public static void reportOrderStart(Context ctx, String appName, String pkgName,
                                        String vName, String vCode, String userId,
                                        String group) {
        final StringBuilder urlBuilder = baseBuilder(ctx, APPPAYSTART,
                appName, pkgName, vName, vCode, userId, group);
        executeReportHttpTask(urlBuilder.toString());
    }

    public static void reportOrderComplete(Context ctx, String appName, String pkgName,
                                           String vName, String vCode, String userId,
                                           String group, String amount, String item,
                                           String desc, String code, String gatewayCode) {
        final StringBuilder urlBuilder = baseBuilder(ctx, APPPAYCOMPLETE,
                appName, pkgName, vName, vCode, userId, group);
        // baseBuilder ends on user_group with no trailing "&", so the separator has to be added
        // here before the order fields.
        urlBuilder.append(CONNECT_STR);
        urlBuilder.append(ORDER_AMOUNT).append(EQUAL_STR).append(encodeValue(amount)).append(CONNECT_STR);
        urlBuilder.append(ORDER_ITEM).append(EQUAL_STR).append(encodeValue(item)).append(CONNECT_STR);
        urlBuilder.append(ORDER_DESC).append(EQUAL_STR).append(encodeValue(desc)).append(CONNECT_STR);
        urlBuilder.append(RETURN_CODE).append(EQUAL_STR).append(encodeValue(code)).append(CONNECT_STR);
        urlBuilder.append(GATEWAY_CODE).append(EQUAL_STR).append(encodeValue(gatewayCode));
        executeReportHttpTask(urlBuilder.toString());
    }

    private static final String VERSION = "version";
    private static final String APP_NAME = "app_name";
    private static final String PACKAGE_NAME = "package_name";
    private static final String VERSION_NAME = "version_name";
    private static final String VERSION_CODE = "version_code";
    private static final String USER_ID = "user_id";
    private static final String USER_GROUP = "user_group";

    private static final String ORDER_AMOUNT = "consume_fee";
    private static final String ORDER_ITEM = "item_name";
    private static final String ORDER_DESC = "description";
    private static final String RETURN_CODE = "return_code";
    private static final String GATEWAY_CODE = "gateway_code";

    private static StringBuilder baseBuilder(Context ctx, String step, String appName,
                                             String pkgName, String vName, String vCode,
                                             String userId, String group) {
        final StringBuilder baseBuilder = new StringBuilder();
        // With a base URL B this gives "B/paystart?version=1&app_name=...&user_group=...", and the
        // appName through group values are encoded.
        baseBuilder.append(AppPay.getDataReportUrl(ctx)).append(SLASH_STR);
        baseBuilder.append(step).append(ASKER_STR);

        baseBuilder.append(VERSION).append(EQUAL_STR).append(VERSIONS.get(step)).append(CONNECT_STR);
        baseBuilder.append(APP_NAME).append(EQUAL_STR).append(encodeValue(appName)).append(CONNECT_STR);
        baseBuilder.append(PACKAGE_NAME).append(EQUAL_STR).append(encodeValue(pkgName)).append(CONNECT_STR);
        baseBuilder.append(VERSION_NAME).append(EQUAL_STR).append(encodeValue(vName)).append(CONNECT_STR);
        baseBuilder.append(VERSION_CODE).append(EQUAL_STR).append(encodeValue(vCode)).append(CONNECT_STR);
        baseBuilder.append(USER_ID).append(EQUAL_STR).append(encodeValue(userId)).append(CONNECT_STR);
        baseBuilder.append(USER_GROUP).append(EQUAL_STR).append(encodeValue(group));
        return baseBuilder;
    }

    /**
     * URLEncoder throws on a null value; the exception is caught and printed, so that value is
     * sent as an empty string.
     */
    private static String encodeValue(String value) {
        String result = "";
        try {
            result = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each report starts its own task and returns at once; the result only reaches the log, and
     * there is no retry.
     */
    private static void executeReportHttpTask(String url) {
        new ReportHttpTask().execute(url);
    }

    private static class ReportHttpTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Only the first URL passed is used.
            final String reportUrl = params[0];
            AppPay.log("reportUrl=" + reportUrl);
            return HttpUtil.httpGet(reportUrl);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after the GET finishes and only logs the response.
            AppPay.log("result=" + result);
        }
    }
}
