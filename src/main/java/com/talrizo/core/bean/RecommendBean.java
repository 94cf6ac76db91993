package com.talrizo.core.bean;

/**
 * A recommendation (banner): a link, a photo or a video.
 */
public class RecommendBean extends BaseBean {

	private int id;
	/**
	 * url, photo and video are independent fields, each null when the server sends none.
	 */
	private String url;
	private String photo;
	private String video;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

}
