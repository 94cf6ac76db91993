package com.talrizo.core.bean;

/**
 * An info article.
 */
public class Info extends BaseBean {

	/**
	 * Also held as an int in InfoFav.infoId.
	 */
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
