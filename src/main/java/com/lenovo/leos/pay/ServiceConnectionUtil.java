/*
 * Wraps two remote payment services behind static calls: it binds an IInternalPayService
 * (mOldConnection) and an IPayService (mNewConnection) in whichever of two host packages is
 * installed, and offers createOrder, queryPayInfo and pay. Each call stores the given Context in a
 * shared static field, then asks PsAuthenServiceL for st data. When st data is present,
 * createOrder and queryPayInfo run InternalPayService on a worker thread behind a progress dialog,
 * and pay calls the bound IPayService directly. When it is missing, a login flow parks the
 * arguments in static fields and replays the call through handler. Local failures reach the caller
 * as codes through IPayObserver.payResult, and pay can only work after openServiceConnection has
 * bound IPayService.
 */
package com.lenovo.leos.pay;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.leos.push.PsAuthenServiceL;
import com.lenovo.leos.push.PsAuthenServiceL.OnAuthenListener;
import com.lenovo.leos.push.PsDeviceInfo;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * sdk提供接口的辅助类
 * 完成对sdk提供接口服务的封装
 * 包括调用的实现和生命周期的管理
 */
public class ServiceConnectionUtil {
	/**
	 * Passed to every PsAuthenServiceL st request made in this class.
	 */
	private static final String RID = "appstore.lps.lenovo.com";
    /**
     * Holds the Context from the latest createOrder, queryPayInfo or pay call; helpers, dialogs
     * and both handlers read it, and the worker threads lock on it, so a later call replaces it
     * for any pending work.
     */
    private static Context mContext;
    /**
     * Fallback host package, used when PAYMENT is not installed.
     */
    private static final String PUSH_ENGINE = "com.lenovo.leos.pushengine";
    private static final String PAYMENT = "com.lenovo.leos.payment";
    /**
     * One dialog shared by createOrder and queryPayInfo; showProgressDialog replaces it, and
     * mHandler dismisses whichever dialog is current at that moment.
     */
    private static ProgressDialog mProgressDialog;
	private static final String TAG = "PK_PAYMENT";
	/**
	 * paramString and resultInfo are parked here by login and loginDialog so that handler can
	 * replay the call later; each successful login overwrites them.
	 */
	private static String paramString;
	private static IPayObserver resultInfo;
	
    /**
     * Notified when binding settles: after open, once both services are connected; after close,
     * once both are gone.
     */
    public interface IConnectionObserver {
    	void onFinished();
    }
	
