/*
 * Hosts the SDK's login and pay screens as fragments in one container, chosen by the op intent
 * extra, and routes hardware keys to whichever fragment was shown last. showFragment and
 * replaceFragment update currentFragment, and dispatchKeyEvent and onDestroy read it. A receiver
 * registered at the end of onCreate closes the activity when a pay-completed broadcast arrives.
 * onDestroy unregisters that receiver, stops QR polling and releases the shared listener holder.
 */
package com.obrilor.sdk.internal.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrilor.sdk.account.R;
import com.obrilor.sdk.api.PayOrderData;
import com.obrilor.sdk.internal.SdkListenerHolder;
import com.obrilor.sdk.internal.ui.widget.LoadingDialog;

public class BaseActivity extends FragmentActivity {

    /**
     * The fragment most recently added or swapped in; key handling and cleanup depend on it.
     */
    private Fragment currentFragment;
    private PayCompletedReceiver payReceiver;
    /**
     * Set only when the activity opens with op pay; it stays null for a login session.
     */
    private PayOrderData payOrder;
    /**
     * Phone extra from the intent, used to prefill the login screen both at start and when backing
     * out of registration.
     */
    private String phone;
    private LoadingDialog loadingDialog;

    private void registerPayReceiver() {
        // Dropping any existing receiver first keeps repeated calls from leaving two registrations
        // active.
        unregisterPayReceiver();
        payReceiver = new PayCompletedReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obrilor.sdk.ACTION_PAY_COMPLETED");
        this.registerReceiver(payReceiver, filter);
    }

    private void unregisterPayReceiver() {
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The menu key is checked before the action test, so on the pay page both its down and up
        // events call showAgreement and are consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && currentFragment instanceof PayQrCodeFragment) {
            PayQrCodeFragment f = (PayQrCodeFragment) currentFragment;
            f.showAgreement();
            return true;
        } else {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (currentFragment instanceof PayQrCodeFragment) {
                    PayQrCodeFragment f = (PayQrCodeFragment) currentFragment;
                    f.showExitDialog();
                    return true;
                } else if (currentFragment instanceof RegisterFragment) {
                    // Back from registration returns to a fresh login screen with the intent's
                    // phone instead of finishing the activity.
                    replaceFragment(new LoginFragment(phone));
                    return true;
                } else if (currentFragment instanceof LoginFragment) {
                    // Cancel is reported with code 0, but the event is not consumed, so super's
                    // default back handling still runs.
                    if (SdkListenerHolder.INSTANCE.getLoginListener() != null) {
                        SdkListenerHolder.INSTANCE.getLoginListener().onLoginCancel(0);
                    }
                }
            }
            return super.dispatchKeyEvent(event);
        }
    }

    public void showPayPage() {
        // Adds a new pay fragment over the current one; payOrder is null here unless the activity
        // was opened with op pay.
        PayQrCodeFragment f = new PayQrCodeFragment(payOrder);
        showFragment(f);
    }

    protected void setCornerImages(int bgColor, int topLeft, int bottomLeft, int topRight, int bottomRight) {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.base_container);
        // A positive resource id is used as given; 0 or a negative value falls back to the default
        // background colour.
        container.setBackgroundResource(bgColor > 0 ? bgColor : R.color.activity_bg);
        // Top corners are drawn for any id >= 0, with 0 choosing the default drawable; for
        // example, topLeft 0 shows R.drawable.left and topLeft -1 shows nothing.
        if (topLeft >= 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            params.topMargin = 0;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ImageView iv = new ImageView(this);
            iv.setImageResource(topLeft > 0 ? topLeft : R.drawable.left);
            container.addView(iv, params);
        }
        // Bottom corners need a positive id, so 0 hides them just like a negative value.
        if (bottomLeft > 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            params.bottomMargin = 0;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ImageView iv = new ImageView(this);
            iv.setImageResource(bottomLeft > 0 ? bottomLeft : R.drawable.left);
            container.addView(iv, params);
        }
        if (topRight >= 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 0;
            params.topMargin = 0;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ImageView iv = new ImageView(this);
            iv.setImageResource(topRight > 0 ? topRight : R.drawable.right);
            container.addView(iv, params);
        }
        if (bottomRight > 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 0;
            params.bottomMargin = 0;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ImageView iv = new ImageView(this);
            iv.setImageResource(bottomRight > 0 ? bottomRight : R.drawable.right);
            container.addView(iv, params);
        }
    }

    protected void showFragment(Fragment f) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // add stacks the fragment over whatever the container already holds, and nothing goes on
        // the back stack.
        transaction.add(R.id.base_fragment_container, f);
        transaction.commit();
        currentFragment = f;
    }

    protected void showLoading(boolean b) {
        // Any open dialog is dismissed first, so at most one exists; showLoading(false) only
        // hides.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (b) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
        }
    }

    protected void replaceFragment(Fragment f) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.base_fragment_container, f);
        transaction.commit();
        currentFragment = f;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterPayReceiver();
        // Polling is stopped only when the pay page was the last fragment shown.
        if (currentFragment instanceof PayQrCodeFragment) {
            ((PayQrCodeFragment)currentFragment).stopPolling();
        }
        SdkListenerHolder.INSTANCE.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setCornerImages, which looks up base_container in it.
        setContentView(R.layout.activity_base_fragment);
        setCornerImages(SdkListenerHolder.INSTANCE.getBackgroundRes(), SdkListenerHolder.INSTANCE.getTopLeftRes(),
            SdkListenerHolder.INSTANCE.getBottomLeftRes(), SdkListenerHolder.INSTANCE.getTopRightRes(),
            SdkListenerHolder.INSTANCE.getBottomRightRes());
        Intent intent = getIntent();
        String op = intent.getStringExtra("op");
        phone = intent.getStringExtra("phone");
        // Any other op, or none, leaves the container empty.
        if ("login".equalsIgnoreCase(op)) {
            Fragment f = new LoginFragment(phone);
            showFragment(f);
        } else if ("pay".equalsIgnoreCase(op)) {
            payOrder = (PayOrderData) intent.getSerializableExtra("data");
            Fragment f = new PayQrCodeFragment(payOrder);
            showFragment(f);
        }
        registerPayReceiver();
    }

    private class PayCompletedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.i(BaseActivity.class.getSimpleName(),
                    "mReceiver.onReceive(), ntent == null");
            } else {
                String action = intent.getAction();
                if ("com.obrilor.sdk.ACTION_PAY_COMPLETED".equals(action)) {
                    // The result flag only changes the logged text; the activity finishes on
                    // success and failure alike.
                    boolean result = intent.getBooleanExtra("result", false);
                    String msg = "action=" + action + (result ? context.getString(R.string.toast_pay_success) : context.getString(R.string.toast_pay_failed));
                    Log.i(BaseActivity.class.getSimpleName(), msg);
                    BaseActivity.this.finish();
                }
            }
        }
    }

}
