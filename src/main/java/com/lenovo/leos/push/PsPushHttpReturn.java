package com.lenovo.leos.push;

import java.io.InputStream;
import java.io.Reader;

/**
 * What PsPushHttpRequest hands back: the HTTP status (-1 until a response arrives, -2 when an
 * HTTPS request fails), the body as text and as a reader, or the body as a stream.
 */
public class PsPushHttpReturn {
	/**
	 * Callers act on the negative codes: -1 retries HTTPS once, and -2 repeats the request through
	 * the plain HTTP method.
	 */
	public int code = -1;
	public String body;
	public Reader reader;
	public InputStream stream;
}
