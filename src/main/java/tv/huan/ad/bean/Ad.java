package tv.huan.ad.bean;

import java.util.List;

/**
 * The "ad" object of an ad server reply.
 */
public class Ad {
	private String pid;
	/**
	 * Null until set; each Content is one material of this ad.
	 */
	private List<Content> content;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public List<Content> getContent() {
		return content;
	}

	public void setContent(List<Content> content) {
		this.content = content;
	}
}
