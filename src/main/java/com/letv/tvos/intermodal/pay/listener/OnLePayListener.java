package com.letv.tvos.intermodal.pay.listener;

public interface OnLePayListener {

	void onLePaySuccess();

	/**
	 * errorCode is 20108 when payCp found no app key.
	 */
	void onLePayFailure(int errorCode, String message);
}
