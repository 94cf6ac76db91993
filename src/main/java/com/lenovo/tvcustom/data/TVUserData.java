/*
 * Reads and writes type/name/value string rows through the content provider at USERDATA_URI, a
 * store of account credentials keyed by account type and field name. getValue looks up one value,
 * setValue inserts or updates it under a class-wide lock, and getAllValue dumps every row as text.
 * Names such as "UserName" appear under several types, so a value is identified only by the pair
 * of type and name.
 */
package com.lenovo.tvcustom.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class TVUserData {

	private static final Uri USERDATA_URI = Uri.parse("content://com.android.provider.tvuserdb/userdata");
	
	public final static String NAME_VODTOKEN = "Token";
	public final static String NAME_LEUSERNAME = "UserName";
	public final static String TYPE_VOD = "VOD";
	public final static String TYPE_LENOVO = "Lenovo";
	
	public final static String NAME_WBTOKENSECRET = "TokenSecret";
	public final static String NAME_WBUSERNAME = "UserName";
	public final static String NAME_WBACCESSTOKEN = "AccessToken";
	public final static String NAME_WBTHIRDSITENAME = "ThirdSiteName";
	
	public final static String NAME_WBUIDIN3RD = "UIDIn3rd";
	public final static String NAME_WBSCREENNAME = "ScreenName";
	public final static String TYPE_WEIBO = "Weibo";
	
	private final static String FIELDNAME1 = "type";
	private final static String FIELDNAME2 = "name";
	private final static String FIELDNAME3 = "value";
	
	public static String getValue(Context context, String type, String name) {

		// The type and name are placed between double quotes in the selection text, not passed as
		// selection arguments.
		String where = "(" + FIELDNAME1 + "=\"" + type + "\") AND (" + FIELDNAME2 + "=\"" + name + "\")";
		ContentResolver cr = context.getContentResolver();
		Cursor cursor;
		try {
			// A null projection returns all columns, so the value is read below by column index
			// rather than by name.
			cursor = cr.query(USERDATA_URI, null, where, null, null);

			if (cursor == null)
				return null;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			cursor.moveToFirst();
			// Takes only the first matching row; any further rows with the same type and name are
			// ignored.
			String v = cursor.getString(3);
			cursor.close();

			return v;
		}
	}

	/**
	 * Returns true when the provider hands back a row URI, false when insert returns null.
	 */
	private static boolean addValue(Context context, String type, String name, String value) {

		ContentValues cv = new ContentValues();
		cv.put(FIELDNAME1, type);
		cv.put(FIELDNAME2, name);
		cv.put(FIELDNAME3, value);
		return context.getContentResolver().insert(USERDATA_URI, cv) != null;
	}

	/**
	 * Uses selection arguments, unlike getValue and setValue; any query exception counts as no
	 * row, which leads setValue to insert.
	 */
	private static boolean hasRow(Context context, String type, String name) {

		String where = "(" + FIELDNAME1 + "=?) AND (" + FIELDNAME2 + "=?)";
		Cursor cursor;
		try {
			cursor = context.getContentResolver().query(USERDATA_URI, null, where,
					new String[] { String.valueOf(type), String.valueOf(name) }, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (cursor == null)
			return false;
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}

	/**
	 * The hasRow check and the following write run under one lock on the class, so two setValue
	 * calls in this process cannot both insert the same pair.
	 */
	synchronized public static boolean setValue(Context context, String type, String name, String value) {

		// A row is inserted only when none matches; a row holding a null value is updated.
		if (!hasRow(context, type, name)) {
			return addValue(context, type, name, value);
		} else {
			ContentValues cv = new ContentValues();
			cv.put(FIELDNAME3, value);
			String where = "(" + FIELDNAME1 + "=\"" + type + "\") AND (" + FIELDNAME2 + "=\"" + name + "\")";
			// True only if at least one row changed; every row matching the pair gets the new
			// value.
			return context.getContentResolver().update(USERDATA_URI, cv, where, null) > 0;
		}
	}
	
	/**
	 * Returns a debugging text: a line with the row count, then one line per row as
	 * id--type--name--value, or a short message when the cursor is null, empty or the query
	 * throws.
	 */
	public static String getAllValue(Context context){

		ContentResolver cr = context.getContentResolver();
		Cursor cursor;
		try {
			cursor = cr.query(USERDATA_URI, null, null, null, null);

			if (cursor == null)
				return "Cursor is null";

		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return "No Data";
		} else {

			String result = "Total " + cursor.getCount() + " records." + "\n";

			// A fresh cursor sits before the first row, so moveToNext visits every row starting
			// with the first.
			while (cursor.moveToNext()) {
				result += cursor.getString(cursor.getColumnIndex("_id")) + "--";
				result += cursor.getString(cursor.getColumnIndex("type")) + "--";
				result += cursor.getString(cursor.getColumnIndex("name")) + "--";
				result += cursor.getString(cursor.getColumnIndex("value")) + "\n";
			}

			cursor.close();
			return result;
		}
	}
}
