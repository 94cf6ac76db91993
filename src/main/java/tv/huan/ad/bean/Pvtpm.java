package tv.huan.ad.bean;

/**
 * One third-party exposure (tracking) URL of an ad content.
 */
public class Pvtpm {
	/**
	 * Wrapped in an object, so each entry of Content's pvtpm list holds one URL.
	 */
	private String pvtpm;

	public String getPvtpm() {
		return pvtpm;
	}

	public void setPvtpm(String pvtpm) {
		this.pvtpm = pvtpm;
	}
}
