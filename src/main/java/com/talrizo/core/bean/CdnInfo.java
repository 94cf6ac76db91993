package com.talrizo.core.bean;

/**
 * A CDN line for videos: its display name and the host that replaces the video URL's host.
 */
public class CdnInfo extends BaseBean {

	private String name;
	/**
	 * A bare host, not a full URL, since it replaces only the host part.
	 */
	private String host;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

}
