/*
 * Response bean that bundles a plan, its content, a list of body measurements and a camp class on
 * top of whatever BaseResponse carries. It holds no logic: each field has a plain getter and
 * setter, nothing is filled in or checked here, and every field stays null until a caller sets it.
 */
package com.talrizo.core.bean.plan.response;

import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.plan2.Plan;
import com.talrizo.core.bean.plan2.PlanContent;
import com.talrizo.core.bean.CampClass;
import com.talrizo.core.bean.measure.BodyMeasure;

import java.util.List;

public class PlanCampDetail extends BaseResponse {

	private Plan plan;

	private PlanContent planContent;

	/**
	 * The setter stores the list reference it is given, so later changes a caller makes to that
	 * list show up here.
	 */
	private List<BodyMeasure> bodyMeasurements;
	
	private CampClass campClass;

	public Plan getPlan() {
		return plan;
	}

	public void setPlan(Plan plan) {
		this.plan = plan;
	}

	public PlanContent getPlanContent() {
		return planContent;
	}

	public void setPlanContent(PlanContent planContent) {
		this.planContent = planContent;
	}

	public List<BodyMeasure> getBodyMeasurements() {
		return bodyMeasurements;
	}

	public void setBodyMeasurements(List<BodyMeasure> bodyMeasurements) {
		this.bodyMeasurements = bodyMeasurements;
	}

	public CampClass getCampClass() {
		return campClass;
	}

	public void setCampClass(CampClass campClass) {
		this.campClass = campClass;
	}
}
