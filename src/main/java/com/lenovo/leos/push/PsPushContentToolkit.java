package com.lenovo.leos.push;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.Vector;

public class PsPushContentToolkit{
	private static String TAG = "PsPushContentToolkit";
	/**
	 * Holds the latest failure reason or HTTP status as a string, overwritten by the setter
	 * methods; getLastError returns whatever the last call on any thread left here.
	 */
	private static String mErrorCode = null;
	/**
	 * Retry delays in milliseconds used by tryTodo: THREE is 180000 and FIVE is 300000.
	 */
	private static final long THREE = 3 * 60 * 1000;
	private static final long FIVE = 5 * 60 * 1000;
	private static final long TWO = 2 * 60 * 1000;
	public static boolean updated = false;
	
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(false);
	// Keeps the todo retry passes one at a time without holding the class lock that
	// setPushContentNative needs.
	private static final Object TODO_LOCK = new Object();

	/**
	 * Same as the four-argument overload with type 0, meaning both servers.
	 */
	public static void setPushContent(final Context context, 
									final String svrID, final boolean onoff){
		if(ContentManagerApi.addTodo(context, svrID, onoff, 0)){
			PsLogUtil.appendMessage(context, 
					TAG, "setPushContent addTodo SUCCESS for sid: " + svrID + " onoff:" + onoff);
			Log.d(TAG, "setPushContent addTodo SUCCESS for sid: " + svrID + " onoff:" + onoff);
		}else{
			PsLogUtil.appendMessage(context, 
					TAG, "setPushContent addTodo FAILURE for sid: " + svrID + " onoff:" + onoff);
			Log.d(TAG, "setPushContent addTodo FAILURE for sid: " + svrID + " onoff:" + onoff);
		}
		
		setThread set = new setThread(context,svrID,onoff,0);
		Thread t = new Thread(set);
		t.start();
	}
	
	public static void setPushContent(final Context context, 
			final String svrID, final boolean onoff, final int type){
		
		if(ContentManagerApi.addTodo(context, svrID, onoff, type)){
			PsLogUtil.appendMessage(context, 
					TAG, "setPushContent addTodo SUCCESS for sid: " + svrID + " onoff:" + onoff);
			Log.d(TAG, "setPushContent addTodo SUCCESS for sid: " + svrID + " onoff:" + onoff);
		}else{
			PsLogUtil.appendMessage(context, 
					TAG, "setPushContent addTodo FAILURE for sid: " + svrID + " onoff:" + onoff);
			Log.d(TAG, "setPushContent addTodo FAILURE for sid: " + svrID + " onoff:" + onoff);
		}
		
		setThread set = new setThread(context,svrID,onoff,type);
		Thread t = new Thread(set);
		t.start();
	}
	
	/**
	 * Returns true only when the broker answers HTTP 200. On 401 it requests the ticket again with
	 * the last argument true and retries once. Any other status, a missing server address or a
	 * ticket failure returns false. Example: sid "abc" with onoff true requests psb +
	 * "pushservice/1.0/setpush?sid=abc&a=y&lpsst=" + ticket.
	 */
	public static boolean setPushContentToPushBroker(final Context context,
												final String sid, 
												final boolean onoff){
		String psb = PsServerInfo.queryServerUrl(context, "psb");
		boolean ret = false;
		
		if (psb == null){
			Log.d(TAG, "setPushContent:: get LpsServerAddress failure");
			mErrorCode = "WangXiaoMing";
			return ret;
		}
		
		String ticket = PsAuthenService.getStData(context, "pushservice.lps.lenovo.com", false);
		if(ticket == null){
			Log.e(TAG, "Critical Error, get ticket for pushservice failure");
			return ret;
		}
		// A ticket beginning with USS-0 is an error reply, and the text after those five
		// characters is kept as the error code.
		if(ticket.substring(0,5).equals("USS-0")){ // gettoken failure!
			Log.d(TAG, "setPushContent::getStData failure: " + ticket.substring(5));
			mErrorCode = ticket.substring(5);
			return ret;
		}
		
		PsPushHttpReturn hr;
		String url;
		if(onoff){
			url = psb + "pushservice/1.0/setpush?sid=" + sid + "&a=y" + "&lpsst=" + ticket;	
		}else{
			url = psb + "pushservice/1.0/setpush?sid=" + sid + "&a=n" + "&lpsst=" + ticket;
		}
		Log.d(TAG, url.replace(ticket, "***"));
		hr = mRequest.executeHttpGet(context, url);		
		mErrorCode = String.valueOf(hr.code);
		if(hr.code == 200){
			ret = true;
			return ret;
		}else if(hr.code == 401){
				
			String ticket2 = PsAuthenService.getStData(context, 
						"pushservice.lps.lenovo.com", true);
			if(ticket2 == null){
				Log.e(TAG, "Critical Error, get ticket for pushservice failure");
				return ret;
			}
			
			if(ticket2.substring(0,5).equals("USS-0")){
				Log.d(TAG, "setPushContent::getStData failure: " + ticket2.substring(5));
				mErrorCode = ticket2.substring(5);
				return ret;
			}
			
			String url2;
			if(onoff){
				url2 = psb + "pushservice/1.0/setpush?sid=" + sid + "&a=y" + "&lpsst=" + ticket2;	
			}else{
				url2 = psb + "pushservice/1.0/setpush?sid=" + sid + "&a=n" + "&lpsst=" + ticket2;
			}
			
			hr = mRequest.executeHttpGet(context, url2);			
			mErrorCode = String.valueOf(hr.code);
			if(hr.code == 200){
				ret = true;
				return ret;
			}else{
				return ret;
			}
		}
		return ret;
	}
	
