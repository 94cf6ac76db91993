/*
 * Reads, writes and clears the Lenovo ID login record kept in the logindata table of a content
 * provider, and broadcasts login and logout actions for other components. The three readers query
 * the whole table and scan every row, logging any exception and closing the cursor in finally.
 * saveLenovoIdValues inserts a row on a new thread, so its caller continues before the row exists,
 * while clearLogindata deletes every row. logout combines the push-service logout, clearing of
 * Weibo data and the VOD token, the table wipe and a logout broadcast.
 */
package com.lenovo.stv.payment.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.push.PsUserServerToolkitL;
import com.lenovo.stv.payment.models.LoginData;
import com.lenovo.tvcustom.vod.VODService;
import com.lenovo.tvcustom.weibo.WeiboService;

/**
 * Tools to manage the lenovo id: login state, logout and so on.
 */
public class StvLIDTool {

    private static final String TAG = "StvLIDTool";
    private static final String LOGIN_ACTION = "com.lenovo.stv.lenovoid.login";
    private static final String LOGOUT_ACTION = "com.lenovo.stv.lenovoid.logout";

    /**
     * Returns 2 when at least one row has a non-empty username and 1 otherwise, including when the
     * query returns null, the table is empty or an exception is thrown.
     */
    public static int getLoginState(Context mContext) {
        Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://com.lenovo.stv.lenovoid.provider/logindata"), null, null, null, null);
        int state = 1;//1 when can not get value. 2 when get value.
        try {
            if (cursor != null && cursor.moveToFirst()) {
                Log.i(TAG, "cursor count is:" + cursor.getCount());
                while (!cursor.isAfterLast()) {
                    String loginName = cursor.getString(cursor.getColumnIndex("username"));
                    Log.i(TAG, "name is:" + loginName);
                    if (!TextUtils.isEmpty(loginName)) {
                        state = 2;
                    }
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            Log.i(TAG, "exception :" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return state;
    }

    public static String getUserName(Context mContext) {
        Log.i(TAG, "getUserName");
        Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://com.lenovo.stv.lenovoid.provider/logindata"), null, null, null, null);
        String name = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                Log.i(TAG, "cursor count is:" + cursor.getCount());
                while (!cursor.isAfterLast()) {
                    // Every row is scanned, so with several non-empty names the last one wins;
                    // null is returned when none is found.
                    String loginName = cursor.getString(cursor.getColumnIndex("username"));
                    Log.i(TAG, "name is:" + loginName);
                    if (!TextUtils.isEmpty(loginName)){
                        name = loginName;
                    }
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            Log.i(TAG, "exception :" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    public static String getTicket(Context mContext) {
        Log.i(TAG, "getTicket");
        Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://com.lenovo.stv.lenovoid.provider/logindata"), null, null, null, null);
        String ticket = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                Log.i(TAG, "cursor count is:" + cursor.getCount());
                while (!cursor.isAfterLast()) {
                    // Same scan as getUserName but on the "st" column: the last non-empty ticket
                    // is returned, or null.
                    String st = cursor.getString(cursor.getColumnIndex("st"));
                    Log.i(TAG, "sT is empty:" + TextUtils.isEmpty(st));
                    if (!TextUtils.isEmpty(st)){
                        ticket = st;
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "exception :" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ticket;
    }

    /**
     * save lenovoid os data to database.
     */
    public static void saveLenovoIdValues(final Context context, final Object data) {
        Log.i(TAG, "saveLenovoIdValues");
        // Runs on a new thread, so the method returns at once and a read made right after it may
        // not yet see the row.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = context.getContentResolver();

                Uri uri = Uri.parse("content://com.lenovo.stv.lenovoid.provider/logindata");
                // Input that is null or not a LoginData, or that lacks data or user info, is
                // ignored without error.
                if (data != null && (data instanceof LoginData)) {
                    Log.i(TAG, "instance LoginData");
                    LoginData loginData = (LoginData) data;
                    if (loginData.getData() != null && loginData.getData().getUserInfo() != null) {
                        ContentValues values = new ContentValues();

                        values.put("username", loginData.data.userInfo.userName);
                        values.put("tgt", loginData.data.tgt);
                        values.put("tgttime", loginData.data.tgtTime);
                        values.put("st", loginData.data.st);
                        values.put("sttime", loginData.data.stTime);
                        values.put("userid", loginData.data.accountId);

                        // islogin and rid get the same fixed values on every saved row, whatever
                        // the response holds.
                        values.put("islogin", "2");
                        values.put("rid", "vod.tvportal.example");

                        values.put("stttl", loginData.data.stTTL);
                        values.put("tgtttl", loginData.data.tgtTTL);

                        try {
                            // Insert failures are only logged; the caller is not told.
                            resolver.insert(uri, values);
                        } catch (Exception e) {
                            Log.i(TAG, "save exception :" + e);
                        }
                    }

                }

            }
        }).start();
    }

    /**
     * delete lenovoid os data to database. called when logout
     */
    public static int logout(Context mContext) {
        // Steps run in this order: push-service logout, Weibo data cleared, VOD token set to an
        // empty string, all logindata rows deleted, then the logout broadcast. The returned value
        // is the push-service result code, not the deleted row count.
        int resultCode = PsUserServerToolkitL.logout(mContext);

        WeiboService.clearWeiboData(mContext);
        VODService.setToken(mContext, "");

        int count = clearLogindata(mContext);
        Log.i(TAG, "delete count is:" + count);
        mContext.sendBroadcast(new Intent(LOGOUT_ACTION));

        return resultCode;
    }

    public static void sendSynchAction(Context mContext, String action) {
        // A null or empty action sends nothing; "login" and "logout" map to LOGIN_ACTION and
        // LOGOUT_ACTION.
        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent();
            if (action != null && action.equals("login")) {
                Log.i(TAG, "set login action");
                intent.setAction(LOGIN_ACTION);
            } else if (action != null && action.equals("logout")) {
                Log.i(TAG, "set logout action");
                intent.setAction(LOGOUT_ACTION);
            }
            Log.i(TAG, "send login action");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * delete all data in logindata table
     *
     * @param context
     * @return number of rows deleted from the logindata table
     */
    public static int clearLogindata(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.lenovo.stv.lenovoid.provider/logindata");
        // Null selection and arguments match every row, so the whole table is cleared; returns the
        // number of rows deleted.
        return resolver.delete(uri, null, null);
    }
}
