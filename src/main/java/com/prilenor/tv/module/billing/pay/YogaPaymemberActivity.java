/*
 * TV page that sells membership through three product cards (year, six months, one month) taken
 * from the first three entries of the sorted product cache. initPage sets up the background, focus
 * and hover effects and the payment channel, registers for login and VIP-update events, and asks
 * for products. onDataReady then fills in the expiry date, prices and click handlers. A card click
 * either buys by list position or routes a scheme URL from the activity config. If the user is
 * logged out, the clicked tag is kept in pendingTag and replayed when the login event arrives.
 * D-pad presses are counted so that the device id appears after enough left and right presses.
 */
package com.prilenor.tv.module.billing.pay;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ActivityConfig;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.ProductListResponse;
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
import com.talrizo.core.util.DeviceUtil;
import com.talrizo.core.util.NumberFormatUtil;
import com.prilenor.tv.R;
import com.prilenor.tv.app.AppConfig;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.FocusActivity;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.app.SchemeRouter;
import com.prilenor.tv.util.DialogUtil;

import java.util.List;

public class YogaPaymemberActivity extends BaseActivityTV implements EventBus.EventListener{
    /**
     * Tag of the card clicked while logged out; onEvent passes it to handleTag after
     * NOTIFICATION_LOGIN, and handleTag sets it back to null.
     */
    private Object pendingTag;
    //冥想页面
    private boolean meditation;
    /**
     * Set only when the member activity is valid; when non-null, onDataReady restyles the cards,
     * and loadProducts gets true for its boolean argument.
     */
    private ActivityConfig vipConfig;
    /**
     * Alpha of a restyled card while it does not hold focus; a focused card goes to 1.
     */
    private final float unfocusedAlpha = 0.4f;
    /**
     * Left and right D-pad presses since the last onResume; onKeyDown shows the device id once
     * their sum passes 6.
     */
    private int leftKeyCount = 0;
    private int rightKeyCount = 0;
    /**
     * Turned on by any key press or card click; the restyled cards draw the focus frame only once
     * it is true.
     */
    private boolean keyNavigated = false;

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_paymember);
        Bundle bundle = savedInstanceState;
        // Read from the bundle given to initPage, defaulting to false when the key is absent.
        meditation = bundle.getBoolean("KEY_B_IS_MEDITATION", false);
        initFocusView();
        String versionName = AppManager.getInstance().getVersionName();

        TextView textView = (TextView) findViewById(R.id.tv_version);
        textView.setText("TV版本号 " + versionName);
        final LazyLoadingImageView bgView = (LazyLoadingImageView) findViewById(R.id.vip_bg);
        if (MemberActivityManager.getInstance().isActivityValid()) {
            vipConfig = MemberActivityManager.getInstance().getMemberInfo();
        }
        bgView.setVisibility(View.VISIBLE);
        // Default background path; the config's osyg image is preferred, and the page image is
        // used only when the osyg image is empty.
        String url = "ft-info/tv_osyg_vip2_bg.jpg";
        if (vipConfig != null) {
            if (!TextUtils.isEmpty(vipConfig.getOsygBgImg())) {
                url = vipConfig.getOsygBgImg();
            } else if (!TextUtils.isEmpty(vipConfig.getPageBgImg())) {
                url = vipConfig.getPageBgImg();
            }
        }
        bgView.loadImageDefault(url, "");

        View customerServiceView = findViewById(R.id.customer_service);
        customerServiceView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Pivot at the left edge and vertical centre, so the 1.3x scale grows to the right
                // and stays vertically centred.
                v.setPivotX(0);
                v.setPivotY(v.getHeight() / 2);
                if (hasFocus) {
                    v.animate().scaleX(1.3f).scaleY(1.3f).start();
                } else {
                    v.animate().scaleX(1f).scaleY(1f).start();
                }
            }
        });
        customerServiceView.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                // Pointer hover is turned into focus changes so that mouse users get the same
                // scale animation as D-pad users; returning true consumes every hover event.
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    v.requestFocus();
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    v.clearFocus();
                }
                return true;
            }
        });

        View protocolView = findViewById(R.id.protocol);
        protocolView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same left-anchored 1.3x focus scaling as the customer service view.
                v.setPivotX(0);
                v.setPivotY(v.getHeight() / 2);
                if (hasFocus) {
                    v.animate().scaleX(1.3f).scaleY(1.3f).start();
                } else {
                    v.animate().scaleX(1f).scaleY(1f).start();
                }
            }
        });
        protocolView.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    v.requestFocus();
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    v.clearFocus();
                }
                return true;
            }
        });

        findViewById(R.id.vip_date).requestFocusFromTouch();
        // Called after the vip_date request, so focus ends on the year card whenever that card can
        // take focus.
        findViewById(R.id.one_year_layout).requestFocus();

        // The channel is set up and the page's start time taken for the limit-price window.
        AppConfig.getInstance().getPaymentChannel().initChannel();
        AppConfig.getInstance().getPaymentChannel().recordStartTime();

        // Both events are handled in onEvent; onDestroy removes the registration.
        EventBus.getInstance().register(this, "NOTIFICATION_LOGIN");
        EventBus.getInstance().register(this, "NOTIFICATION_USER_VIP_UPDATE");


        List<Product2> tmpList1 = ProductCache.getInstance().getSortedProducts();
        // Any non-null cached list, even an empty one, fills the page at once from cache before
        // the network result arrives.
        if (tmpList1 != null && tmpList1.size() >= 0) {
            reloadData();
        }

        ((BaseActivityTV) getSelf()).loadProducts(new ApiTask.TypedCallback<ProductListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 resp, ProductListResponse json) {
                // Pay images are copied onto the fetched products before the page is refilled.
                List<Product2> tmpList = json.getProducts();
                AppConfig.getInstance().getPaymentChannel().applyPayImages(tmpList);

                reloadData();
            }
        },vipConfig!=null);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadData();
        // 重置左右键计数
        leftKeyCount = 0;
        rightKeyCount = 0;
        // Called after the counters are reset, so each return to the page starts the device-id
        // press count from zero.
        refreshUserStatus();
    }

    @Override
    protected void onDataReady(ModelNotifier notifier) {
        TextView vipDateTextView = (TextView) findViewById(R.id.vip_date);
        TextView descTextView = (TextView) findViewById(R.id.desc);
        vipDateTextView.setVisibility(View.VISIBLE);
        String deadline = null;
        // VIP users see the failure time of their pay member record. Other users see the cached
        // deadline only while isMemberDeadlineValid holds, so an expired cached date is not shown.
        if (UserSession.getInstance().isVip()) {
            vipDateTextView.setVisibility(View.VISIBLE);
            deadline = DateFormat.format("yyyy年MM月dd日", UserSession.getInstance().getPayMember().getFailureTime().getTime()).toString();
            vipDateTextView.setText("你的会员到期日: " + deadline);

            descTextView.setText("续费会员，持续获得最新的顶级瑜伽视频课程");
        } else {
            if (PaymemberHelper.isMemberDeadlineValid()) {
                vipDateTextView.setVisibility(View.VISIBLE);
                deadline = DateFormat.format("yyyy年MM月dd日", SimpleCache.getInstance().getLong("KEYSC_L_PAYMEMBER_DEADLINE", 0L)).toString();
                vipDateTextView.setText("你的会员到期日: " + deadline);

                descTextView.setText("续费会员，持续获得最新的顶级瑜伽视频课程");
            }
        }

        List<Product2> tmpList = ProductCache.getInstance().getSortedProducts();
        // Positions 0, 1 and 2 feed the year, six-month and month cards. With fewer than three
        // products, only the date text is updated and the cards get no prices or click listeners.
        if (tmpList == null || tmpList.size() < 3) {
            return;
        }


        String tradeUnit;
        if (AppConfig.getInstance().isUsdCurrency()) {
            tradeUnit = "$";
        } else {
            tradeUnit = "¥";
        }

        final View year = findViewById(R.id.one_year_layout);
        final View halfYear = findViewById(R.id.six_month_layout);
        final View month1 = findViewById(R.id.one_month_layout);
        // Integer tags are indexes into the sorted product list used by buyProduct. In the
        // vipConfig branch, a non-empty click URL replaces a tag with a String, which handleTag
        // routes instead.
        year.setTag(0);
        halfYear.setTag(1);
        month1.setTag(2);

        Product2 productYear = tmpList.get(0);
        String unit1;
        if (AppConfig.getInstance().isShowProductName()) {
            // With isShowProductName on, the suffix after the slash is the product's own name
            // instead of the fixed duration label.
            unit1 = productYear.getName();
        } else {
            unit1 = "一年";
        }
        TextView yearTextView = year.findViewById(R.id.one_year);
        yearTextView.setText(tradeUnit + NumberFormatUtil.formatNumber(productYear.getPrice()) + "/" + unit1);
        TextView yearRemarkTextView = year.findViewById(R.id.one_year_remark);
        yearRemarkTextView.setVisibility(View.GONE);
        // With a valid limit price, the card shows the limit price and the remark shows the
        // regular price struck through. For example, price 298 and limit price 198 put 198 on the
        // card and 原价 with 298 below it.
        if (AppConfig.getInstance().getPaymentChannel().isLimitPriceValid(productYear)) {
            yearRemarkTextView.setVisibility(View.VISIBLE);
            yearTextView.setText(tradeUnit + NumberFormatUtil.formatNumber(productYear.getLimitPrice()) + "/" + unit1);
            yearRemarkTextView.setText("原价" + tradeUnit + NumberFormatUtil.formatNumber(productYear.getPrice()));
            // setFlags replaces the paint's whole flag set with the strike-through flag.
            yearRemarkTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Same price and limit-price layout as the year card, for the second product.
        Product2 productHalfYear = tmpList.get(1);
        String unit2;
        if (AppConfig.getInstance().isShowProductName()) {
            unit2 = productHalfYear.getName();
        } else {
            unit2 = "六个月";
        }
        TextView halfYearTextView = halfYear.findViewById(R.id.six_month);
        halfYearTextView.setText(tradeUnit + NumberFormatUtil.formatNumber(productHalfYear.getPrice()) + "/" + unit2);
        TextView halfYearRemarkTextView = halfYear.findViewById(R.id.six_month_remark);
        halfYearRemarkTextView.setVisibility(View.GONE);
        if (AppConfig.getInstance().getPaymentChannel().isLimitPriceValid(productHalfYear)) {
            halfYearRemarkTextView.setVisibility(View.VISIBLE);
            halfYearTextView.setText(tradeUnit + NumberFormatUtil.formatNumber(productHalfYear.getLimitPrice()) + "/" + unit2);
            halfYearRemarkTextView.setText("原价" + tradeUnit + NumberFormatUtil.formatNumber(productHalfYear.getPrice()));
            halfYearRemarkTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Same layout again, for the third product.
        Product2 productMonth = tmpList.get(2);
        String unit3;
        if (AppConfig.getInstance().isShowProductName()) {
            unit3 = productMonth.getName();
        } else {
            unit3 = "一个月";
        }
        TextView monthTextView = month1.findViewById(R.id.one_month);
        monthTextView.setText(tradeUnit + NumberFormatUtil.formatNumber(productMonth.getPrice()) + "/" + unit3);
        TextView monthRemarkTextView = month1.findViewById(R.id.one_month_remark);
        monthRemarkTextView.setVisibility(View.GONE);
        if (AppConfig.getInstance().getPaymentChannel().isLimitPriceValid(productMonth)) {
            monthRemarkTextView.setVisibility(View.VISIBLE);
            monthTextView.setText(tradeUnit + NumberFormatUtil.formatNumber(productMonth.getLimitPrice()) + "/" + unit3);
            monthRemarkTextView.setText("原价" + tradeUnit + NumberFormatUtil.formatNumber(productMonth.getPrice()));
            monthRemarkTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click counts as navigation too, so the focus frame can appear after a click
                // even without key presses.
                keyNavigated = true;
                Object tag = v.getTag();
                if (!UserSession.getInstance().isLoggedIn()) {
                    // Kept so that the purchase or route can go ahead once NOTIFICATION_LOGIN
                    // arrives, without a second click.
                    pendingTag = tag;
                    Navigator.openWeChatLogin(asPageContext());
                } else {
                    handleTag(tag);
                }
            }
        };
        year.setOnClickListener(clickListener);
        halfYear.setOnClickListener(clickListener);
        month1.setOnClickListener(clickListener);

        // Activity styling: rounded backgrounds coloured per card, dimmed cards, prices and
        // remarks in config colours, and remark text taken from the config descriptions. It
        // overwrites the remark text set above, including any limit-price remark, and makes all
        // three remarks visible.
        if (vipConfig != null) {
            findViewById(R.id.left_space).setVisibility(View.GONE);
            vipDateTextView.setVisibility(View.VISIBLE);
            descTextView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(deadline)) {
            }
            // The _25dp dimension is passed through dpToPx to get the corner radius for all three
            // card backgrounds.
            int radius = DialogUtil.dpToPx(getContext(), getResources().getDimension(R.dimen._25dp));


            GradientDrawable drawable1 = new GradientDrawable();
            drawable1.setColor(DialogUtil.parseColor(vipConfig.getColor12()));
            drawable1.setCornerRadius(radius);
            year.setBackgroundDrawable(drawable1);
            year.setAlpha(unfocusedAlpha);

            // With an empty click URL the card keeps its integer tag and buys by position.
            if (!TextUtils.isEmpty(vipConfig.getClick12())) {
                year.setTag(vipConfig.getClick12());
            }

            GradientDrawable drawable2 = new GradientDrawable();
            drawable2.setColor(DialogUtil.parseColor(vipConfig.getColor6()));
            drawable2.setCornerRadius(radius);
            halfYear.setBackgroundDrawable(drawable2);
            halfYear.setAlpha(unfocusedAlpha);
            if (!TextUtils.isEmpty(vipConfig.getClick6())) {
                halfYear.setTag(vipConfig.getClick6());
            }

            GradientDrawable drawable3 = new GradientDrawable();
            drawable3.setColor(DialogUtil.parseColor(vipConfig.getColor1()));
            drawable3.setCornerRadius(radius);
            month1.setBackgroundDrawable(drawable3);
            month1.setAlpha(unfocusedAlpha);
            if (!TextUtils.isEmpty(vipConfig.getClick1())) {
                month1.setTag(vipConfig.getClick1());
            }
            yearTextView.setTextColor(DialogUtil.parseColor(vipConfig.getColorPrice()));
            halfYearTextView.setTextColor(DialogUtil.parseColor(vipConfig.getColorPrice()));
            monthTextView.setTextColor(DialogUtil.parseColor(vipConfig.getColorPrice()));
            yearRemarkTextView.setTextColor(DialogUtil.parseColor(vipConfig.getColorText()));
            halfYearRemarkTextView.setTextColor(DialogUtil.parseColor(vipConfig.getColorText()));
            monthRemarkTextView.setTextColor(DialogUtil.parseColor(vipConfig.getColorText()));

            yearRemarkTextView.setText(vipConfig.getDescText12());
            halfYearRemarkTextView.setText(vipConfig.getDescText6());
            monthRemarkTextView.setText(vipConfig.getDescText1());

            yearRemarkTextView.setVisibility(View.VISIBLE);
            halfYearRemarkTextView.setVisibility(View.VISIBLE);
            monthRemarkTextView.setVisibility(View.VISIBLE);
            // 聚焦框监听
            View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        v.setAlpha(1f);
                        v.setSelected(true);
                        if (keyNavigated) {
                            ((FocusActivity) getSelf()).startViewFocusNoShadow(v);
                        }
                    } else {
                        v.setAlpha(unfocusedAlpha);
                        v.setSelected(false);
                        ((FocusActivity) getSelf()).clearFocus();
                    }
                }
            };

            year.setOnFocusChangeListener(onFocusChangeListener);
            halfYear.setOnFocusChangeListener(onFocusChangeListener);
            month1.setOnFocusChangeListener(onFocusChangeListener);

            // The card focused in initPage got focus before this listener existed, so it would
            // stay bright. Clearing its focus runs the listener with hasFocus false and dims it
            // like the others.
            View focus = null;
            if (year.isFocused()) {
                focus = year;
            } else if (halfYear.isFocused()) {
                focus = halfYear;
            } else if (month1.isFocused()) {
                focus = month1;
            }
            if (focus != null) {
                focus.clearFocus();
            }
        }
    }

    private void handleTag(Object tagO) {
        // An Integer tag buys by position. A String is routed as a scheme URL, and a failed route
        // shows a 3000 ms upgrade toast. A null tag or any other type does nothing.
        if (tagO instanceof Integer) {
            int pos = (Integer) tagO;
            buyProduct(pos);
        } else if (tagO instanceof String) {
            String url = (String) tagO;
            if (!SchemeRouter.route((BaseActivityTV) getSelf(), url, null, null)) {
                View wxView = View.inflate(getSelf(), R.layout.dialog_activity_toast, null);
                TextView contentView = wxView.findViewById(R.id.content);
                contentView.setText("当前版本不支持, 请升级到最新版本");
                DialogUtil.showViewToast(asPageContext(), wxView, 3000L);
            }
        }
        // Cleared on every path, so a later login event does not replay an old click.
        pendingTag = null;
    }

    private void buyProduct(int selected) {
        List<Product2> list = ProductCache.getInstance().getSortedProducts();
        // An out-of-range position, a missing list or a null entry does nothing, so no loading
        // indicator is left showing.
        if (list != null && selected >= 0 && selected < list.size()) {
            final Product2 product = list.get(selected);
            if (product != null) {
                showLoading();
                // The long id is cast to int before it is boxed, so ids beyond int range wrap.
                Integer productId = (int) product.getId();
                // showLoading comes first, so the loading indicator shows while the payment
                // channel handles the purchase.
                AppConfig.getInstance().getPaymentChannel().purchase(getSelf(), productId, product);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drawables are unbound, pending purchases cancelled and the listener removed, so no event
        // reaches this page after it is destroyed.
        unbindDrawables(findViewById(R.id.rootView));

        PurchaseManager.getInstance().cancelPending();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only the D-pad arrows, turns on the focus frame.
        keyNavigated = true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            leftKeyCount++;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            rightKeyCount++;
        }
        // 左右键累计超过 6 次时显示设备号
        if (leftKeyCount + rightKeyCount > 6) {
            showDeviceId();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showDeviceId() {
        String deviceCode = DeviceUtil.getDeviceId(getContext());
        // The raw device id is reformatted for display before it is shown.
        deviceCode = DeviceUtil.formatDeviceId(deviceCode);
        TextView deviceId = (TextView) findViewById(R.id.tv_device_id);
        deviceId.setText(deviceCode);
        deviceId.setVisibility(View.VISIBLE);
    }

    public void onCustomerServiceClick(View view) {
        Navigator.showCustomerServiceDialog(getContext());
    }

    public void onProtocolClicked(View view) {
        Navigator.openWebView(asPageContext(), "http://provider.example/agreement/tv.html");
    }

    @Override
    public void onEvent(String key, Object value) {
        if ("NOTIFICATION_LOGIN".equals(key)) {
            // Both handlers are posted to the main thread because handleTag and reloadData change
            // views.
            MainThread.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // If nothing was clicked while logged out, pendingTag is null and handleTag
                    // does nothing.
                    handleTag(pendingTag);
                }
            });
        } else if ("NOTIFICATION_USER_VIP_UPDATE".equals(key)) {
            MainThread.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Refills the page so the expiry date reflects the updated VIP status.
                    reloadData();
                }
            });
        }
    }

}
