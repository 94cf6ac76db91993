/*
 * Purchase page for one program's product. initPage takes the program and product from the bundle,
 * fetches whichever is missing by program id, and calls reloadData after each fetch; onDataReady
 * fills in the title, image and price. Clicking the price block needs a login: without one, the
 * clicked view's tag is kept in pendingTag and replayed when the login event arrives. A VIP-update
 * event checks whether the program is already bought and closes the page if so.
 */
package com.prilenor.tv.module.billing.pay;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.Program;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.ProgramListResponse;
import com.talrizo.core.bean.response.ProgramPurchaseResponse;
import com.talrizo.core.bean.response.ProductListResponse;
import com.talrizo.core.a.product.ProductCache;
import com.talrizo.core.a.program.TrainPlanManager;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.NumberFormatUtil;
import com.prilenor.tv.R;
import com.prilenor.tv.app.AppConfig;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.app.SchemeRouter;
import com.prilenor.tv.util.DialogUtil;

import java.util.Arrays;

public class YogaPayProgramActivity extends BaseActivityTV implements EventBus.EventListener {

    /**
     * Either may arrive as JSON in the bundle or be filled in later by a network callback, so
     * onDataReady checks each for null.
     */
    private Program program;
    private Product2 product;

    /**
     * Tag of a click made before login; replayed by the login event and cleared by
     * handlePurchaseTag, with null meaning nothing is pending.
     */
    private Object pendingTag;

