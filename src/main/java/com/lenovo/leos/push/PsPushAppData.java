/*
 * Stores push-registered app records in a content provider and keeps related settings in
 * PsPushConfData. It also broadcasts app inserts, updates and removals so other components can
 * react. setValue looks up the record by sid and either updates it or falls back to addValue.
 * delValue removes every record for one app name along with that sid's settings. Reads map the
 * provider's columns 1 to 6 onto the six field names.
 */
package com.lenovo.leos.push;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.Vector;

/* 推送注册APP信息管理
 * appid - appname - sid - pushtype
 */
public class PsPushAppData {
	private static final String FIELDNAME1 = "appid";
	private static final String FIELDNAME2 = "appname";
	private static final String FIELDNAME3 = "sid";
	private static final String FIELDNAME4 = "pushtype";
	private static final String FIELDNAME5 = "cmtype";
	private static final String FIELDNAME6 = "reserved";

	/**
	 * Every query, insert, update and delete here goes through this one provider URI.
	 */
	private static final Uri APPDATA_URI = Uri.parse("content://com.android.provider.pushsettingNew/appdata");

	private static final String INSERT_ACTION = "android.intent.action.PUSHAPP_INSERT";
	private static final String UPDATE_ACTION = "android.intent.action.PUSHAPP_UPDATE";

	/* 增加APP中新增推页面的记录信息，字段信息可按照以下顺序传参数就可
	 * boolean addValue(Context context， String appid，  String appname， String sid， String pushtype， String cmtype）
	 * context == 上下文句柄
	 * appid = 唯一标识一个应用的ID
	 * appname= 应用的名称
	 * sid= 唯一标识一个应用一个页面
	 * pushtype = 0：应用配置，  1：页面配置
	 *return = true：增加成功，false：增加失败
	 */
	public static boolean addValue(Context context, String appid, String appname, String sid, String pushtype, String cmtype) {
		boolean ret;
		ContentValues addValue = new ContentValues();
		addValue.put(FIELDNAME1, appid);
		addValue.put(FIELDNAME2, appname);
		addValue.put(FIELDNAME3, sid);
		addValue.put(FIELDNAME4, pushtype);
		addValue.put(FIELDNAME5, cmtype);
		addValue.put(FIELDNAME6, "");

		ContentResolver contentResolver = context.getContentResolver();
		Uri result = contentResolver.insert(APPDATA_URI, addValue);
		// Settings and the broadcast happen only when the provider insert returns a non-null URI.
		if (result != null) {
			ret = true;
			/* 默认所有新APP都关闭推送服务 */
			if (pushtype.equalsIgnoreCase("0")) {
				// 如果是APP 0，页面 1
				if (cmtype.equalsIgnoreCase("1")) {
					PsPushConfData.addValue(context, sid, "Onoff", "0");
				} else if (cmtype.equalsIgnoreCase("2")) {
					PsPushConfData.addValue(context, sid, "Onoff", "0");
					PsPushConfData.addValue(context, sid, "PushContent", "0");
					PsPushConfData.addValue(context, sid, "PushRequire", "1");
				} else if (cmtype.equalsIgnoreCase("3")) {
					PsPushConfData.addValue(context, sid, "Onoff", "0");
					PsPushConfData.addValue(context, sid, "PushContent", "0");
					PsPushConfData.addValue(context, sid, "PushRequire", "1");
				} else {
					PsPushConfData.addValue(context, sid, "Onoff", "0");
				}
			} else {
				PsPushConfData.addValue(context, sid, "Onoff", "0");
			}

			// 增加订阅频道
			if (pushtype.equalsIgnoreCase("0")) {
				Intent intent = new Intent(INSERT_ACTION);
				intent.putExtra(FIELDNAME3, sid);
				intent.putExtra(FIELDNAME5, cmtype);
				context.sendBroadcast(intent);
			}

		} else {
			ret = false;
		}
		return ret;
	}

	/* 删除一个应用下所有的推页面记录，相应的频道相关信息，也应该删除，
	 * 删除关联订阅记录
	 * boolean delValue(Context context,String appname);
	 * context == 上下文句柄
	 * appname 应用的名称
	 * return true:删除成功，false:删除失败
	 */
	public static boolean delValue(Context context, String appname) {
		ContentResolver contentResolver;
		boolean ret;
		Cursor cursor;
		String cmtype;
		String sid;

		String selection;
		selection = "(" + FIELDNAME2 + "=?)";
		String[] selectionArgs = new String[] { appname };

		contentResolver = context.getContentResolver();
		cursor = contentResolver.query(APPDATA_URI, null, selection, selectionArgs, null);

		if (cursor == null || cursor.getCount() == 0) {
			ret = false;
		} else {
			/* 取该appname的第一条记录 */
			cursor.moveToFirst();
			sid = cursor.getString(3);
			cmtype = cursor.getString(4);
			cursor.close();

			/* 删除该APP在本地建立的所有的标志 */
			PsPushConfData.delValue(context, sid, "Onoff");
			PsPushConfData.delValue(context, sid, "PushContent");
			PsPushConfData.delValue(context, sid, "PushRequire");

			/* 删除PUSHAPP本地记录 */
			int count = contentResolver.delete(APPDATA_URI, selection, selectionArgs);
			if (count > 0) {
				ret = true;
				/* 发送广播，清除该SID下所有频道 */
				if (cmtype.equalsIgnoreCase("0")) {
					Intent intent = new Intent("ContentManager.uninstall");
					intent.putExtra(FIELDNAME3, sid);
					context.sendBroadcast(intent);
				}
			} else {
				ret = false;
			}
		}
		return ret;
	}

