/*
 * Static helpers for the payment flow: building query strings and URLs, parsing service JSON
 * replies, reading the host app's label and version, and rendering a QR code bitmap.
 * buildSignParams gathers the order fields into a map and buildParams turns it into a URL-encoded
 * query string. buildSignUrl and buildPayUrl append that string to a base URL, the latter adding
 * the sign and app fields, and buildShortUrl wraps a whole URL as one encoded parameter.
 * getJsonValue accepts a reply only when its retCode is 200.
 */
package com.lanvezo.ott.pay.apppay.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
	
	/**
	 * 借助签名结果去调用支付接口必须传递的签名参数
	 */
	public static String buildSignParams (String biz_trade_no, String consume_fee,
			String item_name_title,
			String item_name, String description_title, String description, 
			String account_id, String account_type, String callback_url, 
			String api_service_code,  String client_code) {
		// HashMap gives no fixed key order, so parameters come out in its iteration order; because
		// the same string is used for signing and paying, both carry the same order.
		Map<String, String> params = new HashMap<String, String>();
		params.put("account_id", account_id);//用户账号id
		params.put("account_type", account_type);//用户账号类型(承载方类型)
		
		params.put("biz_trade_no", biz_trade_no);//商户端业务系统生成的订单号
		params.put("consume_fee", consume_fee);//总消费金额

		params.put("item_name_title", item_name_title);//购买商品（套餐包）简称
		params.put("item_name", item_name);//商户端购买商品（套餐包）标识
		
		params.put("description_title", description_title);//购买商品（套餐包）长名称
		params.put("description", description);//购买商品（套餐包）描述信息
		
		params.put("callback_url", callback_url);//支付结果通知接收URL
		params.put("api_service_code", api_service_code);//发起支付的场景
		params.put("client_code", client_code);//租户client_code码
		return buildParams(params);
	}
	
	/**
	 * 拼接接入方签名请求链接
	 */
	public static String buildSignUrl (String sign_url, String signParams) {
		StringBuilder sb = new StringBuilder();
		sb.append(sign_url).append("?").append(signParams);
		return sb.toString();
	}
	
	/**
	 * 拼接收银台支付请求链接
	 */
	public static String buildPayUrl(String gateway_url, String signParams, String sign, 
			String user_group, String app_name, String app_package, String app_version_name, 
			String app_version_code) {
		StringBuilder sb = new StringBuilder();
		// Only app_name passes through getUtfString; sign, user_group, package and version values
		// are appended as they are.
		sb.append(gateway_url).append("?").append(signParams)
		.append("&sign=" + sign) //签名
		.append("&user_group=" + user_group) //用户组
		.append("&app_name=" + getUtfString(app_name)) //应用程序名称
		.append("&app_package=" + app_package) //应用程序包名
		.append("&app_version_name=" + app_version_name) //应用程序版本名称
		.append("&app_version_code=" + app_version_code); //应用程序版本号
		return sb.toString();
	}
	
	/**
	 * 拼接SDK平台短链服务请求链接，origin为支付请求链接
	 */
	public static String buildShortUrl(String short_service_url, String payUrl) {
		StringBuilder sb = new StringBuilder();
		// The pay URL is URL-encoded, so its own "&" parameters stay inside the origin value.
		sb.append(short_service_url).append("?").append("origin=" + getUtfString(payUrl));
		return sb.toString();
	}
	
	/**
	 * 参数拼接符
	 */
	public static String buildParams(Map<String,String> params) {
		Set<String> keySet = params.keySet();
		Iterator<String> iterator = keySet.iterator();
		// i counts the pairs already written, so "&" goes only between pairs, e.g. a=1 and b="x y"
		// give "a=1&b=x+y" in map order, since URLEncoder turns a space into "+".
		int i = 0;
		StringBuilder sb = new StringBuilder();
		while (iterator.hasNext()) {
			if (i>0) {
				sb.append("&");
			}
			String key = iterator.next();
			sb.append(key);
			sb.append("=");
			// Null or empty values are written as "key=" with nothing after it, which also keeps
			// null away from URLEncoder.encode, which throws on null.
			String value = params.get(key);
			//注意：必须对参数进行urlEncode
			if (!TextUtils.isEmpty(value)) {
				sb.append(getUtfString(value));
			} else {
				sb.append("");
			}
			i++;
		}
		return sb.toString();
	}

	public static String getJsonValue(String jsonStr, String key){
		String value = null;
		if(!TextUtils.isEmpty(jsonStr)){  
		    JSONObject jsonObj;  
		    try {  
		        jsonObj = new JSONObject(jsonStr);    
		        // getInt throws JSONException when retCode is missing or not numeric, which is
		        // caught and yields null; optString with a null fallback gives null for a missing
		        // key.
		        if (jsonObj != null && jsonObj.getInt("retCode") == 200) {
		        	value = jsonObj.optString(key, null);
		        }   
		    } catch (JSONException e) {  
		        e.printStackTrace();    
		    }  
		}
		return value;
	}
	
	public static String getAppName(Context context) {
		String result = null;
		try {  
			// The label is cast to String, and any exception, including one from a null context,
			// leaves the result null.
			result = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());  
		} catch (Exception e) {  
			e.printStackTrace();  
		} 
		return result;
	}

	public static String getPackageName(Context context) {
		return context != null ? context.getPackageName() : null;
	}
	
	public static String getVersionName(Context context) {
		String result = null;
		try {
			PackageManager packageManager = context.getPackageManager();  
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);  
			result = packageInfo.versionName;  
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getVersionCode(Context context) {
		String result = null;
		try {
			PackageManager packageManager = context.getPackageManager();  
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);  
			// The version code becomes its decimal text, e.g. 12 gives "12"; a package not found
			// yields null.
			result = String.valueOf(packageInfo.versionCode);  
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}	
	
	public static Bitmap createQRCodeBitmap(String url, int size) {
		System.out.println("content = " + url);
		Bitmap qrCodeBitmap = null;
		// 二维码编码参数
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		// Highest error correction level, UTF-8 content and no quiet-zone margin around the code.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // H
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8"); // "utf-8"
		hints.put(EncodeHintType.MARGIN, 0); // margin 白边
		try {
			BitMatrix matrix = new MultiFormatWriter().encode(url,
					BarcodeFormat.QR_CODE, size, size, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						// Set modules become opaque black and the others opaque white, stored row
						// by row at y * width + x, e.g. x=3, y=2 in a 100-wide matrix lands at
						// index 203.
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			qrCodeBitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888  );
			qrCodeBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return qrCodeBitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Reached only when encoding throws WriterException.
		return null;
	}
	
	private static String getUtfString(String u) {
		// Starts as "", so an encoding failure yields an empty value instead of null.
		String encodeString = "";
		try {
			encodeString = URLEncoder.encode(u, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodeString;
	}

}
