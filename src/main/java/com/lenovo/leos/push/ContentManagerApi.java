package com.lenovo.leos.push;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class ContentManagerApi {
    /**
     * Every URI below is this authority plus a table name as the path segment.
     */
    public static final String AUTHORITY = "com.android.providers.ContentManager";
    public static final Uri URI_SOHU_NEWS = Uri.parse("content://"+AUTHORITY+"/rcntn01");
    public static final Uri URI_SINA_NEWS = Uri.parse("content://"+AUTHORITY+"/rcntn02");
    public static final Uri URI_163_NEWS = Uri.parse("content://"+AUTHORITY+"/rcntn03");
    public static final Uri URI_SINA_AUDIO = Uri.parse("content://"+AUTHORITY+"/rcnta01");
    public static final Uri URI_CHANNEL = Uri.parse("content://"+AUTHORITY+"/channel");

    
    /**
     * The key column the update helpers match on, as "_id=" followed by the id.
     */
    public static final String DB_ID = "_id";
    public static final String DB_PATH = "path";
    public static final String DB_STATUS = "read_status";
    public static final String DB_PUB_STATUS = "pub_status";
    public static final String ACTION_DELETE = "ContentManager.delete";

    public static final int MEDIA_TYPE_NEWS = 1;
    public static final int MEDIA_TYPE_AUDIO = 2;
    public static final int MEDIA_TYPE_VIDEO = 3;
    public static final int MEDIA_TYPE_GAME = 4;
    public static final int MEDIA_TYPE_MAGAZINE = 5;

    public static final String DB_SID = "sid";
    public static final String DB_CID= "cid";
    public static final String DB_TITLE = "title";
    public static final String DB_DESCRIPTION = "description";
    public static final String DB_CATEGORY = "category";
    public static final String DB_PACKAGE = "package";
    public static final String DB_DATE = "pub_date";
    public static final String DB_AUTHOR = "author";
    public static final String DB_URL = "url";
    public static final String DB_DOWNLOADED = "downloaded";
    public static final String DB_HTML_SAVE_PATH = "html_path";
    public static final String DB_DURATION = "duration";
    public static final String DB_ICON_URL = "iconurl";
    public static final String DB_ICON = "icon_path";
    public static final String DB_ICON_DOWN_COUNT = "icon_down_count";
    public static final String DB_TYPE = "type";
    public static final String DB_PUB_SN = "pub_sn";
    public static final String DB_PUB_APPNAME = "pub_appname";
    public static final String DB_PUB_PRICE = "pub_price";
    public static final String DB_PUB_PROVIDER = "pub_provider";
    public static final String DB_ALBUM = "album";
    public static final String DB_EXTENSION = "extension";
    public static final String DB_TI = "ti";
    public static final String DB_INDEX = "id";
    public static final String DB_DOWNLOADABLE = "downloadable";
    public static final String DB_LINK = "link";
    public static final String DB_SIZE = "size";
    public static final String DB_TIME = "time";
    public static final String DB_REMARK = "remark";
    public static final String DB_GUID = "guid";
    public static final String DB_NAME = "name";
    public static final String DB_STATE = "state";
    public static final String DB_INDICATOR = "indicator";
    public static final String DB_ICON_DOWNLOADED = "icon_downloaded";
    
    public static final String ACTION_REFRESH = "ContentManager.refresh";
    public static final String ACTION_CANCEL = "ContentManager.cancel";
    public static final String ACTION_CHANNEL = "ContentManager.channel";
    public static final String ACTION_FIRST_REFRESH = "ContentManager.first.refresh";

    public static final int PARSER_TYPE_CONTENT = 1;
    public static final int PARSER_TYPE_CHANNEL = 2;
    public static final int PARSER_TYPE_PUSH = 5;
    public static final int PARSER_TYPE_FIRST_REFRESH = 6;
    public static final int PARSER_TYPE_CHECK_HISTORY = 7;


    /**
     * Download states written to the downloaded column by setDownloadStatus. The DOWNLOAD_TYPE
     * values after them are numbered separately, and both sets use 3.
     */
    public static final int DOWNLOAD_NON = 0;
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOAD_COMPLETE = 2;
    public static final int DOWNLOAD_FAILURE = 3;
    public static final int DOWNLOAD_TYPE_ITEM_ICON = 3;
    public static final int DOWNLOAD_TYPE_CHANNEL_ICON = 4;


    public static final String ACTION_DELETE_CHANNEL = "ContentManager.delete.channel";
    public static final String ACTION_UNINSTALL = "ContentManager.uninstall";
    
    
    public static Cursor getContent(Context mcontext,String tablename,String[] projection,String selection, String[] selectionArgs,String sortOrder){
        Uri u = Uri.parse("content://"+AUTHORITY+"/"+tablename);
        ContentResolver cr=mcontext.getContentResolver();
        Cursor curse=cr.query(u, projection, selection, selectionArgs, sortOrder) ;

        return curse;
    }
    
    /**
     * Sets read_status to 1 on the row whose _id is id and returns how many rows changed, which is
     * 0 when no such row exists. For id 7 the selection is "_id=7"; because id is an int, only
     * digits enter the string.
     */
    public static int setReadStatus(Context mcontext,String tablename,int id){
        Uri u = Uri.parse("content://"+AUTHORITY+"/"+tablename);
        ContentResolver cr=mcontext.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(DB_STATUS, 1);
        int a = cr.update(u, cv  ,DB_ID+"=" +id, null);
            
        return a ;
    }
    
    /**
     * Same _id match as setReadStatus, but writes the given path into the path column. It returns
     * the updated row count.
     */
    public static int setMediaPath(Context mcontext,String tablename,int id ,String path){
        Uri u = Uri.parse("content://"+AUTHORITY+"/"+tablename);
        ContentResolver cr=mcontext.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(DB_PATH, path);
        int a = cr.update(u, cv  ,DB_ID+"=" +id, null);
            
        return a ;
        
    }
    
    /**
     * Despite its name, the path parameter carries a download state (for example
     * DOWNLOAD_COMPLETE, 2), which is stored in the downloaded column.
     */
    public static int setDownloadStatus(Context mcontext,String tablename,int id ,int path){
        Uri u = Uri.parse("content://"+AUTHORITY+"/"+tablename);
        ContentResolver cr=mcontext.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(DB_DOWNLOADED, path);
        int a = cr.update(u, cv  ,DB_ID+"=" +id, null);
            
        return a ;
        
    }

    /**
     * notifyForDescendants is true, so the observer also fires for changes to child URIs such as
     * …/table/5. The observer stays registered until the caller unregisters it on a resolver.
     */
    public static void registerContentObserver(Context mcontext,String uri,ContentObserver o){
        ContentResolver cr = mcontext.getContentResolver();
        Uri u = Uri.parse("content://"+AUTHORITY+"/"+uri);
        cr.registerContentObserver(u, true, o);
    }
    
    public static Cursor getChannelList(Context context,String sid){
        Uri u = Uri.parse("content://"+AUTHORITY+"/channel");
        ContentResolver cr = context.getContentResolver();
        // Only these four channel columns are returned, and sid is bound as a selection argument.
        String projection[]={"cid","name","indicator","state"};
        Cursor cur;
        cur=cr.query(u, projection, ContentManagerApi.DB_SID+"=?",new String[] {sid}, null);
        return cur;
    }
    
    /**
     * if insert todo failed,return false,else true.
     */
    public static boolean addTodo(Context context,String sid,boolean onoff,int type){
        Uri u = Uri.parse("content://"+AUTHORITY+"/todo");
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(u, new String[]{"sid","on_off"}, "sid=?", new String[]{sid}, null);
        
        ContentValues cv = new ContentValues();
        if(onoff)cv.put("on_off", 1);
        else cv.put("on_off", 0);
        // type is written on both the update and insert paths.
        cv.put("type", type);//news 1 music 2
        // A null cursor returns false before anything is written.
        if(cursor==null)return false;
        // The row exists, so on_off and type are updated in place and sid is left unchanged. The
        // result is true only if at least one row changed.
        if(cursor.moveToFirst()){
            cursor.close();
            int count = 0;
            count = cr.update(u, cv, "sid=?", new String[]{sid});
            if(count>0)return true;
            else return false;
        }
        else{
            // No row exists yet, so sid is added to the values and a new row is inserted. insert
            // returns null when it fails, which yields false.
            cursor.close();
            cv.put("sid", sid);
            Uri resultUri = cr.insert(u, cv);
            if(resultUri!=null)return true;
            else return false;
        }
    }
    
    public static void removeTodo(Context context,String sid,Boolean onOff){
    	PsLogUtil.appendMessage(context, "ContentManagerApi", "setPushContent removeTodo SUCCESS for sid: " + sid);
    	Log.d("ContentManagerApi", "setPushContent removeTodo SUCCESS for sid: " + sid);
        Uri u = Uri.parse("content://"+AUTHORITY+"/todo");
        ContentResolver cr = context.getContentResolver();
        if(onOff){
          cr.delete(u, "sid=? AND on_off=1",new String[]{sid});
        }else{
          cr.delete(u, "sid=? AND on_off=0",new String[]{sid});
        }
    }
    
    /**
     * Switch on or off is setted,just update the switched item
     * on_off belong sid unique
     */
    public static void setOnOff(Context context,String sid,boolean onoff){
        // Uses the same query-then-update-or-insert pattern as addTodo, but on the switch table.
        // It stores no type and ignores the write result.
        Uri u = Uri.parse("content://"+AUTHORITY+"/switch");
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(u, new String[]{"sid","on_off"}, "sid=?", new String[]{sid}, null);
        
        ContentValues cv = new ContentValues();
        if(onoff)cv.put("on_off", 1);
        else cv.put("on_off", 0);
        // A null cursor is treated like no row, so the method inserts.
        if(cursor!=null&&cursor.moveToFirst()){
            cr.update(u, cv, "sid=?", new String[]{sid});
        }
        else{
            cv.put("sid", sid);
            cr.insert(u, cv);
        }
        // The cursor is closed only after the write, on either path.
        if(cursor!=null)cursor.close();
        
    }
    
    /**
     * @return false if not todo and not switch on.
     */
    public static boolean getPushStatus(Context context,String sid){
        Uri u = Uri.parse("content://"+AUTHORITY+"/todo");
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(u, null, "sid=?", new String[]{sid}, null);
        if(cursor!=null&&cursor.moveToFirst()){
            // With a null projection all columns come back. Any on_off value other than 1 counts
            // as off.
            int onOff = cursor.getInt(cursor.getColumnIndex("on_off"));
            cursor.close();
            return onOff==1? true:false; 
        }
        else{
            if(cursor!=null)cursor.close();
            u = Uri.parse("content://"+AUTHORITY+"/switch");
            cursor = cr.query(u, null, "sid=?", new String[]{sid}, null);
            if(cursor!=null&&cursor.moveToFirst()){
                int onOff = cursor.getInt(cursor.getColumnIndex("on_off"));
                cursor.close();
                return onOff==1? true:false;
            }
            else{
                if(cursor!=null)cursor.close();
                // A sid with no row in either table is treated as off.
                return false;
            }
        }
    }
    
}
