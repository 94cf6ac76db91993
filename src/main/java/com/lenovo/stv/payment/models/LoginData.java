package com.lenovo.stv.payment.models;

/**
 * The Lenovo ID server's answer to a login, a registration or a QR login poll: status "success"
 * with the account's tickets in data, or a message.
 */
public class LoginData {
	public int code;
	public String status;
	public String message;
	/**
	 * May be null, for instance on a refused login; check status before using it.
	 */
	public Data data;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	/**
	 * Gson fills whichever fields are present; times and TTLs stay strings as sent.
	 */
	public static class Data {
		public String accountId;
		public String tgt;
		public String tgtTime;
		public String tgtTTL;
		public String st;
		public String stTime;
		public String stTTL;
		public UserInfo userInfo;

		public UserInfo getUserInfo() {
			return userInfo;
		}
	}

	public static class UserInfo {
		public String userName;

		public String getUserName() {
			return userName;
		}
	}
}
