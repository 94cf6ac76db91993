/*
 * Response carrying a list of ProgramRecord objects under userPrograms, stored and returned as
 * given.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.ProgramRecord;

import java.util.List;

public class UserProgramListResponse extends BaseResponse {
    private List<ProgramRecord> userPrograms;

    public List<ProgramRecord> getUserPrograms() {
        return this.userPrograms;
    }

    public void setUserPrograms(List<ProgramRecord> userPrograms) {
        this.userPrograms = userPrograms;
    }
}
