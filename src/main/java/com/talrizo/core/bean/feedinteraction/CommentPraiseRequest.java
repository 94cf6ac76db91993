/*
 * Request bean that adds a comment id, a program id and a praise id to BaseFeedInteraction's
 * fields; all three are primitives, so any the caller never sets read as 0.
 */
package com.talrizo.core.bean.feedinteraction;

/**
 * 点赞
 */
public class CommentPraiseRequest extends BaseFeedInteraction {
    private long commentId;
    private int programId;
    private long praiseId;

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public long getPraiseId() {
        return praiseId;
    }

    public void setPraiseId(long praiseId) {
        this.praiseId = praiseId;
    }
}
