/*
 * Requests adverts for a screen position from the advert service. It sends the position, the
 * count, the user agent, an optional keyword and, when they can be read, the device's mcc and mnc
 * codes.
 */
package com.talrizo.core.api.advert.query;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.advert.AdvertRequest;
import com.talrizo.core.util.DeviceUtil;

import java.util.Set;

public class AdvertsQuery extends AdvertRequest {

	private String position;
	private int advCount;
	private String keyword;
	private String userAgent;
	
	public AdvertsQuery(Context context, String position, int advCount, String userAgent, String keyword) {
		super(context);
		this.position = position;
		this.advCount = advCount;
		this.keyword = keyword;
		this.userAgent = userAgent;
		
		setTimeout(2500);
		setRetryDelay(2000);
	}

	@Override
	public String getPath() {
		return "/getAdvers";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> params) {
		putParams(params, "position", position);
		// The count is sent as text, so 3 becomes "3".
		putParams(params, "adv_count", "" + advCount);
		// A null, empty or whitespace-only keyword is left out rather than sent empty.
		if (keyword!=null && keyword.trim().length()>0) {
			putParams(params, "keyword", keyword);
		}
		
		putParams(params, "ua", userAgent);
		// A failure while reading the network codes is printed and swallowed, so the query still
		// goes out without mcc and mnc.
		try {
			String[] results = DeviceUtil.getMccMnc(AppManager.getInstance().getAppContext());
			if (results != null) {
				// Takes mcc from index 0 and mnc from index 1 of the returned array.
				putParams(params, "mcc", results[0], "mnc", results[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
