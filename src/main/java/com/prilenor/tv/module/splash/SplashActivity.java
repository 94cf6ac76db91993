/*
 * Runs the launch screen. It shows one advert source, chosen by distribution channel, and
 * meanwhile prefetches data on a background pool. If an SDK advert fails to load, it falls back to
 * the in-app advert fragment, and a failed in-app advert falls back to an animated splash. Every
 * exit path ends in finishSplash, which opens the main activity once and closes this one: SDK
 * callbacks, fragment listeners, login events and the back key all lead there. The fragments
 * report back through the two listener interfaces this activity implements, and onKeyDown forwards
 * keys to the advert fragment so a remote press can open its landing page.
 */
package com.prilenor.tv.module.splash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.dangbei.euthenia.manager.OnAdDisplayListener;
import com.dangbei.euthenia.ui.IAdContainer;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.config.SystemConfig;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.business.data.DataInitManager;
import com.talrizo.core.cache.info.InfoCache;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.thread.ThreadPools;
import com.prilenor.tv.R;
import com.prilenor.tv.app.AppConfig;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.app.StartupHelper;
import com.prilenor.tv.app.UpgradeDialogManager;
import com.prilenor.tv.module.billing.pay.PaymemberHelper;

import tv.huan.ad.sdk.HuanAD;
import tv.huan.ad.view.AdWelcomeView;
import tv.huan.ad.view.AppStartADListener;

public class SplashActivity extends BaseActivityTV implements EventBus.EventListener, SplashAdvFragment.AdvFinishListener, SplashFragment.SplashFinishListener {

    /**
     * Guards finishSplash so the main activity is opened only once, even when several callbacks
     * arrive, such as an SDK close followed by a login event.
     */
    private boolean finishCalled = false;