	/**
	 * Each service field is non-null only while its ServiceConnection is connected;
	 * isOpenConnection and the observers need both.
	 */
	private static IInternalPayService mInternalPayService = null;
	private static IPayService mPayService = null;
    /**
     * 获取st
     * @return
     * String 
     */
	private static String getST() {
		// With no Context set yet this returns null, which callers handle the same way as missing
		// st data and send into login.
		if (mContext == null)
			return null;
		
	    String st = PsAuthenServiceL.getStData(mContext, RID,false);
	    
	    return st;
	}
    /**
     * 获取clientinfo
     * @return
     * String 
     */
	private static String clientInfoXML() {
		String xmlString = null;
		
	    StringWriter writer = new StringWriter();
	    
	    try {
	    	XmlPullParserFactory parserFactory =
	    		XmlPullParserFactory.newInstance();
	    	parserFactory.setNamespaceAware(true);
	    	XmlSerializer xmlSerializer = parserFactory.newSerializer();
	    	xmlSerializer.setOutput(writer);
	    	xmlSerializer.startDocument("UTF-8", false);
	
	        // ClientInfo root
	        xmlSerializer.startTag(null, "ClientInfo");
			
			xmlSerializer.startTag(null, "DeviceVendor");
			xmlSerializer.text(PsDeviceInfo.getDeviceVendor(mContext));
			xmlSerializer.endTag(null, "DeviceVendor");
			
			xmlSerializer.startTag(null, "DeviceFamily");
			xmlSerializer.text(PsDeviceInfo.getDeviceFamily(mContext));
			xmlSerializer.endTag(null, "DeviceFamily");
			
			xmlSerializer.startTag(null, "DeviceModel");
			xmlSerializer.text(PsDeviceInfo.getDeviceModel(mContext));
			xmlSerializer.endTag(null, "DeviceModel");
			
			xmlSerializer.startTag(null, "DeviceIdType");
			xmlSerializer.text(PsDeviceInfo.getDeviceCategory(mContext));
			xmlSerializer.endTag(null, "DeviceIdType");
			
			xmlSerializer.startTag(null, "DeviceId");
			xmlSerializer.text(PsDeviceInfo.getDeviceId(mContext));
			xmlSerializer.endTag(null, "DeviceId");
			
			xmlSerializer.startTag(null, "OsName");
			xmlSerializer.text("Leos");
			xmlSerializer.endTag(null, "OsName");
			
			xmlSerializer.startTag(null, "OsApiLevel");
			xmlSerializer.text(PsDeviceInfo.getLeosApiLevel(mContext));
			xmlSerializer.endTag(null, "OsApiLevel");
			
	        xmlSerializer.startTag(null, "ClientVersion");
			xmlSerializer.text(PsDeviceInfo.getAppstoreVersion(mContext));
	        xmlSerializer.endTag(null, "ClientVersion");
        
	        xmlSerializer.startTag(null, "Lang");
			xmlSerializer.text(PsDeviceInfo.getLanguage(mContext));
	        xmlSerializer.endTag(null, "Lang");
	        
	        xmlSerializer.endTag(null, "ClientInfo");
	 
	        xmlSerializer.endDocument();
	
	        // flush pushes buffered output into writer; toString below reads only what has been
	        // flushed.
	        xmlSerializer.flush();  
        } catch (Exception ex) {
        	Log.e(TAG,ex.toString());
        	return xmlString;
        }
	    xmlString = writer.toString();
	    return xmlString;
	}
	/**
	 * 获取当前日期，格式为yyyyMMddhhmmss
	 * @return
	 * String 
	 */
	private static String getDate()
	{
		String retStr="";
		// Produces 14 digits with no separators, in the default locale and time zone.
		SimpleDateFormat dataFormat= new SimpleDateFormat("yyyyMMddhhmmss");
		Date date = new Date();
		retStr =  dataFormat.format(date);
		return retStr;
	}
	/**
	 * 获取商品名称
	 * @param paramString
	 * @return
	 * String 
	 */
	private static String getShopName(String paramString){ 
	
		String description =null; 
		// Expects a non-null key=value&key=value string; keys match case-sensitively and values
		// are not URL-decoded, e.g. "PayAmount=100&AppProductDesc=Gem" gives "Gem", and a string
		// without that key gives null.
		String[] strArray = paramString.split("&");	
		for(String parameter:strArray) {
			String[] values = parameter.split("="); 		
			if(values[0].equals("AppProductDesc")) { 
				description= values[1]; 
				break; 	
			} 
		} 
		return description; 	
	}
	/**
	 * 获取商品价格
	 * @param paramString
	 * @return
	 * String 
	 */
	private static String getShopPrice(String paramString){ 
	
		String price=null; 
		// Same scan as getShopName but for PayAmount, e.g. "PayAmount=100&AppProductDesc=Gem"
		// gives "100".
		String[] strArray = paramString.split("&");	
		for(String parameter:strArray) {
			String[] values = parameter.split("="); 					
			if(values[0].equals("PayAmount")) { 
				price= values[1]; 
				break; 	
			} 
		}  
		return price; 	
	}
	/**
	 * 支付回调
	 * @param resultInfo
	 * @param errorCode
	 * void 
	 */
	private static void callback(final IPayObserver resultInfo, final String errorCode){
		
		// Calls payResult on a fresh thread so the caller does not wait on the observer; a
		// RemoteException is only logged.
		new Thread(){
			public void run(){
				try {					
					resultInfo.payResult(errorCode);				
				} catch (RemoteException e) {
					Log.e(TAG,e.toString());
				}			
			}
			}.start();
	
	}
	/**
	 * 获取st失败，重新获取
	 * @param methodName
	 * @param paramString
	 * @param resultInfo
	 * void 
	 */
	private static void login(final String methodName,final String paramString,final IPayObserver resultInfo){	
		// Fetches st asynchronously. No st and stData neither cancel nor register: post what=1 so
		// handler toasts the last auth error, then report SCU-0001. cancel or register: report
		// SCU-0001 with no toast. st obtained: park the arguments and post what=3 for
		// queryPayInfo, 2 for createOrder, or 4 for any other name, so handler re-enters the
		// original call.
		PsAuthenServiceL.getStData(mContext,RID,new OnAuthenListener() {		
			@Override
			public void onFinished(boolean hasStData, String stData) {
				if(!hasStData && !stData.equals("cancel") && !stData.equals("register")){
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					callback(resultInfo,"SCU-0001");
				}else if(stData.equals("cancel") || stData.equals("register")){
					callback(resultInfo,"SCU-0001");
				}else if (hasStData) {
					if(methodName.equals("queryPayInfo")){				
						Log.i(TAG,"login-->queryPayInfo");
						// The statics must be set before sending, because handler reads them only
						// when it processes the message.
						ServiceConnectionUtil.paramString =  paramString; 
						ServiceConnectionUtil.resultInfo = resultInfo;				
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}else if(methodName.equals("createOrder")){
						ServiceConnectionUtil.paramString =  paramString;
						ServiceConnectionUtil.resultInfo = resultInfo;
						Log.i(TAG,"login-->createOrder");
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}else{
						Log.i(TAG,"login-->pay");
						ServiceConnectionUtil.paramString =  paramString;
						ServiceConnectionUtil.resultInfo = resultInfo;
						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}
			}
		},true);	
	}
	/**
	 * 获取st失败，重新获取（带dilog）
	 * @param methodName
	 * @param paramString
	 * @param resultInfo
	 * void 
	 */
	private static void loginDialog(final String methodName,final String paramString,final IPayObserver resultInfo){			
		// Same outcomes and message codes as login, but fetches st through getStDataDialog;
		// createOrder and queryPayInfo use this variant, while pay uses login.
		PsAuthenServiceL.getStDataDialog(mContext,RID,new OnAuthenListener() {		
			@Override
			public void onFinished(boolean hasStData, String stData) {
				if(!hasStData && !stData.equals("cancel") && !stData.equals("register")){
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					callback(resultInfo,"SCU-0001");
				}else if(stData.equals("cancel") || stData.equals("register")){
					callback(resultInfo,"SCU-0001");
				}else if (hasStData) {
					if(methodName.equals("queryPayInfo")){				
						Log.i(TAG,"login-->queryPayInfo");
						ServiceConnectionUtil.paramString =  paramString; 
						ServiceConnectionUtil.resultInfo = resultInfo;				
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}else if(methodName.equals("createOrder")){
						ServiceConnectionUtil.paramString =  paramString;
						ServiceConnectionUtil.resultInfo = resultInfo;
						Log.i(TAG,"login-->createOrder");
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}else{
						Log.i(TAG,"login-->pay");
						ServiceConnectionUtil.paramString =  paramString;
						ServiceConnectionUtil.resultInfo = resultInfo;
						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}
			}
		},true);	
	}
	/**
	 * 获取appid
	 * @return
	 * String 
	 */
	private static String getAppId(){
		// Looks up this app's appid in the app-store content provider by package name; it returns
		// the first row's value, or null when there is no Context, no matching row, or the query
		// throws.
		Cursor cursor = null;
		String aid = null;
		if(mContext!=null){
			String packagename = mContext.getPackageName();
			// Builds a selection such as (pkgname="com.example.app") by concatenation, with no
			// selection arguments.
			String where = "(pkgname=\"" + packagename + "\")";		
			try{
			cursor = mContext.getContentResolver().query(Uri.parse("content://com.lenovo.provider.appstore.appinfo/apps"), null, where, null, null);
			Log.i(TAG,"cursor="+cursor);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				aid=  cursor.getString(cursor.getColumnIndex("appid"));
				Log.i(TAG,"cursor.getColumnIndex="+cursor.getColumnIndex("appid"));
				Log.i(TAG,"AppId="+aid);
				return aid;
			}
			}catch(Exception e){
				Log.e(TAG,e.toString());
				return aid;
			}
		}
		return null;
	}
	/**
	 * 获取包名
	 * @return
	 * String 
	 */
	private static String  getPackagename(){
		if(mContext!=null){
			return mContext.getPackageName();
		}
		return null;
	}
	/**
	 * 转换成小写
	 * @return
	 * String 
	 */
	private static String toLowerCase(String paramString){
		// Lower-cases only the keys, keeps values as they are, and drops any pair that does not
		// split into exactly two parts; e.g. "PayAmount=100&Desc=Gem" becomes
		// "payamount=100&desc=Gem".
		String[] strArray = null;
		StringBuilder sb = new StringBuilder();
		try{
			strArray = paramString.split("&");
			for(String parameter:strArray) {
				String[] values = parameter.split("=");
				if(values.length == 2)
					sb.append(values[0].toLowerCase()).append("=").append(values[1]).append("&");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Removes the trailing & after the last kept pair, which assumes at least one pair was
		// appended.
		return sb.deleteCharAt(sb.length()-1).toString();
	}
	/**
	 * 获取请求参数
	 * @param paramString
	 * @return
	 * String 
	 */
	private static String getParamString(String paramString){
		// With an appid, it keeps the original keys and appends AppId and Timestamp; without one,
		// it lower-cases the keys and appends packagename and timestamp. e.g. "PayAmount=100" with
		// no appid becomes "payamount=100&packagename=<pkg>&timestamp=<14 digits>".
		StringBuilder sb = new StringBuilder();
		String aid = getAppId();
		if(aid != null){
			sb.append(paramString);
			sb.append("&AppId=").append(getAppId());
			sb.append("&Timestamp=").append(getDate());
		}else{
			sb.append(toLowerCase(paramString));
			sb.append("&packagename=").append(getPackagename());
			sb.append("&timestamp=").append(getDate());
		}
		
		return sb.toString();
	}
	
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * loads this class. what=1 toasts the auth error; 2, 3 and 4 replay createOrder, queryPayInfo
     * or pay with mContext and the parked statics.
     */
    private static Handler handler = new Handler(){
    	
    	public void handleMessage(Message msg){
    		switch(msg.what){
    		case 1:
    			Toast.makeText(mContext, PsAuthenServiceL.getLastErrorString(), Toast.LENGTH_SHORT).show();
    			break;
    		case 2:
    			createOrder(mContext, paramString, resultInfo);
    			break;
    		case 3:
    			queryPayInfo(mContext, paramString, resultInfo);
    			break;
    		case 4:
    			pay(mContext, paramString, resultInfo);
    			break;
    		}
    		super.handleMessage(msg);
    	}
    	
     } ;
     /**
      * Its only job is to dismiss the current progress dialog (what=1), so the worker threads
      * never touch the dialog themselves.
      */
     private static Handler mHandler = new Handler() {
     	public void handleMessage(Message msg) {
     		switch (msg.what) {
     		case 1:
     			mProgressDialog.dismiss();
     			break;
     		}
     		super.handleMessage(msg);
     	}
     };
    
    /**
     * Tracks the IInternalPayService binding. Whichever of the two connections completes second
     * finds both services set, fires the pending open observer, and clears it so it fires once.
     */
    private static ServiceConnection mOldConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder boundService) {
             Log.i(TAG,"start order ServiceConnection");
             mInternalPayService = IInternalPayService.Stub.asInterface(boundService);
             if (mPayService == null || mInternalPayService == null)
             {
            	 return;
             }

             if (mOpenObserver != null) {
            	 mOpenObserver.onFinished();
             }
             mOpenObserver = null;
        }
        
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The field is cleared before the check, so the close observer fires only when the
            // IPayService side is also gone.
            mInternalPayService = null;
            if (mPayService != null || mInternalPayService != null)
            {
           	return;
            }

            if (mCloseObserver != null) {
           	mCloseObserver.onFinished();
            }
            mCloseObserver = null;       	

        }
    };
    