	/**
	 * Tries the addresses returned for sid in order and stops at the first HTTP 200, then stores
	 * Onoff as "1" or "0" for sid through PsPushConfData.setValue. A 401 fetches a new ticket and
	 * retries the same address once, and that ticket is reused for later addresses. Any other
	 * status moves on to the next address.
	 */
	public static boolean setPushContentToLPS(final Context context,
											final String sid, 
											final boolean onoff){
		boolean ret = false;
	
		Vector<String> lpsServerAddr = PsServerInfo.queryServerUrlV(context, sid);
		if((lpsServerAddr == null) || (lpsServerAddr.size() == 0)){
			mErrorCode = PsServerInfo.getLastError();
			Log.d(TAG, "setPushContent::queryServerUrl failure: " + mErrorCode);
			return ret;
		}
		 
		String ticket = PsAuthenService.getStData(context, "pushcontent.lps.lenovo.com", false);
		if(ticket == null){
			Log.e(TAG, "Critical Error, ticket == null when setPushContent");
			return ret;
		}
		
		if(ticket.substring(0,5).equals("USS-0")){ // gettoken failure!
			Log.d(TAG, "setPushContent::getStData failure: " + ticket.substring(5));
			mErrorCode = ticket.substring(5);
			return ret;
		}
		
		PsPushHttpReturn ret2 = null;
		for(int i = 0; i < lpsServerAddr.size(); i++){
			String url;
			if(onoff){
				url = lpsServerAddr.get(i) + "1.0/set?p=on&lpsst=" + ticket;	
			}else{
				url = lpsServerAddr.get(i) + "1.0/set?p=off&lpsst=" + ticket;
			}
			Log.d(TAG, url.replace(ticket, "***"));
			ret2 = mRequest.executeHttpGet(context, url);
			mErrorCode = String.valueOf(ret2.code);
			if (ret2.code == 200){
				ret = true;
				if(onoff){
					PsPushConfData.setValue(context, sid, 
						PsPushConfData.CONF_APPPUSHONOFF, "1");
				}else{
					PsPushConfData.setValue(context, sid, 
						PsPushConfData.CONF_APPPUSHONOFF, "0");
				}
				return ret;
			}
			else if (401 == ret2.code){
				ticket = PsAuthenService.getStData(context, "pushcontent.lps.lenovo.com", true);
				if(ticket == null){
					Log.e(TAG, "Critical Error, ticket == null when setPushContent");
					return ret;
				}
				
				if(ticket.substring(0,5).equals("USS-0")){
					mErrorCode = ticket.substring(5);
					Log.d(TAG, "setPushContent::getStData failure: " + ticket.substring(5));
					return ret;
				}
				
				String url2;
				if(onoff){
					url2 = lpsServerAddr.get(i) + "1.0/set?p=on&lpsst=" + ticket;	
				}else{
					url2 = lpsServerAddr.get(i) + "1.0/set?p=off&lpsst=" + ticket;
				}
				ret2 = mRequest.executeHttpGet(context, url2);
				mErrorCode = String.valueOf(ret2.code);
				if (ret2.code == 200){
					ret = true;
					if(onoff){
						PsPushConfData.setValue(context, sid, 
							PsPushConfData.CONF_APPPUSHONOFF, "1");
					}else{
						PsPushConfData.setValue(context, sid, 
								PsPushConfData.CONF_APPPUSHONOFF, "0");
					}
				
					return ret;
				}	
			}	
		}
		// Reached only after every address failed; the list is non-empty here, so ret2 holds the
		// last response.
		Log.d(TAG, "setPushContent::server return failure: " + ret2.code);
		
		return ret;
	}
	
