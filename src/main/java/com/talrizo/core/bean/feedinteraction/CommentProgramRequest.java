/*
 * Request bean for a comment on a training program, adding the program id, the user and comment it
 * answers, and its own comment id to BaseFeedInteraction's fields; accessors just store and
 * return.
 */
package com.talrizo.core.bean.feedinteraction;

/**
 * 评论训练课程
 */
public class CommentProgramRequest extends BaseFeedInteraction {

    private int programId;
    private long toUserId;
    private long commentId;
    /**
     * Boxed Long so it can stay null when unset, unlike the primitive ids, which default to 0.
     */
    private Long toCommentId ;

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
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
