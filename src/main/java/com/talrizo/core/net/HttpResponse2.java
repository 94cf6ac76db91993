/*
 * Holds an HTTP status code and raw body; setters are package-private, isOk accepts only 200, and
 * getBodyText decodes UTF-8, returning null on any failure.
 */
package com.talrizo.core.net;

public class HttpResponse2 {
	protected int statusCode;
	protected byte[] body;

	public int getStatusCode() {
		return statusCode;
	}

	public boolean isOk() {
		return this.statusCode == 200;
	}

	void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getBodyText() {
		String rv = null;
		try {
			rv = new String(body, "UTF-8");
		} catch (Exception e) {
		}
		return rv;
	}

	void setBody(byte[] body) {
		this.body = body;
	}

}
