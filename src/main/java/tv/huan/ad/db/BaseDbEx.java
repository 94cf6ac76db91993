/*
 * Routes content URIs under the authority tv.huan.ad.provider to the three tables of
 * AdDataBaseHelper and runs delete, insert, query and update on them. A whole-table URI uses the
 * caller's selection as given, and a URI ending in a number limits the operation to the row with
 * that _id. The write methods open a writable database through openDb, run one statement and then
 * call closeDb, so the next call opens it again. query reads through getReadableDatabase and
 * returns the cursor without closing. All four public methods are synchronized on the instance
 * because they share the mSqDb field.
 */
package tv.huan.ad.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import tv.huan.ad.util.Log;

public class BaseDbEx  {

	private static final String	TAG						= BaseDbEx.class.getSimpleName();
	
	/**
	 * Created lazily by openDb, insert or query and never set back to null, so closeDb closes this
	 * object and the next call reuses it.
	 */
	private AdDataBaseHelper	appDataBaseHelper;
	/**
	 * The writable handle set by openDb, which delete, insert and update test for null to detect a
	 * failed open.
	 */
	private SQLiteDatabase		mSqDb;
	private Context				mContext;
	
	/**
	 * Maps URIs to the codes below, where 1, 3 and 5 address a whole table and 2, 4 and 6 address
	 * one row whose _id is the last path segment.
	 */
	private static final UriMatcher	mUriMatcher;
	private static final int		AD_BOOT_ITEM					= 1;
	private static final int		AD_BOOT_ITEM_ID					= 2;
	private static final int AD_UPLOAD_ITEM             = 3;
	private static final int AD_UPLOAD_ITEM_ID          = 4;   
	private static final int AD_UPLOAD_ERROR_ITEM             = 5;
    private static final int AD_UPLOAD_ERROR_ITEM_ID          = 6;
	
	static {
		// With NO_MATCH, match returns -1 for any URI not added here, and each method sends that
		// to its rejection branch.
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(
				"tv.huan.ad.provider",
				"boot_ad",
				AD_BOOT_ITEM);
		// The # wildcard matches only a numeric segment, so boot_ad/7 matches and boot_ad/abc does
		// not.
		mUriMatcher.addURI(
				"tv.huan.ad.provider",
				"boot_ad/#",
				AD_BOOT_ITEM_ID);
		mUriMatcher.addURI(
				"tv.huan.ad.provider",
				"ad_upload",
				AD_UPLOAD_ITEM);
		mUriMatcher.addURI(
				"tv.huan.ad.provider",
				"ad_upload/#",
				AD_UPLOAD_ITEM_ID);
		mUriMatcher.addURI(
                "tv.huan.ad.provider",
                "ad_upload_error",
                AD_UPLOAD_ERROR_ITEM);
		mUriMatcher.addURI(
                "tv.huan.ad.provider",
                "ad_upload_error/#",
                AD_UPLOAD_ERROR_ITEM_ID);
	}
	
	public BaseDbEx(Context context) {
		mContext = context;
	}
	
	/**
	 * Does nothing if there is no context. An exception from getWritableDatabase is ignored, so
	 * callers learn of a failed open only by checking mSqDb.
	 */
	private void openDb() {
		if (mContext == null) {
			Log.e(TAG, "the mcontext is null when open database");
			return;
		} 
		if (appDataBaseHelper == null) {
			appDataBaseHelper = new AdDataBaseHelper(mContext);
		}
		try {
			mSqDb = appDataBaseHelper.getWritableDatabase();
		} catch (Exception e) {
		}
	}

	/**
	 * Closes both the database and the helper, so each write call that ends here pays for a fresh
	 * open on the next call.
	 */
	public void closeDb() {
		if (mSqDb != null) {
			mSqDb.close();
		}
		if (appDataBaseHelper != null) {
			appDataBaseHelper.close();
		}
	}
	
