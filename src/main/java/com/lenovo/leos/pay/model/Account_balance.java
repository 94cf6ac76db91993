package com.lenovo.leos.pay.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One entry of the "account" array of a balance reply.
 */
public class Account_balance implements Serializable {

	/**
	 * Fixed so serialized instances stay readable as long as the fields do not change.
	 */
	private static final long serialVersionUID = 1L;

	/** balance */
	private String account_balance;
	/** description */
	private String account_des;
	/** status */
	private String account_status;
	/** type */
	private String account_type;

	public Account_balance(JSONObject account) {
		// A missing key gives null rather than an empty string. Non-string values such as numbers
		// come back as text.
		this.account_balance = account.optString("account_balance", null);
		this.account_des = account.optString("account_des", null);
		this.account_status = account.optString("account_status", null);
		this.account_type = account.optString("account_type", null);
	}

	public String getAccount_balance() {
		return account_balance;
	}

	public String getAccount_des() {
		return account_des;
	}

	public String getAccount_status() {
		return account_status;
	}

	public String getAccount_type() {
		return account_type;
	}
}
