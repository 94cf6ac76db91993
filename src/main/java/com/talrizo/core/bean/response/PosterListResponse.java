/*
 * Response that holds a list of PosterFilter objects under the name posters; the list is null
 * until set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.PosterFilter;

import java.util.List;

public class PosterListResponse extends BaseResponse {
	
	private List<PosterFilter> posters;

	public List<PosterFilter> getPosters() {
		return posters;
	}

	public void setPosters(List<PosterFilter> posters) {
		this.posters = posters;
	}

}
