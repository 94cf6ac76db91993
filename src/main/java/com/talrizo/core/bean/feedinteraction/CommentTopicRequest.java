/*
 * Request bean for a comment tied to a topic, adding the comment id, the user and comment it
 * answers, and the topic id to BaseFeedInteraction's fields, with plain accessors.
 */
package com.talrizo.core.bean.feedinteraction;

/**
 * 回复用户评论
 */
public class CommentTopicRequest extends BaseFeedInteraction{

    private long commentId;
    private long toUserId;
    private Long toCommentId ;
    /**
     * Both topicId and toCommentId are boxed and stay null until set; the two primitive ids
     * default to 0.
     */
    private Long topicId;

    public Long getTopicId() {
        return topicId;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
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
