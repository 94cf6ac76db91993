/*
 * Keeps a user's training preferences as comma-separated id strings and one JSON string, alongside
 * parsed copies of each. Each string setter stores the raw value, clears its matching collection
 * and refills it through StringUtils or JsonUtils. The parsed form is therefore only as current as
 * the last setter call. The parsed collections carry @JsonIgnore, so JSON output holds only the
 * raw strings.
 */
package com.talrizo.core.bean;

import com.talrizo.core.util.StringUtils;
import com.talrizo.core.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;

public class TrainingSettings extends BaseBean {
	/**
	 * goal and gender are plain ints; their setters do not check values against these constants.
	 */
	public final static int GOAL_UNKNOWN = 0, GOAL_JIAN_ZHI = 1, GOAL_SU_XING = 2, GOAL_ZENG_JI = 3; 
	public final static int GENDER_UNKNOWN = 0, GENDER_MALE = 1, GENDER_FEMALE = 2; 

	private int id;
	private int gender;
	private int goal;
	private String autoPrograms;
	private String autoStTrainings;
	private Integer autoTpId;
	private String trainingPlans;
	private String freePrograms;
	private String vipPrograms;
	private String ignorePrograms;
	private String programSubjects;
	
	/**
	 * Each derived collection starts empty rather than null, so its getter returns a usable
	 * collection even before the matching setter runs.
	 */
	@JsonIgnore
	private List<ProgramSubject> programSubjectObjs = new ArrayList<ProgramSubject>();
	@JsonIgnore
	private List<Integer> autoProgramIds = new ArrayList<Integer>();
	@JsonIgnore
	private List<Long> autoStTrainingIds = new ArrayList<Long>();
	@JsonIgnore
	private List<Integer> trainingPlanIds = new ArrayList<Integer>();
	@JsonIgnore
	private List<Integer> freeProgramIds = new ArrayList<Integer>();
	@JsonIgnore
	private List<Integer> vipProgramIds = new ArrayList<Integer>();
	/**
	 * A HashSet, unlike the other id collections, so repeated ids collapse to one entry and input
	 * order is not kept.
	 */
	@JsonIgnore
	private Set<Integer> ignoreProgramIds = new HashSet<Integer>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getGoal() {
		return goal;
	}

	public void setGoal(int goal) {
		this.goal = goal;
	}

	public Integer getAutoTpId() {
		return autoTpId;
	}

	public void setAutoTpId(Integer autoTpId) {
		this.autoTpId = autoTpId;
	}

	public String getAutoPrograms() {
		return autoPrograms;
	}

	public void setAutoPrograms(String autoPrograms) {
		this.autoPrograms = autoPrograms;
		try {
			// Clearing first stops ids from an earlier value lingering. Because it happens before
			// parsing, a parse that throws leaves the list empty while autoPrograms already holds
			// the new string.
			this.autoProgramIds.clear();
			this.autoProgramIds.addAll(StringUtils.splitToIntList(autoPrograms, ","));
		} catch (Exception ex) {
		}
	}

	public String getAutoStTrainings() {
		return autoStTrainings;
	}

	/**
	 * Same clear-then-refill pattern as setAutoPrograms, parsed into longs rather than ints.
	 */
	public void setAutoStTrainings(String autoStTrainings) {
		this.autoStTrainings = autoStTrainings;
		try {
			this.autoStTrainingIds.clear();
			this.autoStTrainingIds.addAll(StringUtils.splitToLongList(autoStTrainings, ","));
		} catch (Exception ex) {
		}
	}

	public String getTrainingPlans() {
		return trainingPlans;
	}

	public void setTrainingPlans(String trainingPlans) {
		this.trainingPlans = trainingPlans;
		try {
			this.trainingPlanIds.clear();
			this.trainingPlanIds.addAll(StringUtils.splitToIntList(trainingPlans, ","));
		} catch (Exception ex) {
		}
	}

	public String getFreePrograms() {
		return freePrograms;
	}

	public void setFreePrograms(String freePrograms) {
		this.freePrograms = freePrograms;
		try {
			this.freeProgramIds.clear();
			this.freeProgramIds.addAll(StringUtils.splitToIntList(freePrograms, ","));
		} catch (Exception ex) {
		}
	}

	public String getVipPrograms() {
		return vipPrograms;
	}

	public void setVipPrograms(String vipPrograms) {
		this.vipPrograms = vipPrograms;
		try {
			this.vipProgramIds.clear();
			this.vipProgramIds.addAll(StringUtils.splitToIntList(vipPrograms, ","));
		} catch (Exception ex) {
		}
	}

	public String getIgnorePrograms() {
		return ignorePrograms;
	}

	public void setIgnorePrograms(String ignorePrograms) {
		this.ignorePrograms = ignorePrograms;
		try {
			this.ignoreProgramIds.clear();
			// Duplicate ids returned by the parser collapse to a single entry here.
			this.ignoreProgramIds.addAll(StringUtils.splitToIntList(ignorePrograms, ","));
		} catch (Exception ex) {
		}
	}
	
	public String getProgramSubjects() {
		return programSubjects;
	}

	public void setProgramSubjects(String programSubjects) {
		this.programSubjects = programSubjects;
		try {
			this.programSubjectObjs.clear();
			// programSubjects is read as a JSON list of ProgramSubject objects; any exception,
			// including malformed JSON, is dropped and leaves the list empty.
			this.programSubjectObjs.addAll(JsonUtils.listFromJson(programSubjects, ProgramSubject.class));
		} catch (Exception ex) {
		}
	}
	
	@JsonIgnore
	public List<Integer> getAutoProgramIds() {
		// Returns the live list, not a copy, so changes a caller makes show up in later reads but
		// are not written back into the autoPrograms string; the same holds for every derived
		// getter below.
		return autoProgramIds;
	}

	@JsonIgnore
	public List<Long> getAutoStTrainingIds() {
		return autoStTrainingIds;
	}

	@JsonIgnore
	public List<Integer> getTrainingPlanIds() {
		return trainingPlanIds;
	}

	@JsonIgnore
	public List<Integer> getFreeProgramIds() {
		return freeProgramIds;
	}

	@JsonIgnore
	public List<Integer> getVipProgramIds() {
		return vipProgramIds;
	}

	@JsonIgnore
	public Set<Integer> getIgnoreProgramIds() {
		return ignoreProgramIds;
	}

	@JsonIgnore
	public List<ProgramSubject> getProgramSubjectObjs() {
		return programSubjectObjs;
	}
}