	/**
	 * Returns the number of deleted rows, or -1 when no writable database could be opened.
	 */
	public synchronized int delete(Uri uri, String where, String[] selectionArgs) {
		int count = -1;
		String strTableName = null;
		openDb();
		if (mSqDb == null) {
			return count;
		}
		Log.d(TAG, "see the mUri ==" + mUriMatcher +  "=uri=" + uri);
		final int mUri = mUriMatcher.match(uri);
		switch (mUri) {
		
		case AD_BOOT_ITEM: {
			strTableName = appDataBaseHelper.getADTableName();
			count = mSqDb.delete(strTableName, where, selectionArgs);
		}
			break;
		case AD_BOOT_ITEM_ID: {
			strTableName = appDataBaseHelper.getADTableName();
			final String id = uri.getPathSegments().get(1);
			StringBuilder strSb = new StringBuilder();
			strSb.append("_id")
					.append("=")
					.append(id)
					.append(!TextUtils.isEmpty(where) ? " AND " + where : "");
			count = mSqDb.delete(strTableName, strSb.toString(), selectionArgs);
		}
			break;
		
		case AD_UPLOAD_ITEM: {
			strTableName = appDataBaseHelper.getADUPLOADTableName();
			count = mSqDb.delete(strTableName, where, selectionArgs);
		}
		    break;
		case AD_UPLOAD_ITEM_ID: {
			strTableName = appDataBaseHelper.getADUPLOADTableName();
			final String id = uri.getPathSegments().get(1);
			StringBuilder strSb = new StringBuilder();
			strSb.append("_id")
					.append("=")
					.append(id)
					.append(!TextUtils.isEmpty(where) ? " AND " + where : "");
			count = mSqDb.delete(strTableName, strSb.toString(), selectionArgs);
		}
		    break;
		case AD_UPLOAD_ERROR_ITEM: {
		    strTableName = appDataBaseHelper.getADUPLOADErrorTableName();
		    count = mSqDb.delete(strTableName, where, selectionArgs);
		}
		    break;
		case AD_UPLOAD_ERROR_ITEM_ID: {
		    strTableName = appDataBaseHelper.getADUPLOADErrorTableName();
		    final String id = uri.getPathSegments().get(1);
		    StringBuilder strSb = new StringBuilder();
		    strSb.append("_id")
		    .append("=")
		    .append(id)
		    .append(!TextUtils.isEmpty(where) ? " AND " + where : "");
		    count = mSqDb.delete(strTableName, strSb.toString(), selectionArgs);
		}
		    break;
		default:
			throw new IllegalArgumentException(TAG + ":"
					+ "Delete method, Unknown Uri=" + uri);
		}
		closeDb();
		return count;
	}

	public synchronized Uri insert(Uri uri, ContentValues values) {
		// Only the three whole-table URIs are accepted, so a row URI such as boot_ad/7 is rejected
		// here before any database work.
		if (mUriMatcher.match(uri) != AD_BOOT_ITEM && mUriMatcher.match(uri) != AD_UPLOAD_ITEM
				&&  mUriMatcher.match(uri) != AD_UPLOAD_ERROR_ITEM) {
			throw new IllegalAccessError(TAG + ":"
					+ "Insert method,Unknown Uri=" + uri);
		}

		String strTableName = null;
		Uri sUri = null;
		String strNoColumnHack = null;
		
		if (appDataBaseHelper == null) {
			appDataBaseHelper = new AdDataBaseHelper(mContext);
		}
		switch (mUriMatcher.match(uri)) {
		case AD_BOOT_ITEM: {
			strTableName = appDataBaseHelper.getADTableName();
			// SQLite cannot insert a row with no columns, so if values is empty the insert writes
			// NULL into this named column instead.
			strNoColumnHack = "file_name";
			break;
		}
		case AD_UPLOAD_ITEM: {
			strTableName = appDataBaseHelper.getADUPLOADTableName();
			strNoColumnHack = "pvm";
			break;
		}
		case AD_UPLOAD_ERROR_ITEM: {
			strTableName = appDataBaseHelper.getADUPLOADErrorTableName();
			strNoColumnHack = "url";
			break;
		}
		}
		// A null values skips the insert and returns null. A database that failed to open also
		// leads to a null return.
		if (values != null) {
			openDb();
			ContentValues cv = new ContentValues(values);
			if (mSqDb != null) {
				long rowId = mSqDb.insert(strTableName, strNoColumnHack, cv);
				if (rowId > 0) {
					sUri = ContentUris.withAppendedId(uri, rowId);
					closeDb();
				} else {
					closeDb();
					throw new SQLException(TAG + ": Data insert failed!");
				}
			}
		}
		return sUri;
	}

