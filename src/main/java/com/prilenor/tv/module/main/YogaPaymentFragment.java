/*
 * Shows the user's membership status and three plan cards priced from ProductCache's sorted
 * products. Clicking a card either buys the product at the index stored in the card's tag or opens
 * a scheme link stored there instead. The fragment registers with EventBus in onInitData and
 * unregisters in onDestroyView. A click while logged out keeps the card's tag in
 * pendingPurchaseTag and opens login, and the later login notification replays that tag through
 * handlePlanTag. When a member activity is valid, activityConfig recolours the cards, replaces
 * their remark texts and may swap a tag for a link. handleKeyEvent steers focus toward
 * YogaMainActivity's profile and banner and counts left/right presses.
 */
package com.prilenor.tv.module.main;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.a.product.ProductCache;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ActivityConfig;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.ProductListResponse;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.member.MemberActivityManager;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.NumberFormatUtil;
import com.prilenor.tv.R;
import com.prilenor.tv.app.AppConfig;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.BaseFragmentTV;
import com.prilenor.tv.app.FocusActivity;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.app.SchemeRouter;
import com.prilenor.tv.module.billing.pay.PaymemberHelper;
import com.prilenor.tv.util.DialogUtil;

import java.util.List;

public class YogaPaymentFragment extends BaseFragmentTV implements EventBus.EventListener {

    /**
     * Non-null only when a member activity was valid during onInitData; it switches onBindModel
     * into activity styling and makes loadProducts receive true.
     */
    private ActivityConfig activityConfig;