	/**
	 * Type 0 sets both the push broker and LPS, type 1 only the push broker,
	 * type 2 only LPS. Failed parts are queued as todo tasks of the matching type.
	 */
	public static synchronized boolean setPushContentNative(final Context context, 
									final String sid, 
									final boolean onoff,
									final int type){
		// Synchronized on the class, so attempts from setThread and tryTodo never overlap. Returns
		// true only when every server chosen by type succeeded; an unknown type does nothing and
		// returns false.
		boolean ret = false;
		// blpsops holds the push broker result and bpsbops the LPS result.
		boolean blpsops = false;
		boolean bpsbops = false;
		
		switch (type){
			case 0:{
				blpsops = setPushContentToPushBroker(context, sid, onoff);
				if(!blpsops){
					// When turning on, a broker failure queues both parts again and stops; when
					// turning off, LPS is still tried.
					if(onoff){ 
						if(ContentManagerApi.addTodo(context, sid, onoff, 0))
							updated = true;
						break;
					}
				}
				
				bpsbops = setPushContentToLPS(context, sid, onoff);
				if(!bpsbops){
					if(!blpsops){
						if(ContentManagerApi.addTodo(context, sid, onoff, 0))
							updated = true;
					}else{
						if(ContentManagerApi.addTodo(context, sid, onoff, 2)){ 
							updated = true;
						}
					}
				}else{
					if(!blpsops){
						if(ContentManagerApi.addTodo(context, sid, onoff, 1))
							updated = true;
					}else{
						ContentManagerApi.removeTodo(context, sid, onoff);
						ContentManagerApi.setOnOff(context, sid, onoff);
						ret = true;
					}
				}
				break;
			}
			
			case 1:{
				if(setPushContentToPushBroker(context, sid, onoff)){
					ContentManagerApi.removeTodo(context, sid, onoff);
					ContentManagerApi.setOnOff(context, sid, onoff);
					ret = true;
				}
				break;
			}
			
			case 2:{
				if(setPushContentToLPS(context, sid, onoff)){
					ContentManagerApi.removeTodo(context, sid, onoff);
					ContentManagerApi.setOnOff(context, sid, onoff);
					ret = true;
				}
				break;
			}
			default:
				break;
		}
		return ret;
	}
	
	public static String getLastError(){
		return mErrorCode;
	}
	
