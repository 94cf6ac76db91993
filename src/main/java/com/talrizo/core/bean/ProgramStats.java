/*
 * Holds comment, praise and play counts for the program identified by programId, as plain fields
 * with accessors and no logic.
 */
package com.talrizo.core.bean;

public class ProgramStats extends BaseBean {

    /**
     * Kept as an int, like Program's id, while the counters are long.
     */
    private int programId;

    private long commentCount;

    private long praiseCount;

    private long playCount;

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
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

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }
}
