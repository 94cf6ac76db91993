/*
 * Holds one set of display settings as a plain bean on top of BaseBean: text, colour values, image
 * and link addresses, button labels and toast labels. Every field is read and written only through
 * its own getter and setter. These store and return the value as given, with no parsing, defaults
 * or checks, so any field may be null.
 */
package com.talrizo.core.bean;

public class ActivityConfig extends BaseBean{

	private String bannerDesc;
	/**
	 * The suffixes 1, 6 and 12 recur on descText, color and click, but nothing in the code links
	 * these sets, so a change to one suffix's fields must be matched by hand on the others.
	 */
	private String descText1;
	/**
	 * Colour values here and in colorDesc, colorPrice, colorText and colorPhonePrice are plain
	 * strings; no format is checked, and whatever is set is returned unchanged.
	 */
	private String color1;
	private String descText6;
	private String color6;
	private String descText12;
	private String color12;
	private String colorDesc;
	private String colorPrice;
	private String colorText;
	private String colorPhonePrice;
	/**
	 * bannerUrl, bannerClickUrl and activityUrl are kept as raw strings; nothing here checks that
	 * they are well-formed addresses.
	 */
	private String bannerUrl;
	private String bannerClickUrl;
	private String partakeTitle;
	private String partakeButton;
	/**
	 * toastTitle and the left and right button labels are independent fields; none falls back to
	 * another when unset.
	 */
	private String toastTitle;
	private String toastButtonLeft;
	private String toastButtonRight;
	/**
	 * memberCat is the only Integer field, so it reads back as null until set, and callers that
	 * unbox it must allow for that.
	 */
	private Integer memberCat;
	private String activityUrl;
	private String click1;
	private String click6;
	private String click12;
	/**
	 * The two background image fields hold whatever string was set and have no default, so they
	 * are null until assigned.
	 */
	private String pageBgImg;
	private String osygBgImg;
	
	
	public String getBannerDesc() {
		return bannerDesc;
	}
	public void setBannerDesc(String bannerDesc) {
		this.bannerDesc = bannerDesc;
	}
	public String getDescText1() {
		return descText1;
	}
	public void setDescText1(String descText1) {
		this.descText1 = descText1;
	}
	
	public String getColor12() {
		return color12;
	}
	public void setColor12(String color12) {
		this.color12 = color12;
	}
	public String getColor6() {
		return color6;
	}
	public void setColor6(String color6) {
		this.color6 = color6;
	}
	public String getColor1() {
		return color1;
	}
	public void setColor1(String color1) {
		this.color1 = color1;
	}
	public String getDescText12() {
		return descText12;
	}
	public void setDescText12(String descText12) {
		this.descText12 = descText12;
	}
	public String getDescText6() {
		return descText6;
	}
	public void setDescText6(String descText6) {
		this.descText6 = descText6;
	}
	public String getBannerUrl() {
		return bannerUrl;
	}
	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}
	public String getBannerClickUrl() {
		return bannerClickUrl;
	}
	public void setBannerClickUrl(String bannerClickUrl) {
		this.bannerClickUrl = bannerClickUrl;
	}
	public String getPartakeTitle() {
		return partakeTitle;
	}
	public void setPartakeTitle(String partakeTitle) {
		this.partakeTitle = partakeTitle;
	}
	public String getPartakeButton() {
		return partakeButton;
	}
	public void setPartakeButton(String partakeButton) {
		this.partakeButton = partakeButton;
	}
	public String getClick1() {
		return click1;
	}
	public void setClick1(String click1) {
		this.click1 = click1;
	}
	public String getClick6() {
		return click6;
	}
	public void setClick6(String click6) {
		this.click6 = click6;
	}
	public String getClick12() {
		return click12;
	}
	public void setClick12(String click12) {
		this.click12 = click12;
	}
	public String getColorDesc() {
		return colorDesc;
	}
	public void setColorDesc(String colorDesc) {
		this.colorDesc = colorDesc;
	}
	public String getColorPrice() {
		return colorPrice;
	}
	public void setColorPrice(String colorPrice) {
		this.colorPrice = colorPrice;
	}
	public String getColorText() {
		return colorText;
	}
	public void setColorText(String colorText) {
		this.colorText = colorText;
	}
	public String getColorPhonePrice() {
		return colorPhonePrice;
	}
	public void setColorPhonePrice(String colorPhonePrice) {
		this.colorPhonePrice = colorPhonePrice;
	}
	public String getToastTitle() {
		return toastTitle;
	}
	public void setToastTitle(String toastTitle) {
		this.toastTitle = toastTitle;
	}
	public String getToastButtonLeft() {
		return toastButtonLeft;
	}
	public void setToastButtonLeft(String toastButtonLeft) {
		this.toastButtonLeft = toastButtonLeft;
	}
	public String getToastButtonRight() {
		return toastButtonRight;
	}
	public void setToastButtonRight(String toastButtonRight) {
		this.toastButtonRight = toastButtonRight;
	}
	public Integer getMemberCat() {
		return memberCat;
	}
	public void setMemberCat(Integer memberCat) {
		this.memberCat = memberCat;
	}
	public String getActivityUrl() {
		return activityUrl;
	}
	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}
	public String getPageBgImg() {
		return pageBgImg;
	}
	public void setPageBgImg(String pageBgImg) {
		this.pageBgImg = pageBgImg;
	}
	public String getOsygBgImg() {
		return osygBgImg;
	}
	public void setOsygBgImg(String osygBgImg) {
		this.osygBgImg = osygBgImg;
	}
}
