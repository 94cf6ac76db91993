/*
 * Parses the JSON reply to an account-balance query into one result object, and can turn it back
 * into JSON text. Status and error code go to the shared base model. Each element of the "account"
 * array becomes one Account_balance in a list owned by this object. A reply that cannot be parsed
 * does not throw: it leaves the object marked failed with error code PAY_9999.
 */
package com.lenovo.leos.pay.model;

import android.util.Log;

import com.lenovo.leos.pay.BasePaymentModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 查询账户余额返回对象
 */
public class AccountResult extends BasePaymentModel implements Serializable{
	
	private static final long serialVersionUID = -6664051986841533735L;
	
	/** 字符集 */
	private String input_charset;

	/** 签名类型 */
	private String sign_type;
	
	/** 签名 */
	private String sign;
	
	/**
	 * Starts empty and is never reassigned. The JSON constructor and addAccount_balance append to
	 * it, and the getter returns this same list, so a caller's changes show up here.
	 */
	private List<Account_balance> account_balance_List = new ArrayList<Account_balance>();
	/** 账期 */
	private String account_date;
	/** 返回消息描述 */
	private String res_mes;

	public AccountResult() {
	}

	private static final String TAG = "PK_LEPAYMENT";
	
	/**
	 *  json构造函数
	 */
	public AccountResult(String json) {
		super();
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			
			/*字符集*/
			if(obj.has("input_charset")){
				this.input_charset = obj.getString("input_charset");				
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
				// The status text is kept as given; on a parse failure it becomes "F".
				this.setStatus(obj.getString("status"));
			}
			/*错误码*/
			if(obj.has("res_code")){
				// The reply's "res_code" key is stored as the base model's error code.
				this.setError_code(obj.getString("res_code"));
			}
			/*账户余额对象*/
			if(obj.has("account")){
				// getJSONArray and getJSONObject throw when "account" is not an array or an
				// element is not an object. That sends control to the catch below, and entries
				// added before the bad element stay in the list.
				JSONArray array = obj.getJSONArray("account");
				for(int index=0 ;index < array.length();index++){
					JSONObject account = array.getJSONObject(index);
					Account_balance accountBalance = new Account_balance(account);
					account_balance_List.add(accountBalance);
				}
			}
		} catch (JSONException e) {
			// These values overwrite any status or error code read earlier in the try block, but
			// fields such as sign that were already read keep their values.
			this.setError_code("PAY_9999");
			this.res_mes = "系统错误";
			this.setStatus("F");
			
			Log.e(TAG, "json to object AccountResult. json:" + json);
			
		}
	}
	
	public String getSign_type() {
		return sign_type;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}
	
	public String getInput_charset() {
		return input_charset;
	}

	public void setInput_charset(String input_charset) {
		this.input_charset = input_charset;
	}
	/**
	 * 账期
	 * @return
	 */
	public String getAccount_date() {
		return account_date;
	}

	public void setAccount_date(String account_date) {
		this.account_date = account_date;
	}
	public String getRes_mes() {
		return res_mes;
	}

	public void setRes_mes(String res_mes) {
		this.res_mes = res_mes;
	}
	
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
	public void addAccount_balance(Account_balance account_balance) {
		account_balance_List.add(account_balance);
	} 
	
	/**
	 * Returns the live list, not a copy; it is empty, never null, when the reply had no accounts.
	 */
	public List<Account_balance> getAccount_balance_List() {
		return account_balance_List;
	}
	
	@Override
	public String toString() {
		// Builds a fresh JSON object on every call; null is returned only if JSONObject.put
		// throws.
		JSONObject jsonBody = null;
		try {
			jsonBody = new JSONObject();
			jsonBody.put("account_date", account_date);
			jsonBody.put("input_charset", input_charset);
			jsonBody.put("error_code", this.getError_code());
			jsonBody.put("res_mes", res_mes);
			jsonBody.put("sign", sign);
			jsonBody.put("sign_type", sign_type);
			jsonBody.put("error_code", this.getError_code());
			jsonBody.put("status", this.getStatus());
			JSONArray array = new JSONArray();
			JSONObject  json_account = null;
			Account_balance accountBalance = null;
			for(int index= 0;index<account_balance_List.size();index++){
				json_account = new JSONObject();
				accountBalance = account_balance_List.get(index);
				
				json_account.put("account_balance",accountBalance.getAccount_balance());
				json_account.put("account_des",accountBalance.getAccount_des());
				json_account.put("account_status",accountBalance.getAccount_status());
				json_account.put("account_type",accountBalance.getAccount_type());
				array.put(json_account);
			}
			// The entries are written under "account_balance_List", not "account" as in the parsed
			// input, so this text cannot be fed back into the JSON constructor to rebuild the
			// list.
			jsonBody.put("account_balance_List", array);
			return jsonBody.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
