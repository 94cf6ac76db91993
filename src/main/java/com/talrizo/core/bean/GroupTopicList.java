/*
 * Response body that carries a list of group posts alongside the fields inherited from the base
 * response.
 */
package com.talrizo.core.bean;

import java.util.List;

import com.talrizo.core.bean.response.BaseResponse;

public class GroupTopicList extends BaseResponse {

	private List<GroupPost> groupTopics;

	public List<GroupPost> getGroupTopics() {
		return groupTopics;
	}

	public void setGroupTopics(List<GroupPost> groupTopics) {
		this.groupTopics = groupTopics;
	}
	
}
