/*
 * Shows the server's boot advert full screen with a countdown, then tells the host activity once
 * whether it played. Two watchdogs guard loading: failure is reported if no advert arrives within
 * 2 s of start, or if no image loads within 4 s of the advert arriving. The image listener reveals
 * the content and starts a 100 ms tick timer, which updates the skip button and reports success
 * when splashDuration runs out. Opening the landing page pauses the timer, which restarts from the
 * full duration when the confirm flow calls back or the fragment resumes. Every outcome goes
 * through notifyFinished's one-shot flag on the main thread.
 */
package com.prilenor.tv.module.splash;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.response.AdvertListResponse;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.cache.ValueCallback;
import com.talrizo.core.advert.AdvertManager;
import com.talrizo.core.config.SystemConfig;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.TimerUtil;
import com.prilenor.tv.R;
import com.prilenor.tv.app.ActivityNavigator;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.BaseFragmentTV;

import java.util.TimerTask;

public class SplashAdvFragment extends BaseFragmentTV {

    // 超时时间毫秒
    static long splashDuration = 10 * 1000;
    /**
     * Skip becomes enabled once the remaining time falls below this value; both statics are reset
     * on each load in onInitData and are shared by all instances.
     */
    static long skipEnableTime = 6 * 1000;

    /**
     * Wall-clock time of the latest start or restart; the remaining time is measured from it.
     */
    long startTime;

    /**
     * A cancelled TimerTask cannot be scheduled again, so each start builds a new one.
     */
    TimerTask countdownTask;

    Advertisement advert;

    /**
     * Set after the first report, so later watchdogs, ticks or skips cannot report again.
     */
    boolean finished;

