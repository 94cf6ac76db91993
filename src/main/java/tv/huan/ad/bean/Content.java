package tv.huan.ad.bean;

import java.util.List;

/**
 * One material of an ad reply: source URL, type (I/V/A), md5, exposure URLs and show time.
 */
public class Content {
	private String src;
	/**
	 * A one-letter code held as a string: I, V or A.
	 */
	private String type;
	private String md5;
	private String pvm;
	private List<Pvtpm> pvtpm;
	/**
	 * 0 until set.
	 */
	private int show_time;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getPvm() {
		return pvm;
	}

	public void setPvm(String pvm) {
		this.pvm = pvm;
	}

	public List<Pvtpm> getPvtpm() {
		return pvtpm;
	}

	public void setPvtpm(List<Pvtpm> pvtpm) {
		this.pvtpm = pvtpm;
	}

	public int getShow_time() {
		return show_time;
	}

	public void setShow_time(int show_time) {
		this.show_time = show_time;
	}
}
