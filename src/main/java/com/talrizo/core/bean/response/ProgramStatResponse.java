/*
 * Response wrapping a single ProgramStats, null until set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.ProgramStats;

public class ProgramStatResponse extends BaseResponse {
    private ProgramStats programStat;

    public ProgramStats getProgramStat() {
        return this.programStat;
    }

    public void setProgramStat(ProgramStats programStat) {
        this.programStat = programStat;
    }
}
