/*
 * Stores push settings as sid, confname and confvalue rows in a content provider, and sends a
 * broadcast when they change. getValue returns the first matching row's value or null. delValue
 * and setValue call it first to learn whether a row exists. setValue inserts through addValue when
 * no row exists and otherwise updates the row in place. For the PushService sid, the stored start
 * and stop times decide whether the general update broadcast goes out.
 */
package com.lenovo.leos.push;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;

public class PsPushConfData{
	
	public static final String SID_PUSH = "PushService";
	/**
	 * Default global configuration for push:
	 */
	public static final String CONF_PUSHONOFF = "PushOnoff";
	public static final String CONF_PUSHSTARTTIME = "PushStartTime";
	public static final String CONF_PUSHSTOPTIME = "PushStopTime";
	public static final String CONF_PUSHINTERNALTIME = "PushInternalTime";
	public static final String CONF_LPSSERVERADDR = "LpsServerAddress";
	/**
	 * Default configuration for client application:
	 */
	public static final String CONF_APPPUSHONOFF = "Onoff";
	public static final String CONF_APPPUSHREQUIRE = "PushRequire";
	public static final String CONF_APPPUSHCONTENT = "PushContent";
	public static final String CONF_PUSHFILELIMIT = "PushFileLimit";
	
	
	/**
	 * Action of the broadcast sent after a stored value changes; receivers find the changed row in
	 * the sid, confname and confvalue extras.
	 */
	private static final String UPDATE_ACTION = "android.intent.action.PUSHCONF_UPDATE";
	private static final Uri CONFDATA_URI = 
		Uri.parse("content://com.android.provider.pushconf/confdata");
	
