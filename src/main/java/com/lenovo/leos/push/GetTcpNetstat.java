/*
 * Decides whether the device holds an established outside TCP connection by scanning
 * /proc/net/tcp. getNetstat collects the remote address of each established row and counts those
 * that differ from the excluded address. It then reads push settings through PsPushConfData. When
 * the current minute falls inside the configured push window and the interval is zero, it
 * subtracts one connection. getDate supplies the HH:mm string used for that window check.
 */
package com.lenovo.leos.push;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GetTcpNetstat {
   
	private static final String TAG="RK_GetTcpNetstat";
    public static boolean getNetstat(Context mContext) {
    	BufferedReader br = null;
        File tcp = new File("/proc/net/tcp");
        try {
            br = new BufferedReader(new FileReader(tcp));
            StringBuffer sb = new StringBuffer();
            int i = 1;
            String rl;
            // Each row is read at fixed columns: characters 20-27 hold the remote IPv4 address in
            // hex and characters 34-35 hold the state, where 01 is the kernel's ESTABLISHED code.
            // The header row yields "st" there, so it never counts.
            while ((rl = br.readLine()) != null) {
            	String tunnel_state = rl.substring(34, 36);
                String rem_addr = rl.substring(20, 28);
                if (tunnel_state.equals("01")) {
                    sb.append(rem_addr);
                    sb.append(",");
                }
                i++;
            }
            br.close();
            // With no established row at all, the method returns false before any settings are
            // read.
            if (sb.toString().equals(""))
            	return false;
            String[] array = sb.toString().split(",");
            /* 统计已建立的外部TCP通道数，忽略本地回环地址 */
            int result = 0;
            for(int m = 0; m < array.length; m++) {
            	if(!array[m].equals("0100007F")) {
            		result++;
            	}
            }
            try {
                String onOff = PsPushConfData.getValue(mContext, "PushService", "PushOnoff");
                String startTime = PsPushConfData.getValue(mContext, "PushService", "PushStartTime");
                String stopTime = PsPushConfData.getValue(mContext, "PushService", "PushStopTime");
                String currentTime = getDate();
                DateFormat df = new SimpleDateFormat("HH:mm");
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();
                Calendar c3 = Calendar.getInstance();
                c1.setTime(df.parse(startTime));
                c2.setTime(df.parse(stopTime));
                c3.setTime(df.parse(currentTime));
                // 若处于push时间段内且间隔为0，扣除当前push TCP通道
                String strInternalTime = PsPushConfData.getValue(mContext, "PushService", "PushInternalTime");
                // All three times are parsed from HH:mm alone, so only time of day is compared.
                // Both bounds are exclusive, and a window whose start is later than its stop never
                // matches. Example: three outside connections inside the window give 2 and true;
                // one gives 0 and false.
                if (onOff != null && onOff.equals("1") && c3.after(c1) &&c3.before(c2) && strInternalTime != null && strInternalTime.equals("0")) {
                   return --result > 0;
               }
                return result > 0;
            } catch(Exception e) {
               e.printStackTrace();
               return false;
            }
       }
       catch (IOException e1) {
            e1.printStackTrace();
       }
       finally {
           if(br != null) {
        	   try {
					br.close();
				} catch (IOException e) {}
           }
       }
       return false;
    }

    public static String getDate() { 
        Date d = new Date(); 
        DateFormat df = new SimpleDateFormat("HH:mm"); 
        return df.format(d); 
      }
}
