/*
 * Defines and opens the SQLite database ad_huan.db, which holds boot ads, upload records and
 * failed upload URLs. onCreate builds the three tables from the SQL text returned by the getCreate
 * methods. The table-name getters let BaseDbEx address the same tables without repeating the
 * literals. Every open turns on write-ahead logging, and a version change only logs.
 */
package tv.huan.ad.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import tv.huan.ad.util.Log;

public class AdDataBaseHelper extends SQLiteOpenHelper {

	private static final String	TAG						= "AppDataBaseHelper";
	private static final String	AD_DB_NAME				= "ad_huan.db";
	private static final int	APP_DB_VERSION			= 5;
	private static final String	AD_BOOT_TABLE_NAME		= "ad_boot";

	private static final String	AD_UPLOAD_TABLE_NAME	= "ad_upload";
	private static final String	AD_UPLOAD_ERROR_TABLE_NAME = "ad_upload_error";

	Context						mContext				= null;

	public AdDataBaseHelper(Context context) {
		// Version 5 is what the framework compares with the stored version to decide between
		// onCreate for a new file and onUpgrade for an older one.
		super(context, AD_DB_NAME, null, APP_DB_VERSION);
		mContext = context;
		int androidApiVersion = Build.VERSION.SDK_INT;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The three statements run in order inside one try, so if one fails the tables after it
		// are not created and the error is only logged.
		try {
			db.execSQL(getCreateADTableString());
			db.execSQL(getCreateADUPLOADTableString());
			db.execSQL(getCreateADUPLOADErrorTableString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Create Database/Table failed!");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing is dropped or altered here, so a database created under an older version keeps
		// its old columns.
		Log.e(TAG, "AppDataBaseHelper onUpgrade");
	}

	@SuppressLint("NewApi")
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		int androidApiVersion = Build.VERSION.SDK_INT;
		// Runs on every open, so write-ahead logging is requested each time the helper hands out a
		// connection.
		if (5 <= androidApiVersion) {
			db.enableWriteAheadLogging();
		}
	}

	public String getADTableName() {
		return AD_BOOT_TABLE_NAME;
	}
	
	public String getADUPLOADTableName() {
		return AD_UPLOAD_TABLE_NAME;
	}
	
	public String getADUPLOADErrorTableName() {
	    return AD_UPLOAD_ERROR_TABLE_NAME;
	}

	public String getCreateADTableString() {
		StringBuffer sbCreate = new StringBuffer("CREATE TABLE ");
		// _id is INTEGER PRIMARY KEY, so SQLite fills it with the row id, which BaseDbEx.insert
		// appends to the returned URI.
		sbCreate.append(AD_BOOT_TABLE_NAME).append(" (")
				.append("_id").append(" INTEGER PRIMARY KEY,")
				.append("file_name").append(" TEXT,")
				.append("pvm").append(" TEXT,")
				.append("pvtpm").append(" TEXT,")
				.append("ad_url").append(" TEXT,")
				.append("ad_md5").append(" TEXT,")
				.append("ad_title").append(" TEXT,")
				.append("ad_type").append(" TEXT,")
				.append("ad_cookie_key").append(" TEXT")
				.append(");");
		return sbCreate.toString();
	}
	
	public String getCreateADUPLOADTableString() {
		StringBuffer sbCreate = new StringBuffer("CREATE TABLE ");
		sbCreate.append(AD_UPLOAD_TABLE_NAME).append(" (")
				.append("_id").append(" INTEGER PRIMARY KEY,")
				.append("pvm").append(" TEXT,")
				.append("title").append(" TEXT,")
				.append("pvtpm").append(" TEXT,")
				.append("ad_cookie_key").append(" TEXT")
				.append(");");
		return sbCreate.toString();
	}
	
	public String getCreateADUPLOADErrorTableString() {
	    StringBuffer sbCreate = new StringBuffer("CREATE TABLE ");
	    sbCreate.append(AD_UPLOAD_ERROR_TABLE_NAME).append(" (")
	    .append("_id").append(" INTEGER PRIMARY KEY,")
	    .append("url").append(" TEXT,")
	    .append("ad_cookie_key").append(" TEXT")
	    .append(");");
	    return sbCreate.toString();
	}
}
