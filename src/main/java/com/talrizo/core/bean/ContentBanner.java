/*
 * Holds one banner's display data. The extra items are kept both as raw JSON text and as a parsed
 * item list, and setting either one rewrites the other. The banner image falls back to the plain
 * image when it is not set.
 */
package com.talrizo.core.bean;

import java.util.List;

import com.talrizo.core.util.JsonUtils;
import org.codehaus.jackson.annotate.JsonIgnore;

public class ContentBanner extends BaseBean {

	private long id;

	private String desc;

	private String image;

	private Long totalCount;

	private String bannerImage;
	
	private String extra;

	@JsonIgnore
	private List<ExtraItem> extraObj;
	
	private String tag;
	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
		// Reparses on each call, so extraObj is replaced with the result for the new string.
		this.extraObj = JsonUtils.listFromJson(this.extra, ExtraItem.class);
	}

	@JsonIgnore
	public List<ExtraItem> getExtraObj() {
		return extraObj;
	}

	@JsonIgnore
	public void setExtraObj(List<ExtraItem> extraObj) {
		this.extraObj = extraObj;
		// Serializes the list back, so the extra field, which is the form written to JSON, matches
		// the objects set here.
		this.extra = JsonUtils.toJson(this.extraObj);
	}
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}

	public String getBannerImage() {
		// A null, empty or whitespace-only value such as "  " counts as unset, so image is
		// returned instead.
		return (bannerImage == null || bannerImage.trim().length() == 0) ? image : bannerImage;
	}

	public void setBannerImage(String bannerImage) {
		this.bannerImage = bannerImage;
	}

}