    /**
     * Opacity of a plan card in activity styling while it lacks focus; focusing raises it to 1.
     */
    private final float unfocusedAlpha = 0.4f;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_yoga_payment, container, false);
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        // Login replays a pending plan click; a VIP update redraws the status and prices.
        EventBus.getInstance().register(this, "NOTIFICATION_LOGIN");
        EventBus.getInstance().register(this, "NOTIFICATION_USER_VIP_UPDATE");

        View customerServiceView = findView(R.id.customer_service);
        customerServiceView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The pivot sits at the left edge, halfway down (integer half, so a 45 px view
                // pivots at 22), so the 1.2 scale grows to the right.
                v.setPivotX(0f);
                v.setPivotY(v.getHeight()/2);
                if (hasFocus) {
                    v.animate().scaleX(1.2f).scaleY(1.2f).start();
                } else {
                    v.animate().scaleX(1f).scaleY(1f).start();
                }
            }
        });
        customerServiceView.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                // Pointer hover is turned into focus changes so it gets the same enlargement as
                // D-pad focus; the hover event is always consumed.
                if(event.getAction() == MotionEvent.ACTION_HOVER_ENTER){
                    v.requestFocus();
                }else if(event.getAction() == MotionEvent.ACTION_HOVER_EXIT){
                    v.clearFocus();
                }
                return true;
            }
        });
        customerServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.showCustomerServiceDialog(getContext());
            }
        });

        // Read once here, so an activity that starts or ends later is not picked up until the
        // fragment is initialised again.
        if(MemberActivityManager.getInstance().isActivityValid()){
            activityConfig = MemberActivityManager.getInstance().getMemberInfo();
        }

        // The payment channel is initialised and its start time recorded before any product is
        // loaded or shown.
        AppConfig.getInstance().getPaymentChannel().initChannel();
        AppConfig.getInstance().getPaymentChannel().recordStartTime();

        List<Product2> products = ProductCache.getInstance().getSortedProducts();
        if (products != null && products.size() >= 0) {
            // Draws right away from the cached products; the load callback below redraws after the
            // network response.
            this.refreshModel();
        }

        ((BaseActivityTV) this.getActivity()).loadProducts(new ApiTask.TypedCallback<ProductListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProductListResponse resp) {
                // Pay images are applied to the response's products, while the redraw reads
                // ProductCache, not this list.
                List<Product2> products = resp.getProducts();
                AppConfig.getInstance().getPaymentChannel().applyPayImages(products);
                YogaPaymentFragment.this.refreshModel();
            }
        }, activityConfig != null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on every resume, and the activity is asked to refresh the user's status.
        refreshModel();
        ((BaseActivityTV) getActivity()).refreshUserStatus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(this);
    }

    /**
     * Counts of left and right presses made while the profile is not focused.
     */
    private int leftKeyCount = 0;
    private int rightKeyCount = 0;

    /**
     * Order matters: left always jumps to the profile. Down moves to the banner only when the
     * profile has focus and the banner is visible. When the profile is unfocused and the two
     * counts sum to more than 6, refreshDeviceId runs before the key is counted. For example, with
     * rightKeyCount 7 and leftKeyCount 0, the next key that reaches that branch refreshes the
     * device id. Unknown key codes are always consumed.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_UNKNOWN){
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
            ((YogaMainActivity) this.getActivity()).requestProfileFocus();
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                && ((YogaMainActivity) this.getActivity()).isProfileFocused() && ((YogaMainActivity) this.getActivity()).isBannerVisible()){
            ((YogaMainActivity) this.getActivity()).focusBanner();
            return  true;
        }
        //Profile无焦点时，累计左右键次数
        else if(!((YogaMainActivity) this.getActivity()).isProfileFocused()) {
            if(leftKeyCount + rightKeyCount > 6){
                ((YogaMainActivity) this.getActivity()).refreshDeviceId();
            }
            if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                leftKeyCount++;
                return true;
            }else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                rightKeyCount++;
                return true;
            }
        }
        // Any other key, or any key not matched while the profile is focused, is left to the
        // caller.
        return false;
    }

    @Override
    protected void onBindModel(ModelNotifier notifier) {
        ((YogaMainActivity) this.getActivity()).refreshMembershipText();

        TextView vipDate = (TextView) this.findView(R.id.vip_date);
        TextView vipDesc = (TextView) this.findView(R.id.vip_desc);
        TextView desc = (TextView) this.findView(R.id.desc);
        String endDate = null;

        // VIP users see the pay-member failure date, then a valid cached deadline is used,
        // otherwise the description replaces the date. endDate stays null only in the last case,
        // and the activity styling below relies on that.
        if(UserSession.getInstance().isVip()) {
            vipDate.setVisibility(View.VISIBLE);
            vipDesc.setVisibility(View.GONE);
            endDate = DateFormat.format("yyyy年MM月dd日", UserSession.getInstance().getPayMember().getFailureTime().getTime()).toString();
            vipDate.setText(endDate);
        } else if(PaymemberHelper.isMemberDeadlineValid()) {
            vipDate.setVisibility(View.VISIBLE);
            vipDesc.setVisibility(View.GONE);
            // The deadline comes from SimpleCache with 0 as fallback, read only after
            // PaymemberHelper reports it valid.
            endDate = DateFormat.format("yyyy年MM月dd日", SimpleCache.getInstance().getLong("KEYSC_L_PAYMEMBER_DEADLINE", 0L)).toString();
            vipDate.setText(endDate);
        } else {
            vipDate.setVisibility(View.GONE);
            vipDesc.setVisibility(View.VISIBLE);
        }

        List<Product2> products = ProductCache.getInstance().getSortedProducts();
        if (products != null && products.size() >= 3) {
            // The currency symbol is chosen once for all three prices.
            String priceUnit = AppConfig.getInstance().isUsdCurrency() ? "$" : "¥";

            CharSequence productName;

            View oneYear = this.findView(R.id.one_year_layout);
            View sixMonth = this.findView(R.id.six_month_layout);
            View oneMonth = this.findView(R.id.one_month_layout);

            // The integer tags are indexes into the sorted product list, which purchaseProduct
            // uses. The activity styling may replace them with link strings.
            oneYear.setTag(0);
            sixMonth.setTag(1);
            oneMonth.setTag(2);

            // Fixed indices 0, 1 and 2 require at least three sorted products in year, half-year,
            // month order; a shorter list is skipped by the size check above.
            Product2 yearProduct = products.get(0);
            {
                // The label after the slash is the product's own name or a fixed unit word, so the
                // text reads symbol, formatted price, slash, label.
                if (AppConfig.getInstance().isShowProductName()) {
                    productName = yearProduct.getName();
                } else {
                    productName = "年";
                }
                TextView view = (TextView) oneYear.findViewById(R.id.one_year);
                view.setText(priceUnit + NumberFormatUtil.formatNumber(yearProduct.getPrice()) + "/" + productName);

                view = (TextView) oneYear.findViewById(R.id.one_year_remark);
                // The remark is hidden first. It appears only for a valid limit price: the main
                // text then shows the limit price, and the remark shows the regular price struck
                // through.
                view.setVisibility(View.GONE);

                boolean isDiscounted = AppConfig.getInstance().getPaymentChannel().isLimitPriceValid(yearProduct);
                if (isDiscounted) {
                    view.setVisibility(View.VISIBLE);
                    view = (TextView) oneYear.findViewById(R.id.one_year);
                    view.setText(priceUnit + NumberFormatUtil.formatNumber(yearProduct.getLimitPrice()) + "/" + productName);

                    view = (TextView) oneYear.findViewById(R.id.one_year_remark);
                    view.setText("原价" + priceUnit + NumberFormatUtil.formatNumber(yearProduct.getPrice()));
                    view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }

            Product2 halfYearProduct = products.get(1);
            {
                // Same layout for the half-year card as for the year card, at product index 1.
                if (AppConfig.getInstance().isShowProductName()) {
                    productName = halfYearProduct.getName();
                } else {
                    productName = "半年";
                }
                TextView view = (TextView) sixMonth.findViewById(R.id.six_month);
                view.setText(priceUnit + NumberFormatUtil.formatNumber(halfYearProduct.getPrice()) + "/" + productName);

                view = (TextView) sixMonth.findViewById(R.id.six_month_remark);
                view.setVisibility(View.GONE);

                boolean isDiscounted = AppConfig.getInstance().getPaymentChannel().isLimitPriceValid(halfYearProduct);
                if (isDiscounted) {
                    view.setVisibility(View.VISIBLE);
                    view = (TextView) sixMonth.findViewById(R.id.six_month);
                    view.setText(priceUnit + NumberFormatUtil.formatNumber(halfYearProduct.getLimitPrice()) + "/" + productName);

                    view = (TextView) sixMonth.findViewById(R.id.six_month_remark);
                    view.setText("原价" + priceUnit + NumberFormatUtil.formatNumber(halfYearProduct.getPrice()));
                    view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }

            Product2 monthProduct = products.get(2);
            {
                // Same layout for the month card, at product index 2.
                if (AppConfig.getInstance().isShowProductName()) {
                    productName = monthProduct.getName();
                } else {
                    productName = "月";
                }
                TextView view = (TextView) oneMonth.findViewById(R.id.one_month);
                view.setText(priceUnit + NumberFormatUtil.formatNumber(monthProduct.getPrice()) + "/" + productName);

                view = (TextView) oneMonth.findViewById(R.id.one_month_remark);
                view.setVisibility(View.GONE);

                boolean isDiscounted = AppConfig.getInstance().getPaymentChannel().isLimitPriceValid(monthProduct);
                if (isDiscounted) {
                    view.setVisibility(View.VISIBLE);
                    view = (TextView) oneMonth.findViewById(R.id.one_month);
                    view.setText(priceUnit + NumberFormatUtil.formatNumber(monthProduct.getLimitPrice()) + "/" + productName);

                    view = (TextView) oneMonth.findViewById(R.id.one_month_remark);
                    view.setText("原价" + priceUnit + NumberFormatUtil.formatNumber(monthProduct.getPrice()));
                    view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }

            // The tag is read at click time, so link tags set later in activity styling take
            // effect. Logged-out users get login first, and their choice is kept for the login
            // event.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object picked = v.getTag();
                    if (!UserSession.getInstance().isLoggedIn()) {
                        pendingPurchaseTag = picked;

                        Navigator.openWeChatLogin(getHostContext());
                    } else {
                        handlePlanTag(picked);
                    }
                }
            };
            oneYear.setOnClickListener(onClickListener);
            sixMonth.setOnClickListener(onClickListener);
            oneMonth.setOnClickListener(onClickListener);

            if(null != activityConfig){
                // Repeats the date-or-description choice from the membership block above, based on
                // whether an end date was formatted.
                if(!TextUtils.isEmpty(endDate)) {
                    vipDate.setVisibility(View.VISIBLE);
                    vipDesc.setVisibility(View.GONE);
                } else {
                    vipDate.setVisibility(View.GONE);
                    vipDesc.setVisibility(View.VISIBLE);
                }

                // One corner radius is shared by the three coloured card backgrounds.
                int corner = DialogUtil.dpToPx(getContext(), getResources().getDimension(R.dimen._25dp));
                GradientDrawable oneYearBg = new GradientDrawable();
                oneYearBg.setColor(DialogUtil.parseColor(activityConfig.getColor12()));
                oneYearBg.setCornerRadius(corner);
                oneYear.setBackgroundDrawable(oneYearBg);
                // Cards start dimmed; the focus listeners below switch them between dimmed and
                // opaque.
                oneYear.setAlpha(unfocusedAlpha);
                // A non-empty link replaces the card's index tag, so a click routes to the scheme
                // rather than buying the product.
                if(!TextUtils.isEmpty(activityConfig.getClick12())){
                    oneYear.setTag(activityConfig.getClick12());
                }

                GradientDrawable sixMonthBg = new GradientDrawable();
                sixMonthBg.setColor(DialogUtil.parseColor(activityConfig.getColor6()));
                sixMonthBg.setCornerRadius(corner);
                sixMonth.setBackgroundDrawable(sixMonthBg);
                sixMonth.setAlpha(unfocusedAlpha);
                if(!TextUtils.isEmpty(activityConfig.getClick6())){
                    sixMonth.setTag(activityConfig.getClick6());
                }

                GradientDrawable oneMonthBg = new GradientDrawable();
                oneMonthBg.setColor(DialogUtil.parseColor(activityConfig.getColor1()));
                oneMonthBg.setCornerRadius(corner);
                oneMonth.setBackgroundDrawable(oneMonthBg);
                oneMonth.setAlpha(unfocusedAlpha);
                if(!TextUtils.isEmpty(activityConfig.getClick1())){
                    oneMonth.setTag(activityConfig.getClick1());
                }

                // All three price texts take the activity's price colour.
                TextView view = (TextView) oneYear.findViewById(R.id.one_year);
                view.setTextColor(DialogUtil.parseColor(activityConfig.getColorPrice()));
                view = (TextView) sixMonth.findViewById(R.id.six_month);
                view.setTextColor(DialogUtil.parseColor(activityConfig.getColorPrice()));
                view = (TextView) oneMonth.findViewById(R.id.one_month);
                view.setTextColor(DialogUtil.parseColor(activityConfig.getColorPrice()));

                // All three remarks take the activity's text colour.
                view = (TextView) oneYear.findViewById(R.id.one_year_remark);
                view.setTextColor(DialogUtil.parseColor(activityConfig.getColorText()));
                view = (TextView) sixMonth.findViewById(R.id.six_month_remark);
                view.setTextColor(DialogUtil.parseColor(activityConfig.getColorText()));
                view = (TextView) oneMonth.findViewById(R.id.one_month_remark);
                view.setTextColor(DialogUtil.parseColor(activityConfig.getColorText()));


                // These descriptions overwrite any struck-through original price written above.
                view = (TextView) oneYear.findViewById(R.id.one_year_remark);
                view.setText(activityConfig.getDescText12());
                view = (TextView) sixMonth.findViewById(R.id.six_month_remark);
                view.setText(activityConfig.getDescText6());
                view = (TextView) oneMonth.findViewById(R.id.one_month_remark);
                view.setText(activityConfig.getDescText1());

                // In activity styling the remarks are always shown, even when no discount applies.
                view = (TextView) oneYear.findViewById(R.id.one_year_remark);
                view.setVisibility(View.VISIBLE);
                view = (TextView) sixMonth.findViewById(R.id.six_month_remark);
                view.setVisibility(View.VISIBLE);
                view = (TextView) oneMonth.findViewById(R.id.one_month_remark);
                view.setVisibility(View.VISIBLE);

                // The focused card becomes opaque and selected and gets the activity's focus frame
                // without shadow; losing focus reverses this. The host must be a FocusActivity for
                // these casts.
                oneYear.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            v.setAlpha(1.0f);
                            v.setSelected(true);
                            ((FocusActivity) getActivity()).startViewFocusNoShadow(v);
                        }else{
                            v.setAlpha(unfocusedAlpha);
                            v.setSelected(false);
                            ((FocusActivity) getActivity()).clearFocus();;
                        }
                    }
                });
                // Same focus handling for the half-year card.
                sixMonth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            v.setAlpha(1.0f);
                            v.setSelected(true);
                            ((FocusActivity) getActivity()).startViewFocusNoShadow(v);
                        }else{
                            v.setAlpha(unfocusedAlpha);
                            v.setSelected(false);
                            ((FocusActivity) getActivity()).clearFocus();;
                        }
                    }
                });
                // Same focus handling for the month card.
                oneMonth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            v.setAlpha(1.0f);
                            v.setSelected(true);
                            ((FocusActivity) getActivity()).startViewFocusNoShadow(v);
                        }else{
                            v.setAlpha(unfocusedAlpha);
                            v.setSelected(false);
                            ((FocusActivity) getActivity()).clearFocus();;
                        }
                    }
                });
            }
        }
    }

    /**
     * Tag of a plan clicked while logged out; the login event hands it to handlePlanTag, which
     * clears it.
     */
    private Object pendingPurchaseTag;

    @Override
    public void onEvent(String msg, Object value) {
        if ("NOTIFICATION_LOGIN".equals(msg)) {
            // Both handlers post their work to the main thread before touching the purchase flow
            // or the views.
            MainThread.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // With no pending tag, the call only clears the null field.
                    handlePlanTag(pendingPurchaseTag);
                }
            });
        } else if ("NOTIFICATION_USER_VIP_UPDATE".equals(msg)) {
            MainThread.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    refreshModel();
                }
            });
        }
    }

    private void handlePlanTag(Object planTag) {
        // An Integer is a product index to buy; a String is a scheme link. Any other value, null
        // included, is ignored.
        if (planTag instanceof Integer) {
            Integer index = (Integer) planTag;
            this.purchaseProduct(index);
        } else if(planTag instanceof String){
            String schemeLink = (String) planTag;
            // When the router cannot handle the link, an upgrade-required toast is shown for 3000
            // ms.
            if(!SchemeRouter.route((BaseActivityTV)getActivity(), schemeLink, null, null)){
                View view = View.inflate(getActivity(), R.layout.dialog_activity_toast, null);
                TextView content = (TextView) view.findViewById(R.id.content);
                content.setText("当前版本不支持, 请升级到最新版本");
                DialogUtil.showViewToast(getHostContext(), view, 3000L);
            }
        }
        // Cleared on every path, so a pending choice is replayed at most once.
        pendingPurchaseTag = null;
    }

    /**
     * Takes the selected look off the three plans before a purchase leaves this screen.
     */
    private void clearCheckedState() {
        this.findView(R.id.one_year_layout).setSelected(false);
        this.findView(R.id.six_month_layout).setSelected(false);
        this.findView(R.id.one_month_layout).setSelected(false);
    }

    private void purchaseProduct(int planTag) {
        List<Product2> products = ProductCache.getInstance().getSortedProducts();
        // Indexes outside the current list are ignored; for example, tag 2 with three products
        // buys the third.
        if (products != null && planTag >= 0 && planTag < products.size()) {
            Product2 product = products.get(planTag);
            if (product != null) {
                // Clears the selected look on all three cards before the purchase starts.
                this.clearCheckedState();
                Integer productId = (int) product.getId();
                // The product id is narrowed to int before being passed to the payment channel
                // along with the product.
                AppConfig.getInstance().getPaymentChannel().purchase((BaseActivity) this.getActivity(), productId, product);
            }
        }
    }
}
