package com.lenovo.tvcustom.vod;

import android.content.Context;

import com.lenovo.tvcustom.data.TVUserData;

/**
 * Keeps the VOD service token under the "VOD" section of TVUserData.
 */
public class VODService {

	/**
	 * The context is handed to TVUserData along with the VOD section and token name.
	 */
	public static void setToken(Context context, String token) {
		TVUserData.setValue(context, TVUserData.TYPE_VOD, TVUserData.NAME_VODTOKEN, token);
	}
}
