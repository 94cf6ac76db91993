package com.talrizo.core.bean;

/**
 * The home billboard image.
 */
public class Billboard extends BaseBean {

	/**
	 * Stored as received; this class neither checks nor resolves it.
	 */
	private String image;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
