/*
 * Base activity for the TV screens. It makes the window full screen with no action bars, records
 * the first launch time, and offers helpers for promotions, product loading, focus highlighting,
 * touch interception and purchases. Purchases go through the payment channel held by AppConfig:
 * startPurchase looks up the product and hands it to that channel. onActivityResult either resumes
 * a pending purchase or submits a finished payment stored in transactionData. initFocusView must
 * create the FocusHighlighter before any of the focus helpers are called.
 */
package com.prilenor.tv.app;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.Activity2;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.OrderListResponse;
import com.talrizo.core.bean.response.ProductListResponse;
import com.talrizo.core.data.DeviceOrderPayInfo;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.member.MemberActivityManager;
import com.talrizo.core.a.product.ProductCache;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ImageLoader2;
import com.talrizo.core.util.ViewUtil2;
import com.prilenor.tv.R;
import com.prilenor.tv.util.FocusHighlighter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivityTV<T extends ModelNotifier> extends BaseActivity<T> implements FocusActivity {

    /**
     * Callers fill this through getTransactionData. onActivityResult submits it only when its
     * transaction number matches the one returned with the result.
     */
    protected DeviceOrderPayInfo transactionData;

    protected FocusHighlighter focusHelper;
    protected Map<String, String> extraParams = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so these calls run ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // Both the framework action bar and the support action bar are hidden, whichever one the
        // theme provides.
        ActionBar ab = this.getActionBar();
        if(ab!=null)ab.hide();

        android.support.v7.app.ActionBar sab = this.getSupportActionBar();
        if(sab!=null)sab.hide();

        try {
            // The watermark shows only on the two platforms that dismissLoadingDialog matches. Any
            // failure in the lookup is ignored so the screen still opens.
            View watermark = findViewById(R.id.appWaterMark);
            if (watermark != null) {
                watermark.setVisibility(dismissLoadingDialog() ? View.VISIBLE : View.GONE);
            }
        } catch(Exception ex){
            // ignore
        }

        loadMainBackground();
        // The time is written only once. Later launches find the stored value and keep it, so
        // isWithinFirstDay always measures from the very first start.
        if(getFirstLaunchTime() == -1) {
            saveFirstLaunchTime();
        }
    }

    public boolean dismissLoadingDialog() {
        // Returns true when the platform equals entry 2 or entry 3 of AppInfo.PLATFORMS. The
        // watermark, isAnyMember and loadProducts all use this test.
        return AppManager.getInstance().getPlatform().equals(AppInfo.PLATFORMS[2])
                || AppManager.getInstance().getPlatform().equals(AppInfo.PLATFORMS[3]) ;
    }

    @Deprecated
    public boolean isMiLightTV() {
        return AppManager.getInstance().getPlatform().equals(AppInfo.PLATFORMS[3]) ;
    }

    public boolean isPartnerMemberH() {
        return AppConfig.getInstance().isPartnerMemberH();
    }

    public boolean isPartnerMemberG() {
        return AppConfig.getInstance().isPartnerMemberG();
    }

    public boolean isPartnerMemberK() {
        return AppConfig.getInstance().isPartnerMemberK();
    }


    public boolean isAnyMember() {
        return dismissLoadingDialog() || isPartnerMemberH() || isPartnerMemberG() || isPartnerMemberK();
    }

    public long getFirstLaunchTime() {
        // Returns -1 when no launch time has been stored yet.
        return SimpleCache.getInstance().getLong("KEYSC_L_TV_FIRST_LAUNCH", -1);
    }

    public void saveFirstLaunchTime() {
        long time = System.currentTimeMillis();
        SimpleCache.getInstance().putLong("KEYSC_L_TV_FIRST_LAUNCH", time);
        SimpleCache.getInstance().saveAsync();
    }

    public boolean isWithinFirstDay() {
        boolean isVip =  UserSession.getInstance().isLoggedIn() && UserSession.getInstance().isVip();
        // Logged-in VIP users always get false.
        if(!isVip) {
            long firstLaunchTime = getFirstLaunchTime();
            // For a stored launch time T, this is true only while the current time is strictly
            // between T and T + 86,400,000 ms. A stored -1 fails the second test.
            return firstLaunchTime < System.currentTimeMillis() && firstLaunchTime + 24 * 60 * 60 * 1000 > System.currentTimeMillis();
        }
        return false;
    }

    public boolean isPromoActive() {
        boolean isPromoActive = MemberActivityManager.getInstance().isNewActivityValid();
        return isPromoActive;
    }

    public Activity2 getPromoBanner() {
        Activity2 promoActivity = null;
        // The new-user activity is used only when it is valid and within the first day. Otherwise,
        // or if it is null, the regular activity is returned when valid, and null when it is not.
        if (isPromoActive() && isWithinFirstDay() ) {
            promoActivity = MemberActivityManager.getInstance().getNewActivity();
        }
        return promoActivity == null ?
                (MemberActivityManager.getInstance().isActivityValid() ? MemberActivityManager.getInstance().getActivity() : promoActivity) : promoActivity;
    }

    public boolean isWeexUrl(Activity2 promoActivity) {
        if (promoActivity != null && !TextUtils.isEmpty(promoActivity.getUrl())) {
            Uri uri = Uri.parse(promoActivity.getUrl());
            if ("rf".equalsIgnoreCase(uri.getScheme()) && "local".equalsIgnoreCase(uri.getHost()) && uri.getPath().equals("/weexWeb")) {
                return true;
            }
        }
        return false;
    }

    public String getPromoUrl() {
        Activity2 promoActivity = getPromoBanner();
        if(promoActivity != null && isWeexUrl(promoActivity)) {
            Uri uri = Uri.parse(promoActivity.getUrl());
            // Returns the decoded value of the url query parameter, or null if the link has none.
            return uri.getQueryParameter("url");
        }
        return null;
    }

    @Override
    protected void postCreate() {

        try {
            // Any exception from navigator setup is swallowed so it cannot stop the activity from
            // starting.
            Navigator.initApp(getApplicationContext());
        } catch(Exception ex) {
            // ignore
        }

    }

    @Override
    protected void lockPortrait() {
        // This override fixes the orientation to landscape.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both key directions call handleKeyEvent first and then keep the return value of the
        // normal handling.
        handleKeyEvent(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        handleKeyEvent(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    private void handleKeyEvent(int keyCode, KeyEvent event) {

    }

    protected void requestFocusDelayed(final boolean forward, long delay) {
        // Only API level 17 and below schedule anything; newer versions return without moving
        // focus.
        if (android.os.Build.VERSION.SDK_INT <=17) {
        findViewById(android.R.id.content).postDelayed(new Runnable() {

            @Override
            public void run() {
                View contentView = findViewById(android.R.id.content);

                // Focus is moved only if nothing inside the content view holds it when the delay
                // ends.
                if (contentView != null && contentView.findFocus() == null) {
                    View view = forward ? findFocusable(contentView) : findFocusableReverse(contentView);
                    if (view != null) {
                        view.requestFocus();
                    }
                }
            }
        }, delay);
        }
    }

    protected View findFocusable(View parent) {
        if (parent == null) {
            return null;
        }

        // This is a depth-first, pre-order search. A focusable parent is returned before its
        // children, and the first focusable descendant in child order wins.
        if (parent.isFocusable()) {
            return parent;
        }

        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)parent).getChildCount(); i++) {
                View view = findFocusable(((ViewGroup)parent).getChildAt(i));
                if (view != null) {
                    return view;
                }
            }
        }

        return null;
    }

    protected View findFocusableReverse(View parent) {
        if (parent == null) {
            return null;
        }

        // The parent itself is checked first. The children are then visited from last to first,
        // and each child's subtree is searched with findFocusable.
        if (parent.isFocusable()) {
            return parent;
        }

        if (parent instanceof ViewGroup) {
            for (int i = ((ViewGroup)parent).getChildCount() - 1; i >=0; i--) {
                View view = findFocusable(((ViewGroup)parent).getChildAt(i));
                if (view != null) {
                    return view;
                }
            }
        }

        return null;
    }

    /**
     * -1 means no pending order. onActivityResult resumes a purchase only when this value is above
     * zero.
     */
    private long pendingOrderId = -1;
    public void setPendingOrderId(long pendingOrderId) {
        this.pendingOrderId = pendingOrderId;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // After the user comes back to this activity, focus is restored 800 ms later if nothing
        // holds it, subject to the API-level check in requestFocusDelayed.
        requestFocusDelayed(true, 800);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1002 with RESULT_OK resumes the pending purchase. Request 1001 with RESULT_OK
        // checks for a finished payment.
        if(requestCode == 1002 && resultCode == RESULT_OK && pendingOrderId > 0) {
            startPurchase(pendingOrderId);
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            int backType = -1;
            String transactionNo = null;
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Missing data or extras leave backType at -1 and transactionNo null, so
                    // nothing is submitted.
                    backType = bundle.getInt("back", -1);
                    transactionNo = bundle.getString("Out_trade_no", null);
                }
            }

            // Submission needs back type 1, stored transaction data, and a returned trade number
            // equal to the stored one. For example, a returned "A1" against a stored "A1" is
            // submitted, while "A2" is not.
            if (backType == 1 && transactionData != null && !TextUtils.isEmpty(transactionNo) && transactionNo.equals(transactionData.getTransactionNo())) {
                PurchaseManager.getInstance().submitPayment(getContext(), transactionData.getDeviceOrderId(), transactionData.getPayMoney(),
                        transactionData.getTransactionAccount(), transactionData.getTransactionNo(), new ApiTask.TypedCallback<BaseResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, BaseResponse result) {
                        if (BaseResponse.isSuccess(result)) {
                            // Only a successful submission posts the VIP update event; a failed
                            // one posts nothing.
                            EventBus.getInstance().post("NOTIFICATION_USER_VIP_UPDATE", null);
                        }
                    }
                });
            }

        }

    }

    /**
     * The method is synchronized so concurrent callers share the single lazily created instance.
     */
    public synchronized DeviceOrderPayInfo getTransactionData() {
        if (transactionData == null) {
            transactionData = new DeviceOrderPayInfo();
        }
        return transactionData;
    }

    public void showToast(final String message){
        // Null or empty messages are dropped. Otherwise the toast is built and shown on the main
        // thread for 3000 ms.
        if(!TextUtils.isEmpty(message)){
            MainThread.runOnMainThread(new Runnable(){
                @Override
                public void run() {
                    View view = View.inflate(getContext(), R.layout.dialog_activity_toast, null);
                    ((TextView)view.findViewById(R.id.content)).setText(message);
                    ViewUtil2.showViewToast(asPageContext(), view, 3000);
                }
            });
        }
    }


    public void loadProducts(final ApiTask.TypedCallback<ProductListResponse> callback) {
        loadProducts(callback, true);
    }


    public void loadProducts(final ApiTask.TypedCallback<ProductListResponse> callback, boolean showLoading) {
        // When products are already cached, a reload happens only for members and uses the member
        // category. For non-members this branch never calls the callback.
        List<Product2> all = ProductCache.getInstance().getSortedProducts();
        if (all != null && all.size() > 0) {
            if (MemberActivityManager.getInstance().isMember()) {
                // This branch shows the loading indicator regardless of showLoading.
                showLoading();
                long mcatId = MemberActivityManager.getInstance().getMemberCat();
                ProductCache.getInstance().loadProductByProgramId(getContext(), mcatId, new ApiTask.TypedCallback<ProductListResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response,ProductListResponse result) {

                        // The loading indicator is hidden and the callback receives the result
                        // whether or not the request succeeded.
                        hideLoading();

                        if (BaseResponse.isSuccess(result)) {
                        }

                        if (callback != null) {
                            callback.onTypedResponse(request, response, result);
                        }
                    }
                });
            }
        } else {
            if (showLoading) {
                showLoading();
            }
            // The category starts as the TV member category. On the platforms dismissLoadingDialog
            // matches, it stays that way even when a partner flag is set; otherwise the JSDX or
            // Qianxun flag picks its own category. A member category overrides all of these.
            long catid = Product2.CATEGORY_ID_TV_MEMBER;
            if(dismissLoadingDialog()){
                catid = Product2.CATEGORY_ID_TV_MEMBER;
            }else if (AppConfig.getInstance().isJsdxMember()) {
                catid = Product2.CATEGORY_ID_JSDX_TV_MEMBER;
            } else if (AppConfig.getInstance().isQianxunMember()) {
                catid = Product2.CATEGORY_ID_QIANXUN_TV_MEMBER;
            }

            if (MemberActivityManager.getInstance().isMember()) {
                catid = MemberActivityManager.getInstance().getMemberCat();
            }

            ProductCache.getInstance().loadProductByProgramId(getContext(), catid, new ApiTask.TypedCallback<ProductListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProductListResponse result) {

                    // hideLoading runs here even when showLoading was false and nothing was shown.
                    hideLoading();

                    if (BaseResponse.isSuccess(result)) {
                    }

                    if (callback != null) {
                        callback.onTypedResponse(request, response, result);
                    }
                }
            });
        }
    }

    public void refreshUserStatus(){
        // Logged-in users refresh their membership and others reload their orders. Either way,
        // reloadData runs when the response arrives, whatever the result.
        if(UserSession.getInstance().isLoggedIn()) {
            UserSession.getInstance().fetchPayMember(getContext(), new ApiTask.TypedCallback<BaseResponse>() {
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, BaseResponse result) {
                    BaseActivityTV.this.reloadData();
                }
            });
        }
        else {
            PurchaseManager.getInstance().loadOrders(getContext(), new ApiTask.TypedCallback<OrderListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, OrderListResponse result) {
                    BaseActivityTV.this.reloadData();
                }
            });
        }
    }

    protected void loadMainBackground() {
        View container = findViewById(R.id.main_bg);
        if(container instanceof LazyLoadingImageView) {
            String defaultUrl = ImageLoader2.buildImageUrl("", "");
            LazyLoadingImageView imageView = (LazyLoadingImageView) container;
            // The default image is loaded only if the view is not already showing the default URL,
            // which avoids reloading the same background.
            if(!defaultUrl.equals(imageView.getUrl())) {
                // use a default background
                imageView.loadImageDefault("", "");
            }
        }
    }

    protected void initFocusView() {
        View focusLayout = findViewById(R.id.focusLayout);
        View focusView = findViewById(R.id.focusView);
        // Both views start hidden. FocusHighlighter receives them along with the mirror image view
        // found inside focusLayout.
        focusLayout.setVisibility(View.GONE);
        focusView.setVisibility(View.GONE);

        focusHelper = new FocusHighlighter(this, focusLayout, focusView, (ImageView)focusLayout.findViewById(R.id.viewMirror));
    }

    public void showFocus() {
        // Like the other focus helpers, this dereferences focusHelper and so needs initFocusView
        // to have run first.
        focusHelper.setEnabled(true);
    }

    public void hideFocus() {
        focusHelper.setEnabled(false);
    }

    public View getFocusView() {
        return focusHelper.getFocusView();
    }

    public void startViewFocus(View view) {
        focusHelper.startSelectViewFocus(view);
    }

    public void startViewFocusNoShadow(View view) {
        focusHelper.focus(view, true);
    }

    public void clearFocus() {
        focusHelper.clearFocus();
    }

    private final List<TouchInterceptor> touchInterceptors = new ArrayList<TouchInterceptor>();

    public void addTouchInterceptor(TouchInterceptor interceptor) {
        touchInterceptors.add(interceptor);
    }

    public void removeTouchInterceptor(TouchInterceptor interceptor) {
        touchInterceptors.remove(interceptor);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every registered fragment sees the event; the views get it when none consumed it.
        boolean consumed = false;
        // The loop iterates over a copy so an interceptor can add or remove interceptors during
        // dispatch. The non-short-circuit |= calls every interceptor.
        for (TouchInterceptor interceptor : new ArrayList<TouchInterceptor>(touchInterceptors)) {
            consumed |= interceptor.intercept(ev);
        }
        return consumed || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onFocusGained(FocusEvent event) {

    }

    @Override
    public void onFocusLost(FocusEvent event) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Every destroy of any screen calls destroy on the shared payment channel and then tells
        // it this activity is gone.
        AppConfig.getInstance().getPaymentChannel().destroy();
        AppConfig.getInstance().getPaymentChannel().onActivityDestroy(this);
    }

    public void unbindDrawables(View view)
    {
        // Background callbacks are cleared through the whole tree. AdapterView is skipped because
        // its removeAllViews throws UnsupportedOperationException.
        if (view != null && view.getBackground() != null)
        {
            view.getBackground().setCallback(null);
        }

        if(view instanceof ViewGroup && !(view instanceof AdapterView))
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    public void showCommonToast(final String message){
        MainThread.runOnMainThread(new Runnable(){
            @Override
            public void run() {
                View view = View.inflate(getContext(), R.layout.dialog_common_toast, null);
                ((TextView)view.findViewById(R.id.content)).setText(message);
                ViewUtil2.showViewToast(asPageContext(), view);
            }
        });
    }

    public boolean startPurchase(long orderId) {
        // The orderId is used as the single product ID to look up. On success the first product
        // goes to the payment channel with the loading indicator still shown. An empty list or a
        // failed request hides the indicator and shows an error. The method always returns true.
        showLoading();
        Collection<Long> productIds = new ArrayList<Long>();
        productIds.add(orderId);
        ProductCache.getInstance().loadProductsByIds(this, productIds, new ApiTask.TypedCallback<ProductListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response,ProductListResponse result) {
                if (BaseResponse.isSuccess(result)) {
                    if (result.getProducts() != null && result.getProducts().size() > 0) {
                        Product2 product = result.getProducts().get(0);
                        Integer programId = (int) product.getId();
                        AppConfig.getInstance().getPaymentChannel().purchase(getSelf(), programId, product);
                        return;
                    }
                }

                hideLoading();
                ViewUtil2.showError(BaseActivityTV.this.getContext(), result);
            }
        });
        return true;
    }
}
