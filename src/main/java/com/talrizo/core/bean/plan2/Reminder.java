package com.talrizo.core.bean.plan2;

import com.talrizo.core.bean.BaseBean;

/**
 * An extra item linked to a plan item.
 */
public class Reminder extends BaseBean {

	/**
	 * The id of the PlanItem this extra item is linked to.
	 */
	private int itemId;
	private String url;
	private String title;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
