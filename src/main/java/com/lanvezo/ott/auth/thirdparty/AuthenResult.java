/*
 * Holds the outcome of an authentication call as a return code, a message and a flat set of user
 * and server-address fields, filled either from a JSON reply or from a database row. For JSON, a
 * caller builds the object with the raw text and optional extra key names, then must call parse().
 * parse() reads Response.Header for the code and message and, only when the code is not negative,
 * copies Response.Body keys into the fields and the requested extra keys into Values. The Cursor
 * factory fills the same fields from columns with the same names and leaves the code and message
 * at their defaults.
 */
package com.lanvezo.ott.auth.thirdparty;

import android.database.Cursor;

import com.lanvezo.ott.auth.thirdparty.utils.Utils;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Mutable and unsynchronized; parse() writes fields directly without clearing them first, so a
 * second parse whose code is negative leaves the previous body fields in place.
 */
public class AuthenResult {

	/**
	 * Return code. It stays at -9999 until a Header supplies RC, and parse() skips the Body for
	 * any value below 0, so a reply with no Header never fills the user fields unless setRC()
	 * stored a non-negative code earlier.
	 */
	private int RC = -9999;// 返回码
	/**
	 * Message paired with RC. The default text remains when no Header is present, but a Header
	 * without RM replaces it with the empty string, since optString falls back to that.
	 */
	private String RM = "未知错误";// 返回码描述
	/**
	 * One slot per entry of args, in the same order; null until parse() reaches the Body with a
	 * non-empty args array.
	 */
	private Object[] Values = null;// 持有值

	/**
	 * Raw reply text handed to parse(); it is not cleared afterwards and appears in toString().
	 */
	private String json = null;// 原始数据
	/**
	 * Extra Body key names whose values parse() collects into Values by index.
	 */
	private String[] args = null;// 获取的字段数组

	/**
	 * Filled by parse() from the Body key of the same name, with the empty string for a missing
	 * string key and 0 for a missing int key, or by the Cursor factory from the column of the same
	 * name.
	 */
	private String UserID;
	private String UserToken;
	private String UserGroup;
	private String UserGroup2;
	/**
	 * Read with optInt, so a numeric string in the reply is converted and anything non-numeric
	 * yields the default 0.
	 */
	private int ForcedUpgrade;
	/**
	 * The string literals in parse() and the Cursor factory must stay spelled exactly like the
	 * reply keys and column names, including DTAlogAdress, or the matching field is silently left
	 * at its default.
	 */
	private String ServiceAddress;
	private String LOGAddress;
	private String LOGAddress2;
	private String SmallThirdAddress;
	private String SmallThirdAddress2;
	private String DTAlogAdress;
	private String DTAlogAdress2;
	private String DRMSrvAddress;
	private String DRMSrvAddress2;
	private String IMGSrvAddress;
	private String IMGSrvAddress2;
	private String UpgradeSrvAddress;
	private String UpgradeSrvAddress2;
	private String PlaySrvAddress;
	private String PlaySrvAddress2;
	private String EpgSrvAddress;
	private String EpgSrvAddress2;
	private String AAASrvAddress;
	private String AAASrvAddress2;
	private String AAASrvAddress3;
	private String ModuleAddress;
	private String ModuleAddress2;
	private String MsgSrvAddress;
	private String MsgSrvAddress2;
	private String PayAgentAddress;
	private String PayAgentAddress2;
	/**
	 * Both bind values are ints and default to 0 when the Body lacks the key.
	 */
	private int  BindStatus;
	private int  BindTimeout;
	private String  DefaultLauncherAction;
	private String  DefaultLauncherParam;
	private String  MarketAddress;
	private String  MarketAddress2;
	

	/**
	 * @return the serviceAddress
	 */
	public String getServiceAddress() {
		// Getters return fields as stored: null strings and 0 ints until one of the fill paths or
		// a setter assigns them.
		return ServiceAddress;
	}

	/**
	 * @return the lOGAddress
	 */
	public String getLOGAddress() {
		return LOGAddress;
	}

	/**
	 * @return the lOGAddress2
	 */
	public String getLOGAddress2() {
		return LOGAddress2;
	}

	/**
	 * @return the smallThirdAddress
	 */
	public String getSmallThirdAddress() {
		return SmallThirdAddress;
	}

	/**
	 * @return the smallThirdAddress2
	 */
	public String getSmallThirdAddress2() {
		return SmallThirdAddress2;
	}

