/*
 * Small shared helpers for the auth code. They cover debug logging gated by the
 * AuthenConfig.isDebug flag, Cursor reads that fail soft, URL-encoded query building and JSON
 * parsing. They also read a CPU identifier by running cat on /proc/cpuinfo through a child
 * process. Null and empty input are mapped to "", null or 0 rather than thrown.
 */
package com.lanvezo.ott.auth.thirdparty.utils;

import android.database.Cursor;
import android.util.Log;

import com.lanvezo.ott.auth.thirdparty.AuthenConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    private static final String UTF_8 = "UTF-8";
    private static final String NULL_STR = "";

    private static final String EQUAL_STR = "=";
    private static final String CONNECT_STR = "&";

    public static void d(String content) {
        d(TAG, content);
    }

    public static void d(String tags, String content) {
        try {
            // Output appears only while that flag is true, and any failure while logging is
            // swallowed.
            if (AuthenConfig.isDebug) {
                // 调试模式下打印
                Log.d(tags, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * 获取Cursor中对应数据库字段的String值，出现异常导致获取失败时返回null
     * @param cursor
     * @param column
     */
    public static String getString(Cursor cursor, String column) {
        String value = null;

        try {
            // getColumnIndex returns -1 for an unknown column, and that makes getString throw; the
            // catch turns it into null.
            value = cursor.getString(cursor.getColumnIndex(column));
        } catch (Throwable e) {
            d(TAG, "getString(" + column + ") failed, because of " + e.toString());
        }

        return value;
    }

    /**
     * 获取Cursor中对应数据库字段的int值，出现异常导致获取失败时返回0
     * @param cursor
     * @param column
     */
    public static int getInt(Cursor cursor, String column) {
        int value = 0;
        try {
            // As in getString, a missing column or a bad cursor position gives 0 rather than an
            // exception.
            value = cursor.getInt(cursor.getColumnIndex(column));
        } catch (Throwable e) {
            d(TAG, "getString(" + column + ") failed, because of " + e.toString());
        }

        return value;
    }

    /**
     * 获取经过urlencode编码的值，值为空时返回空串
     *
     * @param value
     */
    public static String getEncodeValue(String value) {
        String rslt = NULL_STR;
        if (!isEmpty(value)) {
            try {
                // Uses form encoding, so a space becomes '+' and '&' becomes "%26".
                rslt = URLEncoder.encode(value,"UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rslt;
    }

    /**
     * 将文本解析为JSONObject，为空或解析失败时返回null
    *
    * @param jsonText
    */
   public static JSONObject getJSONObject(String jsonText) {
       if (!isEmpty(jsonText)) {
           try {
               JSONObject jsonObject = new JSONObject(jsonText);

               return jsonObject;
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
       return null;
   }

    public final static String safeString(String src) {
        return src == null ? NULL_STR: src;
    }
    
    /**
     * Joins entries as name=encodedValue with '&', in the map's own iteration order. For a
     * LinkedHashMap holding a="x y" and b=null, the result is "a=x+y&b=". Empty names are skipped,
     * and a null map gives "".
     */
    public static String buildParams(Map<String, String> nameValues) {
        StringBuilder sb = new StringBuilder();

        if (nameValues != null) {
            boolean firstItem = false;
            for (String name: nameValues.keySet()) {

                if (!isEmpty(name)) {
                    // firstItem tracks whether anything has been emitted yet, so a skipped empty
                    // name never leaves a leading '&'.
                    if (!firstItem) {
                        firstItem = true;
                    } else {
                        sb.append(CONNECT_STR);
                    }

                    sb.append(name).append(EQUAL_STR);

                    sb.append(getEncodeValue(nameValues.get(name)));
                }

            }
        }

        return sb.toString();
    }
    
    private static class CommandRun {  
        /**
         * The process is started only when workdirectory is non-null; otherwise the result is "".
         * stderr is merged into stdout, and every exception is swallowed.
         */
        public synchronized String run(String[] cmd, String workdirectory)  
                throws IOException {  
            String result = "";  
            try {  
                ProcessBuilder builder = new ProcessBuilder(cmd);  
                InputStream in = null;  
                // 设置一个路径    
                if (workdirectory != null) {  
                    // 设置工作目录    
                    builder.directory(new File(workdirectory));  
                    // 合并一般错误输入流和错误错误输入流为同一个流    
                    builder.redirectErrorStream(true);  
                    // 启动一个新进程    
                    Process process = builder.start();  
                    // 读取进程标准输出流    
                    in = process.getInputStream();  
                    byte[] re = new byte[1024];  
                    int len;  
                    while ((len = in.read(re)) != -1) {  
                        // Each chunk of up to 1024 bytes is decoded on its own in the default
                        // charset and appended.
                        result = result + new String(re, 0, len);  
                    }  
                }  
                // 关闭输入流    
                if (in != null) {  
                    in.close();  
                }  
            } catch (Exception ex) {  
                ex.printStackTrace();  
            }  
            return result;  
        }  
    }  

    /**
     * Scans the first line that starts with "Hardware", splits it on single spaces and finds the
     * vendor token. For tokens [Hardware, :, Amlogic, X1, Y2] the result is "AML" + "Y2" + '1' =
     * "AMLY21".
     */
    public static String getCpuId() {
        String cpuInfo = getCpuInfo();
        
        try {
            if (cpuInfo != null) {
                String strArray[] = cpuInfo.split("\n");
                for(String str : strArray)
                {
                    if (str.startsWith("Hardware")) {
                        String cpuIdStrArray[] = str.split(" ");
                        for (int i = 0; i < cpuIdStrArray.length; i++)
                        {
                            String cpuIdStr = cpuIdStrArray[i];
                            // The first matching token ends the search. Fewer than two tokens
                            // after it, or an empty next token, gives null.
                            if(cpuIdStr.startsWith("AMLOGIC")||cpuIdStr.startsWith("Amlogic"))
                            {
                                // 取厂商名后第二个字段，再拼上后一个字段的末字符
                                if (i + 2 < cpuIdStrArray.length)
                                {
                                    String nextStr = cpuIdStrArray[i + 1];
                                    if (nextStr.length() > 0)
                                    {
                                        char CPUID = nextStr.charAt(nextStr.length() - 1);
                                        return "AML"+cpuIdStrArray[i + 2]+CPUID;
                                    }
                                }
                                return null;
                            }
                        }
                        // Only the first Hardware line is examined; if it holds no vendor token,
                        // the search stops with null.
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    private static String getCpuInfo() {
        CommandRun cmdRun = null;  
        String result = null;
    
        cmdRun = new CommandRun();  
        try {  
            // Normally returns the command output, or "" when the command fails, because run
            // catches its own exceptions.
            result = cmdRun.run(new String[] { "/system/bin/cat",  
                    "/proc/cpuinfo" }, "/system/bin/");
        } catch (IOException e) {  
            e.printStackTrace();
        }
    
        return result;
    }

}