	/* 修改一个APP中新增推页面的记录信息
	 * boolean setValue(Context context， String appid，  String appname， String sid， String pushtype， String cmtype）
	 * 
	 */

	public static boolean setValue(Context context, String appid, String appname, String sid, String pushtype, String cmtype) {
		ContentValues exist;
		boolean ret;
		// Looks up an existing record by sid alone. If none exists, the call becomes a full
		// addValue, with its default settings and insert broadcast.
		exist = getValue(context, sid);

		/* 如果该sid本地没有记录，则加入该记录 */
		if (exist == null) {
			ret = addValue(context, appid, appname, sid, pushtype, cmtype);
		} else {
			ContentValues setValue = new ContentValues();
			setValue.put(FIELDNAME2, appname);
			setValue.put(FIELDNAME3, sid);
			setValue.put(FIELDNAME4, pushtype);
			setValue.put(FIELDNAME5, cmtype);
			setValue.put(FIELDNAME6, "");

			String selection;
			// The update matches on both appid and sid, so a record found by sid under a different
			// appid makes the count 0 and the call returns false.
			selection = "(" + FIELDNAME1 + "=?) AND (" + FIELDNAME3 + "=?)";
			ContentResolver contentResolver;
			contentResolver = context.getContentResolver();
			// UPDATE_ACTION is broadcast only when at least one row changed, and it carries all
			// six fields.
			int count = contentResolver.update(APPDATA_URI, setValue, selection, new String[] { appid, sid });
			if (count > 0) {
				Intent intent = new Intent(UPDATE_ACTION);

				intent.putExtra(FIELDNAME1, appid);
				intent.putExtra(FIELDNAME2, appname);
				intent.putExtra(FIELDNAME3, sid);
				intent.putExtra(FIELDNAME4, pushtype);
				intent.putExtra(FIELDNAME5, cmtype);
				intent.putExtra(FIELDNAME6, "");
				context.sendBroadcast(intent);
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;

	}

	/* 获取第sid序号的APP推页面的记录信息
	 * ContentValues getValue(Context context,String sid);
	 * context == 上下文句柄
	 * sid 唯一推页面的标识符
	 * return == null:没有该记录，否则为记录的内容值
	 */
	public static ContentValues getValue(Context context, String sid) {
		String selection;
		ContentValues getValue = null;

		selection = "(" + FIELDNAME3 + "=?)";
		Cursor cursor;
		cursor = context.getContentResolver().query(APPDATA_URI, null, selection, new String[] { sid }, null);
		if (cursor == null || cursor.getCount() == 0) {
			getValue = null;
		} else {
			// Only the first row for the sid is returned. Column 0 is skipped, and columns 1 to 6
			// fill the six fields in order.
			cursor.moveToFirst();
			getValue = new ContentValues();
			getValue.put(FIELDNAME1, cursor.getString(1));
			getValue.put(FIELDNAME2, cursor.getString(2));
			getValue.put(FIELDNAME3, cursor.getString(3));
			getValue.put(FIELDNAME4, cursor.getString(4));
			getValue.put(FIELDNAME5, cursor.getString(5));
			getValue.put(FIELDNAME6, cursor.getString(6));

			cursor.close();
		}
		return getValue;
	}

	/* 获取所有APP的记录信息
	 * context == 上下文句柄
	 * return == null:没有一条记录，否则ContentValues的队列的内容值 
	 */
	public static Vector<ContentValues> getAllValue(Context context) {
		Vector<ContentValues> allValue = null;

		Cursor cursor;

		String sortOrder = null;
		cursor = context.getContentResolver().query(APPDATA_URI, null, null, null, sortOrder);
		if (cursor == null || cursor.getCount() == 0) {
			allValue = null;
		} else {
			// An empty table gives null, not an empty Vector.
			allValue = new Vector<ContentValues>(cursor.getCount());
			cursor.moveToFirst();
			// Walks every row from first to last, using the same column mapping as getValue.
			while (cursor.isAfterLast() == false) {
				ContentValues getValue;
				getValue = new ContentValues();
				getValue.put(FIELDNAME1, cursor.getString(1));
				getValue.put(FIELDNAME2, cursor.getString(2));
				getValue.put(FIELDNAME3, cursor.getString(3));
				getValue.put(FIELDNAME4, cursor.getString(4));
				getValue.put(FIELDNAME5, cursor.getString(5));
				getValue.put(FIELDNAME6, cursor.getString(6));
				allValue.add(getValue);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return allValue;
	}
}
