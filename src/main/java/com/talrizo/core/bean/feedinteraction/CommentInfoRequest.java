/*
 * Request bean for a comment on an info article. It adds to BaseFeedInteraction's fields the
 * article id, the user and comment being answered, and the comment's own id, and its accessors
 * only store and return values.
 */
package com.talrizo.core.bean.feedinteraction;

/**
 * 评论资讯文章
 */
public class CommentInfoRequest extends BaseFeedInteraction{
    private int infoId;
    private long toUserId ;
    private long commentId ;
    /**
     * Boxed Long, so it stays null when no target comment is set, while the primitive ids default
     * to 0.
     */
    private Long toCommentId ;

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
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
