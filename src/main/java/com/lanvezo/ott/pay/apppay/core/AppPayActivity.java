/*
 * Shows a payment screen: it reads the trade number, fee, item, description and pay URL from saved
 * state or the launching intent, fills the info text views, and draws the pay URL as a QR code
 * bitmap. A local broadcast receiver is registered in onCreate and unregistered in onDestroy, and
 * it passes pay notifications to checkTradeStatus. A SUCCESS notice for this screen's trade number
 * swaps the view to the result layout and sets isSuccess, which changes how keys behave. Pressing
 * back before success opens a dialog, and confirming it reports FAILED to the pay task and closes
 * the screen. Every layout, view, string, drawable and color id is found at runtime by reflection
 * on the R class of mPackageName, which AppPay can override.
 */
package com.lanvezo.ott.pay.apppay.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvezo.ott.pay.apppay.BestvAppPayManager;
import com.lanvezo.ott.pay.apppay.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.DecimalFormat;

public class AppPayActivity extends Activity {
    /**
     * Order data restored in onCreate, from the saved bundle or from intent extras under the same
     * keys that onSaveInstanceState writes; mAmount must be an integer string, because
     * getShowAmount parses it and divides it by 100.
     */
    private String mTradeNo;
    private String mAmount;
    private String mItem;
    private String mDesc;
    private String mPayUrl;

    /**
     * Receives the pay notify broadcasts; created in onCreate and unregistered in onDestroy.
     */
    private TradeReceiver mTradeReceiver = null;
    /**
     * QR code bitmap owned by this screen; it stays null when there is no pay URL or the bitmap
     * could not be built, and onDestroy recycles it once.
     */
    private Bitmap mBitmap = null;
    /**
     * Package whose R class every resource lookup in this activity searches; it must be set before
     * the first getXxxId call.
     */
    private String mPackageName = null;
    /**
     * Set to true only by a matching SUCCESS in checkTradeStatus, and never reset; it decides
     * whether back shows the exit dialog and whether center and enter close the screen.
     */
    private boolean isSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPackageName = getPackageName();
        // A non-empty override from AppPay replaces the app's own package, so resources are looked
        // up in another package's R class.
        final String packageName = AppPay.getOverridePkgName();
        if(!TextUtils.isEmpty(packageName)){
            mPackageName = packageName;
        }
        mTradeReceiver = new TradeReceiver(this);
        registerTradeReceiver();
        // Android requires requestWindowFeature to run before setContentView, and setContentView
        // needs mPackageName to be set because getLayoutId depends on it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(getLayoutId(ResourceID.SDK_LAYOUT_ID));

        // Saved state takes precedence over the intent, so a recreated activity keeps the order it
        // was showing.
        if (null != savedInstanceState) {
            mTradeNo = savedInstanceState.getString("biz_trade_no");
            mAmount = savedInstanceState.getString("consume_fee");
            mItem = savedInstanceState.getString("item_name");
            mDesc = savedInstanceState.getString("description");
            mPayUrl = savedInstanceState.getString("pay_url");
        } else {
            final Intent intent = getIntent();
            mTradeNo = intent.getStringExtra("biz_trade_no");
            mAmount = intent.getStringExtra("consume_fee");
            mItem = intent.getStringExtra("item_name");
            mDesc = intent.getStringExtra("description");
            mPayUrl = intent.getStringExtra("pay_url");
        }

