package com.letv.core.activity;

/** Paging of a content screen by the remote. */
public interface ContentPageInterface {
    /**
     * Only horizontal paging exists; there is no up or down.
     */
    enum PageDirect {
        PAGE_DIRECT_LEFT,
        PAGE_DIRECT_RIGHT
    }
}
