package com.talrizo.core.bean;

import java.util.List;

/**
 * The content of an article post: its author and its sections (type 0 text, type 1 image).
 */
public class ArticleContent extends BaseBean {

	private long authorId;
	/**
	 * Not initialised here, so it stays null unless set.
	 */
	private List<ArticleSection> sections;

	public long getAuthorId() {
		return authorId;
	}

	public void setAuthorId(long authorId) {
		this.authorId = authorId;
	}

	public List<ArticleSection> getSections() {
		return sections;
	}

	public void setSections(List<ArticleSection> sections) {
		this.sections = sections;
	}

	public static class ArticleSection extends BaseBean {

		/**
		 * A plain int, so a section whose type was never set reads as 0, the text type.
		 */
		private int type;
		private String text;
		private String image;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}
	}

}
