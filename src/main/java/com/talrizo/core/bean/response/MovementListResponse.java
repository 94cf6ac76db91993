/*
 * Response that returns a list of Workout objects as movements, with two plain string lists,
 * partCats and instrumentCats, sent beside it.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Workout;

import java.util.List;

public class MovementListResponse extends BaseResponse {

	private List<Workout> movements;
	/**
	 * These string lists are separate from the Workout objects, and nothing here keeps them in
	 * step with the movements.
	 */
	private List<String> partCats;
	private List<String> instrumentCats;

	public List<Workout> getMovements() {
		return movements;
	}

	public void setMovements(List<Workout> movements) {
		this.movements = movements;
	}

	public List<String> getPartCats() {
		return partCats;
	}

	public void setPartCats(List<String> partCats) {
		this.partCats = partCats;
	}

	public List<String> getInstrumentCats() {
		return instrumentCats;
	}

	public void setInstrumentCats(List<String> instrumentCats) {
		this.instrumentCats = instrumentCats;
	}

}
