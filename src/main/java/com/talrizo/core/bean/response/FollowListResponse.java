/*
 * Response that holds a list of Follow entries; the list is null until setFollows is called.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Follow;

import java.util.List;

public class FollowListResponse extends BaseResponse {

	private List<Follow> follows;
	
	public List<Follow> getFollows() {
		return follows;
	}

	public void setFollows(List<Follow> follows) {
		this.follows = follows;
	}
}
