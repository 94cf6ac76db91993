/*
 * Abstract base for the app's payment channels. A caller runs purchase, which stops with a toast
 * and a failure report unless the subclass's initChannel has set initialized, then asks the server
 * for a device order and passes its id to the subclass's pay2. recordStartTime and
 * isLimitPriceValid together decide whether a product's limit price applies. requestDeviceOrder
 * keeps at most one pending order request in orderRequest, and releaseRequest cancels it. Its
 * result goes to the configured channel's notifyPayResult, which reloads coupons only when
 * purchase saw a member. The lifecycle hooks do nothing here.
 */
package com.prilenor.tv.app;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.DeviceOrderResponse;
import com.talrizo.core.cache.coupon.CouponManager;
import com.talrizo.core.member.MemberActivityManager;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.request.RequestCall;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.util.ViewUtil2;
import com.prilenor.tv.module.billing.pay.PaymemberHelper;

import java.util.List;

/**
 * 支付通道(sdk)的抽象类
 *
 */
public abstract class PaymentChannelBase {
	/**
	 * Only a subclass's initChannel sets this to true; while it is false, purchase sends no
	 * request.
	 */
	protected boolean initialized = false;
	/**
	 * Stays 0 until initChannel assigns it; purchase sends it to the server and to the failure
	 * report.
	 */
	protected int payChannelCode = 0;
	/**
	 * Membership state captured when purchase starts; only notifyPayResult reads it.
	 */
	private boolean deviceFlag = false;

    /**
     * The single pending device order request; requestDeviceOrder replaces it and releaseRequest
     * cancels and clears it.
     */
    protected RequestCall orderRequest;

	/**
	 * 在注册Channel时，初始化Channel数据
	 */
	public abstract void initChannel();

	/**
	 * 调起支付SDK
	 * @param activity
	 * @param programId
	 * @param product
	 */
	public abstract void pay2(BaseActivity activity, long programId, Product2 product);
	
	/**
	 * 释放进行中的请求
	 */
	public void destroy() {
		releaseRequest();
	}

	/**
	 * 取消进行中的订单请求
	 */
	public void releaseRequest() {
		if (orderRequest != null) {
			orderRequest.cancel();
		}
		// Cleared after cancelling, so a second call finds null and does nothing.
		orderRequest = null;
	}

	/**
	 * 创建设备订单后调起支付，未初始化时提示失败
	 * @param activity
	 * @param programId
	 * @param product
	 */
	public void purchase(final BaseActivity activity, final Integer programId, final Product2 product) {
		// Uninitialized path: hide loading, show a toast, report failure with order id 0 and the
		// current channel code, then return without calling the server.
		if (!initialized) {
			activity.hideLoading();
            // Channel code 6 gets the system-version message; every other code gets the generic
            // init failure.
            if (payChannelCode == 6) {
                ViewUtil2.showToast(activity, "电视系统版本不支持,请升级");
            } else {
                ViewUtil2.showToast(activity, "支付初始化失败");
            }
			PaymemberHelper.sendPaymentRequest(activity, 0L, payChannelCode,
							"", "不支持", 2);
			return;
		}

		// Read before the asynchronous order call, so notifyPayResult later sees membership as it
		// was when the purchase began.
		this.deviceFlag = MemberActivityManager.getInstance().isMember();

		// 支付订单
		PurchaseManager.getInstance().loadPurchaseInfo(activity, null, programId, payChannelCode, new ApiTask.TypedCallback<DeviceOrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, DeviceOrderResponse deviceOrderResponse) {
				// All three checks must pass; otherwise loading is hidden and the error is shown
				// from the body, which may be null.
				if (response.isOk() && deviceOrderResponse != null && deviceOrderResponse.isSuccess()) {
					long deviceOrderId = deviceOrderResponse.getDeviceOrder().getId();
					// pay2 receives the device order id in its second argument, not the programId;
					// subclasses use it to load their own order.
					pay2(activity, deviceOrderId, product);
				} else {
					activity.hideLoading();
					activity.showResultError(deviceOrderResponse);
				}

			}
		});
	}

    /**
     * Zero until recordStartTime runs; with zero, isLimitPriceValid is false whenever the coupon
     * start is zero or later.
     */
    private long startTimeMillis;

	public void recordStartTime() {
		this.startTimeMillis = System.currentTimeMillis();
	}

	/**
	 * Both bounds are exclusive and use the recorded time, not the current time: with start 1000
	 * and end 2000, a recorded 1500 gives true and 1000 gives false.
	 */
	public boolean isLimitPriceValid(Product2 product) {
		return product != null && product.getLimitPrice() != null && this.startTimeMillis > product.getLimitCouponStart() && this.startTimeMillis < product.getLimitCouponEnd();
	}



	/**
	 * Lifecycle hooks are no-ops here for subclasses to override.
	 */
	public void onCreate(BaseActivity activity) {

	}

	public void onResume(BaseActivity activity) {

	}

	public void onPause(BaseActivity activity) {

	}

	public void onStop(BaseActivity activity) {

	}

	public void onDestroyActivity(BaseActivity activity) {
	}

	public void onActivityDestroy(BaseActivity activity) {

	}

	/**
	 * 应用支付的图片
	 * @param payList
	 */
	public void applyPayImages(List<Product2> payList) {
		// Fixed images go to the first three entries in order; later entries, and null or empty
		// lists, are left unchanged.
		if (payList != null) {
			if (payList.size() > 0) {
				payList.get(0).setLetvPayImg("ft-info/tv_yoga_letv_vip_12months.png");
			}
			if (payList.size() > 1) {
				payList.get(1).setLetvPayImg("ft-info/tv_yoga_letv_vip_6months.png");
			}
			if (payList.size() > 2) {
				payList.get(2).setLetvPayImg("ft-info/tv_yoga_letv_vip_1month.png");
			}
		}
	}


	/**
	 * 支付结果通知
	 * @param activity
	 * @param gate
	 */
	public void notifyPayResult(final BaseActivity activity, final String gate) {
		// Coupons are reloaded only if purchase recorded a member; gate is not read here.
		if (this.deviceFlag) {
			CouponManager.getInstance().loadCoupons(activity, null);
		}
	}


	/**
	 * 请求设备订单
	 * @param activity
	 * @param productId
     */
	protected void requestDeviceOrder(final BaseActivity activity, final long productId) {
		// Locking on this instance keeps one stored request: any previous one is cancelled before
		// it is replaced.
		synchronized (this) {
			if (this.orderRequest != null) {
				this.orderRequest.cancel();
			}
			this.orderRequest = PurchaseManager.getInstance().loadDeviceOrder(activity, productId, new ApiTask.TypedCallback<DeviceOrderResponse>() {
				@Override
				public void onTypedResponse(BaseRequest request, HttpResponse2 response, DeviceOrderResponse deviceOrderResponse) {
					// payExtra is null when either the response or its device order is null.
					String payExtra = (deviceOrderResponse == null || deviceOrderResponse.getDeviceOrder() == null) ? null : deviceOrderResponse.getDeviceOrder().getPayWayExtra();
					// The result goes through the channel that AppConfig returns, rather than to
					// this instance directly.
					AppConfig.getInstance().getPaymentChannel().notifyPayResult(activity, payExtra);
				}
			});
		}
	}

}
