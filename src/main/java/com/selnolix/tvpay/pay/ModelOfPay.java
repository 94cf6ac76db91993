/*
 * Encrypts parameters for the payment page and turns the page's encrypted polling replies into a
 * result string. encryption converts a key=value&key=value string to JSON, RSA-encrypts it with
 * publicKey, then Base64- and URL-encodes it. decrypt undoes the Base64 and RSA steps and hands
 * the JSON to getWebAskString, which maps the pay channel and trade status to a ret_code and
 * ret_msg pair. A failure at a crypto or encoding step yields an empty string for that step rather
 * than an exception.
 */
package com.selnolix.tvpay.pay;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selnolix.tvpay.data.JsonOfPolling;
import com.selnolix.tvpay.utils.Base64Utils;
import com.selnolix.tvpay.utils.LogUtil;
import com.selnolix.tvpay.utils.RSAUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ModelOfPay {

	/**
	 * 公钥
	 */
	private static final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCXpnwIFhzhigsAn8Rpl2QhFZwZLD1QKnkdZ+f6/v9y4ptZbF9m03ogcLPSREbxuoZR75ujLx7h+1UbgFhLKpW3X/uUDC6ksxrQoO4biVqhdKY9x215l4OYMNRANakO89eHjhrQcGig24bro6+yXtZZLSMFhpBq5U8H41UU2tIdtQIDAQAB";
	private static final String publicKey_old ="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCwpOJKLTR0M++MihHm/CxthaidiC1yEBfgRPJCtWD2vY4+AdHirLF5r9FM66D6QBuRLZP3/N++W86tPiz/ogFQ54hp9bBdMnyht7Y0j2CdRDaTSt3b+ru/jwuBrjmTNP47WeEYMtOzJ+nv3Rns7AxzsRas8iX/oTr4ysR8e7/cTQIDAQAB";
	
	private static final String publicKey2_c = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDKj6LKs3IKQM0VwdE3g/eP834gt7qdPFGkip74yu9G/U8c7RCfBD9C6G5pRMSXHeW0p0xPLk29FywfmKFlB/wGDhlh8cKfSHqpYU/h6jF1Ajebe+gv5cyb77jXKohIur00XE5GfuAQG6q7r1P7VIpNalJNwtuy0Ph6wSTu+fM/FwIDAQAB";
	
	
	/**
	 * Only these three codes, or an empty code, are ever placed in ret_code by getWebAskString.
	 */
	private static final String PAY_OK = "0";
	private static final String PAY_CONTINUE = "265017";
	private static final String PAY_FAILURE = "265016";


	private static final String MSG_PAY_OK = "支付成功";
	private static final String MSG_PAY_CONTINUE = "继续轮询";
	private static final String MSG_PAY_FAILURE = "支付失败";

	/**
	 * 微信支付状态
	 */
	// SUCCESS—支付成功
	private static final String SUCCESS = "SUCCESS";
	// REFUND—转入退款
	private static final String REFUND = "REFUND";
	// NOTPAY—未支付
	private static final String NOTPAY = "NOTPAY";
	// CLOSED—已关闭
	private static final String CLOSED = "CLOSED";
	// REVOKED—已撤销（刷卡支付）
	private static final String REVOKED = "REVOKED";
	// USERPAYING--用户支付中
	private static final String USERPAYING = "USERPAYING";
	// PAYERROR--支付失败(其他原因，如银行返回失败)
	private static final String PAYERROR = "PAYERROR";

	
	private static final String FAILED = "FAILED";// 支付失败

	private static final String UNKNOWN = "UNKNOWN";// 未知状态

	private static final String ZHIFUBAO = "zhifubao";

	private static final String WEIXIN = "weixin";

	private static final String RET_CODE = "ret_code";
	private static final String RET_MSG = "ret_msg";

	Context mContext;

	public ModelOfPay(Context context) {
		mContext = context;
	}

	/**
	 * If encryption throws, the empty string still goes through URL encoding, so the caller
	 * receives an empty result.
	 */
	public String encryption(String source) {
		String dest_params = null;
		LogUtil.i("source:" + source);
		String jsonSource = toJson(source);
		LogUtil.i("jsonSource:" + jsonSource);
		try {

			byte[] encryptByte = RSAUtils.encryptByPublicKey(jsonSource.getBytes(), publicKey);
			// #######Base64######
			dest_params = Base64Utils.encode(encryptByte);
		} catch (Exception e) {
			e.printStackTrace();
			dest_params = "";
		}

		try {
			// URL encoding escapes the +, / and = characters that Base64 output can contain, so
			// the value survives being passed as a parameter.
			dest_params = URLEncoder.encode(dest_params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			dest_params = "";
			e.printStackTrace();
		}
		return dest_params;
	}

	public String decrypt(String strParams) {
		String dest_params;

		LogUtil.i("strParams:" + strParams);
		byte[] decode = Base64Utils.decode(strParams);
		try {
			dest_params = new String(RSAUtils.decryptByPublicKey(decode, publicKey));
		} catch (Exception e1) {
			dest_params = "";
			e1.printStackTrace();
		}

		// trim strips surrounding whitespace before parsing. After a failed decryption the text is
		// empty, Gson returns null for it, and getWebAskString then returns an empty string.
		dest_params = dest_params.trim();
		LogUtil.i("dest_params:" + dest_params);

		String ret;
		ret = getWebAskString(dest_params);
		LogUtil.i("getWebAskString:" + ret);
		return ret;
	}

	/**
	 * Builds JSON by plain text replacement. For example, a=1&b=2 becomes {"a":"1","b":"2"}.
	 * Quotes or extra = and & characters inside values are copied as they are. Null or empty input
	 * gives an empty string.
	 */
	public String toJson(String source){
		
		String jsonSource = "";
		if (TextUtils.isEmpty(source)) {
			return jsonSource;
		}
		jsonSource = source.replaceAll("=", "\":\"").replaceAll("&","\",\"");
		jsonSource = "{\""+jsonSource + "\"}";
		return jsonSource;
	}
	
	/**
	 * The channel and status select a code, and the code selects the message. For example, channel
	 * zhifubao with status SUCCESS gives ret_code=0&ret_msg= followed by the success message. A
	 * null channel or status throws NullPointerException in the string switch.
	 */
	public String getWebAskString(String result) {
		String resultValue = "";

		JsonOfPolling jsonObject = new Gson().fromJson(result, JsonOfPolling.class);

		if (jsonObject == null) {
			return resultValue;
		}
		
		LogUtil.i("jsonData："+jsonObject.toString());
		
		String payChannel = jsonObject.getPay_channel();

		String retCode = "";
		String retMsg = "";

		switch (payChannel) {

		case ZHIFUBAO:
			String tradeStatus = jsonObject.getTrade_status();

			// On this channel only SUCCESS counts as paid; every other status keeps the page
			// polling.
			switch (tradeStatus) {
			case SUCCESS:
				retCode = PAY_OK;
				break;
			default:
				retCode = PAY_CONTINUE;
				break;
			}
			break;

		case WEIXIN:
			String Status = jsonObject.getTrade_status();

			// Terminal statuses map to failure. Pending statuses, the custom FAILED and UNKNOWN,
			// and any unlisted status map to continue.
			switch (Status) {
			case SUCCESS:
				retCode = PAY_OK;
				break;
			case REFUND:
			case CLOSED:
			case REVOKED:
			case PAYERROR:
				retCode = PAY_FAILURE;
				break;
			case NOTPAY:
			case USERPAYING:
			case FAILED: // 自定义状态
			case UNKNOWN:// 自定义状态
			default:
				retCode = PAY_CONTINUE;
				break;
			}
			break;
		// An unknown channel leaves retCode empty, so the result is ret_code=&ret_msg=.
		default:
			LogUtil.i("渠道不对"+payChannel);
			break;
		}

		switch (retCode) {
		case PAY_OK:
			retMsg = MSG_PAY_OK;
			break;
		case PAY_CONTINUE:
			retMsg = MSG_PAY_CONTINUE;
			break;
		case PAY_FAILURE:
			retMsg = MSG_PAY_FAILURE;
			break;
		default:
			break;
		}

		resultValue = RET_CODE + "=" + retCode + "&" + RET_MSG + "=" + retMsg;
		return resultValue;
	}
}
