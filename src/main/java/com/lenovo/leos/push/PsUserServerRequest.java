/*
 * Talks to the "uss" authentication server: it registers a device account, gets a TGT with the
 * stored user name and password, renews that TGT, and fetches a service ticket for a realm. Each
 * public method reads device details and stored "PushUser" values, builds a URL and parameter
 * string, and sends them through the one shared PsPushHttpRequest. The reply becomes either the
 * parsed data or an error string that begins with "USS-". On HTTPS, a -1 code is retried once over
 * HTTPS and a -2 code is resent once over plain HTTP. The later calls read "UserName", "Password"
 * and "TgtData" values that nothing in this class writes.
 */
package com.lenovo.leos.push;

import android.content.Context;

import java.util.UUID;

/**
 * Push Service authentication interface. Interact with authentication server, including registration,
 * query TGTData, etc.
 *
 */
public class PsUserServerRequest
{
	/**
	 * Form content type for every POST here; getStData uses GET and never sends it.
	 */
	private static final String CONTENTTYPE = "application/x-www-form-urlencoded";
	
	/**
	 * Built once when the class loads and shared by every request the class makes.
	 */
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);
	
	/**
	 * Makes a registration password of 48 characters. The first 32 are a random UUID with its
	 * dashes removed. The last 16 are the first 16 characters of an MD5 encoding of that random
	 * part, wrapped in the first 15 characters of the device id's MD5 encoding. The device id's
	 * encoding must be at least 15 characters long, or the substring calls throw.
	 */
	private static String getPasswd(Context context)
	{
		// UUID.toString is always five dash-separated groups (8-4-4-4-12), so indexes 0 to 4 exist
		// and the joined body is 32 characters.
		String[] sPassword = UUID.randomUUID().toString().split("-");		
		String sBody = new StringBuilder(sPassword[0])
						.append(sPassword[1])
						.append(sPassword[2])
						.append(sPassword[3])
						.append(sPassword[4]).toString();
					
		String sDeviceId = PsDeviceInfo.getDeviceId(context);
		String md5DeviceId = MD5PasswordEncoder.instance().encode(sDeviceId);

		// Characters 0–6 of the hashed device id go before the body and characters 7–14 go after
		// it.
		String sPlainBody = new StringBuilder(md5DeviceId.substring(0, 7))
						   .append(sBody)
						   .append(md5DeviceId.subSequence(7, 15)).toString();		
		String md5body = MD5PasswordEncoder.instance().encode(sPlainBody);
	
		// The random part travels in clear, followed by a check value that can be recomputed only
		// with the same device id.
		String sPasswd = new StringBuilder(sBody).append(md5body.substring(0, 16)).toString();
		
		return sPasswd;
	}
	
	/**
	 * Register the account with the server.
	 * 
	 * @param context Application context
	 * 
	 * @return Returns  pid  and the password it was registered with ("pid=...&password=...") if
	 *         success; returns  Error message  if failure.
	 */
	public static String registerAccount(Context context)
	{
		String retMsg = null;
		String sDeviceId = PsDeviceInfo.getDeviceId(context);		
		// A missing device id maps to USS-0201 and a missing credential to USS-0202; the other
		// methods use the same codes.
		if(sDeviceId == null)
			return "USS-0201";
		
		String szPasswd = getPasswd(context);
		if(szPasswd == null)
			return "USS-0202";
		
		// The path is appended directly, so the base URL returned here must end with "/".
		String sServer = PsServerInfo.queryServerUrl(context, "uss");
		
		StringBuilder sBuilder = new StringBuilder(sServer);
		// Device id and its type travel in the query string, while the password and the other
		// device details go in the POST body.
		sBuilder.append("accounts/1.2/pid/new?")
			.append("deviceidtype=").append(PsDeviceInfo.getDeviceidType(context))
			.append("&deviceid=").append(sDeviceId);	
		String sHttpUrl = sBuilder.toString();	
	
		sBuilder = new StringBuilder("password=").append(szPasswd)
			.append("&lang=").append(PsDeviceInfo.getLanguage(context))
			.append("&devicecategory=").append(PsDeviceInfo.getDeviceCategory(context))
			.append("&devicevendor=").append(PsDeviceInfo.getDeviceVendor(context))
			.append("&devicefamily=").append(PsDeviceInfo.getDeviceFamily(context))
			.append("&devicemodel=").append(PsDeviceInfo.getDeviceModel(context))
			.append("&source=").append(PsDeviceInfo.getSource(context));	
		
		// The IMSI is optional and is added only when the device reports one.
		String szImsi = PsDeviceInfo.getSubscriberId(context);
		if (szImsi != null)
			sBuilder.append("&imsi=").append(szImsi);

		String sPostContent = sBuilder.toString();
		PsPushHttpReturn sHttpReturn = null;

		// Only one extra attempt is made: after a -1 the second HTTPS result is used as is, and
		// after a -2 the plain HTTP method is used with the same URL string.
		if (sHttpUrl.startsWith("https://")) {

			sHttpReturn = mRequest.executeHttpsPost(context, sHttpUrl,
					sPostContent, CONTENTTYPE);
			if (sHttpReturn.code == -1) {
				sHttpReturn = mRequest.executeHttpsPost(context, sHttpUrl,
						sPostContent, CONTENTTYPE);
			} else if (sHttpReturn.code == -2) {
				// will retry using http method
				sHttpReturn = mRequest.executeHttpPost(context, sHttpUrl,
						sPostContent, CONTENTTYPE);
			}
		} else
			sHttpReturn = mRequest.executeHttpPost(context, sHttpUrl,
					sPostContent, CONTENTTYPE);

		// Check results
		if (sHttpReturn.code == 200)
			// Returns PID if success, with the password that getTgtData will send.
			retMsg = new StringBuilder(sHttpReturn.body).append("&password=").append(szPasswd).toString();
		else {
			// A missing fault, or one that does not start with "USS", becomes "USS-0" plus the
			// HTTP code. For example, 503 gives "USS-0503" and -1 gives "USS-0-1". The substring
			// call needs a fault string of at least 3 characters.
			String sFaultString = PsXmlDataToolkit.parseFault(context, sHttpReturn.reader);
			if (sFaultString == null)
				retMsg = new StringBuilder("USS-0").append(sHttpReturn.code).toString();	
			else if (!sFaultString.substring(0, 3).equalsIgnoreCase("USS"))
				retMsg = new StringBuilder("USS-0").append(sHttpReturn.code).toString();
			else
				// Error Message
				retMsg = sFaultString;
		}

		return retMsg;
	}	
	
	
	/**
	 * Get TGT Data after registration.
	 * 
	 * @param context Application context
	 * 
	 * @return Returns Error message if failure or user encoded TGT data if success.
	 */
	public static String getTgtData(Context context)
	{
		String retMsg = null;
		String sDeviceId = PsDeviceInfo.getDeviceId(context);		
		if(sDeviceId == null)
			return "USS-0201";		
		

		// The stored UserName is the pid, and both a missing and an empty value give USS-0202.
		String sUserName = PsPushUserData.getValue(context, "PushUser", "UserName");				
		if(null == sUserName)
			return "USS-0202";
		
		if(sUserName.equalsIgnoreCase(""))
			return "USS-0202";
		
		String sServer = PsServerInfo.queryServerUrl(context, "uss");				
		StringBuilder sBuilder = new StringBuilder(sServer);
		// The pid goes in the query string; the password and device details go in the body.
		sBuilder.append("authen/1.2/tgt/pid/get")
			.append("?pid=").append(sUserName);
		String sHttpUrl = sBuilder.toString();			
		
		// There is no null check here, so an unset password is appended as the text "null".
		String szPswd = PsPushUserData.getValue(context, "PushUser", "Password");
		
		sBuilder = new StringBuilder("password=").append(szPswd)
			.append("&source=").append(PsDeviceInfo.getSource(context))				
			.append("&deviceidtype=").append(PsDeviceInfo.getDeviceidType(context))
			.append("&deviceid=").append(sDeviceId)
			.append("&devicecategory=").append(PsDeviceInfo.getDeviceCategory(context))
			.append("&devicevendor=").append(PsDeviceInfo.getDeviceVendor(context))
			.append("&devicefamily=").append(PsDeviceInfo.getDeviceFamily(context))
			.append("&devicemodel=").append(PsDeviceInfo.getDeviceModel(context))
			.append("&lang=").append(PsDeviceInfo.getLanguage(context));
		String szImsi = PsDeviceInfo.getSubscriberId(context);
		if(szImsi != null)
			sBuilder.append("&imsi=").append(szImsi);
			
		String sPostContent = sBuilder.toString();		
		
		PsPushHttpReturn sHttpReturn = null;
		if(sHttpUrl.startsWith("https://"))
		{
			
			sHttpReturn =
				mRequest.executeHttpsPost(context, sHttpUrl, sPostContent, CONTENTTYPE);
			if(sHttpReturn.code == -1)
			{
				sHttpReturn = mRequest.executeHttpsPost(context, sHttpUrl, sPostContent, CONTENTTYPE);
			}
			else if(sHttpReturn.code == -2)
			{					
				//will retry using http method
				sHttpReturn = mRequest.executeHttpPost(context, sHttpUrl, sPostContent, CONTENTTYPE);					
			}			
		}
		else
			sHttpReturn = mRequest.executeHttpPost(context, sHttpUrl, sPostContent, CONTENTTYPE);
			
		// Only a 200 reply is parsed for the TGT. A parser result of null becomes USS-0200, so
		// callers never get null back.
		if (sHttpReturn.code == 200)
		{
			//Parse returned XML data to get TGT
			retMsg = PsXmlDataToolkit.parseTgtData(sHttpReturn.reader);
			if(retMsg == null)
				retMsg = "USS-0200";
			
		}
		else
		{
			// Same mapping as in registerAccount: server faults without a "USS" prefix are
			// replaced by the code-based string.
			String	sFaultString = PsXmlDataToolkit.parseFault(context, sHttpReturn.reader);
			if(sFaultString == null)
				retMsg = new StringBuilder("USS-0").append(sHttpReturn.code).toString();	
			else
			{	
				if(!sFaultString.substring(0, 3).equalsIgnoreCase("USS"))
					retMsg = new StringBuilder("USS-0").append(sHttpReturn.code).toString();	
				else		
					retMsg = sFaultString;
			}					
		}			
				
		return retMsg;
	}	
	
	/**
	 * Get the encoded TGT data, which can be used to query other authentication server tickets
	 * 
	 * @param context Application context
	 * 
	 * @return Returns Error message if failure or encoded TGT data if success.
	 */
	public static String getNewTgtData(Context context)
	{
		String retMsg = null;
		// Renewal needs only the stored encoded TGT, not the user name or password.
		String sEncodedTgtData = PsPushUserData.getValue(context, "PushUser", "TgtData"); 
		if(sEncodedTgtData == null)
			return "USS-0202";		
		
		String sServer = PsServerInfo.queryServerUrl(context, "uss");
		StringBuilder sBuilder = new StringBuilder(sServer);
		// This path uses version 1.0, while the other calls use 1.2.
		sBuilder.append("authen/1.0/tgt/renew");
		String sHttpUrl = sBuilder.toString();		
		
		// The old TGT is sent under the lpstgt parameter, together with source and language.
		sBuilder = new StringBuilder("lpstgt=").append(sEncodedTgtData)
			.append("&source=").append(PsDeviceInfo.getSource(context))
			.append("&lang=").append(PsDeviceInfo.getLanguage(context));					
		String sPostContent = sBuilder.toString();			
					
		PsPushHttpReturn sHttpReturn = null;
		if(sHttpUrl.startsWith("https://"))
		{
			
			sHttpReturn =
				mRequest.executeHttpsPost(context, sHttpUrl, sPostContent, CONTENTTYPE);
			if(sHttpReturn.code == -1)
			{
				sHttpReturn = mRequest.executeHttpsPost(context, sHttpUrl, sPostContent, CONTENTTYPE);
			}
			else if(sHttpReturn.code == -2)
			{					
				//will retry using http method
				sHttpReturn = mRequest.executeHttpPost(context, sHttpUrl, sPostContent, CONTENTTYPE);					
			}			
		}
		else
			sHttpReturn = mRequest.executeHttpPost(context, sHttpUrl, sPostContent, CONTENTTYPE);
			
		// Check Results
		if (sHttpReturn.code == 200)
		{
			//Parse the returned XML data, get TGT.
			retMsg = PsXmlDataToolkit.parseNewTgtData(sHttpReturn.reader);
			if(retMsg == null)
				retMsg = "USS-0200";
			
		}
		else
		{
			//Parse the returned XML fault string, get  Error Message.
			String	sFaultString = PsXmlDataToolkit.parseFault(context, sHttpReturn.reader);
			if(sFaultString == null)
				retMsg = new StringBuilder("USS-0").append(sHttpReturn.code).toString();						
			else			
			{						
				if(!sFaultString.substring(0, 3).equalsIgnoreCase("USS"))
					retMsg = new StringBuilder("USS-0").append(sHttpReturn.code).toString();						
				else
					retMsg = sFaultString;
			}
		}	
		
		return retMsg;
	}	
	
	/**
	 * Obtain Service ticket (ST) according to component Realm name
	 * @param context context	 
	 * @param szRealm Component realm name
	 * 
	 * @return ST for success; or return error message for failure.
	 */
	public static String getStData(Context context, String szRealm)
	{
		String retMsg = null;
		// A stored TGT is needed before a service ticket can be asked for, so getTgtData or
		// getNewTgtData must have stored one first.
		String sEncodedTgtData = PsPushUserData.getValue(context, "PushUser", "TgtData"); 
		if(sEncodedTgtData == null)
			return "USS-0202";		
		
		String sServer = PsServerInfo.queryServerUrl(context, "uss");
		StringBuilder sBuilder = new StringBuilder(sServer);
		// Every parameter, the TGT included, goes in the GET query string; the realm is appended
		// as given, so null becomes "null".
		sBuilder.append("authen/1.2/st/get?")
			.append("lpstgt=").append(sEncodedTgtData)
			.append("&realm=").append(szRealm)
			.append("&source=").append(PsDeviceInfo.getSource(context))
			.append("&lang=").append(PsDeviceInfo.getLanguage(context));
		String sHttpUrl = sBuilder.toString();		
							
		PsPushHttpReturn sHttpReturn = null;
		// Same retry rule as the POST methods, using GET in both the HTTPS and HTTP forms.
		if(sHttpUrl.startsWith("https://"))
		{			
			sHttpReturn =
				mRequest.executeHttpsGet(context, sHttpUrl);
			if(sHttpReturn.code == -1)
			{
				sHttpReturn = mRequest.executeHttpsGet(context, sHttpUrl);
			}
			else if(sHttpReturn.code == -2)
			{					
				//will retry using http method
				sHttpReturn = mRequest.executeHttpGet(context, sHttpUrl);					
			}			
		}
		else
			sHttpReturn = mRequest.executeHttpGet(context, sHttpUrl);
			
		// Check Results
		if (sHttpReturn.code == 200)
		{
			//Parse returned XML data, get ST.
			retMsg = PsXmlDataToolkit.parseSTData(sHttpReturn.reader);
			// A 200 reply whose ST cannot be parsed is reported as USS-0200.
			if(retMsg == null)
				retMsg = "USS-0200";
			
		}
		else
		{
			//Parse the returned XML fault string, get  Error Message.
			String	sFaultString = PsXmlDataToolkit.parseFault(context, sHttpReturn.reader);
			if(sFaultString == null)
				retMsg = new StringBuilder("USS-0").append(sHttpReturn.code).toString();						
			else			
			{						
				// Faults from other sources are replaced by "USS-0" plus the HTTP code, so every
				// error returned starts with "USS".
				if(!sFaultString.substring(0, 3).equalsIgnoreCase("USS"))
					retMsg = new StringBuilder("USS-0").append(sHttpReturn.code).toString();						
				else
					retMsg = sFaultString;
			}
		}	
		
		return retMsg;
	}

}
