/*
 * Pays through the Selnolix TV pay client. pay2 picks the price and loads the server order via
 * loadReward, which supplies the merchant ids, trade number, notify url and signing key. It signs
 * a parameter map and builds an order from the same values plus the signature. It then ensures a
 * client exists and calls pay. Exceptions from building the order and from pay are swallowed.
 */
package com.prilenor.tv.app;

import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.SelnolixOrderResponse;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.util.NumberFormatUtil;
import com.selnolix.tvpay.KKPayClient;
import com.selnolix.tvpay.data.builder.SelnolixPayOrderBuilder;
import com.selnolix.tvpay.utils.MD5Util;
import com.selnolix.tvpay.utils.Signature;
import com.letv.core.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class SelnolixPaymentChannel extends PaymentChannelBase {

	/**
	 * Created in initChannel and released in destroy. pay2 calls initChannel again so a destroyed
	 * channel gets a new client.
	 */
	private KKPayClient client;

	@Override
	public void initChannel() {
		initialized = true;

		if (client == null)
			client = new KKPayClient(null);
        payChannelCode = 19;
	}

	@Override
	public void destroy() {
		super.destroy();

		if (client != null)
			client.destroy();
		client = null;
	}

	@Override
	public void pay2(final BaseActivity activity, final long deviceOrderId, final Product2 product) {
		BigDecimal price = product.getPrice();
		if (isLimitPriceValid(product)) {
			price = product.getLimitPrice();
		}
		// priceStr, goodId and body are used in both the signed map and the builder, so the
		// signature covers the values actually sent.
		final String priceStr = NumberFormatUtil.formatNumber(price);
		final String goodId = "" + product.getId();
		final String body = activity.getString(R.string.onesong_yoga_name) + " " + product.getName();

		PurchaseManager.getInstance().loadReward(activity, deviceOrderId, new ApiTask.TypedCallback<SelnolixOrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, SelnolixOrderResponse data) {
				activity.hideLoading();
				if(BaseResponse.isSuccess(data)) {
					String cpId = data.getCpId();
					String appId = data.getAppId();
					String outTradeNo = data.getOutTradeNo();
					String notifyUrl = data.getNotifyUrl();
					String m5k = data.getMd5Key();
					Map<String,String> params=new HashMap<String, String>();
					params.put("cp_id", cpId);
					params.put("app_id", appId);
					params.put("goods_id", goodId);
					params.put("goods_name", body);
					params.put("cp_order_id", outTradeNo);
					params.put("price", priceStr);
					// The map holds the amount as the string "1", while the builder takes the int
					// 1.
					params.put("pay_amount", "1");
					params.put("use_selnolix_user_sys", "1");
					params.put("distribution_channels", "1");
					params.put("notify_url", notifyUrl);
					// The signing key is the MD5 of the server's md5Key, uppercased, with UTF-8 as
					// the charset.
					String sum = Signature.doSign(params, MD5Util.MD5Encode(m5k).toUpperCase(), "UTF-8");

					SelnolixPayOrderBuilder builder = new SelnolixPayOrderBuilder();
					try {
						builder.setCpId(cpId)
								.setAppId(appId)
								.setGoodsId(goodId)
								.setGoodsName(body)
								.setCpOrderId(outTradeNo)
								.setPrice(priceStr)
								.setPayAmount(1)
								.setUseSelnolixUserSys("1")
								.setDistributionChannels("1")
								.setNotifyUrl(notifyUrl)
								.setSign(sum);
					}catch(Exception e) {
					}

					// Because initChannel is re-run here, a client released by destroy is
					// recreated before paying.
					initChannel();
					try {
						client.pay(activity, builder);
					} catch (Exception e) {
					}
				}else{
					activity.showResultError(data);
				}
			}
		});


	}

}
