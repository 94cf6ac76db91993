/*
 * Models one notification whose int type decides which typed payload class its JSON content string
 * is parsed into. setContent stores the raw string, clears the cached payload and parses it again
 * at once, discarding any parse failure. Each typed accessor returns the cached payload if it
 * already has its class, or parses content into that class and caches the result. The cache holds
 * one payload at a time, so calling an accessor for a different class replaces it. Static helpers
 * sort the type codes into at, comment, praise-and-thank and system groups, and read the deleted
 * and boon flags.
 */
package com.talrizo.core.bean.message;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.feedinteraction.FeedAuthorRequest;
import com.talrizo.core.bean.feedinteraction.CommentFeedMessage;
import com.talrizo.core.bean.feedinteraction.CommentGroupTopicMessage;
import com.talrizo.core.bean.feedinteraction.MessageContent;
import com.talrizo.core.bean.feedinteraction.FeedSenderRequest;
import com.talrizo.core.bean.feedinteraction.EliteTopicMessage;
import com.talrizo.core.bean.feedinteraction.FeedPointsRequest;
import com.talrizo.core.bean.feedinteraction.FollowMessage;
import com.talrizo.core.bean.feedinteraction.FeedPraiseRequest;
import com.talrizo.core.bean.feedinteraction.PraiseFeedCommentMessage;
import com.talrizo.core.bean.feedinteraction.PraiseInfoCommentMessage;
import com.talrizo.core.bean.feedinteraction.CommentPraiseRequest;
import com.talrizo.core.bean.feedinteraction.PraiseTopicMessage;
import com.talrizo.core.bean.feedinteraction.PraiseTopicCommentMessage;
import com.talrizo.core.bean.feedinteraction.CommentReplyRequest;
import com.talrizo.core.bean.feedinteraction.CommentTopicRequest;
import com.talrizo.core.bean.feedinteraction.CommentInfoRequest;
import com.talrizo.core.bean.feedinteraction.CommentProgramRequest;
import com.talrizo.core.bean.feedinteraction.SystemMessage;
import com.talrizo.core.bean.feedinteraction.FeedPraiseFeedRequest;
import com.talrizo.core.bean.feedinteraction.ThankPraiseTopicMessage;
import com.talrizo.core.bean.feedinteraction.TopicTipsMessage;
import com.talrizo.core.util.JsonUtils;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Besides the stored fields, it keeps one derived field, parsedContent, which the typed accessors
 * fill from content and which getUserId reads.
 */
public class Message2 extends BaseBean {
	
	
	/**
	 * 动态评论
	 */
	public static final int TYPE_COMMENT_FEED = 17;
	/**
	 * Comment on a group topic; getMessageContent parses it as CommentGroupTopicMessage and
	 * isTypeComment counts it.
	 */
	public static final int TYPE_COMMENT_TOPIC = 8;
	/**
	 * 点赞话题
	 */
	public static final int TYPE_PRAISE_TOPIC = 10;
	/**
	 * 点赞话题评论
	 */
	public static final int TYPE_PRAISE_TOPIC_COMMENT = 15;
	/**
	 * 系统消息
	 */
	public static final int TYPE_SYSTEM = 7;
	/**
	 * 关注事件
	 */
	public static final int TYPE_FOLLOW = 6;
	/**
	 * @
	 */
	public static final int TYPE_AT_FEED = 16;
	/**
	 * 精华帖
	 */
	public static final int TYPE_ELITE_FEED = 18;
	/**
	 * Parsed as EliteTopicMessage and grouped with the system types, as is TYPE_ELITE_FEED.
	 */
	public static final int TYPE_ELITE_TOPIC = 19;
	/**
	 * Parsed as TopicTipsMessage; despite the name it sits in the praise-and-thank group, not the
	 * system group.
	 */
	public static final int TYPE_TOPIC_TIPS = 20;
	/**
	 * Parsed as FeedPointsRequest and, like TYPE_TOPIC_TIPS, counted in the praise-and-thank
	 * group.
	 */
	public static final int TYPE_FEED_TIPS = 21;
	
