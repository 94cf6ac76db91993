package com.talrizo.core.bean;

/**
 * One daily (lesson) of a program: its video and the rest days after it.
 */
public class ProgramDaily extends BaseBean {

	private int id;
	/**
	 * Links the daily to its program, while id names the daily itself.
	 */
	private int programId;
	private int videoId;
	/**
	 * Rest days after this daily; a plain int, so unset reads as 0.
	 */
	private int breakAfter;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public int getBreakAfter() {
		return breakAfter;
	}

	public void setBreakAfter(int breakAfter) {
		this.breakAfter = breakAfter;
	}

}