	private static void tryTodo(final Context context){
		Log.d(TAG, "tryTodo");
		final Uri TODO_URI = Uri.parse("content://com.android.providers.ContentManager/todo");
		String sid;
		int on_off;
		int catagory;
		
		boolean onoff;
		// Despite its name, this becomes true when any row fails, and that triggers the next pass.
		boolean allSuccess = false;
		Cursor tc = context.getContentResolver().query(TODO_URI,null,null,null,null);
		if(tc != null){
			if(tc.moveToFirst()){
				for(int i = 0; i < tc.getCount(); i++){
					sid = tc.getString(tc.getColumnIndex("sid"));
					on_off = tc.getInt(tc.getColumnIndex("on_off"));
					catagory = tc.getInt(tc.getColumnIndex("type"));
					if(on_off == 0){
						onoff = false;
					}else{
						onoff = true;
					}
					if(!setPushContentNative(context, sid, onoff,catagory)){
						allSuccess = true;
						PsLogUtil.appendMessage(context, 
								TAG, "setPushContent FAILURE for sid: " + sid + " set:" + onoff);
						Log.d(TAG, "setPushContent: " + sid 
									+ " set " + onoff + " failure again");
					}else{
						PsLogUtil.appendMessage(context, 
								TAG, "setPushContent SUCCESS for sid: " + sid + " set:" + onoff);
						Log.d(TAG, "setPushContent: " + sid 
									+ " set " + onoff + " Success");
					}
					tc.moveToNext();
				}
			}
			
			tc.close();
		}
		if(allSuccess || updated){
			updated = false;
			Log.d(TAG, "tryTodo sleep THREE minutes");
			PsLogUtil.appendMessage(context, TAG, "tryTodo sleep THREE minutes");
			// An interrupt is only printed, and the next pass then runs early.
			try {
				Thread.sleep(THREE);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "tryTodo the second time wake up");
			allSuccess = false;
			tc = context.getContentResolver().query(TODO_URI,null,null,null,null);
			if(tc != null){
				if(tc.moveToFirst()){
					for(int i = 0; i < tc.getCount(); i++){
						sid = tc.getString(tc.getColumnIndex("sid"));
						on_off = tc.getInt(tc.getColumnIndex("on_off"));
						catagory = tc.getInt(tc.getColumnIndex("type"));
						if(on_off == 0){
							onoff = false;
						}else{
							onoff = true;
						}
						if(!setPushContentNative(context, sid, onoff,catagory)){
							allSuccess = true;
							PsLogUtil.appendMessage(context, 
									TAG, "setPushContent FAILURE for sid: " + sid + " set:" + onoff);
							Log.d(TAG, "setPushContent: " + sid 
										+ " set " + onoff + " failure again");
						}else{
							PsLogUtil.appendMessage(context, 
									TAG, "setPushContent SUCCESS for sid: " + sid + " set:" + onoff);
							Log.d(TAG, "setPushContent: " + sid 
										+ " set " + onoff + " Success");
						}
						tc.moveToNext();
					}
				}
				tc.close();
			}
		}
		if(allSuccess || updated){
			updated = false;
			Log.d(TAG, "tryTodo sleep FIVE minutes");
			PsLogUtil.appendMessage(context, TAG, "tryTodo sleep FIVE minutes");
			
			try {
				Thread.sleep(FIVE);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "tryTodo the third time wake up");
			allSuccess = false;
			tc = context.getContentResolver().query(TODO_URI,null,null,null,null);
			if(tc != null){
				if(tc.moveToFirst()){
					for(int i = 0; i < tc.getCount(); i++){
						sid = tc.getString(tc.getColumnIndex("sid"));
						on_off = tc.getInt(tc.getColumnIndex("on_off"));
						catagory = tc.getInt(tc.getColumnIndex("type"));
						if(on_off == 0){
							onoff = false;
						}else{
							onoff = true;
						}
						if(!setPushContentNative(context, sid, onoff,catagory)){
							allSuccess = true;
							PsLogUtil.appendMessage(context, 
									TAG, "setPushContent FAILURE for sid: " + sid + " set:" + onoff);
							Log.d(TAG, "setPushContent: " + sid 
										+ " set " + onoff + " failure again");
						}else{
							PsLogUtil.appendMessage(context, 
									TAG, "setPushContent SUCCESS for sid: " + sid + " set:" + onoff);
							Log.d(TAG, "setPushContent: " + sid 
										+ " set " + onoff + " Success");
						}
						tc.moveToNext();
					}
				}
				tc.close();
			}
		}
		// Nothing more is scheduled after the third pass; any remaining rows wait for the next
		// tryThread.
		if(allSuccess || updated){
			Log.d(TAG, "TODO Task is not empty");
		}
	}
	
	public static class setThread implements Runnable{
		private String svrID;
		private boolean onoff;
		private int mType;
		private Context ctx;
		public setThread(final Context con, final String id, final boolean bOnoff,final int type){
			ctx = con;
			svrID = id;
			onoff = bOnoff;
			mType = type;
		}
		
		@Override
		public void run(){
			int status = PsAuthenService.getStatus(ctx);
			if(2 == status){
				Log.d(TAG, "##################################");
				Log.d(TAG, " ");
				Log.d(TAG, "setPushContentNative");
				Log.d(TAG, " ");
				Log.d(TAG, "##################################");
				if(!setPushContentNative(ctx, svrID, onoff,mType)){
					PsLogUtil.appendMessage(ctx, 
							TAG, "setPushContent FAILURE for sid: " + svrID + " onoff:" + onoff);
					tryThread tryt = new tryThread(ctx);
					Thread thread = new Thread(tryt);
					thread.start();
				}else{
					PsLogUtil.appendMessage(ctx, 
							TAG, "setPushContent SUCCESS for sid: " + svrID + " onoff:" + onoff);
				}
			}else{
				Log.d(TAG, "##################################");
				Log.d(TAG, " ");
				Log.d(TAG, "setPushContent: user offline, add todo task");
				Log.d(TAG, " ");
				Log.d(TAG, "##################################");
			}
		}
	}
	
	public static class tryThread implements Runnable{
		private Context ctx;
		
		public tryThread(final Context con){
			ctx = con;
		}
		
		@Override
		public void run(){
			int status = PsAuthenService.getStatus(ctx);
			if(2 == status){
				// The thread holding this lock may sleep up to eight minutes inside tryTodo, so a
				// later tryThread waits here until that sequence of passes ends.
				synchronized (TODO_LOCK) {
					tryTodo(ctx);
				}
				PsLogUtil.appendMessage(ctx, 
						TAG, "******** tryThread END ********");
			}
		}
	}
}
