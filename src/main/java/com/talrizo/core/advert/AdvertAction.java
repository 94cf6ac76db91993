package com.talrizo.core.advert;

import com.talrizo.core.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A tracking URL of an advert waiting to be sent, with the time (epoch ms) after which it is no
 * longer worth sending.
 */
public class AdvertAction extends BaseBean {

	private String action;
	private long expireTime;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	/**
	 * JsonIgnore keeps this computed flag out of the JSON form, since it depends on the clock.
	 */
	@JsonIgnore
	public boolean isAvailable() {
		// Strict less-than: at the exact expiry millisecond the action is already unavailable.
		return System.currentTimeMillis() < expireTime;
	}

	/**
	 * One action per URL, each expiring ttl ms from now; a null list gives no actions.
	 */
	public static List<AdvertAction> newAdctions(List<String> urls, long ttl) {
		List<AdvertAction> actions = new ArrayList<AdvertAction>();
		if (urls != null) {
			// Read once, so every action from one call shares one expiry; ttl 30000 at time T
			// gives T+30000 for all.
			long expireTime = System.currentTimeMillis() + ttl;
			for (String url : urls) {
				AdvertAction a = new AdvertAction();
				a.setAction(url);
				a.setExpireTime(expireTime);
				actions.add(a);
			}
		}
		return actions;
	}
}