    /**
     * Starts false and nothing in this class sets it, so the back key never leaves the splash.
     */
    private boolean backEnabled = false;

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.root);

        // Only a logged-out user is subscribed, and either notification then counts as a reason to
        // leave the splash at once (see onEvent).
        if(!UserSession.getInstance().isLoggedIn()){
            EventBus.getInstance().register(this, "NOTIFICATION_LOGIN");
            EventBus.getInstance().register(this, "NOTIFICATION_USER_STATE_UPDATE");
        }

        // The channel decides the first advert source; both SDK paths fall back to showAdvFragment
        // when their ad fails to load.
        if (AppConfig.getInstance().isDangbeiChannel()|| AppConfig.getInstance().isDangbeiAli()) {
            showAdSplash();
        } else if (AppConfig.getInstance().isHuanChannel()) {
            showWelcomeAd();
        } else {
            showAdvFragment();
        }
        // These prefetches run on the pool rather than the main thread, and their results are not
        // read here; most calls are given a null callback.
        ThreadPools.executeScheduled(new Runnable() {
            @Override
            public void run() {
                long startTs = System.currentTimeMillis();

                UserSession.getInstance().fetchHomeData(SplashActivity.this.getContext(), false, null);

                SystemConfig.getInstance().fetchConfig(SplashActivity.this.getContext(), null);
                InfoCache.getInstance().loadSecondRecommend(SplashActivity.this.getContext(), null);
                InfoCache.getInstance().loadHeadRecommend(SplashActivity.this.getContext(), (ApiTask.TypedCallback) null);
                Navigator.initApp(getApplicationContext());

                boolean forceInitData = AppConfig.getInstance().isForceInitData();
                DataInitManager.getInstance().initData(SplashActivity.this.getContext(), forceInitData, null);

                // Membership is recognised either by the session's VIP flag or by a still-valid
                // membership deadline, and the result is passed to the main recommendation load.
                final boolean checkMember = UserSession.getInstance().isVip() || PaymemberHelper.isMemberDeadlineValid();
                InfoCache.getInstance().loadMainRecommends(SplashActivity.this.getContext(), checkMember, 999, null);

                // Only schedules the upgrade check on the main thread 7 s out; this task carries
                // on without waiting for it.
                checkUpgrade(7000);

                // keep the splash visible for at least 5 seconds
                long takeTs = System.currentTimeMillis() - startTs;
                // Pads the task to 5 s in total: if the calls above took 1200 ms, the thread
                // sleeps the remaining 3800 ms, and an exception during the sleep just ends the
                // wait early.
                if (takeTs < 5000) {
                    try {
                        Thread.sleep(5000 - takeTs);
                    } catch (Exception e) {
                    }
                }
            }
        });

        StartupHelper.prepare();
    }

    private void showAdSplash() {
        final IAdContainer splashAdContainer = DangbeiAdManager.getInstance().createSplashAdContainer(this);
        // onFailed moves to the in-app advert, while every other end state (finished, closed,
        // terminated, skipped, triggered) finishes the splash; onDisplaying needs no action.
        splashAdContainer.setOnAdDisplayListener(new OnAdDisplayListener() {
            @Override
            public void onDisplaying() {

            }

            @Override
            public void onFailed(Throwable cause) {
                showAdvFragment();
            }

            @Override
            public void onFinished() {
                finishSplash();
            }

            @Override
            public void onClosed() {
                finishSplash();
            }

            @Override
            public void onTerminated() {
                finishSplash();
            }

            @Override
            public void onSkipped() {
                finishSplash();
            }

            @Override
            public void onTriggered() {
                finishSplash();
            }
        });
        splashAdContainer.open();
    }

    private void showWelcomeAd() {
        // A throw while building the welcome view skips the in-app advert and goes straight to the
        // main activity.
        try {
            showHuanAdSplash();
        } catch (Exception e) {
            finishSplash();
        }
    }

    private void showAdvFragment() {
        // commitAllowingStateLoss lets the swap go through even if a late callback arrives after
        // the activity's state was saved, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.appContent, new SplashAdvFragment()).commitAllowingStateLoss();
    }

    /**
     * Synchronized together with the flag check so two threads calling at once cannot both pass;
     * the first caller opens the main activity and finishes, and later calls do nothing.
     */
    synchronized protected void finishSplash() {
        if (!finishCalled) {
            finishCalled = true;

            Navigator.openMainActivity(this);
            finish();
        }
    }

    /**
     * Posts an upgrade check to the main thread after delay ms; any exception, including a top
     * activity that is not a BaseActivity, silently skips it.
     */
    void checkUpgrade(long delay) {
        MainThread.postOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses whichever activity is on top when the delay ends, not necessarily this
                    // one; if there is none, no dialog is shown.
                    BaseActivity top = (BaseActivity) AppManager.getInstance().getTopActivity();
                    if (top == null) {
                        return;
                    }

                    com.talrizo.core.bean.AppConfig config = SystemConfig.getInstance().getAppConfig(getContext());
                    if (config == null || config == null) {
                        return;
                    }

                    String version = AppManager.getInstance().getVersionName();
                    // Compares the installed version name with the fetched config; the force flag
                    // is computed only when an upgrade is needed at all.
                    boolean needUpgrade = com.talrizo.core.bean.AppConfig.needUpgrade(config, version);
                    if (needUpgrade) {
                        boolean needForceUpgrade = com.talrizo.core.bean.AppConfig.needForceUpgrade(config, version);
                        UpgradeDialogManager.getInstance().showUpgradeDialog(top, config.getUrl(), needForceUpgrade, config.getContent(), true);
                    }
                } catch (Exception e) {
                }
            }
        }, delay);
    }

    @Override
    protected void onDataReady(ModelNotifier notifier) {

    }

    @Override
    public void onSplashEnd() {
        finishOnUi();
    }

    /**
     * Failure, meaning no advert or no image in time, swaps in the animated SplashFragment, which
     * later calls onSplashEnd. Success, meaning the countdown ended or skip was pressed, finishes
     * the splash. The timeout flag is not used here.
     */
    @Override
    public void onAdvFinished(boolean success, boolean timeout) {
        if (!success) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.appContent, new SplashFragment()).commitAllowingStateLoss();
        } else {
            finishOnUi();
        }
    }

    /**
     * Runs finishSplash on the main thread, and not at all once the activity is already finishing.
     */
    private void finishOnUi() {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finishSplash();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            finishSplash();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the in-app advert fragment sees keys first; if it consumes one by opening its
        // landing page, the default handling is skipped.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.appContent);
        if (f instanceof SplashAdvFragment) {
            if (((SplashAdvFragment) f).handleKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also covers logged-out launches where neither notification arrived before the splash
        // ended.
        EventBus.getInstance().unregister(this);
        unbindDrawables(findViewById(R.id.rootView));
    }

    @Override
    public void onEvent(String event, Object obj) {
        // Either registered notification ends the splash; unregistering first keeps the second
        // notification from calling in again.
        EventBus.getInstance().unregister(this);
        finishSplash();
    }

    private void showHuanAdSplash() {
        // A click or the end of the timer finishes the splash, and a load failure falls back to
        // the in-app advert; a null view leads to the same fallback below.
        AdWelcomeView sdkView = HuanAD.getInstance().
                getAppStartADView("YOUR_AD_POSITION_ID", "YOUR_AD_APP_ID", new AppStartADListener() {
                    @Override
                    public void onClickButton() {
                        finishSplash();
                    }

                    @Override
                    public void onTimeFinish() {
                        finishSplash();
                    }

                    @Override
                    public void onLoadFailure() {
                        showAdvFragment();
                    }
                }, true);
        if (sdkView != null) {
            // The SDK view replaces whatever is in the content frame directly, not through a
            // fragment transaction.
            FrameLayout flSplash = (FrameLayout) findViewById(R.id.appContent);
            flSplash.removeAllViews();
            flSplash.addView(sdkView);
        } else {
            showAdvFragment();
        }
    }
}
