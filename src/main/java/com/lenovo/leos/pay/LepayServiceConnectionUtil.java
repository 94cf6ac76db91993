/*
 * A static bridge between app code and two bound remote payment services. getBalance, reCharge,
 * payment and queryOrderInfo each validate the request, record it in contexts under the operation
 * name, and send it on a worker thread through mPayService. pay sends its request through
 * mIPayService instead. Results come back on a binder thread into the shared ILepayRPCObserverimpl
 * stub, which posts them to handler so that returnInvoker can build a typed model for the
 * ILepayObserver saved for that operation. Failures reach callers as ErrorCodeResult codes through
 * callback. The bound proxies, pending open observers, progress dialog and retry counter are
 * static and shared by every call, so openServiceConnection must have bound the service before the
 * four operations can do more than report a connection error.
 */
package com.lenovo.leos.pay;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.leos.pay.model.AccountResult;
import com.lenovo.leos.pay.model.ErrorCodeResult;
import com.lenovo.leos.pay.model.PaymentResult;
import com.lenovo.leos.push.PsAuthenServiceL;

import java.util.HashMap;

public class LepayServiceConnectionUtil {
    private static final String TAG = "PK_LEPAYMENT";
    /**
     * Service identifier that getST passes to PsAuthenServiceL.getStData when it fetches the
     * token.
     */
    private static final String RID = "appstore.lps.lenovo.com";
    /**
     * These are message codes for handler: REDO_REQUEST replays a stored request through
     * redoRequest, and RETURN_INVOKER delivers a remote result through returnInvoker.
     */
    private static final int REDO_REQUEST = 10;
    private static final int RETURN_INVOKER = 11;
    /**
     * Operation names serve as keys in contexts and as dispatch values in returnInvoker and
     * redoRequest. Every name except PAY is also the first argument of its remote call.
     */
    private static final String QUERYORDERINFO = "queryOrderInfo";
    private static final String PAYMENT = "payment";
    private static final String GETBALANCE = "getBalance";
    private static final String RECHARGE = "reCharge";
    private static final String PAY = "pay";
    /**
     * Returns the token that the four service operations require; when it is null they report
     * PAY_1800 without calling the service. A null context gives null at once.
     */
    static String getST(Context context) {
        if (context == null)
            return null;
        return PsAuthenServiceL.getStData(context, RID, false);
    }
    /**
     * Only the most recently shown dialog is kept here, so mHandler dismisses that one and no
     * earlier one.
     */
    private static ProgressDialog mProgressDialog;

