package com.talrizo.core.net.recommend2;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.request2.BaseRequest;

import java.util.Set;

/**
 * Lists the recommended trainings (programs and training plans) for the user.
 */
public class TrainingRecommendRequest extends BaseRequest {

	public TrainingRecommendRequest(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return "/listTrainingRecommends";
	}

	/**
	 * Adds no parameters of its own; the path alone selects the recommendations.
	 */
	@Override
	protected void fillParams(Set<KeyValue<String, String>> params) {
	}
}
