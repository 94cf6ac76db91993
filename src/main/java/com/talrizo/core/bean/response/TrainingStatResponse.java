/*
 * Response that pairs a LevelQuota, held as trainingStat, with a user training id and a length.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.LevelQuota;

public class TrainingStatResponse extends BaseResponse {

	private LevelQuota trainingStat;

	/**
	 * Both fields are primitives, so an unset response reports 0 for them, not null.
	 */
	private long userTrainingId;
	private int length;

	public LevelQuota getTrainingStat() {
		return trainingStat;
	}

	public void setTrainingStat(LevelQuota trainingStat) {
		this.trainingStat = trainingStat;
	}

	public long getUserTrainingId() {
		return userTrainingId;
	}

	public void setUserTrainingId(long userTrainingId) {
		this.userTrainingId = userTrainingId;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

}
