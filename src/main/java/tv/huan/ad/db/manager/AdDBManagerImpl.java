/*
 * Stores and reads three kinds of ad records (boot ad entries, upload records and upload error
 * entries) through one BaseDbEx, addressed by the content URIs of AdBootInfoBase, AdUploadInfoBase
 * and AdUploadErrorInfoBase. Reads walk a cursor ordered by _id and map each row to a bean or
 * ContentValues with private helpers, and writes build ContentValues with the matching put
 * helpers. mDbEx is set only by getInstance, so getInstance must run before any query through an
 * instance. Failures are caught and logged, and callers get null, false or -1 instead of an
 * exception.
 */
package tv.huan.ad.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import tv.huan.ad.bean.AdBootInfo;
import tv.huan.ad.bean.AdUploadInfo;
import tv.huan.ad.db.AdBootInfoBase;
import tv.huan.ad.db.AdUploadErrorInfoBase;
import tv.huan.ad.db.AdUploadInfoBase;
import tv.huan.ad.db.BaseDbEx;
import tv.huan.ad.util.Log;

public class AdDBManagerImpl implements AdDBManager {

    private Context mContext = null;
    /**
     * Singleton holder, filled once by getInstance and then returned to every later caller.
     */
    private static AdDBManagerImpl mInstance = null;
    private String TAG = "AdDBManagerImpl";
    /**
     * Static and shared by every instance, it is created in getInstance alongside the first
     * instance, so only the context of that first call reaches the database helper.
     */
    private static BaseDbEx mDbEx;

    public AdDBManagerImpl(Context context) {
        this.mContext = context;
    }

