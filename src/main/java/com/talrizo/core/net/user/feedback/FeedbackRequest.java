/*
 * Builds a /feedback request that carries a content text and a ping value. fillParams writes
 * content first and then each optional field that is non-null, mixing direct KeyValue adds with
 * putParams.
 */
package com.talrizo.core.net.user.feedback;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Collection;
import java.util.Set;

public class FeedbackRequest extends UserServiceBaseRequest{

	private String content;
	private Long topicId;
	private Long feedId;
	private Integer type;
	private String imageUrl;
	private String imageDesc;
	private String ping;
	private Collection<String> badUrls;
	
	public FeedbackRequest(Context context, String content, String ping) {
		super(context);
		this.content = content;
		this.ping = ping;
		// type starts at 6, so the null check on type passes and "6" is sent with every request
		// built through this constructor.
		this.type = 6;
	}

	@Override
	public String getPath() {
		return "/feedback";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> parames)
	{
		// Content is added even when null; numeric fields are turned into text by string
		// concatenation, e.g. 15L becomes "15".
		parames.add(new KeyValue<String, String>("content", content));
		if(this.topicId != null)
			parames.add(new KeyValue<String, String>("topic_id", ""+ topicId));
		if(this.feedId != null)
			parames.add(new KeyValue<String, String>("feed_id", ""+ feedId));
		if(this.type != null)
			parames.add(new KeyValue<String, String>("type", ""+ type));
		if(this.imageUrl != null)
			putParams(parames, "image", imageUrl);
		if(this.imageDesc != null)
			putParams(parames, "image_desc", imageDesc);
		if(this.badUrls != null){
			// Joins the URLs with commas and no trailing separator: ["a", "b"] gives "a,b", and an
			// empty collection sends an empty bad_url value rather than no key.
			String str = "";
			for(String badUrl : badUrls){
				if(str.length() > 0)
					str += ",";
				str += badUrl;
			}
			putParams(parames, "bad_url", str);
		}
		if(ping != null)
			putParams(parames, "ping", ping);
	}

	
}