	/**
	 * @return the dTAlogAdress
	 */
	public String getDTAlogAdress() {
		return DTAlogAdress;
	}

	/**
	 * @return the dTAlogAdress2
	 */
	public String getDTAlogAdress2() {
		return DTAlogAdress2;
	}

	/**
	 * @return the dRMSrvAddress
	 */
	public String getDRMSrvAddress() {
		return DRMSrvAddress;
	}

	/**
	 * @return the dRMSrvAddress2
	 */
	public String getDRMSrvAddress2() {
		return DRMSrvAddress2;
	}

	/**
	 * @return the iMGSrvAddress
	 */
	public String getIMGSrvAddress() {
		return IMGSrvAddress;
	}

	/**
	 * @return the iMGSrvAddress2
	 */
	public String getIMGSrvAddress2() {
		return IMGSrvAddress2;
	}

	/**
	 * @return the upgradeSrvAddress
	 */
	public String getUpgradeSrvAddress() {
		return UpgradeSrvAddress;
	}

	/**
	 * @return the upgradeSrvAddress2
	 */
	public String getUpgradeSrvAddress2() {
		return UpgradeSrvAddress2;
	}

	/**
	 * @return the playSrvAddress
	 */
	public String getPlaySrvAddress() {
		return PlaySrvAddress;
	}

	/**
	 * @return the playSrvAddress2
	 */
	public String getPlaySrvAddress2() {
		return PlaySrvAddress2;
	}

	/**
	 * @return the epgSrvAddress
	 */
	public String getEpgSrvAddress() {
		return EpgSrvAddress;
	}

	/**
	 * @return the epgSrvAddress2
	 */
	public String getEpgSrvAddress2() {
		return EpgSrvAddress2;
	}

	/**
	 * @return the aAASrvAddress
	 */
	public String getAAASrvAddress() {
		return AAASrvAddress;
	}

	/**
	 * @return the aAASrvAddress2
	 */
	public String getAAASrvAddress2() {
		return AAASrvAddress2;
	}

	/**
	 * @return the aAASrvAddress3
	 */
	public String getAAASrvAddress3() {
		return AAASrvAddress3;
	}

	/**
	 * @return the moduleAddress
	 */
	public String getModuleAddress() {
		return ModuleAddress;
	}

	/**
	 * @return the moduleAddress2
	 */
	public String getModuleAddress2() {
		return ModuleAddress2;
	}

	/**
	 * @return the msgSrvAddress
	 */
	public String getMsgSrvAddress() {
		return MsgSrvAddress;
	}
	
		/**
		 * @return the msgSrvAddress2
		 */
		public String getMsgSrvAddress2() {
			return MsgSrvAddress2;
		}
		
	
		
		
	/**
	 * @return the payAgentAddress
	 */
	public String getPayAgentAddress() {
		return PayAgentAddress;
	}
	

		/**
		 * @return the payAgentAddress2
		 */
		public String getPayAgentAddress2() {
			return PayAgentAddress2;
		}
	

	/**
	 * @return the BindStatus
	 */
	public int getBindStatus() {
		return BindStatus;
	}
	
		/**
		 * @return the bindTimeout
		 */
		public int getBindTimeout() {
			return BindTimeout;
		}
		
		
	/**
	 * @return the defaultLauncherAction
	 */
	public String getDefaultLauncherAction() {
		return DefaultLauncherAction;
	}
	
		/**
		 * @return the defaultLauncherParam
		 */
		public String getDefaultLauncherParam() {
			return DefaultLauncherParam;
		}
				
	
	
	/**
	 * @return the marketAddress
	 */
	public String getMarketAddress() {
		return MarketAddress;
	}

	/**
	 * @return the marketAddress2
	 */
	public String getMarketAddress2() {
		return MarketAddress2;
	}
	
	
	
	/**
	 * @return the uSERID
	 */
	public String getUserID() {
		return UserID;
	}

	/**
	 * @return the uSERTOKEN
	 */
	public String getUserToken() {
		return UserToken;
	}

	/**
	 * @return the uSERGROUP
	 */
	public String getUserGroup() {
		return UserGroup;
	}

	/**
	 * @return the uSERGROUP2
	 */
	public String getUserGroup2() {
		return UserGroup2;
	}
	
	
	/**
	 * @return the fORCEDUPGRADE
	 */
	public int getForcedUpgrade() {
		return ForcedUpgrade;
	}