    /**
     * Static synchronized, so it locks the class and two threads cannot both create an instance;
     * contexts passed on later calls are ignored.
     */
    public static synchronized AdDBManagerImpl getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new AdDBManagerImpl(context);
            mDbEx = new BaseDbEx(context);
        }
        return mInstance;
    }

    @Override
    public synchronized List<AdBootInfo> getListBootAdInfo() {
        List<AdBootInfo> bootInfoList = new ArrayList<AdBootInfo>();
        Cursor cr = null;
        try {
            cr = this.mDbEx.query(AdBootInfoBase.CONTENT_URI, null, null, null, "_id ASC");
            if (cr != null) {
                if (cr.getCount() > 0) {
                    if (cr.moveToFirst()) {
                        do {
                            bootInfoList.add(getADBootInfo(cr));
                        } while (cr.moveToNext());
                    } else {
                        // Count was positive yet the cursor could not be positioned, which is
                        // reported as null rather than as a partial list.
                        bootInfoList = null;
                    }
                }
            } else
                bootInfoList = null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on the early return inside catch as well, so the cursor is closed on every
            // path.
            if (cr != null)
                cr.close();
        }
        return bootInfoList;
    }

    @Override
    public synchronized boolean removeAllBootAdInfo() {
        Log.d(TAG, "see the remove pre boot info db");
        try {
            this.mDbEx.delete(AdBootInfoBase.CONTENT_URI, null, null);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return true;
    }

    @Override
    public synchronized boolean saveListBootAdInfo(List<AdBootInfo> infoList) {
        Log.d(TAG, "see the save current boot info db ");
        try {
            if (infoList != null && infoList.size() > 0) {
                for (int ii = 0; ii < infoList.size(); ii++) {
                    Log.d(TAG, "see the db save==" + ii + "=type=" + infoList.get(ii).getAd_type() + "=name=" + infoList.get(ii).getFile_name());
                    this.saveBootAdInfo(infoList.get(ii));
                }
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return false;
    }

    @Override
    public synchronized boolean saveBootAdInfo(AdBootInfo info) {
        try {
            if (info != null) {
                ContentValues values = putInfoToContentValues(info);
                mDbEx.insert(AdBootInfoBase.CONTENT_URI, values);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return false;

    }

    @Override
    public synchronized AdBootInfo getBootAdInfo(String file_name) {
        Cursor cr = null;
        AdBootInfo info = new AdBootInfo();
        try {
            cr = this.mDbEx.query(AdBootInfoBase.CONTENT_URI, null, "file_name=?", new String[]{file_name}, "_id ASC");
            if (cr != null && cr.moveToFirst()) {
                info = getADBootInfo(cr);
            } else {
                info = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cr != null)
                cr.close();
        }
        return info;
    }

    @Override
    public synchronized boolean removeBootAdInfoByfileName(String file_name) {
        try {
            this.mDbEx.delete(AdBootInfoBase.CONTENT_URI, "file_name=?", new String[]{file_name});
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return true;

    }

    @Override
    public synchronized boolean removeBootAdInfo(AdBootInfo info) {
        try {
            this.mDbEx.delete(AdBootInfoBase.CONTENT_URI, "file_name=?", new String[]{info.getFile_name()});
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return true;
    }

    /**
     * Reads the row the caller has already positioned. Column names must match those written by
     * putInfoToContentValues, for example the cookie is stored under ad_cookie_key.
     */
    private synchronized AdBootInfo getADBootInfo(Cursor cursor) {
        AdBootInfo info = new AdBootInfo();
        info.setFile_name(cursor.getString(cursor.getColumnIndex("file_name")));
        info.setPvm(cursor.getString(cursor.getColumnIndex("pvm")));
        info.setPvtpm(cursor.getString(cursor.getColumnIndex("pvtpm")));
        info.setAd_url(cursor.getString(cursor.getColumnIndex("ad_url")));
        info.setAd_md5(cursor.getString(cursor.getColumnIndex("ad_md5")));
        info.setAd_type(cursor.getString(cursor.getColumnIndex("ad_type")));
        info.setAd_title(cursor.getString(cursor.getColumnIndex("ad_title")));
        info.setCookie_key(cursor.getString(cursor.getColumnIndex("ad_cookie_key")));
        return info;

    }

    /**
     * Returns null for null input; saveBootAdInfo checks for null first, so insert never receives
     * null from here.
     */
    private synchronized ContentValues putInfoToContentValues(AdBootInfo Ad) {
        ContentValues values = null;
        if (Ad == null)
            return null;
        values = new ContentValues();
        values.put("file_name", Ad.getFile_name());
        values.put("pvm", Ad.getPvm());
        values.put("pvtpm", Ad.getPvtpm());
        values.put("ad_url", Ad.getAd_url());
        values.put("ad_md5", Ad.getAd_md5());
        values.put("ad_type", Ad.getAd_type());
        values.put("ad_title", Ad.getAd_title());
        values.put("ad_cookie_key", Ad.getCookie_key());
        Log.d(TAG, "see the AD.getAd_type()==" + Ad.getAd_type());
        return values;
    }

    /**
     * The title goes into the column named title, and getADUploadInfo reads it back from that same
     * column.
     */
    private synchronized ContentValues putUploadInfoToContentValues(AdUploadInfo info) {
        ContentValues values = null;
        if (info == null)
            return null;
        values = new ContentValues();
        values.put("pvm", info.getPvm());
        values.put("pvtpm", info.getPvtpm());
        values.put("title", info.getAd_title());
        values.put("ad_cookie_key", info.getAd_cookie());
        return values;
    }

    /**
     * Returns null for a null or empty url; saveAdUploadErrorInfo applies the same check first, so
     * this null never reaches insert. cookieKey is stored as given, even when null.
     */
    private synchronized ContentValues putUploadErrorInfoToContentValues(String url, String cookieKey) {
        ContentValues values = null;
        if (url == null || url.equals("")) return values;
        values = new ContentValues();
        values.put("url", url);
        values.put("ad_cookie_key", cookieKey);
        return values;
    }

    private synchronized AdUploadInfo getADUploadInfo(Cursor cursor) {
        AdUploadInfo info = new AdUploadInfo();
        info.setPvm(cursor.getString(cursor.getColumnIndex("pvm")));
        info.setPvtpm(cursor.getString(cursor.getColumnIndex("pvtpm")));
        info.setAd_title(cursor.getString(cursor.getColumnIndex("title")));
        info.setAd_cookie(cursor.getString(cursor.getColumnIndex("ad_cookie_key")));
        return info;
    }

    /**
     * The cookie is put under the key cookiekey, not the column name ad_cookie_key, so readers of
     * the returned values must use cookiekey and url.
     */
    private synchronized ContentValues getADUploadErrorInfo(Cursor cursor) {
        ContentValues cv = new ContentValues();
        cv.put("cookiekey", cursor.getString(cursor.getColumnIndex("ad_cookie_key")));
        cv.put("url", cursor.getString(cursor.getColumnIndex("url")));
        return cv;
    }

    @Override
    public synchronized List<AdUploadInfo> getListAdUploadInfo() {
        List<AdUploadInfo> infoList = new ArrayList<AdUploadInfo>();
        Cursor cr = null;
        try {
            cr = this.mDbEx.query(AdUploadInfoBase.CONTENT_URI, null, null, null, "_id ASC");
            if (cr != null) {
                if (cr.getCount() > 0) {
                    if (cr.moveToFirst()) {
                        do {
                            infoList.add(getADUploadInfo(cr));
                        } while (cr.moveToNext());
                    } else {
                        infoList = null;
                    }
                }
            } else
                infoList = null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cr != null)
                cr.close();
        }
        return infoList;
    }

    @Override
    public synchronized boolean removeAllAdUploadInfo() {
        Log.d(TAG, "see the remove history boot info db ");
        try {
            this.mDbEx.delete(AdUploadInfoBase.CONTENT_URI, null, null);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return false;
    }

    @Override
    public synchronized boolean saveAdUploadInfo(AdUploadInfo info) {
        try {
            if (info != null) {
                ContentValues values = putUploadInfoToContentValues(info);
                mDbEx.insert(AdUploadInfoBase.CONTENT_URI, values);
                return true;
            } else
                return false;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return false;
    }

    @Override
    public synchronized boolean saveListAdUploadInfo(List<AdUploadInfo> infoList) {
        Log.d(TAG, "see the save history boot info db ");
        try {
            if (infoList != null && infoList.size() > 0) {
                for (int ii = 0; ii < infoList.size(); ii++) {
                    Log.d(TAG, "see the db save==" + ii + "=getPvm=" + infoList.get(ii).getPvm() + "=getPvtpm=" + infoList.get(ii).getPvtpm());
                    this.saveAdUploadInfo(infoList.get(ii));
                }
                return true;
            } else
                return false;

        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return false;
    }

    @Override
    public List<ContentValues> getListAdUploadErrorInfo() {
        List<ContentValues> infoList = new ArrayList<ContentValues>();
        Cursor cr = null;
        try {
            cr = this.mDbEx.query(AdUploadErrorInfoBase.CONTENT_URI, null, null, null, "_id ASC");
            if (cr != null) {
                if (cr.getCount() > 0) {
                    if (cr.moveToFirst()) {
                        do {
                            infoList.add(getADUploadErrorInfo(cr));
                        } while (cr.moveToNext());
                    } else {
                        infoList = null;
                    }
                }
            } else
                infoList = null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cr != null)
                cr.close();
        }
        return infoList;
    }

    @Override
    public boolean saveAdUploadErrorInfo(String url, String cookieKey) {
        try {
            if (url != null && !url.equals("")) {
                ContentValues values = putUploadErrorInfoToContentValues(url, cookieKey);
                mDbEx.insert(AdUploadErrorInfoBase.CONTENT_URI, values);
                Log.d(TAG, "see save upload error info");
                return true;
            } else
                return false;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return false;
    }

    @Override
    public boolean removeAdUploadErrorInfo(String url) {
        int index = getFirstIdFromErrorInfo(url);
        Log.d(TAG, "see the remove index==" + index);
        if (index > -1) {
            try {
                // Deleting by _id rather than by url removes one duplicate at a time instead of
                // every row with that url.
                this.mDbEx.delete(AdUploadErrorInfoBase.CONTENT_URI, "_id=?", new String[]{index + ""});
                Log.d(TAG, "see remove upload error info");
            } catch (Exception e) {
                Log.d(TAG, e.toString());
                return false;
            }
        }
        return true;
    }

    // Returns the lowest _id of the error rows with this url, or -1 if none.
    private int getFirstIdFromErrorInfo(String url) {
        Cursor cr = null;
        int id = -1;
        try {
            // A null projection returns all columns, which is why _id can be looked up below.
            cr = this.mDbEx.query(AdUploadErrorInfoBase.CONTENT_URI, null, "url=?", new String[]{url}, "_id ASC");
            if (cr != null) {
                if (cr.moveToFirst()) {
                    id = cr.getInt(cr.getColumnIndex("_id"));
                } else {
                    id = -1;
                }
            } else id = -1;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed query is treated like no match, so removeAdUploadErrorInfo skips the delete
            // and returns true.
            return -1;
        } finally {
            if (cr != null)
                cr.close();
        }
        return id;
    }
}