        // Runs after the fields are loaded, because showPayInfo and the QR code read them.
        initPayView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("biz_trade_no", mTradeNo);
        outState.putString("consume_fee", mAmount);
        outState.putString("item_name", mItem);
        outState.putString("description", mDesc);
        outState.putString("pay_url", mPayUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later broadcasts from reaching this destroyed screen; any failure is
        // only printed.
        unregisterTradeReceiver();
        // The isRecycled check keeps a second recycle call off a bitmap that was already freed.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    private void registerTradeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanvezo.ott.pay.apppay.ACTION_PAY_NOTIFY");
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mTradeReceiver, filter);
    }

    private void unregisterTradeReceiver() {
        if (mTradeReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(getApplicationContext())
                        .unregisterReceiver(mTradeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a case-insensitive "SUCCESS" whose trade number matches mTradeNo switches the view;
     * other codes, other trade numbers or a null mTradeNo leave the pay view as it is. The
     * receiver has already dropped any broadcast with a null tradeNo.
     */
    public void checkTradeStatus(String returnCode, String tradeNo) {
        if ("SUCCESS".equalsIgnoreCase(returnCode)
                && tradeNo.equalsIgnoreCase(mTradeNo)) {
            isSuccess = true;
            showSuccessView();
        }
    }

    /**
     * Fills name, description and amount, then builds a 360-size QR code from mPayUrl; with an
     * empty URL or a null bitmap the scan image is left untouched.
     */
    private void initPayView() {
        TextView name = (TextView) findViewById(getResId(ResourceID.SKD_APPPAY_NAME_ID));
        TextView description = (TextView) findViewById(getResId(ResourceID.SKD_APPPAY_DESCRIPTION_ID));
        TextView amount = (TextView) findViewById(getResId(ResourceID.SKD_APPPAY_AMOUNT_ID));
        showPayInfo(name, description, amount);
        if (!TextUtils.isEmpty(mPayUrl)) {
            mBitmap = CommonUtils.createQRCodeBitmap(mPayUrl, 360);
            if (mBitmap != null) {
                ImageView imageView = (ImageView) findViewById(getResId(ResourceID.SKD_APPPAY_SCAN_IMAGE_ID));
                imageView.setImageBitmap(mBitmap);
            }
        }
    }

    /**
     * Hides the message, right and buy-info panels, shows the result and success panels, writes
     * the same order info into the result fields, then switches the step indicators to step two.
     */
    private void showSuccessView() {
        findViewById(getResId(ResourceID.SKD_APPPAY_MESSAGE_LAYOUT_ID)).setVisibility(View.GONE);
        findViewById(getResId(ResourceID.SKD_APPPAY_RIGHT_LAYOUT_ID)).setVisibility(View.GONE);
        findViewById(getResId(ResourceID.SKD_APPPAY_BUYINFO_LAYOUT_ID)).setVisibility(View.GONE);

        findViewById(getResId(ResourceID.SKD_APPPAY_RESULT_LAYOUT_ID)).setVisibility(View.VISIBLE);
        findViewById(getResId(ResourceID.SKD_APPPAY_SUCCESS_LAYOUT_ID)).setVisibility(View.VISIBLE);

        TextView name = (TextView) findViewById(getResId(ResourceID.SKD_APPPAY_NAME_VALUE_ID));
        TextView description = (TextView) findViewById(getResId(ResourceID.SKD_APPPAY_BUY_CONTENT_VALUE_ID));
        TextView amount = (TextView) findViewById(getResId(ResourceID.SKD_APPPAY_BUY_PRICE_VALUE_ID));

        showPayInfo(name, description, amount);
        updateStepView();
    }

    /**
     * The description joins item and description with "*", so "VIP" and "1 month" give "VIP*1
     * month", and an empty description gives just "VIP"; a fee of "1990" is shown as "￥19.90元".
     */
    private void showPayInfo(TextView name, TextView description, TextView amount) {
        name.setText(CommonUtils.getAppName(getApplicationContext()));
        if (TextUtils.isEmpty(mDesc)) {
            description.setText(mItem);
        } else {
            description.setText(mItem + "*" + mDesc);
        }

        amount.setText("￥"+ getShowAmount(mAmount) + "元");
    }

    private void updateStepView() {
        ImageView one = (ImageView) findViewById(getResId(ResourceID.SKD_APPPAY_STEP_ONE_ID));
        ImageView two = (ImageView) findViewById(getResId(ResourceID.SKD_APPPAY_STEP_TWO_ID));
        TextView scanText = (TextView) findViewById(getResId(ResourceID.SKD_APPPAY_SCANE_TEXT_ID));
        TextView successText = (TextView) findViewById(getResId(ResourceID.SKD_APPPAY_SUCCESS_TEXT_ID));

        // Step one turns to its off image and step two to its on image, and the two label colors
        // swap to mark step two as current.
        one.setImageResource(getDrawableId(ResourceID.SKD_APPPAY_ONE_OFF_ID));
        two.setImageResource(getDrawableId(ResourceID.SKD_APPPAY_TWO_ON_ID));
        scanText.setTextColor(getResources().getColor(getColorId(ResourceID.SKD_APPPAY_F1P20_VALUE_ID)));
        successText.setTextColor(getResources().getColor(getColorId(ResourceID.SKD_APPPAY_F1P80_ID)));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled here, and all other events pass on to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back is always consumed: before success it asks for confirmation, and after success
            // it closes the screen.
            if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                if (!isSuccess) {
                    showInterruptPayDialog();
                } else {
                    this.finish();
                }
                // Center and enter close the screen only after success; before that they pass on
                // to normal dispatch.
                return true;
            } else if ((KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()
                    || KeyEvent.KEYCODE_ENTER == event.getKeyCode())
                    && isSuccess) {
                this.finish();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Both buttons share one listener; only the positive button abandons the payment, while the
     * negative button or cancelling just dismisses the dialog.
     */
    private void showInterruptPayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getStringId(ResourceID.SDK_STRING_EXIT_PAY_TITLE_ID));
        builder.setMessage(getStringId(ResourceID.SDK_STRING_EXIT_PAY_MESSAGE_ID));
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (AlertDialog.BUTTON_POSITIVE == which) {
                    doInterruptPayWork();
                }
            }
        };
        builder.setPositiveButton(getStringId(ResourceID.SDK_STRING_EXIT_PAY_CONFIRM_ID), onClickListener);
        builder.setNegativeButton(getStringId(ResourceID.SDK_STRING_EXIT_PAY_CANCEL_ID), onClickListener);
        builder.setCancelable(true);
        builder.create();
        builder.show();
    }

    /**
     * Tells the current pay task, if there is one, that the payment ended with FAILED for this
     * trade number and the code "UNKNOW", then closes the screen even when there is no task.
     */
    private void doInterruptPayWork() {
        final Context ctx = getApplicationContext();
        PayTask task = BestvAppPayManager.getInstance(ctx).getPayTask();
        if(task != null){
            task.notifyStatus("FAILED", mTradeNo, "UNKNOW");
        }
        this.finish();
    }

    /**
     * Resource names written as "R.type.name" strings; getResourceId keeps only the text after the
     * last dot, so the resource type is set by which getXxxId method is called, not by the middle
     * part.
     */
    private static final class ResourceID {
        static final String SDK_TYPE_DRAWABLE = "drawable";
        static final String SDK_TYPE_LAYOUT = "layout";
        static final String SDK_TYPE_ID = "id";
        static final String SDK_TYPE_STRING = "string";
        static final String SDK_TYPE_COLOR = "color";
        static final String SDK_LAYOUT_DIMEN = "dimen";

        static final String SKD_APPPAY_ONE_OFF_ID = "R.drawable.bestv_apppay_sdk_one_off";
        static final String SKD_APPPAY_TWO_ON_ID = "R.drawable.bestv_apppay_sdk_two_on";

        static final String SKD_APPPAY_F1P20_VALUE_ID = "R.color.bestv_apppay_sdk_f1p20";
        static final String SKD_APPPAY_F1P80_ID = "R.color.bestv_apppay_sdk_f1p80";

        static final String SDK_LAYOUT_ID = "R.layout.bestv_apppay_sdk_layout";
        static final String SKD_APPPAY_NAME_ID = "R.id.apppay_name";
        static final String SKD_APPPAY_DESCRIPTION_ID = "R.id.apppay_description";
        static final String SKD_APPPAY_AMOUNT_ID = "R.id.apppay_amount";
        static final String SKD_APPPAY_SCAN_IMAGE_ID = "R.id.scan_image";
        static final String SKD_APPPAY_STEP_ONE_ID = "R.id.step_one";
        static final String SKD_APPPAY_STEP_TWO_ID = "R.id.step_two";
        static final String SKD_APPPAY_SCANE_TEXT_ID = "R.id.scan_text";
        static final String SKD_APPPAY_SUCCESS_TEXT_ID = "R.id.success_text";
        static final String SKD_APPPAY_MESSAGE_LAYOUT_ID = "R.id.message_layout";
        static final String SKD_APPPAY_RIGHT_LAYOUT_ID = "R.id.right_layout";
        static final String SKD_APPPAY_BUYINFO_LAYOUT_ID = "R.id.buyinfo_layout";
        static final String SKD_APPPAY_RESULT_LAYOUT_ID = "R.id.result_layout";
        static final String SKD_APPPAY_SUCCESS_LAYOUT_ID = "R.id.success_layout";
        static final String SKD_APPPAY_NAME_VALUE_ID = "R.id.app_name_value";
        static final String SKD_APPPAY_BUY_CONTENT_VALUE_ID = "R.id.buy_content_value";
        static final String SKD_APPPAY_BUY_PRICE_VALUE_ID = "R.id.buy_price_value";

        static final String SDK_STRING_EXIT_PAY_TITLE_ID = "R.string.bestv_apppay_sdk_exit_pay_title";
        static final String SDK_STRING_EXIT_PAY_MESSAGE_ID = "R.string.bestv_apppay_sdk_exit_pay_message";
        static final String SDK_STRING_EXIT_PAY_CONFIRM_ID = "R.string.bestv_apppay_sdk_exit_pay_confirm";
        static final String SDK_STRING_EXIT_PAY_CANCEL_ID = "R.string.bestv_apppay_sdk_exit_pay_cancel";
    }

    private static class TradeReceiver extends BroadcastReceiver {
        /**
         * A weak reference, so a receiver that stays registered does not keep a destroyed activity
         * in memory.
         */
        private WeakReference<AppPayActivity> mMainActivityRef;

        public TradeReceiver(AppPayActivity activity) {
            mMainActivityRef = new WeakReference<AppPayActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String returnCode = intent.getStringExtra("return_code");
            final String tradeNo = intent.getStringExtra("biz_trade_no");
            // Broadcasts without a biz_trade_no are dropped, and so are ones that arrive after the
            // activity has been collected or while it is finishing.
            if (tradeNo != null && mMainActivityRef != null) {
                AppPayActivity activity = mMainActivityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.checkTradeStatus(returnCode, tradeNo);
                }
            }
        }
    }

    /**
     * Each getter passes mPackageName and one resource type to getResourceId, and returns -1 when
     * the lookup fails.
     */
    public int getDrawableId(String id) {
        return getResourceId(mPackageName, ResourceID.SDK_TYPE_DRAWABLE, id);
    }

    public int getLayoutId(String id) {
        return getResourceId(mPackageName, ResourceID.SDK_TYPE_LAYOUT, id);
    }

    public int getResId(String id) {
        return getResourceId(mPackageName, ResourceID.SDK_TYPE_ID, id);
    }

    public int getDimenId(String id) {
        return getResourceId(mPackageName, ResourceID.SDK_LAYOUT_DIMEN, id);
    }

    public int getStringId(String id) {
        return getResourceId(mPackageName, ResourceID.SDK_TYPE_STRING, id);
    }

    public int getColorId(String id) {
        return getResourceId(mPackageName, ResourceID.SDK_TYPE_COLOR, id);
    }

    /**
     * Parses the fee as an integer number of hundredths and formats it with two decimals, so "5"
     * gives "0.05" and "1990" gives "19.90"; a null or non-numeric fee throws
     * NumberFormatException.
     */
    private static String getShowAmount(String fee) {
        final int tmp = Integer.valueOf(fee);
        final double a = (double) tmp / 100d;
        return new DecimalFormat("0.00").format(a);

    }

    /** Looks up a resource id reflectively in the given package's R class; returns -1 if not found. */
    public static int getResourceId(String pkgName, String type, String name) {
        int id = -1;
        final String rPkg = pkgName + ".R";
        if (type == null || name == null) {
            return id;
        }

        // "R.id.apppay_name" becomes "apppay_name" with its spaces removed; a name without the
        // "R." prefix is used as given.
        if (name.startsWith("R.")) {
            try {
                final int pos = name.lastIndexOf(".");
                if (pos != -1) {
                    name = name.substring(pos + 1).replace(" ", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Loads a nested class such as "<pkg>.R$id" and reads the named field; any failure,
            // such as a missing class, a missing field or no usable constructor, is printed and
            // leaves -1.
            Class<?> clazz = Class.forName(rPkg + "$" + type);
            Object reflectObj = clazz.newInstance();
            Field field = clazz.getField(name);
            id = Integer.parseInt(field.get(reflectObj).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
