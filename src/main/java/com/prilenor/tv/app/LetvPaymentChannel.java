/*
 * Pays through the Letv intermodal SDK. pay2 logs the user in first, then loads the server order
 * via loadUserStatus and picks the limit price when it is valid. createOrder builds a parameter
 * map, signs it with sign, and calls payCp with the same values and the signature. Login and
 * payment errors are turned into messages by describeError and shown as toasts.
 */
package com.prilenor.tv.app;

import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.LetvOrderResponse;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.util.NumberFormatUtil;
import com.talrizo.core.util.ViewUtil2;
import com.letv.coresdk.utils.MD5;
import com.letv.tvos.intermodal.LeIntermodalSdk;
import com.letv.tvos.intermodal.login.listener.LeLoginCallback;
import com.letv.tvos.intermodal.login.model.UserInfo;
import com.letv.tvos.intermodal.pay.http.parameter.CpCreateOrderParameter;
import com.letv.tvos.intermodal.pay.listener.OnLePayListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class LetvPaymentChannel extends PaymentChannelBase {

	@Override
	public void initChannel() {
		// There is no initialized guard here; calling it again only resets the flag and channel
		// code.
		initialized = true;
        payChannelCode = 5;
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public void pay2(final BaseActivity activity, final long deviceOrderId, final Product2 mProduct) {

		// Payment requires a successful login first. The loading indicator is hidden on login
		// failure or once the order response arrives.
		LeIntermodalSdk.getInstance().login(activity, new LeLoginCallback() {

			@Override
			public void onLeLoginSuccess(UserInfo arg0) {
				PurchaseManager.getInstance().loadUserStatus(activity, deviceOrderId, new ApiTask.TypedCallback<LetvOrderResponse>() {
					@Override
					public void onTypedResponse(BaseRequest request, HttpResponse2 response, LetvOrderResponse data) {
                        activity.hideLoading();
						if(BaseResponse.isSuccess(data)) {
							BigDecimal price = mProduct.getPrice();
							if (isLimitPriceValid(mProduct)) {
								price = mProduct.getLimitPrice();
							}
							// The server's trade number becomes externalOrderId in the signed
							// order.
							createOrder(activity, deviceOrderId, mProduct, data.getOutTradeNo(), price);
						}else{
							activity.showResultError(data);
						}
					}
				});
			}

			@Override
			public void onLeLoginFailure(int errorCode, String msg) {
				activity.hideLoading();
				ViewUtil2.showToast(activity, describeError(errorCode));
			}

		});
	}

	public void createOrder(final BaseActivity activity, long deviceOrderId, final Product2 mProduct, String mOrderNo, BigDecimal price) {
		// The same formatted price string goes into the signed map and into the order parameter,
		// so the signature covers exactly the value sent.
		String mPrice = NumberFormatUtil.formatNumber(price);
		String Le_AppKey = AppManager.getMetaData("Le_AppKey");

		// Five fields are signed. sign sorts the pairs, so the insertion order of this HashMap
		// does not affect the result.
		Map<String, String> params = new HashMap<String, String>();
		params.put("appKey", Le_AppKey);
		params.put("price", mPrice);
		params.put("externalOrderId", mOrderNo);
		params.put("productName", mProduct.getName());
		params.put("externalProductId", String.valueOf(mProduct.getId()));

		String Le_AppSecret = "YOUR_LE_APP_SECRET";
		String md5Sign = sign(params, Le_AppSecret);

		// The order carries the product id, name, price, external order number and signature; the
		// app key is used only inside the signature.
		CpCreateOrderParameter Cporder = new CpCreateOrderParameter(String.valueOf(mProduct.getId()), mProduct.getName(), mPrice, mOrderNo, md5Sign);
		
		LeIntermodalSdk.getInstance().payCp(activity, Cporder, new OnLePayListener() {
			@Override
			public void onLePaySuccess() {
			}
			@Override
			public void onLePayFailure(int errorCode, String msg) {
                ViewUtil2.showToast(activity, describeError(errorCode));
			}
		});
	}

	/*********************************************************生成签名 ***************************************************************/
	public static String sign(Map<String, String> params, String Le_AppSecret) {
		// Builds "k1=v1&k2=v2&...&key=secret" in sorted order and returns its MD5. For example,
		// {price=9.9, appKey=A} with secret S hashes "appKey=A&price=9.9&key=S". Values are not
		// encoded, and a null value appears as the text "null".
		StringBuilder sb = new StringBuilder();
		final ArrayList<String> args = new ArrayList<String>();
		for (String key : params.keySet()) {
			args.add(key + "=" + params.get(key));
		}

		// Whole "key=value" strings are sorted with String.compareTo, which orders by UTF-16 code
		// units. Uppercase therefore sorts before lowercase, and since '=' sorts before letters, a
		// key that is a prefix of another comes first.
		Collections.sort(args, new Comparator<String>() {
			public int compare(String object1, String object2) {
				return object1.compareTo(object2);
			}
		});
		for (String arg : args) {
			sb.append(arg);
			sb.append("&");
		}
		// The secret is appended last under the literal name "key", after a trailing '&' left by
		// the loop.
		sb.append("key=");
		sb.append(Le_AppSecret);
		return MD5.toMd5(sb.toString());
	}

    /**
     * Maps SDK error codes to Chinese messages for toasts. A code not listed is returned as its
     * own number in text, so 7 becomes "7".
     */
    private String describeError(int errorCode) {
        String errorname="";
        switch (errorCode) {
            case 1 :
                errorname="通用错误";
                break;
            case 2:
                errorname="参数错误:sku,price 和 externalProductId 不能同时为空";
                break;
            case 3:
                errorname="签名错误";
                break;
            case 4:
                errorname="商户号不存在";
                break;
            case 5:
                errorname="此订单已经支付";
                break;
            case 6:
                errorname="订单不存在或已退款";
                break;
            case 101:
                errorname="数据加载失败";
                break;
            case 102:
                errorname="取消支付";
                break;
            case 1000:
                errorname="取消登录";
                break;
            case 1001:
                errorname="登录失败";
                break;
            case 20101:
                errorname="网络异常";
                break;
            case 20102:
                errorname="与系统 UID 不一致";
                break;
            case 20103:
                errorname="无登录权限";
                break;
            case 20104:
                errorname="授权失败";
                break;
            case 20105:
                errorname="Token 过期";
                break;
            case 20106:
                errorname="登录 SDK 版本过期";
                break;
            case 20107:
                errorname="用户不存在";
                break;
            case 20108:
                errorname="AppId&AppKey 传入错误";
                break;
            case 20109:
                errorname="未登录";
                break;
            case 20110:
                errorname="不是乐视电视";
                break;
            case -9998:
                errorname="以接口返回的 msg 为准";
                break;
            default:
                errorname=""+errorCode;
                break;
        }
        return errorname;
    }
}
