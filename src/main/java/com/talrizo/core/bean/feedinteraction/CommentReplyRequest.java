/*
 * Request bean for a comment on a feed, adding the feed id, the user and comment it answers, and
 * its own comment id to BaseFeedInteraction's fields, with plain accessors.
 */
package com.talrizo.core.bean.feedinteraction;

/**
 * 评论
 */
public class CommentReplyRequest extends BaseFeedInteraction{
    /**
     * An int here, while the feed ids in FeedAuthorRequest and FeedPraiseRequest are long.
     */
    private int feedId;
    private long toUserId;
    private long commentId;
    private Long toCommentId ;

    public int getFeedId() {
        return feedId;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public Long getToCommentId() {
        return toCommentId;
    }

    public void setToCommentId(Long toCommentId) {
        this.toCommentId = toCommentId;
    }
}
