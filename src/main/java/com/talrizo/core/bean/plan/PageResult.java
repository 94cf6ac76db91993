/*
 * Carries one page of results: its index, the items on the page and whether more pages follow. The
 * constructor and setItems copy the items into a list the object owns instead of keeping the
 * caller's list, and a null list leaves it empty.
 */
package com.talrizo.core.bean.plan;

import com.talrizo.core.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class PageResult<T> extends BaseBean {
    private int pageIndex;
    private List<T> items = new ArrayList<>();
    private boolean hasMore;

    public PageResult() {
    }

    public PageResult(int pageIndex, List<T> items, boolean hasMore) {
        this.pageIndex = pageIndex;
        this.items.clear();
        if(items!=null) this.items.addAll(items);
        this.hasMore = hasMore;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Returns the owned list itself, so changes made through it change this result.
     */
    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items.clear();
        if(items!=null) this.items.addAll(items);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Static factory with the same copy-on-build rule as the three-argument constructor.
     */
    public static final <A> PageResult<A> build(int pageIndex, List<A> items, boolean hasMore){
        return new PageResult<A>(pageIndex,items,hasMore);
    }
}
