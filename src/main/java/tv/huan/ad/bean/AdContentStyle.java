package tv.huan.ad.bean;

/**
 * Kind of material a third-party ad URL points at.
 */
public enum AdContentStyle {
	/**
	 * Two kinds only; no value is given for any other material.
	 */
	IMG, VIDEO
}
