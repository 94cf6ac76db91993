package com.talrizo.core.bean;

/**
 * A favourite info article.
 */
public class InfoFav extends BaseBean {

	/**
	 * The id of the Info, the same int type as Info.id.
	 */
	private int infoId;

	public int getInfoId() {
		return infoId;
	}

	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}

}
