/*
 * Registers a push account once and keeps a cached TgtData ticket, with its ttl and save time, in
 * PsPushUserData under the "PushUser" section. It also derives and caches per-domain ST tickets
 * from that account. Every read-then-write of the account or TgtData entries happens while holding
 * an exclusive lock on the uss.lck file. That file sits in the files folder of the package chosen
 * by getPackageName, so separate processes resolving the same package serialize registration and
 * ticket refresh. getStData and newStData log in through newTgtData when IsLogon is missing or 0.
 * Results are strings: a ticket on success, or a code whose first three characters are "USS" on
 * failure.
 */
package com.lenovo.leos.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.List;

/**
 * Only static members and constants, so all shared state lives in PsPushUserData and in the
 * uss.lck file, not in this class.
 */
public class PsUserServerToolkit
{
  /** 要增加引擎的新包名，需要维护此静态变量 */
  private static final String LENOVO_USER = "com.lenovo.leos.pushsetting";
  /**
   * Package whose data folder is used for uss.lck when getPackageName finds LENOVO_USER is not
   * installed.
   */
  private static final String PUSH_ENGINE = "com.lenovo.leos.pushengine";
  private static final String TAG = "RK_PUSHSDK";

  /**
   * Runs a command and returns its standard output as one trimmed string, possibly empty. On
   * IOException it logs and returns whatever was read before the failure.
   */
  private static String runResult(String command)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    Runtime localRuntime = Runtime.getRuntime();
    try
    {
      Process localProcess = localRuntime.exec(command);
      InputStream localInputStream = localProcess.getInputStream();
      InputStreamReader localInputStreamReader = new InputStreamReader(localInputStream);
      BufferedReader localBufferedReader = new BufferedReader(localInputStreamReader);
      String str;
      while ((str = localBufferedReader.readLine()) != null)
      {
        // readLine strips line breaks, so multi-line output comes back joined with no separator.
        localStringBuilder.append(str);
      }
      localBufferedReader.close();
     }
    catch (IOException localIOException)
    {
      Log.w("SerialUtil", "IOException", localIOException);
    }
    return localStringBuilder.toString().trim();   
  }
  /** 注册账号，成功后保存UserName和Password；返回0表示成功，否则返回错误码 */
  public static int registerAccount(Context paramContext)
  {
    if (PsLogUtil.getDebugLevel(paramContext) > 0)
    {
      Log.i(TAG, "registerAccount(): Enter register account.");
    }
    // The lock file path depends on this package name, so only callers that resolve the same
    // package contend on the same file.
    String CurrentPackageName = getPackageName(paramContext);
    
    String Folder = "/data/data/" + CurrentPackageName + "/files/";
    File localFile = new File(Folder + "uss.lck");
    RandomAccessFile file = null;
    FileChannel out = null;   
    FileLock lock = null;
    // The first caller creates the folder and an empty lock file. chmod 711 lets other users
    // traverse the folder, and 666 lets them open the file read-write so they can lock it too.
    // Failures here are only printed; the open below turns them into code 210.
    if(!localFile.exists()){
    	//create folder
    	new File(Folder).mkdirs();
    	//create file
        localFile = new File(Folder + "uss.lck");
        try {
			localFile.createNewFile();
			//grant privilege
			runResult("chmod 711 /data/data/" + CurrentPackageName + "/files");
			runResult("chmod 666 " + Folder + "uss.lck");
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    try {
    	String path = "/data/data/" + CurrentPackageName + "/files/uss.lck";
    	// Mode "rw" opens or creates the file. FileChannel.lock blocks until no other process
    	// holds a lock on the file, so only one registration runs at a time.
    	file = new RandomAccessFile(path,"rw");
    	out=file.getChannel();
    	lock = out.lock();
    	if (PsLogUtil.getDebugLevel(paramContext) > 0)
        {
          Log.i(TAG, "registerAccount(): get file lock.");
        }
	} catch (FileNotFoundException e1) {
        if (PsLogUtil.getDebugLevel(paramContext) > 0)
        {
          Log.i(TAG, "registerAccount(): FileNotFoundException failure.");
        }
		e1.printStackTrace();
		// Both open and lock failures return 210, which getTgtData and newTgtData turn into
		// "USS-0210" by prefixing "USS-0".
		return 210;
	} catch (IOException e1) {
        if (PsLogUtil.getDebugLevel(paramContext) > 0)
        {
          Log.i(TAG, "registerAccount(): IOException failure.");
        }
		e1.printStackTrace();
		return 210;
	}  
    
    
    
    // The name is read again after the lock is taken. A process that waited while another one
    // registered then sees the stored name and skips a second registration.
    String str = PsPushUserData.getValue(paramContext, "PushUser", "UserName");
    if ((str == null) || (str.equalsIgnoreCase("")))
    {
      str = PsUserServerRequest.registerAccount(paramContext);     

      // A reply starting with USS is an error code, and the digits from index 5 on become the int
      // result. For example "USS-0120" returns 120. The lock is released first so waiting
      // processes can continue.
      if (str.substring(0, 3).equalsIgnoreCase("USS"))
      {
    	try {
     		lock.release();
    		out.close();
    		file.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	if (PsLogUtil.getDebugLevel(paramContext) > 0)
        {
          Log.i(TAG, "registerAccount(): Leave register account.");
        }
        return Integer.valueOf(str.substring(5));
      }
      // A successful reply holds two key=value pairs joined by &, in either order. The pair whose
      // key is pid is stored as UserName, and the other as Password. For example "pid=abc&key=xyz"
      // stores UserName abc and Password xyz.
      String[] arrayOfString = str.split("&");
      //userName and pass
      String[] temp = arrayOfString[0].split("=");
      if (temp[0].equalsIgnoreCase("pid")) {
        PsPushUserData.setValue(paramContext, "PushUser", "UserName", temp[1]);
      }
      else {
    	PsPushUserData.setValue(paramContext, "PushUser", "Password", temp[1]);
      }
      temp = arrayOfString[1].split("=");
      if (temp[0].equalsIgnoreCase("pid")) {
          PsPushUserData.setValue(paramContext, "PushUser", "UserName", temp[1]);
        }
        else {
      	  PsPushUserData.setValue(paramContext, "PushUser", "Password", temp[1]);
        }
    }
    
    // Releases the lock, then the channel, then the file. When a name already existed this is all
    // the method does, and it returns 0.
    try {
		lock.release();
		out.close();
		file.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
	if (PsLogUtil.getDebugLevel(paramContext) > 0)
    {
      Log.i(TAG, "registerAccount(): Leave register account.");
    }
    return 0;
  }
  /** 判断账户是否存在，不存在则注册账户
   * 然后判断TgtData（USS）是否存在并在有效时间内（从获取内存文件的TgtDataTime来判断），不存在或超过ttl则更新，并在内存文件中记录，返回结果*/
  public static String getTgtData(Context paramContext)
  {
    //判断内存中是否保存了声明的账户
	String str = PsPushUserData.getValue(paramContext, "PushUser", "UserName");
    //没有则注册账户
    if ((str == null) || (str.equalsIgnoreCase("")))
    {
      // Registration takes the uss.lck lock itself, so it must finish before this method takes its
      // own lock rather than while holding it. A nonzero code such as 210 comes back as
      // "USS-0210".
      int i = registerAccount(paramContext);
      if (i != 0)
      {
        return "USS-0" + String.valueOf(i);
      }

    }
    if (PsLogUtil.getDebugLevel(paramContext) > 0)
    {
      Log.i(TAG, "getTgtData(): Enter get tgt data.");
    }
    String CurrentPackageName = getPackageName(paramContext);
    RandomAccessFile file = null;
    FileChannel out = null;   
    FileLock lock = null;    
    try {
    	// Unlike registerAccount this does not create the folder or run chmod. It relies on the
    	// file already being there, or on "rw" creating it inside an existing folder.
    	String path = "/data/data/" + CurrentPackageName + "/files/uss.lck";
    	file = new RandomAccessFile(path,"rw");
    	out=file.getChannel();
    	lock = out.lock();
    	if (PsLogUtil.getDebugLevel(paramContext) > 0)
        {
          Log.i(TAG, "getTgtData(): get file lock.");
        }
	} catch (FileNotFoundException e1) {
        if (PsLogUtil.getDebugLevel(paramContext) > 0)
        {
          Log.i(TAG, "getTgtData(): FileNotFoundException failure.");
        }
		e1.printStackTrace();
		return "USS-0210";
	} catch (IOException e1) {
        if (PsLogUtil.getDebugLevel(paramContext) > 0)
        {
          Log.i(TAG, "getTgtData(): IOException failure.");
        }
		e1.printStackTrace();
		return "USS-0210";
	}    

    //获取TgtData
    String str1 = PsPushUserData.getValue(paramContext, "PushUser", "TgtData");
    //TgtData不为空
    if (str1 != null)
    {
      //获取TgtData保存在内存中的时间和ttl
      String str2 = PsPushUserData.getValue(paramContext, "PushUser", "TgtDatatime");
      // Both values are in seconds, and the ticket counts as valid until one hour before save time
      // plus ttl. For example, saved at 1000000 with ttl 7200 gives a deadline of 1003600, and any
      // now below that returns the cached ticket.
      String str3 = PsPushUserData.getValue(paramContext, "PushUser", "TgtDatattl");
      //有效期限: 保存时间 + TTL - 1小时
      long l1 = Long.valueOf(str2) + Long.valueOf(str3) - 3600L;
      // toMillis(false) gives epoch milliseconds, which are divided by 1000 below to compare
      // against the stored seconds.
      Time localTime = new Time();
      //localTime设置为当前时间
      localTime.setToNow();
      //time of now(long)
      long l2 = localTime.toMillis(false);
      //still within the valid period?
      if (l2 / 1000L < l1)
      {
        if (PsLogUtil.getDebugLevel(paramContext) > 0)
        {
          Log.i(TAG, "getTgtData(): cache tgtdata is valid");
        }
        //try to unlock
        try {
     		// Each return path releases the lock before leaving, otherwise other processes would
     		// stay blocked in lock().
     		lock.release();
    		out.close();
    		file.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}   	
        if (PsLogUtil.getDebugLevel(paramContext) > 0)
        {
          Log.i(TAG, "getTgtData(): Leave get tgt data.");
        }
        //if tgtdata is still valid
        return str1;
      }
    }
    //TgtData为空 or 时间已经超过有效期限
    if (PsLogUtil.getDebugLevel(paramContext) > 0)
    {
      Log.i(TAG, "getTgtData(): cache tgtdata is invalid");
    }
    String str2;
    // With no cached ticket a fresh one is requested. With an expired one the refresh request
    // getNewTgtData is used instead.
    if (str1 == null){
      //当前本地获取不到TgtData，向服务器获取
      str2 = PsUserServerRequest.getTgtData(paramContext);
    } else {
      //刷新TgtData
      str2 = PsUserServerRequest.getNewTgtData(paramContext);
    }
    //返回的结果是USS错误码开头？
    if (str2.substring(0, 3).equalsIgnoreCase("USS"))
    {
      //如果是USS-0120,则重新获取TgtData
      if (str2.equalsIgnoreCase("USS-0120"))
      {
        // A "USS-0120" reply from either request triggers exactly one retry through the full
        // getTgtData request. Any other USS code, or a USS code from the retry, is returned
        // unchanged to the caller.
        str2 = PsUserServerRequest.getTgtData(paramContext);
        if (!str2.substring(0, 3).equalsIgnoreCase("USS"))
        {
          Time localTime = new Time();
          localTime.setToNow();
          // A success reply has the form ticket:ttl. The ticket, the ttl, the current time in
          // seconds and IsLogon=1 are stored, and only the ticket is returned. For example
          // "abc:7200" stores TgtData abc with TgtDatattl 7200.
          String[] arrayOfString = str2.split(":");
          //arrayOfString[0] And arrayOfString[1]
          if ((arrayOfString[0] != null) && (arrayOfString[1] != null))
          {
            PsPushUserData.setValue(paramContext, "PushUser", "TgtData", arrayOfString[0]);
            PsPushUserData.setValue(paramContext, "PushUser", "TgtDatattl", arrayOfString[1]);
            PsPushUserData.setValue(paramContext, "PushUser", "TgtDatatime", String.valueOf(localTime.toMillis(false) / 1000L));
            //标记为已登录
            PsPushUserData.setValue(paramContext, "PushUser", "IsLogon", "1");
            str2 = arrayOfString[0];
          }
          else
          {
            str2 = "USS-0200";
          }
        }
      }
    }
    else
    {
      //更新内容为获取到的数据
      Time localTime = new Time();
      localTime.setToNow();
      // Same ticket:ttl parsing and storage as the retry branch above, applied to the first
      // successful reply.
      String[] arrayOfString = str2.split(":");
      if ((arrayOfString[0] != null) && (arrayOfString[1] != null))
      {
        PsPushUserData.setValue(paramContext, "PushUser", "TgtData", arrayOfString[0]);
        PsPushUserData.setValue(paramContext, "PushUser", "TgtDatattl", arrayOfString[1]);
        PsPushUserData.setValue(paramContext, "PushUser", "TgtDatatime", String.valueOf(localTime.toMillis(false) / 1000L));
        PsPushUserData.setValue(paramContext, "PushUser", "IsLogon", "1");
        str2 = arrayOfString[0];
      }
      else
      {
        str2 = "USS-0200";
      }
    }
    //try to unlock
    try {
 		// This single release covers every outcome of the refresh, whether success, USS error or
 		// USS-0200.
 		lock.release();
		out.close();
		file.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
    if (PsLogUtil.getDebugLevel(paramContext) > 0)
    {
      Log.i(TAG, "getTgtData(): Leave get tgt data.");
    }
    //返回得到的TgtData
    return str2;
  }
  /** 判断账户是否存在，不存在则注册账户，
   * 然后判断缓存的TgtData（USS）是否在保存后60秒内（从获取内存文件的TgtDataTime来判断），否则向服务器重新获取，并在内存文件中记录，返回结果*/
  public static String newTgtData(Context paramContext)
  {
    // Same register-before-lock step as getTgtData, and a registration failure is returned as
    // "USS-0" plus the code.
    String str = PsPushUserData.getValue(paramContext, "PushUser", "UserName");
    if ((str == null) || (str.equalsIgnoreCase("")))
    {
      int i = registerAccount(paramContext);
      if (i != 0)
      {
        return "USS-0" + String.valueOf(i);
      }
    }

    if (PsLogUtil.getDebugLevel(paramContext) > 0)
    {
      Log.i(TAG, "newTgtData(): Enter new tgt data.");
    }
    
    //获取内存文件
    String CurrentPackageName = getPackageName(paramContext);
    RandomAccessFile file = null;
    FileChannel out = null;   
    FileLock lock = null; 
    try {
    	String path = "/data/data/" + CurrentPackageName + "/files/uss.lck";
    	file = new RandomAccessFile(path,"rw");
    	out=file.getChannel();
    	lock = out.lock();
    	if (PsLogUtil.getDebugLevel(paramContext) > 0)
        {
          Log.i(TAG, "newTgtData(): get file lock.");
        }
	} catch (FileNotFoundException e1) {
        if (PsLogUtil.getDebugLevel(paramContext) > 0)
        {
          Log.i(TAG, "newTgtData(): FileNotFoundException failure.");
        }
		e1.printStackTrace();
		return "USS-0210";
	} catch (IOException e1) {
        if (PsLogUtil.getDebugLevel(paramContext) > 0)
        {
          Log.i(TAG, "newTgtData(): IOException failure.");
        }
		e1.printStackTrace();
		return "USS-0210";
	}
    
    //获取TgtData
    String str1 = PsPushUserData.getValue(paramContext, "PushUser", "TgtData");
    //从内存文件中获取到的TgtData不为空
    if (str1 != null)
    {
      long l2;
      long l3;    
      //content provider错误或者内存文件错误，容错处理
      try {
        // Only the save time is needed here. A missing or non-numeric TgtDatatime releases the
        // lock and returns "USS-0200" instead of propagating the exception.
        String str2 = PsPushUserData.getValue(paramContext, "PushUser", "TgtDatatime");
    	//上次保存的时间
        l2 = Long.valueOf(str2);
      } catch (Exception e) {
        //释放文件锁后返回异常
        try {
          lock.release();
          out.close();
          file.close();
        } catch (IOException e2) {
          e2.printStackTrace();
        }
        return "USS-0200";
      }
      //本地当前时间
      Time localTime = new Time();
      localTime.setToNow();
      // The cache is reused only from the save time up to 60 seconds after it, whatever its ttl. A
      // save time in the future counts as stale. For example, saved at 1000 means reuse for now
      // 1000 through 1060 and a server request at 1061.
      l3 = localTime.toMillis(false) / 1000L;
      //判断现在时间是否在上次保存TgtData后的1分钟内
      if ((l2 <= l3) && (l3 <= l2+60))
      {
        if (PsLogUtil.getDebugLevel(paramContext) > 0)
        {
          Log.i(TAG, "getTgtData(): cache tgtdata is valid");
        }
        //try to unlock
        try {
     		lock.release();
    		out.close();
    		file.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}    	
        if (PsLogUtil.getDebugLevel(paramContext) > 0)
        {
          Log.i(TAG, "getTgtData(): Leave get tgt data.");
        }
        //返回缓存的TgtData
        return str1;
      }
    }
    //缓存的TgtData过期或无数据，向服务器获取
    if (PsLogUtil.getDebugLevel(paramContext) > 0)
    {
      Log.i(TAG, "getTgtData(): cache tgtdata is invalid");
    }
    // Unlike getTgtData, a stale or missing cache always goes through the full getTgtData request,
    // never the refresh request. A "USS-0120" reply gets one identical retry.
    String str2 = PsUserServerRequest.getTgtData(paramContext);
    if (str2.substring(0, 3).equalsIgnoreCase("USS"))
    {
      if (str2.equalsIgnoreCase("USS-0120"))
      {
        str2 = PsUserServerRequest.getTgtData(paramContext);
        if (!str2.substring(0, 3).equalsIgnoreCase("USS"))
        {
          Time localTime = new Time();
          localTime.setToNow();
          String[] arrayOfString = str2.split(":");
          if ((arrayOfString[0] != null) && (arrayOfString[1] != null))
          {
            PsPushUserData.setValue(paramContext, "PushUser", "TgtData", arrayOfString[0]);
            PsPushUserData.setValue(paramContext, "PushUser", "TgtDatattl", arrayOfString[1]);
            PsPushUserData.setValue(paramContext, "PushUser", "TgtDatatime", String.valueOf(localTime.toMillis(false) / 1000L));
            PsPushUserData.setValue(paramContext, "PushUser", "IsLogon", "1");
            str2 = arrayOfString[0];
          }
          else
          {
            str2 = "USS-0200";
          }
        }
      }
    }
    else
    {
      //更新内容为获取到的数据
      Time localTime = new Time();
      localTime.setToNow();
      // Same ticket:ttl parsing and storage as getTgtData, including setting IsLogon to 1 and
      // TgtDatatime to now in seconds.
      String[] arrayOfString = str2.split(":");
      if ((arrayOfString[0] != null) && (arrayOfString[1] != null))
      {
        PsPushUserData.setValue(paramContext, "PushUser", "TgtData", arrayOfString[0]);
        PsPushUserData.setValue(paramContext, "PushUser", "TgtDatattl", arrayOfString[1]);
        PsPushUserData.setValue(paramContext, "PushUser", "TgtDatatime", String.valueOf(localTime.toMillis(false) / 1000L));
        PsPushUserData.setValue(paramContext, "PushUser", "IsLogon", "1");
        str2 = arrayOfString[0];
      }
      else
      {
        str2 = "USS-0200";
      }
    }
    
    //try to unlock
    try {
 		lock.release();
		out.close();
		file.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
    if (PsLogUtil.getDebugLevel(paramContext) > 0)
    {
      Log.i(TAG, "newTgtData(): Leave new tgt data.");
    }
    return str2;
  }
  /** 获取ST数据，未登录时首先通过newTgtData(context)获取TgtData，
   * 若缓存的STData不为空且不过期，则直接返回当前缓存STData,否则通过httpGET获取(重新)STData，并更新content provider(内存文件)的数据*/
  public static String getStData(Context paramContext, String domain)
  {
    //读取登录状态
    String str1 = PsPushUserData.getValue(paramContext, "PushUser", "IsLogon");
    //尚未登录
    if ((str1 == null) || (Integer.valueOf(str1).intValue() == 0))
    {
      // A missing or 0 IsLogon means no successful ticket fetch has been recorded, so newTgtData
      // runs first and any USS result is passed straight back.
      str1 = newTgtData(paramContext);
      //结果以USS开头表示失败
      if (str1.substring(0, 3).equalsIgnoreCase("USS"))
      {
        return str1;
      }
    }

    // ST entries are stored per domain under keys made by appending st, time and ttl to the domain
    // string. For example, domain d uses keys dst, dtime and dttl.
    String str2 = PsPushUserData.getValue(paramContext, "PushUser", domain + "st");
    //cache中stdata不为空
    if (str2 != null)
    {
      // Uses the same one-hour-early expiry as TgtData. Unlike the TgtData paths, the ST cache is
      // read and written without taking the uss.lck lock.
      String str3 = PsPushUserData.getValue(paramContext, "PushUser", domain + "time");
      String str4 = PsPushUserData.getValue(paramContext, "PushUser", domain + "ttl");
      //有效期限: 保存时间 + TTL - 1小时
      long l1 = Long.valueOf(str3) + Long.valueOf(str4) - 3600L;
      Time localTime = new Time();
      localTime.setToNow();
      long l2 = localTime.toMillis(false);
      if (l2 / 1000L < l1)
      {
        if (PsLogUtil.getDebugLevel(paramContext) > 0)
        {
          Log.i(TAG, "getStData(): cache stdata is valid");
        }
        //stdata未过期，直接返回
        return str2;
      }
    }
    //缓存中stdata为空或者过期，从服务器获取stdata
    if (PsLogUtil.getDebugLevel(paramContext) > 0)
    {
      Log.i(TAG, "getStData(): cache stdata is invalid");
    }
    // A USS reply other than "USS-0120" is returned as is. "USS-0120" refreshes TgtData through
    // newTgtData and retries the ST request once.
    String str3 = PsUserServerRequest.getStData(paramContext, domain);
    //结果以USS开头表示失败
    if (str3.substring(0, 3).equalsIgnoreCase("USS"))
    {
		//GET ST fail
	    if (PsLogUtil.getDebugLevel(paramContext) > 0)
	    {
	      Log.i(TAG, "getStData(): Httpget stdata failure");
	    }
      //USS-0120: 重新获取TgtData后再次获取ST
        if (str3.equalsIgnoreCase("USS-0120"))
        {
          // newTgtData hands back its cached ticket if it was saved within the last 60 seconds, so
          // it only contacts the server when the cache is older than that.
          str3 = newTgtData(paramContext);
          if (!str3.substring(0, 3).equalsIgnoreCase("USS"))
          {
        	str3 = PsUserServerRequest.getStData(paramContext, domain);
        	if (!str3.substring(0, 3).equalsIgnoreCase("USS"))
            {
              //Get stdata SUCCESS,update stdata and TGTDATA
              Time localTime = new Time();
              localTime.setToNow();
              // The reply is st:ttl, optionally followed by :tgt:tgtttl. With exactly four fields,
              // TgtData and its ttl are also replaced using the same timestamp. For example
              // "s1:3600:t1:7200" stores s1 with ttl 3600 for the domain and TgtData t1 with ttl
              // 7200. IsLogon is not changed here.
              String[] arrayOfString = str3.split(":");
              
              PsPushUserData.setValue(paramContext, "PushUser", domain + "st", arrayOfString[0]);
              PsPushUserData.setValue(paramContext, "PushUser", domain + "ttl", arrayOfString[1]);
              PsPushUserData.setValue(paramContext, "PushUser", domain + "time", String.valueOf(localTime.toMillis(false) / 1000L));
              if (arrayOfString.length == 4)
              {
                PsPushUserData.setValue(paramContext, "PushUser", "TgtData", arrayOfString[2]);
                PsPushUserData.setValue(paramContext, "PushUser", "TgtDatattl", arrayOfString[3]);
                PsPushUserData.setValue(paramContext, "PushUser", "TgtDatatime", String.valueOf(localTime.toMillis(false) / 1000L));
              }
              //返回新的STData
              str3 = arrayOfString[0];
            }
          }
        }      
    }
    else
    {
  	  //GET ST success
	  if (PsLogUtil.getDebugLevel(paramContext) > 0)
      {
        Log.i(TAG, "getStData(): Httpget stdata success");
      }
      Time localTime = new Time();
      localTime.setToNow();
      // Same st:ttl[:tgt:tgtttl] parsing as the retry branch. Only the ST part is returned to the
      // caller.
      String[] arrayOfString = str3.split(":");
      
      PsPushUserData.setValue(paramContext, "PushUser", domain + "st", arrayOfString[0]);
      PsPushUserData.setValue(paramContext, "PushUser", domain + "ttl", arrayOfString[1]);
      PsPushUserData.setValue(paramContext, "PushUser", domain + "time", String.valueOf(localTime.toMillis(false) / 1000L));
      if (arrayOfString.length == 4)
      {
        PsPushUserData.setValue(paramContext, "PushUser", "TgtData", arrayOfString[2]);
        PsPushUserData.setValue(paramContext, "PushUser", "TgtDatattl", arrayOfString[3]);
        PsPushUserData.setValue(paramContext, "PushUser", "TgtDatatime", String.valueOf(localTime.toMillis(false) / 1000L));
      }
      //返回新的STData
      str3 = arrayOfString[0];
    }
    return str3;
  }
  /** 获取ST数据，未登录时首先通过newTgtData(context)获取TgtData，
   * 然后不读缓存，直接向服务器获取ST，并把获取到的ST刷新到缓存中
   */
  public static String newStData(Context paramContext, String domain)
  {
    // Same login check as getStData: a missing or 0 IsLogon runs newTgtData first, and a USS
    // result from it is returned.
    String str1 = PsPushUserData.getValue(paramContext, "PushUser", "IsLogon");
    if ((str1 == null) || (Integer.valueOf(str1).intValue() == 0))
    {
      str1 = newTgtData(paramContext);
      if (str1.substring(0, 3).equalsIgnoreCase("USS"))
      {
        return str1;
      }
    }

    //不通过缓存直接获取ST
    String str2 = PsUserServerRequest.getStData(paramContext, domain);
    // The cache is never read here. The ST is always requested from the server and then stored
    // under the same domain keys as getStData, so later getStData calls reuse it.
    if (str2.substring(0, 3).equalsIgnoreCase("USS"))
    {
		//GET ST fail
	    if (PsLogUtil.getDebugLevel(paramContext) > 0)
	    {
	      Log.i(TAG, "getStData(): Httpget stdata failure");
	    }
      //USS-0120: 重新获取TgtData后再次获取ST
        if (str2.equalsIgnoreCase("USS-0120"))
        {
          // Same "USS-0120" recovery as getStData: refresh TgtData through newTgtData, then retry
          // the ST request once.
          str2 = newTgtData(paramContext);
          if (!str2.substring(0, 3).equalsIgnoreCase("USS"))
          {
        	str2 = PsUserServerRequest.getStData(paramContext, domain);
        	if (!str2.substring(0, 3).equalsIgnoreCase("USS"))
            {
              //Get stdata SUCCESS,update stdata and TGTDATA
              Time localTime = new Time();
              localTime.setToNow();
              String[] arrayOfString = str2.split(":");
              
              PsPushUserData.setValue(paramContext, "PushUser", domain + "st", arrayOfString[0]);
              PsPushUserData.setValue(paramContext, "PushUser", domain + "ttl", arrayOfString[1]);
              PsPushUserData.setValue(paramContext, "PushUser", domain + "time", String.valueOf(localTime.toMillis(false) / 1000L));
              if (arrayOfString.length == 4)
              {
                PsPushUserData.setValue(paramContext, "PushUser", "TgtData", arrayOfString[2]);
                PsPushUserData.setValue(paramContext, "PushUser", "TgtDatattl", arrayOfString[3]);
                PsPushUserData.setValue(paramContext, "PushUser", "TgtDatatime", String.valueOf(localTime.toMillis(false) / 1000L));
              }
              //返回新的STData
              str2 = arrayOfString[0];
            }
          }
        }      
    } else {
  	  //GET ST success
	  if (PsLogUtil.getDebugLevel(paramContext) > 0)
      {
        Log.i(TAG, "getStData(): Httpget stdata success");
      }
      Time localTime = new Time();
      localTime.setToNow();
      // A reply with exactly four fields also replaces TgtData and its ttl, stamped with the same
      // current time as the ST entry.
      String[] arrayOfString = str2.split(":");
      
      PsPushUserData.setValue(paramContext, "PushUser", domain + "st", arrayOfString[0]);
      PsPushUserData.setValue(paramContext, "PushUser", domain + "ttl", arrayOfString[1]);
      PsPushUserData.setValue(paramContext, "PushUser", domain + "time", String.valueOf(localTime.toMillis(false) / 1000L));
      if (arrayOfString.length == 4)
      {
        PsPushUserData.setValue(paramContext, "PushUser", "TgtData", arrayOfString[2]);
        PsPushUserData.setValue(paramContext, "PushUser", "TgtDatattl", arrayOfString[3]);
        PsPushUserData.setValue(paramContext, "PushUser", "TgtDatatime", String.valueOf(localTime.toMillis(false) / 1000L));
      }
      //返回新的STData
      str2 = arrayOfString[0];
    }    
    return str2;
  }
  /**更新几个服务的STData，逐个调用getStData(context, domain)*/
  public static void updateStData(Context paramContext)
  {
    // Each domain goes through the cached path in order. Return values, including USS error codes,
    // are discarded.
    getStData(paramContext, "pushservice.lps.lenovo.com");
    getStData(paramContext, "pushcontent.lps.lenovo.com");
    getStData(paramContext, "pushmail.lps.lenovo.com");
    getStData(paramContext, "les.lps.lenovo.com");
  }
  
  /**
   * Returns LENOVO_USER only when a package with exactly that name appears in the installed list,
   * and PUSH_ENGINE otherwise. Every process that sees the same installed set therefore resolves
   * the same folder for uss.lck.
   */
  private static String getPackageName(Context context){
	  boolean letv_engine = false;
	  PackageManager localPackageManager = context.getPackageManager();
	  List localList = localPackageManager.getInstalledPackages(64);
	  for (int i = 0; i < localList.size(); ++i){
		  PackageInfo pInfo = (PackageInfo)localList.get(i);
		  String packagename = pInfo.packageName;
		  if (packagename.equals(LENOVO_USER)){
				letv_engine = true;
				break;
		  }else if(packagename.equals(LENOVO_USER)){
			  letv_engine = false;
		  }	  
		}
		  if (letv_engine)
		    {
			  return LENOVO_USER;
		    }else{
		      return PUSH_ENGINE;
		    }
  }
}
