package tv.huan.ad.bean;

/**
 * A stored boot ad (row of the ad_boot table).
 */
public class AdBootInfo {
	/**
	 * file_name is the value that getBootAdInfo and removeBootAdInfoByfileName of AdDBManager
	 * take.
	 */
	private String file_name;
	/**
	 * pvm and pvtpm are single strings here, while Content holds pvtpm as a list of Pvtpm.
	 */
	private String pvm;
	private String pvtpm;
	private String ad_url;
	private String ad_md5;
	private String ad_type;
	private String ad_title;
	private String cookie_key;

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getPvm() {
		return pvm;
	}

	public void setPvm(String pvm) {
		this.pvm = pvm;
	}

	public String getPvtpm() {
		return pvtpm;
	}

	public void setPvtpm(String pvtpm) {
		this.pvtpm = pvtpm;
	}

	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public String getAd_md5() {
		return ad_md5;
	}

	public void setAd_md5(String ad_md5) {
		this.ad_md5 = ad_md5;
	}

	public String getAd_type() {
		return ad_type;
	}

	public void setAd_type(String ad_type) {
		this.ad_type = ad_type;
	}

	public String getAd_title() {
		return ad_title;
	}

	public void setAd_title(String ad_title) {
		this.ad_title = ad_title;
	}

	public String getCookie_key() {
		return cookie_key;
	}

	public void setCookie_key(String cookie_key) {
		this.cookie_key = cookie_key;
	}
}
