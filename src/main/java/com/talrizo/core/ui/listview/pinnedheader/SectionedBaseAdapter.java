/*
 * Abstract BaseAdapter implementing PinnedHeaderListView.SectionAdapter, so subclasses can be
 * passed to setPinAdapter. It holds three SparseArray<Integer> tables and two cached ints that
 * start at -1.
 */
package com.talrizo.core.ui.listview.pinnedheader;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.widget.BaseAdapter;

public abstract class SectionedBaseAdapter extends BaseAdapter implements PinnedHeaderListView.SectionAdapter {

	@SuppressLint("UseSparseArrays")
	public SectionedBaseAdapter() {
		super();
	}

	private static int defaultSection = 0;
	private static int defaultPosition = 0;

	private SparseArray<Integer> sectionToPosition = new SparseArray<Integer>();
	private SparseArray<Integer> positionToSection = new SparseArray<Integer>();
	private SparseArray<Integer> sectionCounts = new SparseArray<Integer>();

	private int cachedPosition = -1;
	private int cachedSection = -1;

}
