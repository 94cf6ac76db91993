package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;

/**
 * A coupon of the user; startTime and endTime (epoch ms) bound its validity.
 */
public class ShopCoupon extends BaseBean {

	private int id;
	private long startTime;
	private long endTime;
	private boolean used;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	/**
	 * Whether the app can offer the coupon: it is not used yet and not expired.
	 */
	public static boolean isSupport(ShopCoupon coupon) {
		// Null-safe; an endTime equal to now still counts as valid.
		return coupon != null && !coupon.isUsed() && coupon.getEndTime() >= System.currentTimeMillis();
	}

	/**
	 * A supported coupon whose validity has not started yet.
	 */
	public static boolean isPrepared(ShopCoupon coupon) {
		// With isUseable this splits supported coupons by startTime: later than now, or not.
		return isSupport(coupon) && coupon.getStartTime() > System.currentTimeMillis();
	}

	/**
	 * A supported coupon that can be used now.
	 */
	public static boolean isUseable(ShopCoupon coupon) {
		// A startTime equal to now already counts as usable.
		return isSupport(coupon) && coupon.getStartTime() <= System.currentTimeMillis();
	}

}
