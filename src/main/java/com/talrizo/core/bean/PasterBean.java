package com.talrizo.core.bean;

/**
 * A program paster and its filters: VIPs only (vipShow 1), gender, program ids (comma-separated) and a location box given by two JSON [lon, lat] points.
 */
public class PasterBean extends BaseBean {

	/**
	 * Boxed, so an absent filter is null, distinct from any set value.
	 */
	private Integer vipShow;
	private Integer gender;
	/**
	 * One comma-separated string, not a list; it must be split before matching.
	 */
	private String programIds;
	/**
	 * JSON text of a [lon, lat] pair; together with gpsPoint2 it spans the box.
	 */
	private String gpsPoint1;
	private String gpsPoint2;

	public Integer getVipShow() {
		return vipShow;
	}

	public void setVipShow(Integer vipShow) {
		this.vipShow = vipShow;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public String getProgramIds() {
		return programIds;
	}

	public void setProgramIds(String programIds) {
		this.programIds = programIds;
	}

	public String getGpsPoint1() {
		return gpsPoint1;
	}

	public void setGpsPoint1(String gpsPoint1) {
		this.gpsPoint1 = gpsPoint1;
	}

	public String getGpsPoint2() {
		return gpsPoint2;
	}

	public void setGpsPoint2(String gpsPoint2) {
		this.gpsPoint2 = gpsPoint2;
	}

}