	/**
	 * 创建待解析的结果对象，需调用parse()解析
	 * @param json 要解析的Json字符串
	 * @param params 要获取的字段名
	 */
	public static AuthenResult getAuthenResult(String json, String... params) {
		// Only stores the arguments; nothing is parsed until parse() is called. With no params the
		// varargs array is empty, which parse() treats like null, so Values stays null.
		return new AuthenResult(json, params);
	}
	
	/**
	 * 从数据库取数据
	 * @param c 数据库游标
	 */


	public static AuthenResult getAuthenResult(Cursor c) {
		// RC and RM keep their defaults (-9999 and the default message) and json, args and Values
		// stay null, so getRC() on a result built here is negative even when every column is
		// present.
		AuthenResult ret = new AuthenResult();
		// Column names mirror the JSON keys parse() reads, so both paths fill identical fields.
		ret.setUserID(Utils.getString(c, "UserID"));
		ret.setUserToken(Utils.getString(c, "UserToken"));
		ret.setUserGroup(Utils.getString(c, "UserGroup"));
		ret.setUserGroup2(Utils.getString(c, "UserGroup2"));
		// ForcedUpgrade, BindStatus and BindTimeout are the only columns read as ints; the rest
		// are read as strings.
		ret.setForcedUpgrade(Utils.getInt(c, "ForcedUpgrade"));
		ret.setServiceAddress(Utils.getString(c, "ServiceAddress"));
		ret.setLOGAddress(Utils.getString(c, "LOGAddress"));
		ret.setLOGAddress2(Utils.getString(c, "LOGAddress2"));
		ret.setSmallThirdAddress(Utils.getString(c, "SmallThirdAddress"));
		ret.setSmallThirdAddress2(Utils.getString(c, "SmallThirdAddress2"));
		ret.setDTAlogAdress(Utils.getString(c, "DTAlogAdress"));
		ret.setDTAlogAdress2(Utils.getString(c, "DTAlogAdress2"));
		ret.setDRMSrvAddress(Utils.getString(c, "DRMSrvAddress"));
		ret.setDRMSrvAddress2(Utils.getString(c, "DRMSrvAddress2"));
		ret.setIMGSrvAddress(Utils.getString(c, "IMGSrvAddress"));
		ret.setIMGSrvAddress2(Utils.getString(c, "IMGSrvAddress2"));
		ret.setUpgradeSrvAddress(Utils.getString(c, "UpgradeSrvAddress"));
		ret.setUpgradeSrvAddress2(Utils.getString(c, "UpgradeSrvAddress2"));
		ret.setPlaySrvAddress(Utils.getString(c, "PlaySrvAddress"));
		ret.setPlaySrvAddress2(Utils.getString(c, "PlaySrvAddress2"));
		ret.setEpgSrvAddress(Utils.getString(c, "EpgSrvAddress"));
		ret.setEpgSrvAddress2(Utils.getString(c, "EpgSrvAddress2"));
		ret.setAAASrvAddress(Utils.getString(c, "AAASrvAddress"));
		ret.setAAASrvAddress2(Utils.getString(c, "AAASrvAddress2"));
		ret.setAAASrvAddress3(Utils.getString(c, "AAASrvAddress3"));
		ret.setModuleAddress(Utils.getString(c, "ModuleAddress"));
		ret.setModuleAddress2(Utils.getString(c, "ModuleAddress2"));
		ret.setMsgSrvAddress(Utils.getString(c, "MsgSrvAddress"));
		ret.setMsgSrvAddress2(Utils.getString(c, "MsgSrvAddress2"));
		ret.setPayAgentAddress(Utils.getString(c, "PayAgentAddress"));	
		ret.setPayAgentAddress2(Utils.getString(c, "PayAgentAddress2"));	
		ret.setBindStatus(Utils.getInt(c, "BindStatus"));	
		ret.setBindTimeout(Utils.getInt(c, "BindTimeout"));		
		ret.setDefaultLauncherAction(Utils.getString(c, "DefaultLauncherAction"));
		ret.setDefaultLauncherParam(Utils.getString(c, "DefaultLauncherParam"));		
		ret.setMarketAddress(Utils.getString(c, "MarketAddress"));	
		ret.setMarketAddress2(Utils.getString(c, "MarketAddress2"));
		
		return ret;
	}

	/**
	 * 默认构造函数
	 */
	public AuthenResult() {

	}

	/**
	 * 构造函数
	 * @param json 要解析的Json字符串
	 * @param params 要获取的字段名
	 */
	public AuthenResult(String json, String[] params) {
		// Keeps references to the given string and array, so changes the caller makes to the array
		// before parse() are seen by it.
		this.json = json;
		this.args = params;
	}

