/*
 * Response bean carrying a list of routines, stored and returned as given with no copying or
 * checks, on top of BaseResponse.
 */
package com.talrizo.core.bean.training2;

import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.training.Routine;

import java.util.List;

public class TrainingSchedule extends BaseResponse {
	private List<Routine> trainings;

	public List<Routine> getTrainings() {
		return trainings;
	}

	public void setTrainings(List<Routine> trainings) {
		this.trainings = trainings;
	}
}
