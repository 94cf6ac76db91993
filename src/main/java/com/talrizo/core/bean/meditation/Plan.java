package com.talrizo.core.bean.meditation;

import com.talrizo.core.bean.BaseBean;

/**
 * A meditation album: its text and art, and the ids of its meditations as a comma-separated list.
 */
public class Plan extends BaseBean {

	private int id;
	private String title;
	private String image;
	private String bgImage;
	private String content;
	private String authorUrl;
	/**
	 * Ids of the album's meditations as one comma-separated string, e.g. "3,7,12"; split it and
	 * parse each part as a Meditation id.
	 */
	private String meditations;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getBgImage() {
		return bgImage;
	}

	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthorUrl() {
		return authorUrl;
	}

	public void setAuthorUrl(String authorUrl) {
		this.authorUrl = authorUrl;
	}

	public String getMeditations() {
		return meditations;
	}

	public void setMeditations(String meditations) {
		this.meditations = meditations;
	}

}