	/**
	 * 点赞动态
	 */
	public static final int TYPE_PRAISE_FEED = 4;
	/**
	 * 点赞动态评论
	 */
	public static final int TYPE_PRAISE_FEED_COMMENT = 14;
	/**
	 * 点赞资讯评论
	 */
	public static final int TYPE_PRAISE_INFO_COMMENT = 13;
	/**
	 * 点赞课程评论
	 */
	public static final int TYPE_PRAISE_PROGRAM_COMMENT = 12;
	
	/**
	 * 感谢点赞动态
	 */
	public static final int TYPE_THANK_PRAISE_FEED = 5;
	/**
	 * 感谢点赞话题
	 */
	public static final int TYPE_THANK_PRAISE_TOPIC = 11;
	/**
	 * 回复动态评论
	 */
	public static final int TYPE_REPLY_FEED_COMMENT = 3;
	/**
	 * 回复资讯评论
	 */
	public static final int TYPE_REPLY_INFO_COMMENT = 1;
	/**
	 * 回复课程评论
	 */
	public static final int TYPE_REPLY_PROGRAM_COMMENT = 2;
	/**
	 * 回复话题评论
	 */
	public static final int TYPE_REPLY_TOPIC_COMMENT = 9;
	
	/**
	 * Chooses the parse class in getMessageContent. It must be set before setContent for the eager
	 * parse there to use the matching class. A value no case lists, such as the default 0, makes
	 * getMessageContent return the cache as it is, possibly null.
	 */
	private int type;
	/**
	 * Raw JSON text of the payload. It is parsed only through the typed accessors, never on read
	 * of this getter.
	 */
	private String content;
	private String alt;
	
	private String title;
	private String subTitle;
	