	/**
	 * Uses getReadableDatabase and not openDb, and never calls closeDb, so the returned cursor
	 * keeps its connection. Results are in ascending _id order whenever sortOrder is empty.
	 */
	public synchronized Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		String orderBy = "";
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		if (appDataBaseHelper == null) {
			appDataBaseHelper = new AdDataBaseHelper(mContext);
		}
		switch (mUriMatcher.match(uri)) {
		case AD_BOOT_ITEM: {
			sqLiteQueryBuilder.setTables(appDataBaseHelper.getADTableName());
			orderBy = TextUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;
		}
			break;
		case AD_BOOT_ITEM_ID: {
			sqLiteQueryBuilder.setTables(appDataBaseHelper.getADTableName());
			orderBy = TextUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;
			// For ad_upload/3 with selection "pvm=?" the builder's WHERE becomes _id=3 AND pvm=?,
			// and selectionArgs fill that placeholder.
			final String id = uri.getPathSegments().get(1);
			StringBuilder strSb = new StringBuilder();
			strSb.append("_id")
					.append("=")
					.append(id)
					.append(!TextUtils.isEmpty(selection) ? " AND " + selection
							: "");
			// appendWhere adds "_id=<id>" to the builder's WHERE clause. selection is then cleared
			// so that query below does not add it a second time.
			sqLiteQueryBuilder.appendWhere(strSb.toString());
			selection = null;
		}
			break;
		case AD_UPLOAD_ITEM: {
			sqLiteQueryBuilder.setTables(appDataBaseHelper.getADUPLOADTableName());
            orderBy = TextUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;
		}
		    break;
		case AD_UPLOAD_ITEM_ID: {
			sqLiteQueryBuilder.setTables(appDataBaseHelper.getADUPLOADTableName());
            orderBy = TextUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;
            final String id = uri.getPathSegments().get(1);
            StringBuilder strSb = new StringBuilder();
            strSb.append("_id")
                    .append("=")
                    .append(id)
                    .append(!TextUtils.isEmpty(selection) ? " AND " + selection
                            : "");
            sqLiteQueryBuilder.appendWhere(strSb.toString());
            selection = null;
		}
		    break;
		case AD_UPLOAD_ERROR_ITEM: {
            sqLiteQueryBuilder.setTables(appDataBaseHelper.getADUPLOADErrorTableName());
            orderBy = TextUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;
        }
            break;
		case AD_UPLOAD_ERROR_ITEM_ID: {
            sqLiteQueryBuilder.setTables(appDataBaseHelper.getADUPLOADErrorTableName());
            orderBy = TextUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;
            final String id = uri.getPathSegments().get(1);
            StringBuilder strSb = new StringBuilder();
            strSb.append("_id")
            .append("=")
            .append(id)
            .append(!TextUtils.isEmpty(selection) ? " AND " + selection
                    : "");
            sqLiteQueryBuilder.appendWhere(strSb.toString());
            selection = null;
        }
            break;
		default:
			throw new IllegalArgumentException(TAG + ":"
					+ "Query method, Unknown Uri=" + uri);
		}

		SQLiteDatabase db = appDataBaseHelper.getReadableDatabase();
		// Group-by and having are always null, and orderBy has been set in every case that reaches
		// this point.
		Cursor sCursor = sqLiteQueryBuilder.query(db, projection, selection,
				selectionArgs, null, null, orderBy);
		return sCursor;
	}

	/**
	 * Returns 0 without touching the database when values is null, -1 when no writable database
	 * opens, and otherwise the number of changed rows.
	 */
	public synchronized int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		int count = 0;
		String strTableName = null;
		if (values != null) {
			openDb();
			if (mSqDb == null) {
				return -1;
			}
			switch (mUriMatcher.match(uri)) {
			case AD_BOOT_ITEM: {
				strTableName = appDataBaseHelper.getADTableName();
				count = mSqDb
						.update(strTableName, values, selection, selectionArgs);
			}
				break;
			case AD_BOOT_ITEM_ID: {
				strTableName = appDataBaseHelper.getADTableName();
				// As in delete, the _id from the path is joined to any selection with AND, and
				// selectionArgs are passed through unchanged.
				final String id = uri.getPathSegments().get(1);
				StringBuilder strSb = new StringBuilder();
				strSb.append("_id")
						.append("=")
						.append(id)
						.append(!TextUtils.isEmpty(selection) ? " AND "
								+ selection : "");
				count = mSqDb.update(strTableName, values, strSb.toString(),
						selectionArgs);
			}
				break;
			case AD_UPLOAD_ITEM: {
				strTableName = appDataBaseHelper.getADUPLOADTableName();
				count = mSqDb
						.update(strTableName, values, selection, selectionArgs);
			}
			    break;
			case AD_UPLOAD_ITEM_ID: {
				strTableName = appDataBaseHelper.getADUPLOADTableName();
				final String id = uri.getPathSegments().get(1);
				StringBuilder strSb = new StringBuilder();
				strSb.append("_id")
						.append("=")
						.append(id)
						.append(!TextUtils.isEmpty(selection) ? " AND "
								+ selection : "");
				count = mSqDb.update(strTableName, values, strSb.toString(),
						selectionArgs);
			}
			    break;
			case AD_UPLOAD_ERROR_ITEM: {
                strTableName = appDataBaseHelper.getADUPLOADErrorTableName();
                count = mSqDb
                        .update(strTableName, values, selection, selectionArgs);
            }
                break;
			case AD_UPLOAD_ERROR_ITEM_ID: {
                strTableName = appDataBaseHelper.getADUPLOADErrorTableName();
                final String id = uri.getPathSegments().get(1);
                StringBuilder strSb = new StringBuilder();
                strSb.append("_id")
                        .append("=")
                        .append(id)
                        .append(!TextUtils.isEmpty(selection) ? " AND "
                                + selection : "");
                count = mSqDb.update(strTableName, values, strSb.toString(),
                        selectionArgs);
            }
                break;
			default:
				throw new IllegalArgumentException(TAG + ":"
						+ "Update method, Unknown Uri=" + uri);
			}
			// Closes after every matched update, so the next update or delete reopens through
			// openDb.
			closeDb();
		}
		return count;
	}
}
