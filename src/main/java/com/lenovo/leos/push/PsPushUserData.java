/*
 * Stores string settings in a content provider as rows of (sid, confname, confvalue), grouped by a
 * section ID and keyed by a name within that section. Every method is static and uses the Context
 * only to reach its ContentResolver or send a broadcast. Writes go through setValue, which looks
 * the key up with getValue and then either inserts through addValue or updates the existing row.
 * Both write paths broadcast UPDATE_ACTION with the section, key and value, but only after the
 * provider reports success. Deletes never broadcast.
 */
package com.lenovo.leos.push;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.Vector;

public class PsPushUserData {
	//SID
	public static final String SID_PUSS = "PushUser";
	public static final String CONF_USSISLOGON = "IsLogon";
	public static final String CONF_USSUSERNAME = "UserName";
	public static final String CONF_USSPASSWORD = "Password";
	public static final String CONF_USSTGTDATA = "TgtData";
	public static final String CONF_USSACCOUNTTYPE = "AccountType";
	public static final String CONF_USSLOGINTIME = "LoginTime";
	public static final String SID_LUSS = "LenovoUser";
	public static final String SID_DATA = "DataCache";
	public static final String SID_URL = "UrlCache";
	public static final String SID_URLDATA = "UrlData";
	public static final String SID_CONF = "ConfData";
	/**
	 * These column names are used both in ContentValues and selections and as the extra names on
	 * the update broadcast.
	 */
	private final static String FIELDNAME1 = "sid";
	private final static String FIELDNAME2 = "confname";
	private final static String FIELDNAME3 = "confvalue";
	/**Uri*/
	private final static Uri USERDATA_URI = 
		Uri.parse("content://com.android.provider.pushsetting/userdata");

	/**Action*/
	private final static String UPDATE_ACTION = "android.intent.action.PUSHUSER_UPDATE";
	
	public PsPushUserData() {
	}
	
	/**
	 * No check is made for an existing row here, which is why setValue checks first. Returns true
	 * and broadcasts only when insert returns a non-null Uri.
	 */
	public static boolean addValue(Context context, 
			String strSID, String strKey, String strValue) {
		ContentValues values = new ContentValues();
		values.put(FIELDNAME1, strSID);
		values.put(FIELDNAME2, strKey);
		values.put(FIELDNAME3, strValue);
		Uri newUri = context.getContentResolver().insert(USERDATA_URI, values);
		if (newUri != null) {
			Intent intent = new Intent(UPDATE_ACTION);
			intent.putExtra(FIELDNAME1, strSID);
			intent.putExtra(FIELDNAME2, strKey);
			intent.putExtra(FIELDNAME3, strValue);
			context.sendBroadcast(intent);
			return true;
		} else {
			return false;
		}
	}

	public static boolean delValue(Context context, 
			String strSID, String strKey) {
		// Checking first means a missing key returns false without calling delete; the delete then
		// removes every row matching both section and key.
		String temp = getValue(context, strSID, strKey);
		if (temp != null) {
			String strWhere = "(" + FIELDNAME1 + "=?) AND " + 
				"(" + FIELDNAME2 + "=?)";
			int nDelCount = 
				context.getContentResolver().delete(USERDATA_URI, strWhere,
					new String[] { String.valueOf(strSID), String.valueOf(strKey) });
			return nDelCount > 0;
		} else {
			return false;
		}
	}
	
	public static boolean delAllValue(Context context, 
			String strSID) {
		// Removes all keys in the section and returns false when no row matched.
		String strWhere = "(" + FIELDNAME1 + "=?)";
		int nDelCount = 
			context.getContentResolver().delete(USERDATA_URI, strWhere,
				new String[] { String.valueOf(strSID) });
		return nDelCount > 0;
	}

	/**
	 * For example, the first setValue(ctx, "PushUser", "IsLogon", "1") finds no row and inserts
	 * it; a later call with "0" finds "1" and updates confvalue on every matching row, returning
	 * true if at least one changed.
	 */
	public static boolean setValue(Context context, 
			String strSID, String strKey, String strValue) {
		String temp = getValue(context, strSID, strKey);
		if (temp == null) {
			return addValue(context,
					strSID, strKey, strValue);
		} else {
			ContentValues values = new ContentValues();
			values.put(FIELDNAME3, strValue);
			String strWhere = "(" + FIELDNAME1 + "=?) AND " + 
				"(" + FIELDNAME2 + "=?)";
			int nUpCount = 
				context.getContentResolver().update(USERDATA_URI, values, strWhere,
					new String[] { String.valueOf(strSID), String.valueOf(strKey) });
			if (nUpCount > 0) {
				Intent intent = new Intent(UPDATE_ACTION);
				intent.putExtra(FIELDNAME1, strSID);
				intent.putExtra(FIELDNAME2, strKey);
				intent.putExtra(FIELDNAME3, strValue);
				context.sendBroadcast(intent);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns null when the provider gives no cursor, the query throws, or nothing matches.
	 */
	public static String getValue(Context context, 
			String strSID, String strKey) {
		String strWhere = "(" + FIELDNAME1 + "=?) AND " + 
			"(" + FIELDNAME2 + "=?)";
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(USERDATA_URI, 
				null, strWhere,
				new String[] { String.valueOf(strSID), String.valueOf(strKey) }, null);
			if (cursor == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		String strResult = null;
		if (cursor.getCount() == 0) {
			cursor.close();
			strResult = null;
		} else {
			cursor.moveToFirst();
			// Reads column index 3 of the first row only, by position rather than by name, and
			// ignores any further matching rows.
			strResult = cursor.getString(3);
			cursor.close();
		}
		return strResult;
	}

	/**
	 * Collects column 3 of every row in the "PURealmid" section in cursor order, returning null
	 * rather than an empty Vector when nothing matches; query exceptions reach the caller.
	 */
	public static Vector<String> getPridValues(Context context) {
		String strWhere = "(" + FIELDNAME1 + "=\"" + "PURealmid" + "\")";
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(USERDATA_URI, null, strWhere, null, null);
		if (cursor == null) {
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			Vector<String> v = new Vector<String>();
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	v.add(cursor.getString(3));
		    	cursor.moveToNext();
		    }
		    cursor.close();
		    return v;
		}
	}

	/**
	 * Same as getPridValues but for the "LURealmid" section.
	 */
	public static Vector<String> getLridValues(Context context) {
		String strWhere = "(" + FIELDNAME1 + "=\"" + "LURealmid" + "\")";
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(USERDATA_URI, null, strWhere, null, null);
		if (cursor == null) {
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			Vector<String> v = new Vector<String>();
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	v.add(cursor.getString(3));
		    	cursor.moveToNext();
		    }
		    cursor.close();
		    return v;
		}
	}
}
