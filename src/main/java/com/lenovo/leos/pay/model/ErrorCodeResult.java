/*
 * Holds a server reply that only carries a status and an error code, plus the error-code constants
 * callers compare against. The JSON constructor reads just those two keys, and toString writes
 * them back out. Malformed JSON leaves the object with code PAY_9999 and status "F" instead of
 * throwing.
 */
package com.lenovo.leos.pay.model;

import android.util.Log;

import com.lenovo.leos.pay.BasePaymentModel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 系统错误后的bean
 */
public class ErrorCodeResult extends BasePaymentModel implements Serializable {
	
	private static final long serialVersionUID = 5695405769609309208L;

	private static final String TAG = "PK_LEPAYMENT";
	
	///////// 错误码常量 //////////////////////////////////////////
	/** 系统错误 */
	public static final String PAY_9999 = "PAY_9999";
	public static final String PAY_0102 = "PAY_0102";
	public static final String PAY_0101 = "PAY_0101";
	public static final String PAY_0105 = "PAY_0105";
	public static final String PAY_0100 = "PAY_0100";
	public static final String PAY_1800 = "PAY_1800";
	
	/**
	 *  json构造函数
	 */
	public ErrorCodeResult(String json) {
		super();

		JSONObject obj;
		try {
			// Unlike the other payment replies, which use "res_code", this one reads its error
			// code from the key "error_code".
			obj = new JSONObject(json);
			// The "error_code" value is read when that key is present.
			if(obj.has("error_code")){
				this.setError_code(obj.getString("error_code")); 
			}
			if(obj.has("status")){
				this.setStatus(obj.getString("status"));
			}
		} catch (JSONException e) {
			// Any JSONException, including text that is not a JSON object at all, ends up here
			// with the same failure values.
			this.setError_code(PAY_9999);
			this.setStatus("F");
			
			Log.e(TAG, "json to object ErrorCodeResult. json:" + json);
		}

	}

	public ErrorCodeResult() {
		super();
	}

	@Override
	public String toString() {
		JSONObject jsonBody = null;
		try {
			jsonBody = new JSONObject();
			jsonBody.put("error_code", this.getError_code());
			jsonBody.put("status", this.getStatus());
			return jsonBody.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Falls back to an empty JSON object rather than null when building the text fails.
		return "{}";
	}
}
