/*
 * Singleton startup component that fetches the shop coupon list, keeps only the coupons
 * ShopCoupon.isSupport accepts, and tracks which coupon ids are newer than the last id stored in
 * SimpleCache. On init it registers for the startup notification, and onEvent starts a
 * callback-less loadCoupons when the home data reports a last coupon id above the stored one.
 * loadCoupons fills newCoupons, records the highest id seen, posts NOTIFICATION_COUPON_NEW and
 * then hands the filtered response to the caller. onReady resets the cart cache, pending list,
 * coupon list and keyed caches.
 */
package com.talrizo.core.cache.coupon;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.HomeInfoResponse;
import com.talrizo.core.bean.shop.ShopCoupon;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.shop.ShopSku;
import com.talrizo.core.bean.shop.ShoppingCart;
import com.talrizo.core.bean.shop.response.CouponList;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.net.mall.coupon.GetCouponsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CouponManager extends StartupComponent implements EventBus.EventListener{

    private static final CouponManager instance = new CouponManager();

    public static final CouponManager getInstance(){
        return instance;
    }

    /**
     * Supported coupons from the last successful load; null until one succeeds.
     */
    List<ShopCoupon> coupons;

    @Override
    protected void onInit(Context context) {
        EventBus.getInstance().register(this, "NOTIFICATION_STARTUP");
    }

    @Override
    public void onReady() {
        // Any exception thrown while clearing ends the reset silently, so fields after the failing
        // step keep their contents.
        super.onReady();

        try {

            shopCache = null;
            pendingList = null;
            if(coupons!=null) {
                coupons.clear();
            }
            cacheByKey.clear();
            if(clearableList!=null){
                clearableList.clear();
            }
        }catch (Exception ex){
        }
    }

    public void loadCoupons(Context context, ApiTask.TypedCallback<CouponList> callback){
        ApiTask.sendTyped(new GetCouponsRequest(context), CouponList.class, new ApiTask.TypedCallback<CouponList>(){

            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, CouponList content) {
                if(BaseResponse.isSuccess(content)){
                    // Stored threshold: a supported coupon counts as new only if its id is above
                    // it and it is prepared or usable. Example: stored 10, a prepared coupon with
                    // id 12 is added to newCoupons, one with id 9 is not.
                    int lastId = SimpleCache.getInstance().getInt("KEYSC_I_LAST_SHOP_COUPON_ID", 0);
                    List<ShopCoupon> cps = new ArrayList<ShopCoupon>();
                    if(content.getCoupons()!=null){
                        int lastId2 = 0;
                        for(ShopCoupon cp : content.getCoupons()){
                            if(ShopCoupon.isSupport(cp)) {
                                cps.add(cp);

                                if(cp.getId() > lastId) {
                                    if(ShopCoupon.isPrepared(cp) || ShopCoupon.isUseable(cp)) {
                                        newCoupons.add(cp);
                                    }
                                }
                            }
                            // The high-water mark covers every returned coupon, including
                            // unsupported ones.
                            lastId2 = Math.max(lastId2, cp.getId());
                        }
                        HomeInfoResponse homeData = UserSession.getInstance().getHomeData();
                        // The home data's last coupon id can raise the mark above every listed
                        // coupon.
                        if(homeData != null && homeData.getLastCouponId()!=null){
                            lastId2 = Math.max(lastId2, homeData.getLastCouponId());
                        }

                        lastCouponId = lastId2;
                        // The stored id advances only while newCoupons is empty; otherwise it
                        // stays put, and coupons above it count as new again on the next load.
                        if(newCoupons.size()==0) {
                            SimpleCache.getInstance().putInt("KEYSC_I_LAST_SHOP_COUPON_ID", lastId2);
                            SimpleCache.getInstance().save();
                        }

                        // Posted whenever a coupon list was present, even when nothing new was
                        // found.
                        EventBus.getInstance().post("NOTIFICATION_COUPON_NEW", null);
                    }
                    // The caller sees the filtered list; a response without coupons ends up with
                    // an empty list rather than null.
                    content.setCoupons(cps);
                    coupons = content.getCoupons();
                }

                // Runs for failed responses too; onEvent passes a null callback.
                if(callback!=null){
                    callback.onTypedResponse(request, response, content);
                }
            }

        });
    }

    @Override
    public void onEvent(String s, Object data) {
        if(s.equals("NOTIFICATION_STARTUP")){
            int lastId = SimpleCache.getInstance().getInt("KEYSC_I_LAST_SHOP_COUPON_ID", 0);
            HomeInfoResponse homeData = UserSession.getInstance().getHomeData();
            // Example: stored 5, home data 8, so a load starts; with home data absent the value is
            // 0 and no load happens.
            int lastId2 = (homeData != null && homeData.getLastCouponId()!=null)?(homeData.getLastCouponId()):0;
            if(lastId2 > lastId){
                loadCoupons(AppManager.getInstance().getAppContext(), null);
            }
        }
    }

    Map<Integer, ShopItem> itemsById = new ConcurrentHashMap<Integer, ShopItem>();

    Map<Integer, ShopSku> couponsById = new ConcurrentHashMap<Integer, ShopSku>();
    Map<Integer, ShopItem> ticketsById = new ConcurrentHashMap<Integer, ShopItem>();

    /**
     * Highest coupon id seen by the last load with a coupon list; null before that.
     */
    Integer lastCouponId;

    List<ShopCoupon> usableCoupons = new ArrayList<ShopCoupon>();
    /**
     * Appended to by loadCoupons and never emptied in this class, so entries build up across
     * loads.
     */
    List<ShopCoupon> newCoupons = new ArrayList<ShopCoupon>();
    
    ShoppingCart shopCache;
    List<Object> pendingList;
    Map<String, Object> cacheByKey = new ConcurrentHashMap<String, Object>();
    Map<String, Object> tempCache = new ConcurrentHashMap<String, Object>();
    List<Object>clearableList;
}
