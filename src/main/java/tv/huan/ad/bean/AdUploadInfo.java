package tv.huan.ad.bean;

/**
 * An exposure kept for a later upload (row of the ad_upload table).
 */
public class AdUploadInfo {
	private String pvm;
	private String pvtpm;
	private String ad_title;
	/**
	 * Named ad_cookie here, where AdBootInfo has cookie_key.
	 */
	private String ad_cookie;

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

	public String getAd_title() {
		return ad_title;
	}

	public void setAd_title(String ad_title) {
		this.ad_title = ad_title;
	}

	public String getAd_cookie() {
		return ad_cookie;
	}

	public void setAd_cookie(String ad_cookie) {
		this.ad_cookie = ad_cookie;
	}
}
