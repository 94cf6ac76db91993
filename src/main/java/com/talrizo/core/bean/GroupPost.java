/*
 * Models a group post whose article body, vote tallies and extra items each exist twice: as a JSON
 * string field and as a parsed object marked @JsonIgnore, so only the string forms are serialized.
 * Setting either side rewrites the other through JsonUtils. update() re-syncs the vote string
 * after the parsed tallies are changed in place. The static helpers read the parsed article to
 * pull out images or the first text, look up a tally by id, and test the deleted flag and the type
 * range.
 */
package com.talrizo.core.bean;

import java.util.ArrayList;
import java.util.List;

import com.talrizo.core.util.JsonUtils;
import org.codehaus.jackson.annotate.JsonIgnore;

public class GroupPost extends BaseBean {

	public static final int ELITE_YES = 1;

	/**
	 * Values for type. isSupport accepts only types up to TYPE_RECOMMEND_PERSON, so any type above
	 * 3 reads as unsupported.
	 */
	public static final int TYPE_ARTICLE = 1, TYPE_VOTE = 2, TYPE_RECOMMEND_PERSON = 3;
	
	/**
	 * 编号
	 */
	private long id;
	private long userId;
	private String uuid;
	/**
	 * 圈子编号
	 */
	private long groupId;
	/**
	 * 图片url
	 */
	private String image;
	/**
	 * 图片描述
	 */
	private String imageDesc;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 是否删除：0->正常；1->删除
	 */
	private int deleted;
	/**
	 * 创建时间
	 */
	private long createTime;
	/**
	 * 评论数
	 */
	private long commentCount;
	/**
	 * 赞数
	 */
	private long praiseCount;
	private long viewCount;

	/**
	 * 热度图片
	 */
	private String hotImage;
	private boolean praised;
	/**
	 * 帖子类型
	 */
	private int type;
	/**
	 * 所有的选项
	 */
	private String choice;
	/**
	 * 所有选项对应的投票数
	 */
	private String voteSummary;
	/**
	 * 是否是 精华帖 1-精华
	 */
	private int elite;
	/**
	 * 是否是 推荐贴
	 */
	private int recommend;

	private Long updateTime;

	/**
	 * Parsed form of voteSummary. After changing its entries in place, call update() so the change
	 * is written back into the string.
	 */
	@JsonIgnore
	private List<VoteCount> voteSummaryOb;

	/**
	 * Parsed form of content. setContent fills it, and setContentArticele turns it back into
	 * content.
	 */
	@JsonIgnore
	protected ArticleContent contentArticele;

	private String extra;

