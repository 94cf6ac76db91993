package com.talrizo.core.bean.meditation;

import com.talrizo.core.bean.BaseBean;

/**
 * One meditation audio; time is its length in seconds.
 */
public class Meditation extends BaseBean {

	/**
	 * The id listed in Plan.meditations.
	 */
	private int id;
	private String title;
	private String image;
	private String bgImage;
	private String audio;
	private String author;
	/**
	 * Length of the audio in seconds.
	 */
	private int time;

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

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

}