	private long id;
	private long userId;
	private long createTime;
	private boolean read;
	private boolean notification;
	/**
	 * Int flag rather than boolean; isDeleted treats only the value 1 as deleted, so 2 or -1 count
	 * as not deleted.
	 */
	private int deleted;
	/**
	 * Nullable, so a missing value stays distinct from 0; isBoon needs it non-null and equal to 1.
	 */
	private Integer boon;
	
	
	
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
		// Clearing must come before the parse: the accessors return the cache whenever it has
		// their class. Without this, a new content string of the same type would keep returning
		// the old payload.
		this.parsedContent = null;
		try {
			// Parses eagerly using the current type so getUserId can fall back on the payload. Any
			// exception is swallowed and the cache stays null, so a later typed accessor call
			// retries the parse and can throw then.
			this.getMessageContent();
		} catch (Exception e) {
		}
	}
	public String getAlt() {
		return alt;
	}
	public void setAlt(String alt) {
		this.alt = alt;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getUserId() {
		// Falls back to the payload's user id only when the own field is 0 and a payload is
		// cached. For example, userId 0 with a cached payload whose user id is 42 returns 42. With
		// userId 7, it returns 7 whatever the payload holds. This getter never triggers parsing
		// itself.
		return userId==0&&parsedContent!=null?parsedContent.getUserId():userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
	public boolean isNotification() {
		return notification;
	}
	public void setNotification(boolean notification) {
		this.notification = notification;
	}
	public int getDeleted() {
		return deleted;
	}
	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
	
	
	
	
	
	
	

	
	
	public Integer getBoon() {
		return boon;
	}
	public void setBoon(Integer boon) {
		this.boon = boon;
	}
	
	/**
	 * JsonIgnore keeps this derived value out of the bean's own JSON form. Each case delegates to
	 * the matching typed accessor, so calling this also fills or replaces the cache.
	 */
	@JsonIgnore
	public MessageContent getMessageContent() {
		switch (this.getType()) {
		case TYPE_COMMENT_FEED:// 动态评论
			return messageCommentFeed();
		case TYPE_COMMENT_TOPIC:// 话题评论
			return messageCommentGroupTopic();
		case TYPE_PRAISE_TOPIC_COMMENT:// 赞的话题评论
			return messagePraiseTopicComment();
		case TYPE_SYSTEM:// 系统消息
			return messageSystem();
		case TYPE_FOLLOW:// 关注事件
			return messageFollow();
		case TYPE_AT_FEED:
			return messageAtFeed();
		case TYPE_ELITE_FEED:
			return messageEliteFeed();
		case TYPE_ELITE_TOPIC:
			return messageEliteTopic();
		case TYPE_FEED_TIPS:
			return messageFeedTips();
		case TYPE_TOPIC_TIPS:
			return messageTopicTips();
		case TYPE_PRAISE_FEED:// 点赞动态
			return messagePraiseFeed();
		case TYPE_PRAISE_FEED_COMMENT:// 点赞动态评论
			return messagePraiseFeedComment();
		case TYPE_PRAISE_INFO_COMMENT:// 点赞资讯评论
			return messagePraiseInfoComment();
		case TYPE_PRAISE_PROGRAM_COMMENT:// 点赞课程评论
			return messagePraiseProgramComment();
		case TYPE_THANK_PRAISE_FEED:// 感谢点赞动态消息
			return messageThankPraiseFeed();
		case TYPE_REPLY_FEED_COMMENT:// 回复动态评论
			return messageReplyFeedComment();
		case TYPE_REPLY_INFO_COMMENT:// 回复资讯评论
			return messageReplyInfoComment();
		case TYPE_REPLY_PROGRAM_COMMENT:// 回复课程评论
			return messageReplyProgramComment();
		case TYPE_PRAISE_TOPIC:// 点赞话题
			return messagePraiseTopic();
		case TYPE_THANK_PRAISE_TOPIC:// 感谢点赞话题
			return messageThankPraiseTopic();
		case TYPE_REPLY_TOPIC_COMMENT:// 回复话题评论
			return messageReplyGroupTopicComment();
		}
		// Reached only for type codes no case lists; it returns the existing cache without
		// parsing.
		return parsedContent;
	}
	
	@JsonIgnore
	public FollowMessage messageFollow(){
		// instanceof is false for a null cache, so the first call always parses. A cache of
		// another class fails the test too and gets overwritten. The same check-parse-cache
		// pattern repeats in every accessor below.
		if (parsedContent instanceof FollowMessage) {
			return (FollowMessage) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, FollowMessage.class);
		return (FollowMessage) parsedContent;
	}
	
	/**
	 * Single shared cache for all typed accessors, reset by setContent. JsonIgnore stops it from
	 * being serialized or filled from input JSON.
	 */
	@JsonIgnore
	private MessageContent parsedContent;
	@JsonIgnore
	public FeedPraiseRequest messagePraiseFeed(){
		if (parsedContent instanceof FeedPraiseRequest) {
			return (FeedPraiseRequest) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, FeedPraiseRequest.class);
		return (FeedPraiseRequest) parsedContent;
	}
	
	@JsonIgnore
	public CommentReplyRequest messageReplyFeedComment(){
		if (parsedContent instanceof CommentReplyRequest) {
			return (CommentReplyRequest) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, CommentReplyRequest.class);
		return (CommentReplyRequest) parsedContent;
	}
	
	@JsonIgnore
	public CommentInfoRequest messageReplyInfoComment(){
		if (parsedContent instanceof CommentInfoRequest) {
			return (CommentInfoRequest) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, CommentInfoRequest.class);
		return (CommentInfoRequest) parsedContent;
	}
	
	@JsonIgnore
	public CommentProgramRequest messageReplyProgramComment(){
		if (parsedContent instanceof CommentProgramRequest) {
			return (CommentProgramRequest) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, CommentProgramRequest.class);
		return (CommentProgramRequest) parsedContent;
	}
	
	@JsonIgnore
	public SystemMessage messageSystem(){
		if (parsedContent instanceof SystemMessage) {
			return (SystemMessage) parsedContent;
		}
		parsedContent  = JsonUtils.fromJson(content, SystemMessage.class);
		return (SystemMessage) parsedContent;
	}
	
	/**
	 * Thanks for praise on a feed is parsed as FeedPraiseFeedRequest, a different class from the
	 * one messagePraiseFeed uses.
	 */
	@JsonIgnore
	public FeedPraiseFeedRequest messageThankPraiseFeed(){
		if (parsedContent instanceof FeedPraiseFeedRequest) {
			return (FeedPraiseFeedRequest) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, FeedPraiseFeedRequest.class);
		return (FeedPraiseFeedRequest) parsedContent;
	}
	
	@JsonIgnore
	public CommentGroupTopicMessage messageCommentGroupTopic(){
		if (parsedContent instanceof CommentGroupTopicMessage) {
			return (CommentGroupTopicMessage) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, CommentGroupTopicMessage.class);
		return (CommentGroupTopicMessage) parsedContent;
	}
	
	@JsonIgnore
	public CommentTopicRequest messageReplyGroupTopicComment(){
		if (parsedContent instanceof CommentTopicRequest) {
			return (CommentTopicRequest) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, CommentTopicRequest.class);
		return (CommentTopicRequest) parsedContent;
	}
	
	@JsonIgnore
	public PraiseTopicMessage messagePraiseTopic(){
		if (parsedContent instanceof PraiseTopicMessage) {
			return (PraiseTopicMessage) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, PraiseTopicMessage.class);
		return (PraiseTopicMessage) parsedContent;
	}
	
	@JsonIgnore
	public ThankPraiseTopicMessage messageThankPraiseTopic(){
		if (parsedContent instanceof ThankPraiseTopicMessage) {
			return (ThankPraiseTopicMessage) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, ThankPraiseTopicMessage.class);
		return (ThankPraiseTopicMessage) parsedContent;
	}
	
	@JsonIgnore
	public PraiseFeedCommentMessage messagePraiseFeedComment(){
		if (parsedContent instanceof PraiseFeedCommentMessage) {
			return (PraiseFeedCommentMessage) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, PraiseFeedCommentMessage.class);
		return (PraiseFeedCommentMessage) parsedContent;
	}
	
	@JsonIgnore
	public PraiseInfoCommentMessage messagePraiseInfoComment(){
		if (parsedContent instanceof PraiseInfoCommentMessage) {
			return (PraiseInfoCommentMessage) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, PraiseInfoCommentMessage.class);
		return (PraiseInfoCommentMessage) parsedContent;
	}
	
	/**
	 * Praise on a program comment is parsed as CommentPraiseRequest, not a class named after
	 * programs.
	 */
	@JsonIgnore
	public CommentPraiseRequest messagePraiseProgramComment(){
		if (parsedContent instanceof CommentPraiseRequest) {
			return (CommentPraiseRequest) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, CommentPraiseRequest.class);
		return (CommentPraiseRequest) parsedContent;
	}
	
	@JsonIgnore
	public PraiseTopicCommentMessage messagePraiseTopicComment(){
		if (parsedContent instanceof PraiseTopicCommentMessage) {
			return (PraiseTopicCommentMessage) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, PraiseTopicCommentMessage.class);
		return (PraiseTopicCommentMessage) parsedContent;
	}
	
	@JsonIgnore
	public FeedAuthorRequest messageAtFeed(){
		if (parsedContent instanceof FeedAuthorRequest) {
			return (FeedAuthorRequest) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, FeedAuthorRequest.class);
		return (FeedAuthorRequest) parsedContent;
	}
	
	@JsonIgnore
	public CommentFeedMessage messageCommentFeed(){
		if (parsedContent instanceof CommentFeedMessage) {
			return (CommentFeedMessage) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, CommentFeedMessage.class);
		return (CommentFeedMessage) parsedContent;
	}
	
	@JsonIgnore
	public EliteTopicMessage messageEliteTopic(){
		if (parsedContent instanceof EliteTopicMessage) {
			return (EliteTopicMessage) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, EliteTopicMessage.class);
		return (EliteTopicMessage) parsedContent;
	}
	
	@JsonIgnore
	public FeedSenderRequest messageEliteFeed(){
		if (parsedContent instanceof FeedSenderRequest) {
			return (FeedSenderRequest) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, FeedSenderRequest.class);
		return (FeedSenderRequest) parsedContent;
	}
	
	@JsonIgnore
	public FeedPointsRequest messageFeedTips(){
		if (parsedContent instanceof FeedPointsRequest) {
			return (FeedPointsRequest) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, FeedPointsRequest.class);
		return (FeedPointsRequest) parsedContent;
	}
	
	@JsonIgnore
	public TopicTipsMessage messageTopicTips(){
		if (parsedContent instanceof TopicTipsMessage) {
			return (TopicTipsMessage) parsedContent;
		}
		parsedContent = JsonUtils.fromJson(content, TopicTipsMessage.class);
		return (TopicTipsMessage) parsedContent;
	}

	
	//-----------------------------------computations-----------------------------------
	public static boolean isDeleted(Message2 message){
		// Null-safe: a null message counts as not deleted.
		return message!=null&&message.getDeleted()==1;
	}
	
	public static int[] getTypeAt(){
		// Builds a new array on each call, so a caller may change the returned array without
		// affecting other callers.
		return new int[]{TYPE_AT_FEED};
	}

	public static boolean isTypeAt(Message2 message){
		return message!=null&&message.getType()==TYPE_AT_FEED;
	}
	
	public static int[] getTypeComment(){
		// Six codes: 8, 3, 1, 2, 9 and 17. The list must match isTypeComment below, because both
		// express the same group.
		return new int[]{TYPE_COMMENT_TOPIC,TYPE_REPLY_FEED_COMMENT,TYPE_REPLY_INFO_COMMENT,TYPE_REPLY_PROGRAM_COMMENT,TYPE_REPLY_TOPIC_COMMENT,TYPE_COMMENT_FEED};
	}
	
	public static boolean isTypeComment(Message2 message){
		// A null message is never in the group. Each comparison rereads getType, which is a plain
		// field read.
		return message!=null&&
				(message.getType()==TYPE_COMMENT_TOPIC||
				message.getType()==TYPE_REPLY_FEED_COMMENT||
				message.getType()==TYPE_REPLY_INFO_COMMENT||
				message.getType()==TYPE_REPLY_PROGRAM_COMMENT||
				message.getType()==TYPE_REPLY_TOPIC_COMMENT||
				message.getType()==TYPE_COMMENT_FEED);
	}
	
	public static int[] getTypePraiseAndThank(){
		// Ten codes: the six praise types, the two thank types and the two tips types. Keep it in
		// step with isTypePraiseAndThank.
		return new int[]{TYPE_PRAISE_FEED,TYPE_PRAISE_FEED_COMMENT,TYPE_PRAISE_INFO_COMMENT,TYPE_PRAISE_PROGRAM_COMMENT,TYPE_PRAISE_TOPIC,TYPE_PRAISE_TOPIC_COMMENT,TYPE_THANK_PRAISE_TOPIC,TYPE_THANK_PRAISE_FEED,TYPE_FEED_TIPS,TYPE_TOPIC_TIPS};
	}

	public static boolean isTypePraiseAndThank(Message2 message){
		return message!=null&&
				(message.getType()==TYPE_PRAISE_FEED||
						message.getType()==TYPE_PRAISE_FEED_COMMENT||
						message.getType()==TYPE_PRAISE_INFO_COMMENT||
						message.getType()==TYPE_PRAISE_PROGRAM_COMMENT||
						message.getType()==TYPE_PRAISE_TOPIC||
						message.getType()==TYPE_PRAISE_TOPIC_COMMENT||
						message.getType()==TYPE_THANK_PRAISE_TOPIC||
						message.getType()==TYPE_THANK_PRAISE_FEED||
						message.getType()==TYPE_FEED_TIPS||
						message.getType()==TYPE_TOPIC_TIPS);
	}
	
	public static int[] getTypeSystem(){
		// Three codes, 7, 19 and 18. Of the twenty-one type constants, only TYPE_FOLLOW belongs to
		// none of the four groups.
		return new int[]{TYPE_SYSTEM,TYPE_ELITE_TOPIC,TYPE_ELITE_FEED};
	}
	
	public static boolean isTypeSystem(Message2 message){
		return message!=null&&(message.getType()==TYPE_SYSTEM||message.getType()==TYPE_ELITE_TOPIC||message.getType()==TYPE_ELITE_FEED);
	}
	
	public static boolean isBoon(Message2 message){
		// The null check must come first, because comparing the Integer with 1 unboxes it and
		// would throw on null.
		return message!=null&&message.getBoon()!=null&&message.getBoon()==1;
	}
	
}