    @Override
    protected void initPage(Bundle bundle) {
        setContentView(R.layout.activity_payprogram);

        EventBus.getInstance().register(this, "NOTIFICATION_LOGIN");
        EventBus.getInstance().register(this, "NOTIFICATION_USER_VIP_UPDATE");

        // programId takes the bundle value, then the program bean's id, then the product's
        // programId, with later sources winning. For example, bundle 5, program 7 and product
        // programId 9 give 9, while bundle 5 with no beans keeps 5.
        int programId = bundle.getInt("K_I_PROGRAMID", -1);
        String programJson = bundle.getString("K_O_PROGRAMBEAN", null);
        String productJson = bundle.getString("K_O_PRODUCTBEAN", null);

        program = JsonUtils.fromJson(programJson, Program.class);
        product = JsonUtils.fromJson(productJson, Product2.class);

        // With no id and no beans there is nothing to show or buy, so the page closes.
        if (programId < 0 && program == null && product == null) {
            finish();
        } else {
            if (program != null) {
                programId = program.getId();
            }
            if (product != null && product.getProgramId() != null) {
                programId = product.getProgramId();
            }
        }

        if (program == null) {
            // Only the first program in the response is used; a failed or empty response shows an
            // error dialog.
            TrainPlanManager.getInstance().refreshProgramsByIds(getContext(), Arrays.asList(programId), new ApiTask.TypedCallback<ProgramListResponse>(){

                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProgramListResponse obj) {
                    hideLoading();
                    if (BaseResponse.isSuccess(obj) && obj.getPrograms() != null && obj.getPrograms().size() > 0) {
                        program = obj.getPrograms().get(0);
                        reloadData();
                    } else {
                        DialogUtil.showError(getContext(), obj);
                    }
                }
            });
        }
        if (product == null) {
            // Uses the first product for the program; a failed or empty response leaves product
            // null and the price block unset.
            ProductCache.getInstance().loadProductsByProgramIds(this, Arrays.asList(programId), new ApiTask.TypedCallback<ProductListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProductListResponse obj) {
                    if (BaseResponse.isSuccess(obj) && obj.getProducts() != null && obj.getProducts().size() > 0) {
                        product = obj.getProducts().get(0);
                        reloadData();
                    }
                }
            });
        }

        // Draws with whatever the bundle supplied; the fetch callbacks redraw when their data
        // arrives.
        reloadData();

        // Prepares the payment channel and records a start time before any purchase click.
        AppConfig.getInstance().getPaymentChannel().initChannel();
        AppConfig.getInstance().getPaymentChannel().recordStartTime();

        EventBus.getInstance().register(this, "NOTIFICATION_LOGIN");
        EventBus.getInstance().register(this, "NOTIFICATION_USER_VIP_UPDATE");

        // Initial focus goes to the price block, the only view given the purchase click listener.
        findViewById(R.id.one_year_layout).requestFocus();
        View customerServiceView = findViewById(R.id.customer_service);
        customerServiceView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The pivot sits at the left edge and vertical center, so the 1.3x focus zoom
                // grows rightward and evenly up and down.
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
                // Hover is mapped to focus so pointer users get the same zoom; returning true
                // consumes every hover event.
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    v.requestFocus();
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT){
                    v.clearFocus();
                }
                return true;
            }
        });

        View protocolView = findViewById(R.id.protocol);
        protocolView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same left-anchored zoom as the customer service entry.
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
                // Same hover-to-focus mapping as the customer service entry.
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    v.requestFocus();
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT){
                    v.clearFocus();
                }
                return true;
            }
        });
    }

    @Override
    protected void onDataReady(ModelNotifier notifier) {

        // The image loads only when the program has a photo; the photo is chosen for the view's
        // current width and height, which are 0 if the view has not been laid out yet.
        if (program != null) {
            TextView programTitle = findViewById(R.id.program_title);
            programTitle.setText("「" + program.getTitle() + "」");

            LazyLoadingImageView img = findViewById(R.id.program_img);
            if (!TextUtils.isEmpty(program.getAsPhoto())) {
                img.loadImageDefault(program.findSuitablePhoto(img.getWidth(), img.getHeight()), "");
            }
        }

        if (product != null) {
            String currency;
            // The currency symbol comes from app config, not from the product.
            if (AppConfig.getInstance().isUsdCurrency())
                currency = "$";
            else
                currency = "¥";

            View layout = findViewById(R.id.one_year_layout);
            // Tag 1 is an Integer, so handlePurchaseTag sends this click to purchase rather than
            // to the scheme router.
            layout.setTag(1);
            layout.setOnClickListener(purchaseClickListener);

            // The period text is either the product name or a fixed twelve-month label, chosen by
            // config.
            String periodText = AppConfig.getInstance().isShowProductName() ? product.getName() : "十二个月";
            TextView price = (TextView) layout.findViewById(R.id.one_year);
            price.setText(currency + NumberFormatUtil.formatNumber(product.getPrice()) + "/" + periodText);

            // The remark is hidden by default; only a valid limit price shows it.
            TextView remarkView = (TextView) layout.findViewById(R.id.one_year_remark);
            remarkView.setVisibility(View.GONE);


            // A valid limit price replaces the price line with the limit price per year and shows
            // the regular price in the remark with strike-through. For example, price 298 and
            // limit 198 show 198 per year with 298 struck out, as formatted by NumberFormatUtil.
            if (AppConfig.getInstance().getPaymentChannel().isLimitPriceValid(product)) {
                remarkView.setVisibility(View.VISIBLE);

                price.setText(currency + NumberFormatUtil.formatNumber(product.getLimitPrice()) + "/年");
                remarkView.setText("原价" + currency + NumberFormatUtil.formatNumber(product.getPrice()));
                remarkView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }


    /**
     * Reads the tag at click time, so the tag that onDataReady set decides what the click does.
     */
    private View.OnClickListener purchaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (!UserSession.getInstance().isLoggedIn()) {
                pendingTag = tag; // recorded & dealed when Signin is done.
                Navigator.openWeChatLogin(asPageContext());
            } else {
                handlePurchaseTag(tag);
            }
        }
    };

    /**
     * Integer tags start a purchase; String tags are routed as scheme URLs, and a URL the router
     * cannot handle shows an upgrade toast for 3000 ms. Other types, including null, do nothing.
     * The pending tag is cleared in every case, so a later login does not repeat the click.
     */
    private void handlePurchaseTag(Object tag) {
        if (tag instanceof Integer) {
            purchase((Integer)tag);
        } else if (tag instanceof String) {
            String schemeUrl = (String)tag;
            if (!SchemeRouter.route((BaseActivityTV)getSelf(), schemeUrl, null, null)) {
                final View contentView = View.inflate(getSelf(), R.layout.dialog_activity_toast, null);
                ((TextView)contentView.findViewById(R.id.content)).setText("当前版本不支持, 请升级到最新版本");
                DialogUtil.showViewToast(asPageContext(), contentView, 3000l);
            }
        }

        pendingTag = null;
    }

    private void purchase(int purchaseIntervalUnit) {
        // Does nothing until a product is loaded; otherwise it shows loading and hands the product
        // id, cast to int, and the bean to the payment channel.
        if (product != null) {
            showLoading();
            AppConfig.getInstance().getPaymentChannel().purchase(getSelf(), (int) product.getId(), product);
        }
    }

    public void onCustomerServiceClick(View v) {
        Navigator.showCustomerServiceDialog(getContext());
    }


    public void onProtocolClicked(View v) {
        Navigator.openWebView(asPageContext(), "http://yoga-tv.example/agreement/tv.html");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindDrawables(findViewById(R.id.rootView));

        // Cancels purchase requests still pending in PurchaseManager, then unregisters this page
        // from the event bus.
        PurchaseManager.getInstance().cancelPending();

        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onEvent(String key, Object bundle) {
        // The replay is posted to the main thread because it may open pages, toasts or dialogs;
        // with no pending click it only clears pendingTag.
        if ("NOTIFICATION_LOGIN".equals(key)) {
            // 登录后处理登录前记录的点击
            MainThread.runOnMainThread(new Runnable(){
                @Override
                public void run() {
                    handlePurchaseTag(pendingTag);
                }
            });
        } else if ("NOTIFICATION_USER_VIP_UPDATE".equals(key)) {
            // 查询购物的程记录，如果已经购买了直接退出页面
            PurchaseManager.getInstance().loadPayProgram(this, program.getId(), new ApiTask.TypedCallback<ProgramPurchaseResponse>() {

                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProgramPurchaseResponse obj) {
                    // Closes only when the response succeeds and marks the program as purchased;
                    // otherwise the page stays open for a purchase.
                    if (BaseResponse.isSuccess(obj) && ProgramPurchaseResponse.isPurchased(obj)) {
                        finish();
                    }
                }
            });
        }
    }
}
