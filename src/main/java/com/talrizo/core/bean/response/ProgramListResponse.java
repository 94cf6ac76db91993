/*
 * Response carrying a list of Program objects, stored and returned as given.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Program;

import java.util.List;

public class ProgramListResponse extends BaseResponse {
    private List<Program> programs;

    public List<Program> getPrograms() {
        return this.programs;
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }
}
