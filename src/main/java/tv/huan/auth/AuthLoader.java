/*
 * Gathers device authentication fields into an AuthInfo from one of four sources chosen by a
 * provision code. The sources are a vendor service class, a vendor content provider, the
 * properties file loaded by DeviceProperties, and a uainfo.xml file parsed by UaInfoHandler. Each
 * constructor call fills a fresh AuthInfo from its single source. resolve tries the sources in
 * turn and returns the first result with a non-empty dnum, so dnum alone decides whether a source
 * counts as found.
 */
package tv.huan.auth;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * 按来源加载设备认证信息：
 * 1 TCL 接口, 2 内容提供者, 3 properties 文件, 4 uainfo.xml
 */
public class AuthLoader {
    private AuthInfo authInfo = null;
    /**
     * Built from the external storage root whenever an instance is created, whichever source is
     * used.
     */
    private final String uainfoPath = Environment.getExternalStorageDirectory() + File.separator + "uainfo.xml";
    public AuthLoader(Context context , int provision,String appName) {

        // The field initializer has already run, so authInfo is always null here and every
        // instance gets its own object.
        if(authInfo == null)
            authInfo = new AuthInfo();

        // Only codes 1 to 4 load anything. Any other code leaves a blank AuthInfo.
        if (provision == 1) {
            loadTcl(context);
        }
        if (provision == 2) {
            loadChanghong(context);
        }
        if (provision == 3) {
            loadFromProperties();
        }
        if (provision == 4) {
            loadFromXml();
        }

    }


    /**
     * Only the first row, ordered by devid descending, is copied because of the break. A null or
     * empty cursor leaves every field unset and the source tag unassigned.
     */
    private void loadChanghong(Context context){

        Uri uri = Uri.parse("content://com.changhong.dmt.itv.userloginmanager.userinfo/userinfo");
        Cursor mCursor = context.getContentResolver().query(uri,
                (java.lang.String[]) null, null, (java.lang.String[]) null,"devid desc");
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                authInfo.setDnum(mCursor.getString(mCursor.getColumnIndex("devNum")));
                authInfo.setDidToken(mCursor.getString(mCursor.getColumnIndex("devToken")));
                authInfo.setActiveKey(mCursor.getString(mCursor.getColumnIndex("devKey")));
                authInfo.setToken(mCursor.getString(mCursor.getColumnIndex("userToken")));
                authInfo.setDeviceModel(mCursor.getString(mCursor.getColumnIndex("devModel")));
                authInfo.setHuanId(mCursor.getString(mCursor.getColumnIndex("huanid")));

                authInfo.setSource("vendor_a");
                break;
            }
            mCursor.close();
        }
    }

    /**
     * Each field is copied only when its call returns non-null. An exception skips the remaining
     * calls and the source tag, and is swallowed, so resolve simply sees whatever dnum was
     * reached.
     */
    private void loadTcl(Context context) {
       com.tcl.xian.StartandroidService.b bean = new com.tcl.xian.StartandroidService.b();
        ContentResolver resolver = context.getContentResolver();

        try {
            String result = bean.a(resolver);

            if(result != null) {
                authInfo.setDnum(result);
            }
            result = bean.c(resolver);
            if (result != null) {
                authInfo.setActiveKey(result);
            }

            result = bean.d(resolver);

            if(result != null) {
                authInfo.setDidToken(result);
            }

            result = bean.e(resolver);

            if(result != null) {
                authInfo.setToken(result);
            }

            result = bean.f(resolver);

            if(result != null) {
                authInfo.setHuanId(result);
            }

            result = bean.b(resolver);

            if (result != null) {
                authInfo.setDeviceModel(result);
            }

            authInfo.setSource("vendor_b");


        } catch (Exception e){

        }


    }

    /**
     * Values are copied straight from DeviceProperties, including nulls for missing keys. The
     * source tag is set even when no key was present.
     */
    private void loadFromProperties(){
        authInfo.setDnum(DeviceProperties.getDnum());
        authInfo.setActiveKey(DeviceProperties.getActiveKey());
        authInfo.setDidToken(DeviceProperties.getDidToken());
        authInfo.setDeviceModel(DeviceProperties.getDeviceModel());
        authInfo.setToken(DeviceProperties.getToken());
        authInfo.setHuanId(DeviceProperties.getHuanId());

        authInfo.setSource("vendor_b");
    }
    /**
     * A missing file is only logged. A parse error is printed, and fields the handler set before
     * the error stay in AuthInfo.
     */
    private void loadFromXml(){
        try {
            File file = new File(uainfoPath);
            if (file.exists()) {
                FileInputStream inStream = new FileInputStream(file);
                UaInfoHandler uaInfoHandler = new UaInfoHandler(authInfo);
                Xml.parse(inStream, Xml.Encoding.UTF_8, uaInfoHandler);
            }
            else {
                Log.d("ClientAuth","Device is null");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }
    /**
     * With a Context the order is 1, 2, 3, 4, and the last attempt is returned even if its dnum is
     * empty. For example, if source 1 leaves dnum null and source 2 reads a row with devNum set,
     * source 2's AuthInfo is returned and the properties and XML sources are never read.
     */
    public   static  AuthInfo resolve(Context context,String appName) {
        AuthLoader authLoader = null;
        if (context != null) {
            authLoader = new AuthLoader(context,1,appName);
            if (authLoader.getAuthInfo().getDnum() != null && !authLoader.getAuthInfo().getDnum().equalsIgnoreCase("")) {
                return authLoader.getAuthInfo();
            }
            authLoader = new AuthLoader(context,2,appName);
            if (authLoader.getAuthInfo().getDnum() != null && !authLoader.getAuthInfo().getDnum().equalsIgnoreCase("")) {
                return authLoader.getAuthInfo();
            }
            authLoader = new AuthLoader(context,3,appName);
            if (authLoader.getAuthInfo().getDnum() != null && !authLoader.getAuthInfo().getDnum().equalsIgnoreCase("")) {
                return authLoader.getAuthInfo();
            }
            authLoader = new AuthLoader(context,4,appName);
            if (authLoader.getAuthInfo().getDnum() != null && !authLoader.getAuthInfo().getDnum().equalsIgnoreCase("")) {
                return authLoader.getAuthInfo();
            }
            return authLoader.getAuthInfo();
        } else {
            // Without a Context only sources 3 and 4 are tried, since the first two need a
            // ContentResolver.
            authLoader = new AuthLoader(context,3,appName);
            if (authLoader.getAuthInfo().getDnum() != null && !authLoader.getAuthInfo().getDnum().equalsIgnoreCase("")) {
                return authLoader.getAuthInfo();
            }
            authLoader = new AuthLoader(context,4,appName);
            if (authLoader.getAuthInfo().getDnum() != null && !authLoader.getAuthInfo().getDnum().equalsIgnoreCase("")) {
                return authLoader.getAuthInfo();
            }
        }

        return authLoader.getAuthInfo();
    }
}
