/*
 * Loads one fixed properties file once, when the class initializes, and exposes six device fields
 * from it. Each getter looks up its key on every call and also stores the value in a matching
 * static. If loading fails, the error is logged and props stays an empty Properties, so every
 * getter returns null.
 */
package tv.huan.auth;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DeviceProperties {
    // 构建的配置文件对象
    static Properties props;
    static InputStream stream;
    static {
        try {
            props = new Properties();
            // The path is absolute and fixed. The finally block closes the stream and clears the
            // field whether or not loading worked.
            stream = new FileInputStream("/data/huan/huan.properties");
            Log.e("ClientAuth",String.valueOf(stream == null));
            // 字节输入流 关联 文件路径
            props.load(stream);
        } catch (Exception e) {
            // 加载失败时输出日志
            Log.e("ClientAuth", "36  e:" + e);
        }
        finally {
            try {
                if(stream != null)
                    stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            stream = null;
        }
        // The later declaration of loaded has no initializer, so this assignment is the value it
        // keeps.
        loaded = false;
    }
    static boolean loaded;
    static String dnum;
    static String deviceModel;
    static String activeKey;
    static String didToken;
    static String token;
    static String huanId;
    /**
     * 从配置文件中获得所需要的参数值
     */
    public static String getDnum()  {
        // Reads the in-memory table filled at class load. The file is not reread, so edits made
        // after that are not seen.
        dnum = props.getProperty("dnum");
        return dnum;
    }

    public static String getDeviceModel() {
        deviceModel = props.getProperty("devicemodel");
        return deviceModel;
    }

    public static String getActiveKey() {
        activeKey = props.getProperty("activekey");
        return activeKey;
    }

    public static String getDidToken() {
        didToken = props.getProperty("didtoken");
        return didToken;
    }

    public static String getToken() {
        token = props.getProperty("token");
        return token;
    }

    public static String getHuanId() {
        huanId = props.getProperty("huanid");
        return huanId;
    }
}