	@JsonIgnore
	private List<ExtraItem> extraObj;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getUserId() {
		// A nonzero author id inside the parsed article wins over the stored userId. For example,
		// userId 5 with authorId 9 returns 9, while authorId 0 returns 5.
		return (contentArticele == null || contentArticele.getAuthorId() == 0) ? userId : contentArticele.getAuthorId();
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImageDesc() {
		return imageDesc;
	}

	public void setImageDesc(String imageDesc) {
		this.imageDesc = imageDesc;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}

	public long getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(long praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getHotImage() {
		return hotImage;
	}

	public void setHotImage(String hotImage) {
		this.hotImage = hotImage;
	}

	public boolean isPraised() {
		return praised;
	}

	public void setPraised(boolean praised) {
		this.praised = praised;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
		// Null or empty content skips parsing and leaves contentArticele as it was, so getUserId
		// and the image helpers keep reading any earlier article.
		if (this.content != null && this.content.length() > 0) {
			this.contentArticele = JsonUtils.fromJson(this.content, ArticleContent.class);
		}
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public long getViewCount() {
		return viewCount;
	}

	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}

	public String getChoice() {
		return choice;
	}

	public void setChoice(String choice) {
		this.choice = choice;
	}

	public String getVoteSummary() {
		return voteSummary;
	}

	public void setVoteSummary(String voteSummary) {
		this.voteSummary = voteSummary;
		// Unlike setContent, this has no null or empty check and replaces voteSummaryOb on every
		// call.
		this.voteSummaryOb = JsonUtils.listFromJson(this.voteSummary, VoteCount.class);
	}

	public int getElite() {
		return elite;
	}

	public void setElite(int elite) {
		this.elite = elite;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
		this.extraObj = JsonUtils.listFromJson(this.extra, ExtraItem.class);
	}

	@JsonIgnore
	public List<ExtraItem> getExtraObj() {
		return extraObj;
	}

	@JsonIgnore
	public void setExtraObj(List<ExtraItem> extraObj) {
		this.extraObj = extraObj;
		this.extra = JsonUtils.toJson(this.extraObj);
	}

	@JsonIgnore
	public ArticleContent getContentArticele() {
		return contentArticele;
	}

	@JsonIgnore
	public void setContentArticele(ArticleContent contentArticele) {
		this.contentArticele = contentArticele;
		// Writes the article back as JSON, so content, the serialized field, matches the object.
		this.content = JsonUtils.toJson(this.contentArticele);
	}

	@JsonIgnore
	public List<VoteCount> getVoteSummaryOb() {
		return voteSummaryOb;
	}

	@JsonIgnore
	public void setVoteSummaryOb(List<VoteCount> voteSummaryOb) {
		this.voteSummaryOb = voteSummaryOb;
		this.voteSummary = JsonUtils.toJson(this.voteSummaryOb);
	}

	@JsonIgnore
	public void update() {
		// Re-serializes only when tallies exist; a null list keeps the current voteSummary string.
		if (this.voteSummaryOb != null) {
			this.voteSummary = JsonUtils.toJson(this.voteSummaryOb);
		}
	}

	/**
	 * One entry of voteSummary: an id paired with its vote count.
	 */
	public static class VoteCount extends BaseBean {
		private long id, count;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public long getCount() {
			return count;
		}

		public void setCount(long count) {
			this.count = count;
		}

	}

	/**
	 * Scans the parsed tallies in order and returns the first entry whose id matches. Returns null
	 * when nothing matches or no tallies were parsed; post must be non-null.
	 */
	public static VoteCount getVoteSummary(GroupPost post, long voteId) {
		if (post.getVoteSummaryOb() != null) {
			for (VoteCount vote : post.getVoteSummaryOb()) {
				if (vote.getId() == voteId) {
					return vote;
				}
			}
		}
		return null;
	}

	// section type 1 is an image
	public static List<String> getAllContentImage(GroupPost post) {
		// Returns an empty list rather than null when the post, its article or its sections are
		// missing. Image sections are kept in article order.
		List<String> images = new ArrayList<String>();
		if (post != null && post.getContentArticele() != null && post.getContentArticele().getSections() != null) {
			for (ArticleContent.ArticleSection sec : post.getContentArticele().getSections()) {
				if (sec.getType() == 1) {
					images.add(sec.getImage());
				}
			}
		}
		return images;
	}

	/**
	 * Same scan as getAllContentImage but stops at the first image section; returns null when
	 * there is none.
	 */
	public static String getFirstContentImage(GroupPost post) {
		if (post != null && post.getContentArticele() != null && post.getContentArticele().getSections() != null) {
			for (ArticleContent.ArticleSection sec : post.getContentArticele().getSections()) {
				if (sec.getType() == 1) {
					return sec.getImage();
				}
			}
		}
		return null;
	}

	// section type 0 is text
	public static String getFirstContentText(GroupPost post) {
		if (post != null && post.getContentArticele() != null && post.getContentArticele().getSections() != null) {
			for (ArticleContent.ArticleSection sec : post.getContentArticele().getSections()) {
				if (sec.getType() == 0) {
					// Text is trimmed, and null or whitespace-only text sections are skipped, so
					// the first section with real text is returned.
					String text = (sec.getText() == null ? null : sec.getText().trim());
					if (text != null && text.length() > 0)
						return text;
				}
			}
		}
		return null;
	}

	public static boolean isSupport(GroupPost post) {
		// && binds tighter than ||, so a null post counts as supported. Otherwise the post must
		// not be deleted and its type must be at most 3. For example, deleted 0 with type 2 gives
		// true, and type 4 gives false.
		return post == null || post.getDeleted() != 1 && post.getType() <= TYPE_RECOMMEND_PERSON;
	}

	public static boolean isDeleted(GroupPost post) {
		// A null post reads as not deleted, and only the value 1 counts as deleted.
		return post != null && post.getDeleted() == 1;
	}

}
