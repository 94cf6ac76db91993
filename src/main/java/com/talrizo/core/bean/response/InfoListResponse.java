/*
 * Response that holds a list of Info entries; the list is null until setInfos is called.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Info;

import java.util.List;

public class InfoListResponse  extends BaseResponse {
	private List<Info> infos;

	public List<Info> getInfos() {
		return infos;
	}

	public void setInfos(List<Info> infos) {
		this.infos = infos;
	}
	
}
