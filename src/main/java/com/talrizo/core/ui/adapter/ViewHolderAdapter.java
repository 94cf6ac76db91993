/*
 * Abstract BaseAdapter base that only adds the loadingMore and refreshing flags and takes its
 * drag-sort callbacks from PullToRefreshImpl.DragSortListener.
 */
package com.talrizo.core.ui.adapter;

import android.widget.BaseAdapter;

import com.talrizo.core.ui.listview.overscroll.PullToRefreshImpl;

abstract public class ViewHolderAdapter<T> extends BaseAdapter implements PullToRefreshImpl.DragSortListener {

	boolean loadingMore = false;
	boolean refreshing = false;

}
