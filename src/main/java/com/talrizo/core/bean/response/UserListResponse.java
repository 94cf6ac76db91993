package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserRoles;

import java.util.List;

/**
 * Users by id.
 */
public class UserListResponse extends BaseResponse {

	/**
	 * Null unless set, so check it before walking it.
	 */
	private List<UserRoles> users;

	public List<UserRoles> getUsers() {
		return users;
	}

	public void setUsers(List<UserRoles> users) {
		this.users = users;
	}

}
