/*
 * Bundles the download items of one logical download, together with a wifi-only flag and a
 * free-form extra string. Identity comes from the items' URLs: equals and hashCode compare the
 * sorted concatenation of item URLs, so groups holding the same URLs in any order are equal. A
 * group with no items equals only itself. Static helpers add up progress, check files on disk,
 * match URLs and log sizes. The first item in the OrderedSet acts as the group's default item.
 */
package com.talrizo.core.download;

import android.util.Log;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.data.OrderedSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadGroup extends BaseBean {

	/**
	 * Defaults to true, so a new group is wifi-only until changed.
	 */
	private boolean onlyWifi = true;

	private OrderedSet<DownloadItem> items = new OrderedSet<DownloadItem>();

	private String extra;

	public boolean isOnlyWifi() {
		return onlyWifi;
	}

	public void setOnlyWifi(boolean onlyWifi) {
		this.onlyWifi = onlyWifi;
	}

	public OrderedSet<DownloadItem> getItems() {
		return items;
	}

	public void setItems(OrderedSet<DownloadItem> items) {
		this.items = items;
	}

	/**
	 * Adds the items in argument order; a null array adds nothing.
	 */
	public void addItems(DownloadItem... items) {
		if (items != null)
			for (DownloadItem item : items)
				this.items.add(item);
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * The first item stands in for the group; with no items these getters return null or 0.
	 */
	public String getDefaultItemExtra() {
		return items.size() > 0 ? items.getAt(0).getExtra() : null;
	}

	public String getDefaultItemUrl() {
		return items.size() > 0 ? items.getAt(0).getUrl() : null;
	}

	public String getDefaultItemFile() {
		return items.size() > 0 ? items.getAt(0).getFile() : null;
	}

	public long getDefaultItemCurrentPosition() {
		return items.size() > 0 ? items.getAt(0).getPosition() : 0;
	}

	public long getDefaultItemLength() {
		return items.size() > 0 ? items.getAt(0).getLengthPrefer() : 0;
	}

	@Override
	public int hashCode() {
		// Empty groups hash to 0, which fits equals treating them as unequal to any other group.
		return items.size() > 0 ? getRecognizer(this).hashCode() : 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DownloadGroup))
			return false;
		// An empty group never equals another group, not even another empty one, but the identity
		// check above still makes it equal to itself.
		if (obj == this)
			return true;
		else if (items.size() <= 0
				|| ((DownloadGroup) obj).getItems().size() <= 0)
			return false;
		else
			return getRecognizer(this).equals(
					getRecognizer((DownloadGroup) obj));
	}

	// concatenation of the sorted item urls
	private final static String getRecognizer(DownloadGroup task) {
		// Null URLs become "null" through String.valueOf. Sorting makes item order irrelevant:
		// items with "b" and "a" both give "ab".
		List<String> recognizer = new ArrayList<String>();

		if (recognizer != null) {
			for (DownloadItem item : task.getItems()) {
				recognizer.add(String.valueOf(item.getUrl()));
			}

			Collections.sort(recognizer);
		}
		StringBuilder sb = new StringBuilder();
		for (String r : recognizer) {
			sb.append(r);
		}
		return sb.toString();
	}

	public static final DownloadItem getItem(DownloadGroup group, String url) {
		for (DownloadItem item : group.getItems()) {
			if (item.getUrl() != null && item.getUrl().equals(url))
				return item;
		}
		return null;
	}

	public static final long[] getProgress(DownloadGroup group) {
		long[] progress = new long[2];

		if (group != null) {
			for (DownloadItem di : group.getItems()) {
				// progress[0] accumulates the amount done and progress[1] the total. A finished
				// item at position 0 counts its full length, e.g. 100; otherwise its position is
				// added.
				progress[0] += (di.getPosition() > 0 || !DownloadItem
						.isDownloadFinished(di)) ? di.getPosition() : di
						.getLengthPrefer();
				progress[1] += di.getLengthPrefer();
			}
		}

		return progress;
	}

	/**
	 * True only when every item's file exists; an empty group counts as finished.
	 */
	public static boolean isDownloadFinished(DownloadGroup group) {
		for (DownloadItem di : group.getItems()) {
			if (!new File(di.getFile()).exists()) {
				return false;
			}
		}
		return true;
	}

	public static boolean isMatchUrl(DownloadGroup group, String url) {
		return isMatchUrl(group, url, false);
	}

	public static boolean isMatchUrl(DownloadGroup group, String url,
			boolean onlyOne) {
		// With onlyOne set, the group must hold exactly one item; otherwise it needs at least one.
		if (group != null && (onlyOne ? group.getItems().size() == 1 : group.getItems().size() > 0)) {
			for (DownloadItem item : group.getItems()) {
				if (item.getUrl() != null && item.getUrl().equals(url))
					return true;
			}
		}
		return false;

	}

	public static boolean isMatchUrl(DownloadGroup group, boolean order,
			String... urls) {
		if (group == null || urls == null || urls.length <= 0)
			return false;

		OrderedSet<DownloadItem> items = group.getItems();

		// The item count must equal the number of URLs passed, counted before null URLs are
		// dropped.
		if (items.size() <= 0 || items.size() != urls.length)
			return false;

		List<String> l1 = new ArrayList<String>();
		List<String> l2 = new ArrayList<String>();

		for (DownloadItem item : group.getItems()) {
			if (item.getUrl() != null)
				l1.add(item.getUrl());
		}
		for (String url : urls) {
			if (url != null)
				l2.add(url);
		}

		// With order true, both sorted lists must match element by element, so the same URLs in
		// any sequence match. With false, every given URL only needs to appear among the items.
		if (order) {
			if (l1.size() != l2.size())
				return false;
			Collections.sort(l1);
			Collections.sort(l2);
			for (int i = 0; i < l1.size(); i++) {
				if (!l1.get(i).equals(l2.get(i)))
					return false;
			}
			return true;
		} else {
			return l1.containsAll(l2);
		}
	}

	public static final void logInfo(DownloadGroup group, String tag) {
		Log.v(tag, "===============> download info <================");
		for (DownloadItem di : group.getItems()) {
			// Shifting by 20 shows sizes in whole mebibytes, truncated, e.g. 3145728 >> 20 = 3.
			Log.v(tag, (di.getPosition() >> 20) + "/"
					+ (di.getLength() >> 20) + "\t" + di.getUrl());
		}
		Log.v(tag, "===============> download info <================");
	}
}
