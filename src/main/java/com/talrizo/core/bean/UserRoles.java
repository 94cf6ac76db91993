package com.talrizo.core.bean;

/**
 * A user account as the user service returns it. A fake user stands in while nobody is logged in.
 */
public class UserRoles extends BaseBean {

	private long id;
	private String token;
	private String username;
	private String avatar;
	/**
	 * Boxed, so an unknown gender stays null rather than 0.
	 */
	private Integer gender;
	private String mobile;
	private String adcode;
	private boolean admin;
	private boolean firstLogin;
	private boolean fake;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean isFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(boolean firstLogin) {
		this.firstLogin = firstLogin;
	}

	public boolean isFake() {
		return fake;
	}

	public void setFake(boolean fake) {
		this.fake = fake;
	}

	/**
	 * Null-safe: a null user is never an admin.
	 */
	public static boolean isAdmin(UserRoles user) {
		return user != null && user.isAdmin();
	}

	/**
	 * Null-safe: a null user is never on a first login.
	 */
	public static boolean isFirstLogin(UserRoles user) {
		return user != null && user.isFirstLogin();
	}

	/**
	 * Whether the user name contains the keywords, ignoring case. A null user never matches.
	 */
	public static boolean isMatchKeywords(UserRoles user, String keywords) {
		// A null name or null keywords give false instead of throwing.
		if (user == null || user.getUsername() == null || keywords == null) {
			return false;
		}
		// Keywords are trimmed but the name is not; an empty or blank keyword matches every user
		// who has a name.
		return user.getUsername().toLowerCase().contains(keywords.trim().toLowerCase());
	}

}