    /**
     * True while a landing page is open and the countdown is waiting to restart.
     */
    boolean resumePending;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_adv, container, false);
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        splashDuration = SystemConfig.getInstance().getAdBootTime();
        // Example: a boot time of 10000 ms gives 7000, so skip unlocks after 3 s. A boot time of
        // 4000 ms is not above 5000 and gives 4000, so skip unlocks at the first tick below the
        // full time.
        skipEnableTime = splashDuration > 5000 ? (long) (splashDuration * 0.7) : splashDuration;
        final View advContent = findView(R.id.advContent);
        final View advButton = advContent.findViewById(R.id.advButton);
        final View skipButton = advContent.findViewById(R.id.skipButton);

        // Content stays hidden until the image arrives, because the image listener uses GONE as
        // its test for "not shown yet".
        advContent.setVisibility(View.GONE);
        skipButton.setEnabled(false);

        advButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLanding();
            }
        });

        advContent.findViewById(R.id.advView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLanding();
            }
        });

        // Skipping ends the advert as the countdown's end does.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseCountdown();
                notifyFinished(true, false);
            }
        });

        // Only the first advert of a successful, non-empty list is used; an empty or failed
        // response reports failure at once.
        AdvertManager.getInstance().loadTvBootAdvert(getContext(), new ApiTask.TypedCallback<AdvertListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest req, HttpResponse2 rsp, AdvertListResponse o) {
                // A response that arrives after the fragment is detached is ignored.
                if (getActivity() == null) return;

                if (BaseResponse.isSuccess(o)) {
                    if (o.getAdvers() != null && o.getAdvers().size() > 0) {
                        advert = o.getAdvers().get(0);
                        AdvertManager.getInstance().trackPrepare(new Advertisement[]{advert});
                        refreshModel();
                        checkImageLoaded();
                        return;
                    }
                }
                notifyFinished(false, false);
            }
        });

        // Starts the 2 s watchdog: if no advert is set by then, failure is reported. A later
        // response is still handled, but finished blocks any second report.
        checkAdLoaded();

        ((LazyLoadingImageView) findView(R.id.advView)).setImageGotListener(new LazyLoadingImageView.OnImageGotListener() {
            @Override
            public void onImageGot(LazyLoadingImageView v, boolean got) {
                // Acts only on the first successful load: once the content is visible, the
                // visibility check skips repeats, so trackShow and the countdown start once.
                if (!got) return;
                Activity activity = getActivity();
                if (advert == null || activity == null || activity.isFinishing() || advContent.getVisibility() != View.GONE)
                    return;
                AdvertManager.getInstance().trackShow(new Advertisement[]{advert});
                advContent.setVisibility(View.VISIBLE);
                advContent.setAlpha(0f);
                advContent.animate().alpha(1f).setDuration(300).start();
                startCountdown();
            }
        });
    }

    private void checkAdLoaded() {
        MainThread.postOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (advert == null) {
                    notifyFinished(false, false);
                }
            }
        }, 2000);
    }

    /**
     * If the image is still not loaded 4 s after the advert arrives, that counts as failure; a
     * null view is left alone.
     */
    private void checkImageLoaded() {
        MainThread.postOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                LazyLoadingImageView view = (LazyLoadingImageView) findView(R.id.advView);
                if (view != null && !view.isLoaded())
                    notifyFinished(false, false);
            }
        }, 4000);
    }

    @Override
    protected void onBindModel(ModelNotifier notifier) {
        LazyLoadingImageView advView = (LazyLoadingImageView) findView(R.id.advView);
        advView.setScaleType(ImageView.ScaleType.FIT_XY);
        advView.loadImageDefault(advert.getImageUrl(), "");

        View advButton = findView(R.id.advButton);
        TextView advText = (TextView) advButton.findViewById(R.id.advText);
        // Falls back to the content when the title is null or empty; the button hides when the
        // resulting text is empty.
        String text = advert.getTitle() != null && advert.getTitle().length() > 0 ? advert.getTitle() : advert.getContent();
        advText.setText(text);
        advButton.setVisibility(advText.length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void updateSkipButton(final long p) {
        // The countdown task that calls this runs on a timer, so views are only touched inside
        // this main-thread runnable.
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TextView timeTv = null;
                final View skipButton = findView(R.id.skipButton);
                if (skipButton != null) {
                    timeTv = (TextView) skipButton.findViewById(R.id.timeLeft);
                }
                // With 10000 and 7000, the button turns on once fewer than 7000 ms remain.
                if (skipButton != null) skipButton.setEnabled(p < skipEnableTime);
                // Rounds to the nearest second: 6499 ms shows 6 and 6500 shows 7. A small negative
                // such as -80 truncates to 0, and max keeps lower values from showing below 0.
                if (timeTv != null) timeTv.setText("" + Math.max((p + 500) / 1000, 0));
            }
        });
    }

    /*
    启动倒计时，从startTime开始计时，到splashDuration时回调notifyFinished(true, false)
     */
    void startCountdown() {
        // Each start, including a resume after the landing page, counts from the full
        // splashDuration again rather than from the time that was left.
        startTime = System.currentTimeMillis();

        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                long timeLeft = splashDuration - (System.currentTimeMillis() - startTime);

                updateSkipButton(timeLeft);
                if (timeLeft <= 0) {
                    cancel();
                    notifyFinished(true, false);
                }
            }
        };
        // Ticks immediately and then every 100 ms until the remaining time reaches zero, when the
        // task cancels itself and reports success.
        TimerUtil.schedule(countdownTask, 0, 100);
    }

    /**
     * Any key opens the landing page and consumes the press when the advert has a non-blank
     * landing URL; otherwise it returns false so the activity handles the key.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (advert != null && advert.getLandingUrl() != null && advert.getLandingUrl().trim().length() > 0) {
            openLanding();
            ret = true;
        }
        return ret;
    }

    void openLanding() {
        if (advert != null && advert.getLandingUrl() != null && advert.getLandingUrl().trim().length() > 0) {
            // Pauses the countdown. Skip is re-enabled a second later, and since no ticks run
            // while paused, nothing turns it off until the countdown restarts.
            pauseCountdown();
            try {
                MainThread.postOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findView(R.id.skipButton).setEnabled(true);
                    }
                }, 1000);
            } catch (Exception e) {
            }
            AdvertManager.getInstance().trackClick(advert);
            // resumePending is set only after this call returns, so a callback delivered during
            // the call finds it false, and the countdown then waits for the next onResume.
            ActivityNavigator.confirmAndDownload((BaseActivityTV) getActivity(), advert, new ValueCallback<Void>() {
                @Override
                public void accept(Void aVoid) {
                    resumeCountdown();
                }
            });
            resumePending = true;
        }
    }

    void pauseCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
        }
    }

    void resumeCountdown() {
        if (resumePending) {
            startCountdown();
            resumePending = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the landing page restarts the countdown; with no landing pending this
        // does nothing.
        resumeCountdown();
    }

    /**
     * Always hops to the main thread. The first call wins and later ones are dropped, even when no
     * listener was attached.
     */
    void notifyFinished(final boolean result, final boolean timeout) {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    AdvFinishListener listener = getListener();
                    if (listener != null) listener.onAdvFinished(result, timeout);
                    finished = true;
                }
            }
        });
    }

    /**
     * The host activity is the listener only when it implements the interface; otherwise the
     * outcome is dropped.
     */
    AdvFinishListener getListener() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AdvFinishListener) {
            return (AdvFinishListener) activity;
        }
        return null;
    }

    /**
     * success is true when the countdown ends or skip is pressed, and false when the advert or
     * image failed to load; every call here passes false for timeout.
     */
    public interface AdvFinishListener {
        /*
           广告加载结束
         */
        void onAdvFinished(boolean success, boolean timeout);
    }

}
