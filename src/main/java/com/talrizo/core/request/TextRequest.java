package com.talrizo.core.request;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.BaseRequest;

import java.util.Set;

/**
 * A GET of a complete outside URL (for example an advert's tracking URL) whose answer is plain
 * text: it carries none of the app's common parameters, and its tag, when set, is sent as the
 * user agent.
 */
public class TextRequest extends BaseRequest {

	public TextRequest(Context context, String url) {
		super(context);
		// The given URL serves as the host, and the path is empty.
		setHost(url);
		setEnabled(false);
	}

	@Override
	public String getPath() {
		return "";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> params) {
	}
}
