package com.talrizo.core.bean;

/**
 * A video: time in seconds, kcal, its SD and HD URLs, and the file name and size (MB) for downloads.
 */
public class Video extends BaseBean {

	private int id;
	private String title;
	private String photo;
	/**
	 * Duration in seconds; 90 means a minute and a half.
	 */
	private int time;
	private int kcal;
	private String url;
	/**
	 * The HD address, while url holds the SD one.
	 */
	private String hdUrl;
	private String file;
	/**
	 * A boxed Double in MB, such as 12.5; it may be null, so check before unboxing.
	 */
	private Double fileSize;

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

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getKcal() {
		return kcal;
	}

	public void setKcal(int kcal) {
		this.kcal = kcal;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHdUrl() {
		return hdUrl;
	}

	public void setHdUrl(String hdUrl) {
		this.hdUrl = hdUrl;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public Double getFileSize() {
		return fileSize;
	}

	public void setFileSize(Double fileSize) {
		this.fileSize = fileSize;
	}

}
