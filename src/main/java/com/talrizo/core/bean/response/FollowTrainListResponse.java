/*
 * Response that holds a list of FollowTrain entries; nothing here checks or copies the list passed
 * to setFollowTrains.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.FollowTrain;

import java.util.List;

public class FollowTrainListResponse extends BaseResponse {

	private List<FollowTrain> followTrains;

	public List<FollowTrain> getFollowTrains() {
		return followTrains;
	}

	public void setFollowTrains(List<FollowTrain> followTrains) {
		this.followTrains = followTrains;
	}

}
