// Stands in for the content providers that the Lenovo TV's system apps (push setting, push
// content manager, TV user data, Lenovo ID) offer to other apps. Each keeps its tables in an
// in-memory SQLite database, with the columns in the order the callers read them by index; the
// path of a content URI names the table. The launcher or a test registers them under their
// authorities, as the TV would offer them; a generic TV has none of them.
package com.lenovo.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class DeviceProviders extends ContentProvider {

    private SQLiteDatabase db;

    /** CREATE TABLE statements of the provider's tables. */
    protected abstract String[] tables();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : tables()) {
            db.execSQL(table);
        }
        return true;
    }

    private static String table(Uri uri) {
        return "\"" + uri.getPathSegments().get(0) + "\"";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";

    /** com.android.provider.pushsetting: the push SDK's user data (PsPushUserData). */
    public static class PushSetting extends DeviceProviders {
        public static final String AUTHORITY = "com.android.provider.pushsetting";

        @Override
        protected String[] tables() {
            return new String[] { "CREATE TABLE userdata (" + ID + "sid TEXT, confname TEXT, confvalue TEXT)" };
        }
    }

    /** com.android.provider.pushconf: push settings per service (PsPushConfData). */
    public static class PushConf extends DeviceProviders {
        public static final String AUTHORITY = "com.android.provider.pushconf";

        @Override
        protected String[] tables() {
            return new String[] { "CREATE TABLE confdata (" + ID + "sid TEXT, confname TEXT, confvalue TEXT)" };
        }
    }

    /** com.android.provider.pushsettingNew: apps registered for push (PsPushAppData). */
    public static class PushApps extends DeviceProviders {
        public static final String AUTHORITY = "com.android.provider.pushsettingNew";

        @Override
        protected String[] tables() {
            return new String[] { "CREATE TABLE appdata (" + ID
                    + "appid TEXT, appname TEXT, sid TEXT, pushtype TEXT, cmtype TEXT, reserved TEXT)" };
        }
    }

    /** com.android.providers.ContentManager: push channels, pending switch tasks, switches (ContentManagerApi). */
    public static class ContentManager extends DeviceProviders {
        public static final String AUTHORITY = "com.android.providers.ContentManager";

        @Override
        protected String[] tables() {
            return new String[] {
                    "CREATE TABLE channel (" + ID + "sid TEXT, cid TEXT, name TEXT, indicator TEXT, state TEXT)",
                    "CREATE TABLE todo (" + ID + "sid TEXT, on_off INTEGER, type INTEGER)",
                    "CREATE TABLE \"switch\" (" + ID + "sid TEXT, on_off INTEGER)" };
        }
    }

    /** com.android.provider.tvuserdb: the TV's user data (TVUserData). */
    public static class TvUserDb extends DeviceProviders {
        public static final String AUTHORITY = "com.android.provider.tvuserdb";

        @Override
        protected String[] tables() {
            return new String[] { "CREATE TABLE userdata (" + ID + "type TEXT, name TEXT, value TEXT)" };
        }
    }

    /** com.lenovo.stv.lenovoid.provider: the logged-in Lenovo ID (StvLIDTool). */
    public static class LenovoId extends DeviceProviders {
        public static final String AUTHORITY = "com.lenovo.stv.lenovoid.provider";

        @Override
        protected String[] tables() {
            return new String[] { "CREATE TABLE logindata (" + ID + "username TEXT, tgt TEXT, tgttime TEXT, st TEXT,"
                    + " sttime TEXT, userid TEXT, islogin TEXT, rid TEXT, stttl TEXT, tgtttl TEXT)" };
        }
    }
}