	/**
	 * 解析函数
	 */
	public void parse() {
		// How malformed text is handled is up to Utils.getJSONObject; a null result ends parse()
		// with every field untouched.
		JSONObject jo = Utils.getJSONObject(this.json);
		if (jo != null) {
			// optJSONObject returns null when the key is missing or not an object, so each missing
			// level simply stops the parse at that point.
			JSONObject resp = jo.optJSONObject("Response");
			if (resp != null) {
				// parseHeader
				JSONObject header = resp.optJSONObject("Header");
				if (header != null) {
					// A missing or non-numeric RC inside a present Header resets the code to
					// -9999, overriding anything setRC() stored before.
					setRC(header.optInt("RC", -9999));
					setRM(header.optString("RM"));
				}

				// parseBody
				if (this.RC >= 0) {
					JSONObject body = resp.optJSONObject("Body");
					if (body != null) {
						// Every string key is read with an empty-string fallback and every int key
						// with 0, so absent keys never leave a field null after a successful
						// parse.
						setUserID(body.optString("UserID", ""));
						setUserToken(body.optString("UserToken", ""));

						setUserGroup(body.optString("UserGroup", ""));
						setUserGroup2(body.optString("UserGroup2", ""));
						
						
						setForcedUpgrade(	body.optInt("ForcedUpgrade", 0)			);							
						setServiceAddress(	body.optString("ServiceAddress", "")				);						
						setLOGAddress(	body.optString("LOGAddress", "")					);												
						setLOGAddress2(	body.optString("LOGAddress2", "")					);												
						setSmallThirdAddress(	body.optString("SmallThirdAddress", "")					);
						setSmallThirdAddress2(	body.optString("SmallThirdAddress2", "")					);				
						setDTAlogAdress(	body.optString("DTAlogAdress", "")					);
						setDTAlogAdress2(	body.optString("DTAlogAdress2", "")					);
						setDRMSrvAddress(	body.optString("DRMSrvAddress", "")				);
						setDRMSrvAddress2(	body.optString("DRMSrvAddress2", "")				);
						setIMGSrvAddress(	body.optString("IMGSrvAddress", "")				);
						setIMGSrvAddress2(	body.optString("IMGSrvAddress2", "")				);
						setUpgradeSrvAddress(	body.optString("UpgradeSrvAddress", "")				);
						setUpgradeSrvAddress2(	body.optString("UpgradeSrvAddress2", "")				);
						setPlaySrvAddress(	body.optString("PlaySrvAddress", "")				);	
						setPlaySrvAddress2(	body.optString("PlaySrvAddress2", "")				);	
						setEpgSrvAddress(	body.optString("EpgSrvAddress", "")				);
						setEpgSrvAddress2(	body.optString("EpgSrvAddress2", "")				);
						setAAASrvAddress(	body.optString("AAASrvAddress", "")				);
						setAAASrvAddress2(	body.optString("AAASrvAddress2", "")				);
						setAAASrvAddress3(	body.optString("AAASrvAddress3", "")				);
						setModuleAddress(	body.optString("ModuleAddress", "")				);
						setModuleAddress2(	body.optString("ModuleAddress2", "")				);
						setMsgSrvAddress(	body.optString("MsgSrvAddress", "")				);
						setMsgSrvAddress2(	body.optString("MsgSrvAddress2", "")				);
						setPayAgentAddress(	body.optString("PayAgentAddress", "")				);	
						setPayAgentAddress2(	body.optString("PayAgentAddress2", "")				);	
						setBindStatus(		body.optInt("BindStatus", 0)			);
						setBindTimeout(		body.optInt("BindTimeout", 0)			);
						setDefaultLauncherAction(	body.optString("DefaultLauncherAction", "")				);	
						setDefaultLauncherParam(	body.optString("DefaultLauncherParam", "")				);	
						setMarketAddress(	body.optString("MarketAddress", "")				);	
						setMarketAddress2(	body.optString("MarketAddress2", "")				);	
						
						// Extra keys are collected only when args is non-empty; with null or
						// zero-length args, Values keeps its earlier value.
						if (this.args != null && this.args.length > 0) {

							// Values is reallocated on every parse that reaches here and sized to
							// args, so its indices always match args.
							Values = new Object[this.args.length];
							for (int i = 0, size = this.args.length; i < size; i++) {
								// opt returns null for an absent key and the stored object
								// otherwise, so a nested object arrives as a JSONObject and an
								// explicit JSON null as JSONObject.NULL rather than null. Example:
								// args {"UserID","Extra"} with Body {"UserID":"u1"} gives Values
								// {"u1", null}.
								if (body.opt(this.args[i]) != null) {

									Values[i] = body.opt(this.args[i]);
								} else {
									Values[i] = null;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Check this after parse(): a negative value means that call did not fill the body fields.
	 */
	public int getRC() {
		return RC;
	}

	public String getRM() {
		return RM;
	}

	/**
	 * Returns the internal array itself, not a copy; entries line up with getArgs(), and a null
	 * entry means the key was absent from the Body.
	 */
	public Object[] getValues() {
		return Values;
	}

	public String[] getArgs() {
		return args;
	}

	/**
	 * Only has an effect on parse() when the reply has no Header, since a present Header always
	 * overwrites RC.
	 */
	public void setRC(int rC) {
		RC = rC;
	}

	public void setRM(String rM) {
		RM = rM;
	}

	/**
	 * Replaces the array directly; the next parse() with non-empty args replaces it again.
	 */
	public void setValues(Object[] values) {
		Values = values;
	}

	/**
	 * Together with setArgs, lets a default-constructed instance be prepared for parse(); neither
	 * setter triggers parsing.
	 */
	public void setJson(String json) {
		this.json = json;
	}

	public void setArgs(String[] args) {
		this.args = args;
	}

	/**
	 * Plain assignments shared by both fill paths, with no validation or trimming of the value.
	 */
	public void setUserID(String userID) {
		UserID = userID;
	}

	public void setUserToken(String userToken) {
		UserToken = userToken;
	}

	public void setUserGroup(String userGroup) {
		UserGroup = userGroup;
	}

	public void setUserGroup2(String userGroup2) {
		UserGroup2 = userGroup2;
	}
	public void setForcedUpgrade(int forcedUpgrade) {
		ForcedUpgrade = forcedUpgrade;
	}

	public void setServiceAddress(String serviceAddress) {
		ServiceAddress = serviceAddress;
	}

	public void setLOGAddress(String lOGAddress) {
		LOGAddress = lOGAddress;
	}

	public void setLOGAddress2(String lOGAddress2) {
		LOGAddress2 = lOGAddress2;
	}

	public void setSmallThirdAddress(String smallThirdAddress) {
		SmallThirdAddress = smallThirdAddress;
	}

	public void setSmallThirdAddress2(String smallThirdAddress2) {
		SmallThirdAddress2 = smallThirdAddress2;
	}

	public void setDTAlogAdress(String dTAlogAdress) {
		DTAlogAdress = dTAlogAdress;
	}

	public void setDTAlogAdress2(String dTAlogAdress2) {
		DTAlogAdress2 = dTAlogAdress2;
	}

	public void setDRMSrvAddress(String dRMSrvAddress) {
		DRMSrvAddress = dRMSrvAddress;
	}

	public void setDRMSrvAddress2(String dRMSrvAddress2) {
		DRMSrvAddress2 = dRMSrvAddress2;
	}

	public void setIMGSrvAddress(String iMGSrvAddress) {
		IMGSrvAddress = iMGSrvAddress;
	}

	public void setIMGSrvAddress2(String iMGSrvAddress2) {
		IMGSrvAddress2 = iMGSrvAddress2;
	}

	public void setUpgradeSrvAddress(String upgradeSrvAddress) {
		UpgradeSrvAddress = upgradeSrvAddress;
	}

	public void setUpgradeSrvAddress2(String upgradeSrvAddress2) {
		UpgradeSrvAddress2 = upgradeSrvAddress2;
	}

	public void setPlaySrvAddress(String playSrvAddress) {
		PlaySrvAddress = playSrvAddress;
	}

	public void setPlaySrvAddress2(String playSrvAddress2) {
		PlaySrvAddress2 = playSrvAddress2;
	}

	public void setEpgSrvAddress(String epgSrvAddress) {
		EpgSrvAddress = epgSrvAddress;
	}

	public void setEpgSrvAddress2(String epgSrvAddress2) {
		EpgSrvAddress2 = epgSrvAddress2;
	}

	public void setAAASrvAddress(String aAASrvAddress) {
		AAASrvAddress = aAASrvAddress;
	}

	public void setAAASrvAddress2(String aAASrvAddress2) {
		AAASrvAddress2 = aAASrvAddress2;
	}

	public void setAAASrvAddress3(String aAASrvAddress3) {
		AAASrvAddress3 = aAASrvAddress3;
	}

	public void setModuleAddress(String moduleAddress) {
		ModuleAddress = moduleAddress;
	}
	public void setModuleAddress2(String moduleAddress2) {
		ModuleAddress2 = moduleAddress2;
	}

	public void setMsgSrvAddress(String msgSrvAddress) {
		MsgSrvAddress = msgSrvAddress;
	}
	public void setMsgSrvAddress2(String msgSrvAddress2) {
		MsgSrvAddress2 = msgSrvAddress2;
	}
	
	public void setPayAgentAddress(String payAgentAddress) {
		PayAgentAddress = payAgentAddress;
	}
	public void setPayAgentAddress2(String payAgentAddress2) {
		PayAgentAddress2= payAgentAddress2;
	}
	

	/**
	 * @param bindStatus the bindStatus to set
	 */
	public void setBindStatus(int bindStatus) {
		BindStatus = bindStatus;
	}
	
	/**
	 * @param bindTimeout the bindTimeout to set
	 */
	public void setBindTimeout(int bindTimeout) {
		BindTimeout = bindTimeout;
	}
	
	
	public void setDefaultLauncherAction(String defaultLauncherAction) {
		DefaultLauncherAction = defaultLauncherAction;
	}
	public void setDefaultLauncherParam(String defaultLauncherParam) {
		DefaultLauncherParam= defaultLauncherParam;
	}
	
	/**
	 * @param marketAddress the marketAddress to set
	 */
	public void setMarketAddress(String marketAddress) {
		MarketAddress= marketAddress;
	}		
	public void setMarketAddress2(String marketAddress2) {
		MarketAddress2= marketAddress2;
	}

	@Override
	public String toString() {
		// Prints every field, including the raw json; Arrays.toString prints "null" for a null
		// args or Values array instead of throwing.
		return "AuthenResult [RC=" + RC + ", RM=" + RM + ", Values="
				+ Arrays.toString(Values) + ", json=" + json + ", args="
				+ Arrays.toString(args) + ", UserID=" + UserID
				+ ", UserToken=" + UserToken + ", UserGroup=" + UserGroup 
				+ ", UserGroup2=" + UserGroup2
				+ ", ForcedUpgrade=" + ForcedUpgrade
				+ ", ServiceAddress=" + ServiceAddress
				+ ", LOGAddress=" + LOGAddress
				+ ", LOGAddress2=" + LOGAddress2
				+ ", SmallThirdAddress=" + SmallThirdAddress
				+ ", SmallThirdAddress2=" + SmallThirdAddress2
				+ ", DTAlogAdress=" + DTAlogAdress
				+ ", DTAlogAdress2=" + DTAlogAdress2
				+ ", DRMSrvAddress=" + DRMSrvAddress
				+ ", DRMSrvAddress2=" + DRMSrvAddress2
				+ ", IMGSrvAddress=" + IMGSrvAddress
				+ ", IMGSrvAddress2=" + IMGSrvAddress2
				+ ", UpgradeSrvAddress=" + UpgradeSrvAddress
				+ ", UpgradeSrvAddress2=" + UpgradeSrvAddress2
				+ ", PlaySrvAddress=" + PlaySrvAddress
				+ ", PlaySrvAddress2=" + PlaySrvAddress2
				+ ", EpgSrvAddress=" + EpgSrvAddress
				+ ", EpgSrvAddress2=" + EpgSrvAddress2
				+ ", AAASrvAddress=" + AAASrvAddress
				+ ", AAASrvAddress2=" + AAASrvAddress2
				+ ", AAASrvAddress3=" + AAASrvAddress3
				+ ", ModuleAddress=" + ModuleAddress
				+ ", ModuleAddress2=" + ModuleAddress2
				+ ", MsgSrvAddress=" + MsgSrvAddress
				+ ", MsgSrvAddress2=" + MsgSrvAddress2
				+ ", PayAgentAddress=" + PayAgentAddress
				+ ", PayAgentAddress2=" + PayAgentAddress2
				+ ", BindStatus=" + BindStatus
				+ ", BindTimeout=" + BindTimeout
				+ ", DefaultLauncherAction=" + DefaultLauncherAction
				+ ", DefaultLauncherParam=" + DefaultLauncherParam
				+ ", MarketAddress=" + MarketAddress
				+ ", MarketAddress2=" + MarketAddress2
				+ "]";
	}

	

	
}
