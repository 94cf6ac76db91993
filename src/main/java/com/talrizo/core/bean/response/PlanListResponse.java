/*
 * Response that holds a list of meditation Plan objects; the list is null until setPlans is
 * called.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.meditation.Plan;

import java.util.List;

public class PlanListResponse extends BaseResponse {

	private List<Plan> plans;

	public List<Plan> getPlans() {
		return plans;
	}

	public void setPlans(List<Plan> plans) {
		this.plans = plans;
	}

}
