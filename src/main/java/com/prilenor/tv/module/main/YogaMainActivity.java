package com.prilenor.tv.module.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.ActivityListResponse;
import com.talrizo.core.config.SystemConfig;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.member.MemberActivityManager;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.DeviceUtil;
import com.prilenor.tv.R;
import com.prilenor.tv.app.AppConfig;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.module.billing.pay.PaymemberHelper;

/**
 * The main screen: the train, one-song and recent rows, each with its entry on the left; the
 * profile entry with the membership panel, the promo banner and the new-user gift QR; the app
 * recommendations; the meditation row with the app download panel. The config can hide the gift and
 * the app recommendations. The remote's keys go first to the row that holds the focus; Back asks to
 * exit.
 */
public class YogaMainActivity extends BaseActivityTV implements EventBus.EventListener {

    private YogaTrainFragment trainFragment;
    private YogaOneSongFragment oneSongFragment;
    private YogaRecentFragment recentFragment;
    private YogaPaymentFragment paymentFragment;
    private YogaWebViewFragment bannerFragment;
    private AppBonusListFragment bonusFragment;

    private View trainPlanEntry, oneSongEntry, recentEntry, profileEntry, appRecommendEntry;
    private View recentRow, bannerContainer;

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_yoga_main);
        initFocusView();
        showFocus();

        trainPlanEntry = findViewById(R.id.train_plan);
        oneSongEntry = findViewById(R.id.one_song);
        recentEntry = findViewById(R.id.recent);
        profileEntry = findViewById(R.id.profile);
        appRecommendEntry = findViewById(R.id.app_recommend);
        recentRow = findViewById(R.id.recent_row);
        bannerContainer = findViewById(R.id.banner_container);

        profileEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.getInstance().isLoggedIn()) {
                    Navigator.openProfile(YogaMainActivity.this);
                } else {
                    Navigator.openWeChatLogin(YogaMainActivity.this);
                }
            }
        });

        trainFragment = new YogaTrainFragment();
        oneSongFragment = new YogaOneSongFragment();
        recentFragment = new YogaRecentFragment();
        paymentFragment = new YogaPaymentFragment();
        bannerFragment = new YogaWebViewFragment();
        bonusFragment = new AppBonusListFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.train_container, trainFragment)
                .replace(R.id.one_song_container, oneSongFragment)
                .replace(R.id.recent_container, recentFragment)
                .replace(R.id.payment_container, paymentFragment)
                .replace(R.id.banner_container, bannerFragment)
                .replace(R.id.meditation_container, new YogaMeditationFragment())
                .replace(R.id.app_download_container, new AppDownloadFragment());
        if (SystemConfig.getInstance().isHideAppRecommend4Tv()) {
            findViewById(R.id.app_recommend_row).setVisibility(View.GONE);
        } else {
            transaction.replace(R.id.bonus_container, bonusFragment);
        }
        if (SystemConfig.getInstance().isHideNewGiftRecommend4Tv()) {
            findViewById(R.id.new_gift_container).setVisibility(View.GONE);
        } else {
            transaction.replace(R.id.new_gift_container, new YogaNewGiftFragment());
        }
        transaction.commit();

        EventBus.getInstance().register(this, "NOTIFICATION_TV_PROGRAM_STATS_UPDATE");
        EventBus.getInstance().register(this, "NOTIFICATION_USER_VIP_UPDATE");
        EventBus.getInstance().register(this, "NOTIFICATION_LOGOUT");
        EventBus.getInstance().register(this, "NOTIFICATION_TV_NEW_GIFT");

        refreshBanner();
        // The promo banner is a member activity of the server.
        MemberActivityManager.getInstance().loadActivities(this, AppConfig.getInstance().isDebug(), new ApiTask.TypedCallback<ActivityListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, ActivityListResponse result) {
                if (!isFinishing()) {
                    refreshBanner();
                    bannerFragment.loadWebFragment();
                }
            }
        });

        requestTrainPlanFocus();
    }

    @Override
    protected void onDataReady(ModelNotifier notifier) {
        refreshMembershipText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBanner();
        refreshMembershipText();
    }

    private void refreshBanner() {
        bannerContainer.setVisibility(isWeexUrl(getPromoBanner()) ? View.VISIBLE : View.GONE);
    }

    public void refreshMembershipText() {
        boolean member = UserSession.getInstance().isVip() || PaymemberHelper.isMemberDeadlineValid();
        ((TextView) findViewById(R.id.membership_text)).setText(member ? "会员" : "开通会员");
    }

    /**
     * Shows the device id, which customer service asks for.
     */
    public void refreshDeviceId() {
        TextView deviceId = (TextView) findViewById(R.id.tv_device_id);
        deviceId.setText(DeviceUtil.formatDeviceId(DeviceUtil.getDeviceId(getContext())));
        deviceId.setVisibility(View.VISIBLE);
    }

    public void requestTrainPlanFocus() {
        trainPlanEntry.requestFocus();
    }

    public void requestOneSongFocus() {
        oneSongEntry.requestFocus();
    }

    public void requestRecentFocus() {
        recentEntry.requestFocus();
    }

    public void requestProfileFocus() {
        profileEntry.requestFocus();
    }

    public void requestAppRecommendFocus() {
        appRecommendEntry.requestFocus();
    }

    public void clearRecentFocus() {
        recentEntry.clearFocus();
    }

    /**
     * The recent entry has the focus.
     */
    public boolean isRecentFocused() {
        return recentEntry.isFocused();
    }

    /**
     * The recent row has the focus, on its entry or in its grid.
     */
    public boolean isRecentRowFocused() {
        return recentRow.hasFocus();
    }

    public boolean isOneSongFocused() {
        return oneSongEntry.isFocused();
    }

    public boolean isProfileFocused() {
        return profileEntry.isFocused();
    }

    public boolean isBannerVisible() {
        return bannerContainer.getVisibility() == View.VISIBLE;
    }

    public void focusBanner() {
        bannerContainer.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() != KeyEvent.KEYCODE_BACK
                && handleRowKey(event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Hands the key to the handler of the row that holds the focus.
     */
    private boolean handleRowKey(int keyCode, KeyEvent event) {
        View view = getWindow().getCurrentFocus();
        while (view != null) {
            switch (view.getId()) {
                case R.id.train_row:
                    return trainFragment.onKeyEvent(keyCode, event);
                case R.id.one_song_row:
                    return oneSongFragment.handleKeyEvent(keyCode, event);
                case R.id.recent_row:
                    return recentFragment.onKeyEvent(keyCode, event);
                case R.id.profile_row:
                    return paymentFragment.handleKeyEvent(keyCode, event);
                case R.id.app_recommend_row:
                    return bonusFragment.handleKeyEvent(keyCode, event);
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        Navigator.exitApp(this, takeScreenshot());
    }

    /**
     * The screen as it is, for the background of the exit prompt.
     */
    private Bitmap takeScreenshot() {
        View decor = getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.RGB_565);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void onEvent(String event, Object data) {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if ("NOTIFICATION_TV_NEW_GIFT".equals(event)) {
                    // The gift was claimed by logging in with the QR: the member state follows.
                    findViewById(R.id.new_gift_container).setVisibility(View.GONE);
                    refreshUserStatus();
                }
                // Stats, VIP state and logout change the rows' free, lock and new flags.
                trainFragment.refreshModel();
                oneSongFragment.refreshModel();
                refreshMembershipText();
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }
}