	/**
	 * Each of these names is both a provider column and an extra key of the update broadcasts, so
	 * renaming one changes the queries and what receivers read.
	 */
	private static final String FIELDNAME1 = "sid";
	private static final String FIELDNAME2 = "confname";
	private static final String FIELDNAME3 = "confvalue";
	
	
	/**
	 * Does not look for an existing row; setValue calls this only after getValue found none. The
	 * broadcast goes out only when insert returns a Uri, so a failed insert returns false and
	 * notifies no one.
	 */
	public static boolean addValue(Context context, String sid, 
								String confname, String confvalue){
		ContentValues v = new ContentValues();
		v.put(FIELDNAME1, sid);
		v.put(FIELDNAME2, confname);
		v.put(FIELDNAME3, confvalue);
		ContentResolver resolver = context.getContentResolver();
		
		if(resolver.insert(CONFDATA_URI, v) != null){
			Intent intent = new Intent(UPDATE_ACTION); 
			intent.putExtra(FIELDNAME1, sid);
			intent.putExtra(FIELDNAME2, confname);
			intent.putExtra(FIELDNAME3, confvalue);
			context.sendBroadcast(intent);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns false without touching the provider when no row exists, and also when the delete
	 * removes zero rows; unlike addValue and setValue, no broadcast is sent.
	 */
	public static boolean delValue(Context context, String sid, 
		String confname){
		String confvalue = getValue(context, sid, confname);
		if(confvalue == null){
			return false;
		}else{
			StringBuilder whereBuilder = new StringBuilder();
			whereBuilder.append("(" + FIELDNAME1 + "=?) AND (");
			whereBuilder.append(FIELDNAME2 + "=?)");
			String where = whereBuilder.toString();
			String[] whereArgs = new String[]{sid, confname};
			ContentResolver resolver = context.getContentResolver();
			int row = resolver.delete(CONFDATA_URI, where, whereArgs);
			if(row > 0)
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Returns false only when the insert or the update fails; the broadcasts below are sent only
	 * after the update changed at least one row.
	 */
	public static boolean setValue(Context context, String sid, 
		String confname, String confvalue){
		boolean ret = true;
		String tmpvalue = getValue(context, sid, confname);
		
		if(tmpvalue == null){
			ret = addValue(context, sid, confname, confvalue);
		}else{
			ContentValues v = new ContentValues();
			v.put(FIELDNAME3, confvalue);	
			
			StringBuilder whereBuilder = new StringBuilder();
			whereBuilder.append("(" + FIELDNAME1 + "=?) AND (");
			whereBuilder.append(FIELDNAME2 + "=?)");
			String where = whereBuilder.toString();
			String[] whereArgs = new String[]{sid, confname};
			
			ContentResolver resolver = context.getContentResolver();
			int row = resolver.update(CONFDATA_URI, v, where, whereArgs);
			
			if(row > 0){
				/**
				 *  In two cases it is no necessary for us to update 
				 *  PushOnoff, PushStartTime and PushStopTime
				 *  1. startTime > stopTime and stopTime < now < startTime 
				 *  2. startTime < stopTime and (now < startTime or now > stopTime)
				 */
				
				String lpsStartTime = getValue(context, SID_PUSH, "PushStartTime");
				// The times are read back after the update, so when confname is PushStartTime or
				// PushStopTime the new value already takes part in the window test.
				String lpsStopTime = getValue(context, SID_PUSH, "PushStopTime");
				// Times are read as "HH:MM" and turned into minutes since midnight, e.g. "22:30"
				// gives 22*60+30 = 1350. This needs both PushService times to be stored in that
				// form. A missing value or a value not in that form leaves the window unknown.
				int iStartTime = 0;
				int iStopTime = 0;
				// Any RuntimeException marks the times unknown: a null value from getValue, fewer
				// than two parts after the split, or a part that is not an integer.
				boolean timesKnown = true;
				try{
					String[] tmpStartTime = lpsStartTime.split(":");
					iStartTime = Integer.valueOf(tmpStartTime[0]) * 60
							   + Integer.valueOf(tmpStartTime[1]);
					String[] tmpStopTime = lpsStopTime.split(":");
					iStopTime = Integer.valueOf(tmpStopTime[0]) * 60
							  + Integer.valueOf(tmpStopTime[1]);
				}catch(RuntimeException e){
					timesKnown = false;
				}
				Time nowTime = new Time();
				nowTime.setToNow();
				// Current local clock time on the same minutes-since-midnight scale, e.g. 09:05
				// gives 545.
				int iNowTime = nowTime.hour * 60 + nowTime.minute;
				
				// For PushService settings, the general update is broadcast when the current time
				// falls inside the start/stop window, or when that window is unknown. The
				// start-greater-than-stop branch covers a
				// window that wraps past midnight. Outside the window, only changes to the start
				// or stop time are broadcast.
				if(sid.equalsIgnoreCase("PushService")){
					// Because && binds tighter than ||, this is three alternatives: unknown times,
					// a plain window with start <= now <= stop, or a wrapping window with stop <=
					// start. Example: start 22:00 (1320), stop 06:00 (360) and now 01:00 (60)
					// match the third through 60 <= 360. Start 08:00 (480), stop 20:00 (1200) and
					// now 21:00 (1260) match none, so only a start or stop time change is
					// broadcast.
					if(!timesKnown || (iStartTime <= iStopTime)
								    && (iStartTime <= iNowTime)
								    && (iNowTime <= iStopTime)
								    || ((iStopTime <= iStartTime)
							   	    && ((iStartTime <= iNowTime) && (iNowTime <= 1500) 
							   	    || (iNowTime <= iStopTime)))){
								Intent intent = new Intent(UPDATE_ACTION); 
								intent.putExtra(FIELDNAME1, sid);
								intent.putExtra(FIELDNAME2, confname);
								intent.putExtra(FIELDNAME3, confvalue);
								context.sendBroadcast(intent);
					}
					else if(confname.equalsIgnoreCase(CONF_PUSHSTARTTIME) 
						|| confname.equalsIgnoreCase(CONF_PUSHSTOPTIME)){
						Intent intent = new Intent(UPDATE_ACTION);
						intent.putExtra(FIELDNAME1, sid);
						intent.putExtra(FIELDNAME2, confname);
						intent.putExtra(FIELDNAME3, confvalue);
						context.sendBroadcast(intent);
					}
					
					// Whatever the window test gave, a PushOnoff change for PushService also sends
					// a separate PUSHONOFF_UPDATE broadcast, so inside the window one change
					// produces two broadcasts.
					if(confname.equalsIgnoreCase(CONF_PUSHONOFF)){
						Intent intent = new Intent("android.intent.action.PUSHONOFF_UPDATE"); 
						intent.putExtra(FIELDNAME1, sid);
						intent.putExtra(FIELDNAME2, confname);
						intent.putExtra(FIELDNAME3, confvalue);
						context.sendBroadcast(intent);
					}
				}else{
					Intent intent = new Intent(UPDATE_ACTION); 
					intent.putExtra(FIELDNAME1, sid);
					intent.putExtra(FIELDNAME2, confname);
					intent.putExtra(FIELDNAME3, confvalue);
					context.sendBroadcast(intent);
				}
				
			}else{
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns null when the query throws, returns no cursor or matches no row. Only the first
	 * match is read, and its value comes from column index 3, which relies on the provider's
	 * column order rather than the confvalue name.
	 */
	public static String getValue(Context context, String sid, 
		String confname){
		String confvalue = null;
		
		StringBuilder whereBuilder = new StringBuilder();
		whereBuilder.append("(" + FIELDNAME1 + "=?) AND (");
		whereBuilder.append(FIELDNAME2 + "=?)");
		String where = whereBuilder.toString();
		String[] whereArgs = new String[]{sid, confname};
		
		ContentResolver resolver = context.getContentResolver();
		
		Cursor cursor = null;
		try{
			 cursor = resolver.query(CONFDATA_URI, 
										null, where, whereArgs, null);
			if(cursor == null)
				return confvalue;
		}catch(Exception e){
			e.printStackTrace();
			return confvalue;
		}
		
		if (cursor.getCount() == 0){
			cursor.close();
			return confvalue;
		}
		else {
			cursor.moveToFirst();
			confvalue = cursor.getString(3);
		}
		cursor.close();
		
		return confvalue;
	}
}
