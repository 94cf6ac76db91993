/*
 * Parses the JSON reply to a payment request into one result object, and can write it back as JSON
 * text. Order number, order status, pay time, remark, message, charset, language and signature are
 * optional and are only set when their key is present. Status and error code live in the base
 * model. Parse failures are caught and mapped to error code PAY_9999 with status "F", so the
 * constructor never throws on bad input.
 */
package com.lenovo.leos.pay.model;

import android.util.Log;

import com.lenovo.leos.pay.BasePaymentModel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 支付返回对象
 */
public class PaymentResult extends BasePaymentModel implements Serializable {

	private static final long serialVersionUID = 945455377539264602L;
	
	/** 字符集 */
	private String input_charset;
	/** 语言 */
	private String language;

	/** 订单号 */
	private String orderNo;
	/** 订单时间 */
	private String orderTime;
	/** 订单状态 */
	private String orderStatus;

	/** 返回消息描述 */
	private String res_mes;
	
	/** 备注信息 */
	private String remark;
	
	/** 签名类型*/
	private String sign_type;
	
	/** 签名*/
	private String sign;

	private static final String TAG = "PK_LEPAYMENT";
	/**
	 *  json构造函数
	 */
	public PaymentResult(String json) {
		super();
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			/*字符集*/
			if(obj.has("input_charset")){
				this.input_charset = obj.getString("input_charset");				
			}
			/*语言*/
			if(obj.has("language")){
				this.language = obj.getString("language");				
			}
			/*订单号*/
			if(obj.has("order_no")){
				// Reply keys are snake_case and do not always match the field names, so each key
				// is mapped by hand: "order_no" to orderNo, "order_status" to orderStatus.
				this.orderNo = obj.getString("order_no");				
			}
			/*订单状态*/
			if(obj.has("order_status")){
				this.orderStatus = obj.getString("order_status");				
			}
			/*获取支付时间*/
			if(obj.has("pay_time")){
				// The reply's "pay_time" key is what fills orderTime.
				this.orderTime = obj.getString("pay_time");				
			}
			/*备注信息*/
			if(obj.has("remark")){
				this.remark = obj.getString("remark");				
			}
			/*返回消息描述*/
			if(obj.has("message")){
				// The description text arrives as "message" and is stored in res_mes.
				this.res_mes = obj.getString("message");				
			}
			/*签名*/
			if(obj.has("sign")){
				this.sign = obj.getString("sign");				
			}
			/*签名类型*/
			if(obj.has("sign_type")){
				this.sign_type = obj.getString("sign_type");				
			}
			/*状态码*/
			if(obj.has("status")){
				this.setStatus(obj.getString("status"));
			}
			/*错误码*/
			if(obj.has("res_code")){
				// Error code comes from "res_code". A key missing here leaves whatever the base
				// model's constructor set.
				this.setError_code(obj.getString("res_code"));
			}
			
		}catch (JSONException e) {
			// Overwrites any status or error code already read, while the fields parsed before the
			// failing key keep their values.
			this.setError_code("PAY_9999");
			this.res_mes = "系统错误";
			this.setStatus("F");
			
			Log.e(TAG, "parse json error：" + json);
		}
	}

	public String getInput_charset() {
		return input_charset;
	}

	public void setInput_charset(String input_charset) {
		this.input_charset = input_charset;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getRes_mes() {
		return res_mes;
	}

	public void setRes_mes(String res_mes) {
		this.res_mes = res_mes;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getSign_type() {
		return sign_type;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		JSONObject jsonBody = null;
		try {
			jsonBody = new JSONObject();
			// The output keys follow the Java field names (orderNo, orderTime, orderStatus,
			// res_mes), not the reply's keys. This text therefore does not round-trip through the
			// JSON constructor.
			jsonBody.put("sign", sign);
			jsonBody.put("sign_type", sign_type);
			jsonBody.put("remark", remark);
			jsonBody.put("res_mes", res_mes);
			jsonBody.put("error_code", this.getError_code());
			jsonBody.put("language", language);
			jsonBody.put("orderStatus", orderStatus);
			jsonBody.put("orderTime", orderTime);
			jsonBody.put("orderNo", orderNo);
			jsonBody.put("input_charset", input_charset);
			jsonBody.put("error_code", this.getError_code());
			jsonBody.put("status", this.getStatus());
			return jsonBody.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Returns an empty JSON object rather than null when a put fails.
		return "{}";
	}

}
