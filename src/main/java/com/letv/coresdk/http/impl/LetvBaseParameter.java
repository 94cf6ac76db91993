package com.letv.coresdk.http.impl;

import java.util.HashMap;

/** The parameters of one request, from which CacheableRequest.createRequest builds it. */
public class LetvBaseParameter extends HashMap<String, Object> {
    /**
     * Fixed id, so serialized maps keep matching this class.
     */
    private static final long serialVersionUID = 1L;
}