    /**
     * Mirror of mOldConnection for the IPayService binding, with the same rule for firing the open
     * and close observers.
     */
    private static ServiceConnection mNewConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder boundService) {
             Log.i(TAG,"start pay ServiceConnection");
             mPayService = IPayService.Stub.asInterface(boundService);
             if (mPayService == null || mInternalPayService == null)
             {
            	 return;
             }

             if (mOpenObserver != null) {
            	 mOpenObserver.onFinished();
             }
             mOpenObserver = null;
        }
        
        @Override
        public void onServiceDisconnected(ComponentName className) {
        	 mPayService= null;
        	 if (mPayService != null || mInternalPayService != null)
             {
            	return;
             }

             if (mCloseObserver != null) {
            	mCloseObserver.onFinished();
             }
             mCloseObserver = null;
        }
    };
    
    private static IConnectionObserver mOpenObserver = null;
    private static IConnectionObserver mCloseObserver = null;
    
    /**
     * The dialog is cancelable while show() runs, then made non-cancelable, so the back key cannot
     * close it and only mHandler dismisses it.
     */
    private static void showProgressDialog(String message) {
    	mProgressDialog = new ProgressDialog(mContext);
     	mProgressDialog.setMessage(message); 	
     	mProgressDialog.setIndeterminate(true);
     	mProgressDialog.setCancelable(true);
     	mProgressDialog.show();
     	mProgressDialog.setCancelable(false);
    }
    
    /**
     * 创建订单接口
     * @param context
     * @param paramString
     * @param resultInfo
     * void 
     */
    public static void createOrder(Context context, final String paramString, final IPayObserver resultInfo) {
        	
        	// If the host package's resources cannot be loaded, the method returns without calling
        	// back resultInfo.
        	mContext = context;
        	Resources re ;
        	try {
        		String packageName = "";
        		packageName = getPackageName(mContext);
      		re = context.getPackageManager().getResourcesForApplication(packageName);
      	} catch (Exception e) {
      		e.printStackTrace();
      		return;
      	}
            String st = getST();
            if (st != null ) {
            	try {
            		String packageName = "";
            		packageName = getPackageName(mContext);
            		// Looks up the wait text by name in the host package's resources, e.g.
            		// com.lenovo.leos.payment:string/pay_wait.
            		showProgressDialog(re.getString(re
            				                        .getIdentifier(
            				                               packageName + ":string/pay_wait", null, null)));
            		// Runs InternalPayService.createOrder off the calling thread while holding
            		// mContext's monitor, so createOrder and queryPayInfo calls on the same
            		// Context run one at a time. The dismiss message is sent only after the call
            		// returns without throwing.
            		new Thread() {
            			public void run() {
            				synchronized (mContext) {
            					try {
            						InternalPayService.createOrder(mContext, paramString, resultInfo);
            						Message msg = new Message();
            						msg.what = 1;
            						mHandler.sendMessage(msg);
            					} catch (Exception e) {
            						e.printStackTrace();
            					}
            				}
            			}
            		}.start();
            	}catch(Exception e) {
            		Log.e(TAG,e.toString());
            		// Reached when building or showing the dialog throws; the caller receives
            		// SCU-0003.
            		callback(resultInfo,"SCU-0003");
            	}
            } else { 
                // No st data: log in with a dialog; on success, handler re-enters createOrder with
                // the same arguments.
                loginDialog("createOrder", paramString, resultInfo); 
            }
         
    }
    /**
     * 查询订单接口
     * @param context
     * @param paramString
     * @param resultInfo
     * void 
     */
    public static void queryPayInfo(Context context, final String paramString, final IPayObserver resultInfo) {
    	
    	// Same flow as createOrder, but with the verifypay_wait text and
    	// InternalPayService.queryPayInfo.
    	mContext = context;
    	Resources re ;
    	try {
    		String packageName = "";
    		packageName = getPackageName(mContext);
  		re = context.getPackageManager().getResourcesForApplication(packageName);
  	} catch (Exception e) {
  		e.printStackTrace();
  		return;
  	}
    	
        String st = getST();
        if (st != null) {
        	try {
        		String packageName = "";
        		packageName = getPackageName(mContext);
        		showProgressDialog(re.getString(re
        				                        .getIdentifier(
        				                               packageName + ":string/verifypay_wait", null, null)));
        		new Thread() {
        			public void run() {
        				synchronized (mContext) {
        					try {
        						InternalPayService.queryPayInfo(mContext, paramString, resultInfo);
        						Message msg = new Message();
        						msg.what = 1;
        						mHandler.sendMessage(msg);
        					} catch (Exception e) {
        						e.printStackTrace();
        					}
        				}
        			}
        		}.start();
        	}catch(Exception e) {
        		Log.e(TAG,e.toString());
        		callback(resultInfo,"SCU-0003");
        	}
        } else {
            loginDialog("queryPayInfo", paramString, resultInfo);
        }
       
    }
    /**
     * 完成支付接口
     * @param context
     * @param paramString
     * @param resultInfo
     * void 
     */
    public static void pay(Context context, String paramString, IPayObserver resultInfo) {
    	mContext = context;
        // Needs the IPayService binding made by openServiceConnection; without it, the caller gets
        // SCU-0002 at once.
        if (mNewConnection == null || mPayService == null) {
        	Log.i(TAG,"pay --> ServiceConnection is no Connection");
        	callback(resultInfo,"SCU-0002");
        	return;
        }
        
         String st =getST();
        if (st != null) {
            try {
            	// The remote service reports its own result through resultInfo; only a
            	// RemoteException is turned into SCU-0003 here.
            	mPayService.pay(paramString, resultInfo);  
            } catch (RemoteException e) {
            	Log.e(TAG,e.toString());
            	callback(resultInfo,"SCU-0003");
            }
        } else {
        	// Uses login without a dialog; on success, what=4 replays pay with the same arguments.
        	login("pay", paramString, resultInfo);
        }
    }
    
    /**
     * 判断service连接是否已经建立
     * @return
     * boolean 
     */
    public static boolean isOpenConnection()
    {
    	return mPayService != null && mInternalPayService != null;
    }
    
    /**
	 * 打开支付接口
	 * @param context
	 * void
	 */
    public static synchronized void openServiceConnection(Context context) {
    	// Binds whichever service is not yet connected, with BIND_AUTO_CREATE, and leaves
    	// mOpenObserver untouched.
    	if(context != null && mInternalPayService == null) {
    		context.bindService(serviceIntent(context, IInternalPayService.class.getName()), mOldConnection, Context.BIND_AUTO_CREATE);
    	}
    	
        if (context != null && mPayService == null) {
        	context.bindService(serviceIntent(context, IPayService.class.getName()), mNewConnection, Context.BIND_AUTO_CREATE);
        }
    }
    /**
     * 启动service连接
     * @param context
     * @param observer
     * void 
     */
    public static synchronized void openServiceConnection(Context context, IConnectionObserver observer) {
   	 // Already fully bound: notify the observer at once and skip binding.
   	 if (mPayService != null && mInternalPayService != null)
     {
   		if (observer != null) {
   			observer.onFinished();
    		}
    		return;
    	}
   	    // Any observer still pending from an earlier call is replaced, so only the latest one
   	    // receives onFinished.
   	    mOpenObserver = observer;
        if (context != null && mInternalPayService == null) {
    		context.bindService(serviceIntent(context, IInternalPayService.class.getName()), mOldConnection, Context.BIND_AUTO_CREATE);
    	}
      	
        if (context != null && mPayService == null) {
        	context.bindService(serviceIntent(context, IPayService.class.getName()), mNewConnection, Context.BIND_AUTO_CREATE);
        }

    }
   
    /**
     * 关闭sevice连接
     * @param context
     * void 
     */
    public static synchronized void closeServiceConnection(Context context) {
    	// Unbinds only the sides whose service field is currently set.
    	if (context != null && mInternalPayService != null) {
    		context.unbindService(mOldConnection);
    	}
    		
        if (context != null && mPayService != null) {
        	context.unbindService(mNewConnection);
        }
        
    }
    /**
     * 关闭service连接
     * @param context
     * @param observer
     * void 
     */
    public static synchronized void closeServiceConnection(Context context, IConnectionObserver observer) {
    	 // Nothing is bound, so completion is reported at once.
    	 if (mPayService == null && mInternalPayService == null)
         {
        	if (observer != null) {
        		observer.onFinished();
         	}
        	return;
         }
    	mCloseObserver = observer;
    	if (context != null && mInternalPayService != null) {
    		context.unbindService(mOldConnection);
    	}
   		
        if (context != null && mPayService != null) {
        	context.unbindService(mNewConnection);
        }
       
    }
    /**
     * 获取package名称，如果安装了payment则返回payment，否则返回pushengine
     * @param mContext
     * @return
     * String 
     */
    private static String getPackageName(Context mContext) {
    	// Scans every installed package for PAYMENT and returns it on the first match, otherwise
    	// PUSH_ENGINE. This runs on every intent build and resource lookup, so each call walks the
    	// full package list.
    	String paymentPack = PAYMENT;
    	List<PackageInfo> packageInfoList =  mContext.getPackageManager()
    	.getInstalledPackages(PackageManager.GET_SIGNATURES);
    	  boolean bool = false;
    	  for (PackageInfo packageInfo : packageInfoList) {
    		  String packageString = packageInfo.packageName;
    		  if (packageString.equals(PAYMENT)) {
    			  bool = true;
    			  break;
    		  }
    	  }
    	
    	if (bool) {
    	return paymentPack;
    	} else {
    		return PUSH_ENGINE;
    	}
    }
    /**
     * 构造指向payment或pushengine的service intent
     * @param context
     * @param action
     * @return
     * Intent 
     */
    static Intent serviceIntent(Context context, String action) {
    	// The action is the interface's fully qualified class name, and setPackage limits
    	// resolution to the chosen host package.
    	Intent intent = new Intent(action);
    	intent.setPackage(getPackageName(context));
    	return intent;
    }
}
