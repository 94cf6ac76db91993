package com.talrizo.core.bean.response;

/**
 * The user's program plans kept on the server, as a JSON array of PlanRecord in program; status 2 also carries them.
 */
public class RecoverProgramResponse extends BaseResponse {

	/**
	 * A JSON array as a string, to be parsed into PlanRecord items.
	 */
	private String program;

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

}