    /**
     * The operations call this on the caller's thread before they start their worker thread. After
     * show the dialog is made non-cancelable, so within this class only mHandler message 1 closes
     * it.
     */
    static void showProgressDialog(final Context ctx, String message) {
        mProgressDialog = new ProgressDialog(ctx);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        mProgressDialog.setCancelable(false);
    }
    /**
     * Binder proxy for the service bound through mNewConnection. Non-null means connected, and the
     * four operations check it before they send anything.
     */
    static ILepayService mPayService = null;
    /**
     * Proxy for the service bound through mOldConnection; only pay uses it.
     */
    static IPayService mIPayService = null;
    /**
     * Defaults to true; setShowProcessDialog changes it for every later call.
     */
    static boolean SHOW_PROCESS_DIALOG = true;
    /**
     * Remaining attempts, shared by all four operations. Each DeadObjectException lowers it, a
     * retry happens while it stays above zero, and success or final failure resets it to 3. Trace:
     * 3 to 2 retries, 2 to 1 retries, and 1 to 0 reports PAY_0100, which allows at most three
     * attempts in a row.
     */
    static int service_conn = 3;
    /**
     * Holds one InvokeContext per operation name. A new call of the same operation replaces the
     * entry, and no entry is removed here, so a late result goes to the observer of the latest
     * call of that operation.
     */
    public static HashMap<String, InvokeContext> contexts = new HashMap<String, InvokeContext>();
    public static ILepayRPCObserverimpl iLepayRPCObserverimpl; 
    /**
     * Lazily creates the single observer stub passed to every remote call, so all results arrive
     * through the same binder object.
     */
    public static ILepayRPCObserverimpl getILepayRPCObserverimpl(){
        if(iLepayRPCObserverimpl != null){
            return iLepayRPCObserverimpl;
        }else{
            iLepayRPCObserverimpl = new ILepayRPCObserverimpl();            
            return	iLepayRPCObserverimpl;
        }
    }
    /**
     * The service calls this on a binder thread. It only copies the three strings into a
     * RETURN_INVOKER message, so returnInvoker does its work on handler's looper thread.
     */
    private static class ILepayRPCObserverimpl extends ILepayRPCObserver.Stub{
        @Override
        public void getResult(String business_Name, String key_Object,
                String resultString) throws RemoteException {
            Log.i(TAG, "ILepayRPCObserverimpl.getResult is invoked and then sendMessage.  business_Name:"+business_Name+",key_Object:"+key_Object+",resultString:"+resultString);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("business_Name", business_Name);
            bundle.putString("key_Object", key_Object);
            bundle.putString("resultString", resultString);
            msg.setData(bundle);
            msg.what = RETURN_INVOKER;
            handler.sendMessage(msg);
        }
    }
    /**
     * Created without an explicit Looper, so it is tied to the looper of the thread that first
     * loads this class; returnInvoker and redoRequest run there.
     */
    private static Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what:"+msg.what);
            switch(msg.what){
                case REDO_REQUEST:
                    redoRequest(msg.getData());                    
                break;
                case RETURN_INVOKER:
                    returnInvoker(msg.getData());
                break;
                // Code 1 shows PsAuthenServiceL's last error text as a toast, using the Context
                // stored for the message's key_Object. A context must be stored under that key for
                // the lookup to succeed.
                case 1:
                    Toast.makeText(contexts.get(msg.getData().getString("key_Object")).getContext(),
                            PsAuthenServiceL.getLastErrorString(),
                            Toast.LENGTH_SHORT).show();    
                break;
                default:
                break;
            }
            super.handleMessage(msg);
        }
        
    };
    /**
     * Acts only on message 1, which dismisses the current progress dialog. The worker threads send
     * it after a remote call returns or fails, so the dismiss runs on this handler's thread rather
     * than on the worker.
     */
    static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if(mProgressDialog != null){
                    mProgressDialog.dismiss();                        
                }
                break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Connection for the service behind payment, getBalance, reCharge and queryOrderInfo.
     */
    private static ServiceConnection mNewConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "start pay ServiceConnection");
            // Once the proxy is set, the pending open observer, if any, runs once and is cleared,
            // so a later reconnect does not replay it.
            mPayService = ILepayService.Stub.asInterface(service);
            if(mPayService != null){
                if(mOpenObserver != null){
                    mOpenObserver.onFinished();
                }
                mOpenObserver = null;
            }
        }
       @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "+++++++++++++++++++++Service disconnected ......");
            // With the proxy cleared, later operations report PAY_0100 until openServiceConnection
            // binds again. The pending close observer then runs and is cleared.
            mPayService = null;
            if(mPayService == null){
                if(mCloseObserver != null){
                    mCloseObserver.onFinished();
                }
                mCloseObserver = null;
            }
        }
    };
    /**
     * Connection for the service pay uses. It mirrors mNewConnection but has its own proxy and
     * observer slots.
     */
    private static ServiceConnection mOldConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "start mIPayService ServiceConnection");
            mIPayService = IPayService.Stub.asInterface(service);
            if(mIPayService != null){
                if(mOpenOldObserver != null){
                    mOpenOldObserver.onFinished();
                }
                mOpenOldObserver = null;
            }
        }
       @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "+++++++++++++++++++++mIPayService disconnected ......");
            mIPayService = null;
            if(mIPayService == null){
                if(mCloseOldObserver != null){
                    mCloseOldObserver.onFinished();
                }
                mCloseOldObserver = null;
            }
        }
    };
    /**
     * Runs on handler's thread with the strings copied by ILepayRPCObserverimpl.getResult.
     */
    private static void returnInvoker(Bundle msgbundle){
        Log.i(TAG, "LepayServiceConnectionUtil.returnInvoker invoke");
        String business_Name = msgbundle.getString("business_Name");
        String key_Object = msgbundle.getString("key_Object");
        String resultString = msgbundle.getString("resultString");
        InvokeContext context = contexts.get(key_Object);
        Log.i(TAG, "business_Name:"+business_Name+",key_Object:"+key_Object+",resultString:"+resultString+",context"+context);
        // With no stored context for key_Object, the result is dropped silently.
        if(context != null){
            ILepayObserver observer = context.getObserver();
            // A result string containing LPW anywhere becomes failure PAY_0101 with status F,
            // whatever the operation.
            if(resultString.indexOf("LPW")>=0){
                ErrorCodeResult error = new ErrorCodeResult();
                error.setError_code("PAY_0101");
                error.setStatus("F");
                observer.getResult(error);
            }else{
                BasePaymentModel result = null;
                // Both payment and queryOrderInfo results parse into PaymentResult, while a
                // reCharge result keeps the raw string in a plain BasePaymentModel.
                if(PAYMENT.equals(business_Name)){
                    result = new PaymentResult(resultString);
                }else if(QUERYORDERINFO.equals(business_Name)){
                    result = new PaymentResult(resultString);
                }else if(GETBALANCE.equals(business_Name)){
                    result = new AccountResult(resultString);
                }else if(RECHARGE.equals(business_Name)){
                    result = new BasePaymentModel();
                    result.setBaseResult(resultString);
                }
                // An unrecognised business_Name leaves result null, so the observer is not called.
                if(result != null){
                    observer.getResult(result);
                }
            }
        }
    }
    /**
     * Calls an operation again using the arguments saved in the InvokeContext for key_Object, and
     * methodName picks which one. Nothing runs when no context matches, when methodName is empty,
     * or when it matches no branch.
     */
    private static void redoRequest(Bundle context){
        String key_Object = context.getString("key_Object");
        InvokeContext invContext = contexts.get(key_Object);        
        String methodName = context.getString("methodName");
        if(invContext != null && (!"".equals(methodName))){
            if(PAYMENT.equals(methodName)){
                Log.i(TAG, "payment is redo");
                payment(invContext.getContext(),invContext.getAppid(),invContext.getEvtid(),invContext.getParamString(),invContext.getObserver());
            }else if(GETBALANCE.equals(methodName)){
                Log.i(TAG, "getBalance is redo");
                getBalance(invContext.getContext(),invContext.getAppid(),invContext.getEvtid(),invContext.getParamString(),invContext.getObserver());
            }else if(RECHARGE.equals(methodName)){
                Log.i(TAG, "reCharge is redo");
                reCharge(invContext.getContext(),invContext.getAppid(),invContext.getEvtid(),invContext.getParamString(),invContext.getObserver());
            }else if(QUERYORDERINFO.equals(methodName)){
                Log.i(TAG, "queryOrderInfo is redo");
                queryOrderInfo(invContext.getContext(),invContext.getAppid(),invContext.getEvtid(),invContext.getParamString(),invContext.getObserver());
            }else if(PAY.equals(methodName)){
                Log.i(TAG, "pay is redo");
                // The pay branch replays only the parameter string and IPayObserver, because pay
                // stores nothing else.
                pay(invContext.getContext(),invContext.getParamString(),invContext.getiPayObserver());
            }
        }
    }
    /**
     * Reports a failure code with status F to an ILepayObserver on the calling thread. Any
     * exception, including one from a null observer, is caught and logged, so the caller's flow
     * continues.
     */
    private static void callback(ILepayObserver observer,String resultCode){
        try{
            Log.i(TAG, "+++++++++++callback:"+resultCode);
            ErrorCodeResult result = new ErrorCodeResult();
            result.setError_code(resultCode);
            result.setStatus("F");
            observer.getResult(result);
        }catch(Exception e){
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Sends the code to an IPayObserver on a new thread, so the caller never waits on the remote
     * observer. A RemoteException is only logged.
     */
    private static void callback(final IPayObserver resultInfo,final String resultCode){
        new Thread(){
            public void run() {
                try {
                    resultInfo.payResult(resultCode);
                } catch (RemoteException e) {
                    Log.e(TAG, e.toString());
                }
            };
        }.start();
    }
    /**
     * Flow shared with reCharge, payment and queryOrderInfo: validate, record the InvokeContext,
     * confirm the service package is installed, require a bound mPayService and a token, then show
     * the dialog and call the service on a worker thread. Each failing step reports one code and
     * stops: PAY_0102 for bad arguments, PAY_0100 when the package is missing or the service is
     * not connected, PAY_1800 when there is no token, PAY_0105 when the dialog or thread start
     * throws, and PAY_9999 for other remote errors.
     */
    public static void getBalance(final  Context ctx,final String app_id,
            final String evt_id, final String paramString,ILepayObserver observer){
        Log.i(TAG, "++++++++++++++pay lib getBalance is invoked");
        Log.i(TAG, "app_id:"+app_id+",evt_id:"+evt_id+",paramString:"
                +paramString+",");
        // All five arguments must be non-null, and the three strings must be non-empty.
        if(ctx == null|| app_id == null || evt_id == null || paramString == null || observer == null 
                || "".equals(app_id) ||  "".equals(evt_id) || "".equals(paramString)){
                Log.i(TAG, "payment some parameters is error --> app_id:"+app_id+",evt_id:"+evt_id+",paramString:"
                        +paramString+",");
                callback(observer,"PAY_0102");
        }else{            
            final InvokeContext context = new InvokeContext();
            context.setContext(ctx);
            context.setAppid(app_id);
            context.setEvtid(evt_id);
            context.setParamString(paramString);
            context.setObserver(observer);
            // Stored before any other check, so even a call that later fails replaces the previous
            // getBalance context.
            contexts.put(GETBALANCE, context);
            try {
                // The returned resources are not used. The call only throws when the package that
                // hosts the service is not installed.
                ctx.getPackageManager().getResourcesForApplication("com.lenovo.leos.pushengine");
            } catch (Exception e1) {
                e1.printStackTrace();
                callback(observer,"PAY_0100");
                return;
            }
            // mNewConnection is assigned once and never cleared in this class, so the deciding
            // test is mPayService, which openServiceConnection must already have filled.
            if(mNewConnection != null && mPayService != null){
                final String st = getST(ctx);
                if (st != null) {
                    try {
                        if(SHOW_PROCESS_DIALOG){
                            showProgressDialog(ctx, "正在获取账户余额，请稍候...");
                        }
                        new Thread() {
                        public void run() {
                            try {
                                // The service receives paramString with the ids appended. For
                                // example, paramString a=1, app_id 7 and evt_id 9 give
                                // a=1&app_id=7&evt_id=9. The result arrives later through the
                                // observer stub.
                                mPayService.getBalance(GETBALANCE, paramString + "&app_id="+app_id+"&evt_id="+evt_id,  getILepayRPCObserverimpl());
                                // A successful call restores the full retry budget.
                                service_conn = 3;
                                Message msg = new Message();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("key_Object", GETBALANCE);
                                msg.setData(bundle);
                                // Message 1 dismisses the progress dialog; mHandler does not read
                                // the bundle's key.
                                mHandler.sendMessage(msg);
                            } catch(DeadObjectException e){
                                // The remote service died: rebind and retry a limited number of times
                                mHandler.sendEmptyMessage(1);
                                // Unbinding and clearing both proxies makes openServiceConnection
                                // bind afresh instead of reusing the dead proxy. The 200 ms pause
                                // comes before that rebind.
                                LepayServiceConnectionUtil.forceCloseServiceConnection(ctx);
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e1) {
                                    //Do nothing..
                                }
                                // See service_conn: the first and second dead-service failures
                                // retry, and the third reports PAY_0100.
                                service_conn--;
                                if(service_conn > 0){
                                    mPayService = null;
                                    // The retry runs in onFinished after the new binding connects,
                                    // so getBalance starts over from validation with the same
                                    // arguments and shows a new dialog.
                                    openServiceConnection(ctx, new IConnectionObserver() {
                                        @Override
                                        public void onFinished() {
                                            getBalance( ctx,  app_id,
                                                    evt_id, paramString,observer);
                                        }
                                    });
                                }else{
                                    service_conn = 3;
                                    callback(observer,"PAY_0100");
                                }
                            }catch (Exception e) {
                                // Any other exception, such as a RemoteException that is not a
                                // DeadObjectException, closes the dialog and reports PAY_9999
                                // without a retry.
                                Log.i(TAG, "Remote Error:"+e.getMessage());
                                mHandler.sendEmptyMessage(1);
                                callback(observer,"PAY_9999");
                            }
                            }
                        }.start();
                    } catch (Exception e) {
                        // Catches exceptions raised on the caller's thread while showing the
                        // dialog or starting the worker.
                        Log.e(TAG, e.toString());
                        callback(observer,"PAY_0105");
                    }
                } else {
                    callback(observer,"PAY_1800");
                }
            }else{
                Log.i(TAG, "getBalanceInfo --> ServiceConnection is no Connection");
                callback(observer,"PAY_0100");
            }
        }
    }
    /**
     * Follows the same flow and codes as getBalance but calls the reCharge remote method with its
     * own progress text. returnInvoker wraps the result in a BasePaymentModel.
     */
    public static void reCharge(Context ctx,final String app_id,
            final String evt_id,final String paramString, ILepayObserver observer){
        Log.i(TAG, "++++++++++++++pay lib reCharge is invoked");
        Log.i(TAG, "app_id:"+app_id+",evt_id:"+evt_id+",paramString:"
                +paramString+",");
        if(ctx == null|| app_id == null || evt_id == null || paramString == null || observer == null 
                || "".equals(app_id) ||  "".equals(evt_id) || "".equals(paramString)){
                Log.i(TAG, "payment some parameters is error --> app_id:"+app_id+",evt_id:"+evt_id+",paramString:"
                        +paramString+",");
                callback(observer,"PAY_0102");
        }else{
            final InvokeContext context = new InvokeContext();
            context.setContext(ctx);
            context.setParamString(paramString);
            context.setObserver(observer);
            context.setAppid(app_id);
            context.setEvtid(evt_id);
            // Replaces any earlier reCharge context, even if this call fails below.
            contexts.put(RECHARGE, context);
            try {
                ctx.getPackageManager().getResourcesForApplication("com.lenovo.leos.pushengine");
            } catch (Exception e1) {
                e1.printStackTrace();
                callback(observer,"PAY_0100");
                return;
            }
            if(mNewConnection != null && mPayService != null){
                final String st = getST(ctx);
                if (st != null) {
                    try {
                        if(SHOW_PROCESS_DIALOG){
                            showProgressDialog(ctx, "正在进入充值，请稍候...");
                        }
                        new Thread() {
                        public void run() {
                            try {
                                // Uses the same query format as getBalance: paramString, then
                                // &app_id= and &evt_id= with their values.
                                mPayService.reCharge(RECHARGE, paramString + "&app_id="+app_id+"&evt_id="+evt_id,getILepayRPCObserverimpl());
                                service_conn = 3;
                                Message msg = new Message();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("key_Object", RECHARGE);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            } catch(DeadObjectException e){
                                mHandler.sendEmptyMessage(1);
                                LepayServiceConnectionUtil.forceCloseServiceConnection(ctx);
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e1) {
                                    //Do nothing..
                                }
                                service_conn--;
                                if(service_conn > 0){
                                    mPayService = null;
                                    // On reconnect reCharge starts over with the same arguments,
                                    // as getBalance does.
                                    openServiceConnection(ctx, new IConnectionObserver() {
                                        @Override
                                        public void onFinished() {
                                            reCharge( ctx,  app_id,
                                                    evt_id, paramString,observer);
                                        }
                                    });
                                }else{
                                    service_conn = 3;
                                    callback(observer,"PAY_0100");
                                }
                            }catch (Exception e) {
                                Log.i(TAG, "Remote Error:"+e.getMessage());
                                mHandler.sendEmptyMessage(1);
                                callback(observer,"PAY_9999");
                            }
                        }
                        }.start();

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        callback(observer,"PAY_0105");
                    }
                } else {
                    callback(observer,"PAY_1800");
                }
            }else{
                Log.i(TAG, "recharge --> ServiceConnection is no Connection");
                callback(observer,"PAY_0100");
            }                  
        }
    }
    /**
     * Follows the same flow as getBalance, but the argument check is written in positive form, so
     * the valid case comes first and PAY_0102 sits in the final else. returnInvoker parses results
     * into PaymentResult.
     */
    public static void payment(final  Context ctx,final  String app_id,
            final String evt_id,final String paramString, ILepayObserver observer){
        Log.i(TAG, "++++++++++++++pay lib payment is invoked");
        Log.i(TAG, "app_id:"+app_id+",evt_id:"+evt_id+",paramString:"
                +paramString+",");
        if(ctx != null && app_id != null && evt_id != null
                && paramString != null && observer != null 
                && !"".equals(app_id) && !"".equals(evt_id) 
                && !"".equals(paramString)){            
            final InvokeContext context = new InvokeContext();
            context.setContext(ctx);
            context.setAppid(app_id);
            context.setEvtid(evt_id);
            context.setParamString(paramString);
            context.setObserver(observer);
            // Replaces any earlier payment context before the installed-package and connection
            // checks.
            contexts.put(PAYMENT, context);
            try {
                ctx.getPackageManager().getResourcesForApplication("com.lenovo.leos.pushengine");
            } catch (Exception e1) {
                e1.printStackTrace();
                callback(observer,"PAY_0100");
                return;
            }
            if(mNewConnection != null && mPayService != null){
                final String st = getST(ctx);
                if (st != null) {
                    try {
                        if(SHOW_PROCESS_DIALOG){
                            showProgressDialog(ctx, "正在支付，请稍候...");
                        }
                        new Thread() {
                        public void run() {
                            try {
                                mPayService.payment(PAYMENT, paramString + "&app_id="+app_id+"&evt_id="+evt_id,getILepayRPCObserverimpl());
                                service_conn = 3;
                                Message msg = new Message();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("key_Object", PAYMENT);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }catch(DeadObjectException e){
                                mHandler.sendEmptyMessage(1);
                                LepayServiceConnectionUtil.forceCloseServiceConnection(ctx);
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e1) {
                                    //Do nothing..
                                }
                                service_conn--;
                                if(service_conn > 0){
                                    mPayService = null;
                                    // On reconnect payment starts over with the same arguments and
                                    // shows a new dialog.
                                    openServiceConnection(ctx, new IConnectionObserver() {
                                        @Override
                                        public void onFinished() {
                                            payment( ctx,  app_id,
                                                    evt_id, paramString,observer);
                                        }
                                    });
                                }else{
                                    service_conn = 3;
                                    callback(observer,"PAY_0100");
                                }
                            }catch (Exception e) {
                                Log.i(TAG, "Remote Error:"+e.getMessage());
                                mHandler.sendEmptyMessage(1);
                                callback(observer,"PAY_9999");
                            }
                        }
                        }.start();

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        callback(observer,"PAY_0105");
                    }
                } else {
                    callback(observer,"PAY_1800");
                }
            }else{
                Log.i(TAG, "payment --> ServiceConnection is no Connection");
                callback(observer,"PAY_0100");
            }
        }else{
            Log.i(TAG, "payment some parameters is error --> app_id:"+app_id+",evt_id:"+evt_id+",paramString:"
                    +paramString+",");
            callback(observer,"PAY_0102");
        }
    }
    /**
     * Checks only ctx, paramString and observer. app_id and evt_id may be null or empty and are
     * appended to the query as given, so a null id is written as the text null. Otherwise the flow
     * and codes match getBalance, and results are parsed into PaymentResult.
     */
    public static void queryOrderInfo(Context ctx,final String app_id,
            final String evt_id,final String paramString, ILepayObserver observer){     
        Log.i(TAG, "++++++++++++++pay lib queryOrderInfo is invoked");
        Log.i(TAG, "paramString:"+paramString+",");
        if(ctx == null|| paramString == null || observer == null 
                || "".equals(paramString)){
                Log.i(TAG, "payment some parameters is error --> paramString:"+paramString+",");
                callback(observer,"PAY_0102");
        }else{
            final InvokeContext context = new InvokeContext();
            context.setContext(ctx);
            context.setParamString(paramString);
            context.setObserver(observer);
            context.setAppid(app_id);
            context.setEvtid(evt_id);
            contexts.put(QUERYORDERINFO, context);
            try {
                ctx.getPackageManager().getResourcesForApplication("com.lenovo.leos.pushengine");
            } catch (Exception e1) {
                e1.printStackTrace();
                callback(observer,"PAY_0100");
                return;
            }
            if(mNewConnection != null && mPayService != null){
                final String st = getST(ctx);
                if (st != null) {
                    try { 
                        if(SHOW_PROCESS_DIALOG){
                            showProgressDialog(ctx, "正在处理，请稍候...");
                        }
                        new Thread() {
                        public void run() {
                            try {
                                mPayService.queryOrderInfo(QUERYORDERINFO, paramString + "&app_id="+app_id+"&evt_id="+evt_id, getILepayRPCObserverimpl());
                                service_conn = 3;
                                Message msg = new Message();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("key_Object", QUERYORDERINFO);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            } catch(DeadObjectException e){
                                mHandler.sendEmptyMessage(1);
                                LepayServiceConnectionUtil.forceCloseServiceConnection(ctx);
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e1) {
                                    //Do nothing..
                                }
                                service_conn--;
                                if(service_conn > 0){
                                    mPayService = null;
                                    // On reconnect queryOrderInfo starts over with the same
                                    // possibly null ids.
                                    openServiceConnection(ctx, new IConnectionObserver() {
                                        @Override
                                        public void onFinished() {
                                            queryOrderInfo( ctx,  app_id,
                                                    evt_id, paramString,observer);
                                        }
                                    });
                                }else{
                                    service_conn = 3;
                                    callback(observer,"PAY_0100");
                                }
                            }catch (Exception e) {
                                Log.i(TAG, "Remote Error:"+e.getMessage());
                                mHandler.sendEmptyMessage(1);
                                callback(observer,"PAY_9999");
                            }
                        }
                        }.start();

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        callback(observer,"PAY_0105");
                    }
                } else {
                    callback(observer,"PAY_1800");
                }
            }else{
                Log.i(TAG, "queryOrderInfo --> ServiceConnection is no Connection");
                callback(observer,"PAY_0100");
            }
        }
    } 
    /**
     * Calls the other service through mIPayService, with no argument checks and no token or
     * installed-package test. The context is stored under PAY so redoRequest can replay it.
     * openOldServiceConnection runs the observer at once if already bound; otherwise it runs later
     * on the thread that delivers service connection callbacks.
     */
    public static void pay(Context ctx, final String paramString, IPayObserver observer) {
        final InvokeContext context = new InvokeContext();
        context.setContext(ctx);
        context.setParamString(paramString);
        context.setiPayObserver(observer);
        Log.i("PK_PAYMENT", "=============== LepayServiceConnectionUtil:"+observer);
        contexts.put(PAY, context);
        openOldServiceConnection(ctx,new IConnectionObserver() {
            @Override
            public void onFinished() {
                try {
                    // The observer comes from the context this call captured, not from the
                    // contexts map, so a later pay call does not redirect this result.
                    mIPayService.pay(paramString, context.getiPayObserver());
        
                }catch (Exception e) {
                    Log.i("PK_PAYMENT", "Remote Error:");
                    // Any exception from the remote call reports PAY_9999 to the same observer on
                    // a new thread.
                    callback(context.getiPayObserver(), "PAY_9999");
                }
                
            }
       });
    }
    /**
     * Callback run once a bind completes or, in the close variant, once unbinding is done.
     */
    public interface IConnectionObserver{
        public void onFinished();
    }
    /**
     * Starts binding unless the service is already bound or context is null, and returns before
     * the bind completes. Callers must wait for mNewConnection before using the operations. It is
     * synchronized on the class together with the other open and close methods.
     */
    public synchronized  static void openServiceConnection(Context context){
        Log.i(TAG, "Service connction...");
        if (context != null && mPayService == null){
            Log.i(TAG, "Service connction start...");
            context.bindService(newPayServiceIntent(), 
                    mNewConnection, Context.BIND_AUTO_CREATE);
             Log.i(TAG, "BindService is invoked");
        }
    }
    /**
     * If already bound, runs openObserver at once on the caller's thread. Otherwise it stores
     * openObserver in the single mOpenObserver slot, replacing any observer still pending, and
     * binds; onServiceConnected later runs and clears it. A null context leaves the observer
     * pending without binding.
     */
    public synchronized  static void openServiceConnection(Context context,IConnectionObserver openObserver){
        if(mPayService != null){
            if(openObserver != null){
                openObserver.onFinished();
            }
        }else{
            mOpenObserver = openObserver;
            if (context != null && mPayService == null){
                context.bindService(newPayServiceIntent(), 
                        mNewConnection, Context.BIND_AUTO_CREATE);
            }            
        }
    }
    /**
     * The action is the interface's fully qualified name, and setPackage limits resolution to the
     * package that hosts the service.
     */
    private static Intent newPayServiceIntent(){
        Intent intent = new Intent(ILepayService.class.getName());
        intent.setPackage("com.lenovo.leos.pushengine");
        return intent;
    }
    /**
     * Same as the one-argument openServiceConnection but for mIPayService; the intent comes from
     * ServiceConnectionUtil.serviceIntent.
     */
    public synchronized  static void openOldServiceConnection(Context context){
        Log.i(TAG, "Service connction...");
        if (context != null && mIPayService == null){
            Log.i(TAG, "mIPayService connction start...");
            context.bindService(ServiceConnectionUtil.serviceIntent(context, IPayService.class.getName()), 
                    mOldConnection, Context.BIND_AUTO_CREATE);
             Log.i(TAG, "BindService is invoked");
        }
    }
    /**
     * Follows the same single-slot observer rules as the matching openServiceConnection, using
     * mOpenOldObserver and mOldConnection.
     */
    public synchronized  static void openOldServiceConnection(Context context,IConnectionObserver openObserver){
        if(mIPayService != null){
            if(openObserver != null){
                openObserver.onFinished();
            }
        }else{
            mOpenOldObserver = openObserver;
            if (context != null && mIPayService == null){
                context.bindService(ServiceConnectionUtil.serviceIntent(context, IPayService.class.getName()), 
                        mOldConnection, Context.BIND_AUTO_CREATE);
            }            
        }
    }
    /**
     * Unbinds each service that has a proxy and clears that proxy. Each unbind has its own try, so
     * a failure on one does not stop the other, but a failing unbind leaves its proxy set.
     */
    public synchronized  static  void closeServiceConnection(final Context ctx){
        try {
            if(ctx!= null && mPayService != null){
                ctx.unbindService(mNewConnection);
                mPayService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }        
        try {
            if(ctx!= null && mIPayService != null){
                ctx.unbindService(mOldConnection);
                mIPayService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }       
    }
    /**
     * Unlike closeServiceConnection, it clears both proxies even when unbinding throws, so the
     * next open call with a context binds again. The DeadObjectException paths rely on this.
     */
    public synchronized  static  void forceCloseServiceConnection(final Context ctx){
        try {
            if(ctx!= null && mPayService != null){
                ctx.unbindService(mNewConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }        
        try {
            if(ctx!= null && mIPayService != null){
                ctx.unbindService(mOldConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }  
        mPayService = null;
        mIPayService = null;
    }
    /**
     * When mPayService is null, it runs closeObserver at once and leaves mIPayService bound.
     * Otherwise it unbinds both bound services, clears their proxies and runs closeObserver on the
     * caller's thread, since unbinding does not trigger onServiceDisconnected. An exception from
     * unbindService propagates, and the observer is then not run.
     */
    public synchronized  static void closeServiceConnection(final Context ctx,IConnectionObserver closeObserver){
        if(mPayService == null){
            if(closeObserver != null){
                closeObserver.onFinished();
            }
        }else{
            mCloseObserver = closeObserver;
            if(ctx!= null && mPayService != null){
                ctx.unbindService(mNewConnection);
                mPayService = null;
            }
            if(ctx!= null && mIPayService != null){
                ctx.unbindService(mOldConnection);
                mIPayService = null;
            }         
            mCloseObserver = null;
            if(closeObserver != null){
                closeObserver.onFinished();
            }
        }
    }
    /**
     * Pending observers, each holding at most one callback. The connection callbacks run and clear
     * them, and a new open call overwrites any still waiting.
     */
    private static IConnectionObserver mOpenObserver = null;
    private static IConnectionObserver mCloseObserver = null;
    private static IConnectionObserver mOpenOldObserver = null;
    private static IConnectionObserver mCloseOldObserver = null;
    /**
     * Applies to calls made afterwards; a null argument fails when unboxed to boolean.
     */
    public static void setShowProcessDialog(Boolean isShow){
        SHOW_PROCESS_DIALOG = isShow;
    }
}
