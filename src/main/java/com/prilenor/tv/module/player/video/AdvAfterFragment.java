/*
 * Plays a post-roll advert, either a locally cached video or a remote image, and reports the
 * outcome once to the hosting activity through AfterAdvListener. onInitData decodes the advert
 * from the arguments and picks one of three paths: the platform VideoView, the ijkplayer
 * VideoView, or the image view. Each path ends in startCountdown, which updates a remaining-time
 * label and reports completion, while error listeners and two-second guards report failure
 * earlier. Every outcome goes through notifyFinished, whose callbackSent flag lets only the first
 * report reach the activity.
 */
package com.prilenor.tv.module.player.video;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.advert.AdvertManager;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.download.DownloadManager;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.TimerUtil;
import com.prilenor.tv.R;
import com.prilenor.tv.app.ActivityNavigator;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.BaseFragmentTV;
import com.prilenor.tv.ui.video.VideoView;
import com.prilenor.tv.util.DialogUtil;

import java.io.File;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 后贴广告Fragment
 * 支持视频和图片广告的播放或展示
 */
@Deprecated
public class AdvAfterFragment extends BaseFragmentTV {

    /**
     * Decoded from the "KEY_O_ADVERMENTS" argument JSON; when that yields null the advert ends at
     * once.
     */
    private Advertisement advert;
    /**
     * Length used by the wall-clock countdown; 10 seconds until an image advert or a prepared
     * video overwrites it.
     */
    long durationMs = 10 * 1000;
    /**
     * The single live countdown, kept so that a restart cancels the previous task instead of
     * leaving two tickers running.
     */
    private TimerTask countdownTask;
    /**
     * Set by the first notifyFinished report and never cleared, so later errors, timeouts or
     * countdown ends on this instance are dropped.
     */
    private boolean callbackSent;
    /**
     * Read from UserSession in onInitData; true selects the platform VideoView, false the
     * ijkplayer view.
     */
    private boolean useDefaultPlayer = true;

    // ================= lifecycle =================

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        return inflater.inflate(
                R.layout.adv_video_pre,
                container,
                false);
    }

    @Override
    protected void onInitData(Bundle arguments) {

        useDefaultPlayer = UserSession.getInstance().isDefaultPlayerEnabled();
        // 取出后贴广告对象
        advert = JsonUtils.fromJson(arguments.getString("KEY_O_ADVERMENTS"), Advertisement.class);

        // Hidden until a countdown actually starts, so an advert that fails early never shows a
        // counter.
        findView(R.id.leftTimeContainer).setVisibility(View.GONE);

        // An advert with neither a video URL nor an image URL has nothing to show; it is reported
        // as not completed and not skipped, and no click handler is installed.
        if (advert == null || (TextUtils.isEmpty(advert.getVideoUrl()) && TextUtils.isEmpty(advert.getImageUrl()))) {
            // 没有广告内容，直接返回即可，告知结果为未完成
            notifyFinished(false, false);
            return;
        }

        // A video URL takes precedence when both URLs are present.
        if (!TextUtils.isEmpty(advert.getVideoUrl())) {
            if (useDefaultPlayer) {
                DialogUtil.showToast(getContext(), "默认播放器");
                playWithDefaultPlayer();
            } else {
                DialogUtil.showToast(getContext(), "~~软解播放器~~");
                playWithIjkPlayer();
            }
        } else {
            showImageAdvert();
        }

        // Clicks on the whole fragment view act only when the landing URL has non-blank text; they
        // record a click and then pass the advert to the download confirmation flow.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (advert != null && advert.getLandingUrl() != null && advert.getLandingUrl().trim().length() > 0) {
                    // 点击广告
                    AdvertManager.getInstance().trackClick(advert);
                    ActivityNavigator.confirmAndDownload((BaseActivityTV) getActivity(), advert, null);
                }
            }
        });
    }

    /**
     * Shows the platform video view and hides the other two; the file path is built from the
     * download directory and the video URL, so a video not yet downloaded ends the advert as not
     * completed.
     */
    private void playWithDefaultPlayer() {
        final VideoView videoView = (VideoView) findView(R.id.advVideo);
        findView(R.id.advIjkVideo).setVisibility(View.GONE);

        final LazyLoadingImageView imageView = (LazyLoadingImageView) findView(R.id.advImage);
        videoView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        setProgressVisible(false);

        // Once prepared, the real duration replaces the default, the countdown is bound to this
        // view so it follows the playback position, and play starts; these steps are posted to the
        // main thread because they touch views.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                hideProgress();
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        durationMs = videoView.getDuration();
                        startCountdown(videoView);
                        videoView.start();
                    }
                });
            }
        });

        // Any playback error reports an incomplete advert; returning true marks the error as
        // handled.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                notifyFinished(false, false);
                return true;
            }
        });

        // play local video
        File videoDir = DownloadManager.getInstance().getVideoDir();
        String filePath = DownloadManager.getInstance().buildFilePath(videoDir.getAbsolutePath(), advert.getVideoUrl());
        if (!FileUtils2.fileExists(filePath)) {
            // Video not found locally: finish without completion
            notifyFinished(false, false);
        } else {
            videoView.setVideoPath(filePath);

            try {
                // Exceptions from starting before preparation are swallowed; the prepared listener
                // calls start again anyway.
                videoView.start();
            } catch (Exception e) {
            }

            // 加一个保护，2秒后如果仍没有，我们就直接跳过广告
            MainThread.postOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // Guard: if the duration is still zero or negative two seconds after the path
                    // was set, the video never prepared and the advert is abandoned as not
                    // completed.
                    if (videoView != null && videoView.getDuration() <= 0) {
                        notifyFinished(false, false);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Same flow as playWithDefaultPlayer, but with the ijkplayer view and its IMediaPlayer
     * listeners, so the ijkplayer overload of startCountdown is chosen.
     */
    private void playWithIjkPlayer() {
        final com.prilenor.tv.ui.video.ijkplayer.VideoView videoIjk = (com.prilenor.tv.ui.video.ijkplayer.VideoView) findView(R.id.advIjkVideo);
        findView(R.id.advVideo).setVisibility(View.GONE);

        final LazyLoadingImageView imageView = (LazyLoadingImageView) findView(R.id.advImage);
        videoIjk.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        setProgressVisible(false);

        videoIjk.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                hideProgress();
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        durationMs = videoIjk.getDuration();
                        startCountdown(videoIjk);
                        videoIjk.start();
                    }
                });
            }
        });

        videoIjk.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                notifyFinished(false, false);
                return true;
            }
        });

        // play local video
        File videoDir = DownloadManager.getInstance().getVideoDir();
        String filePath = DownloadManager.getInstance().buildFilePath(videoDir.getAbsolutePath(), advert.getVideoUrl());
        if (!FileUtils2.fileExists(filePath)) {
            // Video not found locally: finish without completion
            notifyFinished(false, false);
        } else {
            videoIjk.setVideoPath(filePath);
            try {
                videoIjk.start();
            } catch (Exception e) {
            }

            // 加一个保护，2秒后如果仍没有，我们就直接跳过广告
            MainThread.postOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // Same two-second guard as the platform path, reading the ijkplayer duration.
                    if (videoIjk != null && videoIjk.getDuration() <= 0) {
                        notifyFinished(false, false);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Image path: both video views are hidden and the image is stretched with FIT_XY to fill its
     * view.
     */
    private void showImageAdvert() {
        final VideoView videoView = (VideoView) findView(R.id.advVideo);
        final com.prilenor.tv.ui.video.ijkplayer.VideoView videoIjk = (com.prilenor.tv.ui.video.ijkplayer.VideoView) findView(R.id.advIjkVideo);
        final LazyLoadingImageView imageView = (LazyLoadingImageView) findView(R.id.advImage);
        videoView.setVisibility(View.GONE);
        videoIjk.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        imageView.setImageGotListener(new LazyLoadingImageView.OnImageGotListener() {
            @Override
            public void onImageGot(LazyLoadingImageView imageView, boolean success) {
                // The listener runs on success and failure alike; a positive advert duration is
                // used, otherwise 10000 ms. Example: a duration of 5000 gives a 5 s countdown,
                // while null or 0 gives 10 s.
                durationMs = (advert.getDuration() != null && advert.getDuration() > 0) ? advert.getDuration() : 10000;
                // The cast selects the VideoView overload, and the null view makes it count by
                // wall-clock time against durationMs.
                startCountdown((VideoView) null);
            }
        });
        imageView.loadImageDefault(advert.getImageUrl(), "");
        // Started right after the load request, so an image still not loaded two seconds later
        // ends the advert even if the listener never fires.
        scheduleImageTimeout();
    }

    /**
     * Countdown given times, 搜先从video获取宣传片播放时间，如果没有，那么就调用默认时间
     */
    private void startCountdown(final VideoView video) {

        // Cancelling the earlier task keeps a second call from leaving two tickers racing to
        // report.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTask = new TimerTask() {
            // Captured when the task is created, so the wall-clock countdown measures from
            // scheduling rather than from the first tick.
            long startTime = System.currentTimeMillis();

            @Override
            public void run() {
                // Each tick posts its work to the main thread before reading views or the label.
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once the fragment is detached the task stops itself; cancel here is the
                        // enclosing TimerTask's.
                        if (getActivity() == null) {
                            cancel();
                            return;
                        }

                        // With a view, time left is duration minus position; without one,
                        // durationMs minus elapsed time; 500 ms is then taken off so the advert
                        // ends slightly early. Example: duration 15000 at position 3200 gives
                        // 15000 - 3200 - 500 = 11300, shown as 11; an image with 10000 ms after
                        // 9500 ms elapsed gives 0 and finishes.
                        long msLeft = (video != null ? (video.getDuration() - video.getCurrentPosition()) : durationMs - (System.currentTimeMillis() - startTime))
                                - 500; // 提前结束

                        updateLeftTime(msLeft);
                        // Reaching zero reports a completed, unskipped advert.
                        if (msLeft <= 0) {
                            cancel();
                            notifyFinished(true, false);
                        }
                    }
                });
            }
        };
        TimerUtil.schedule(countdownTask, 0, 100);
        // The counter and back view appear, and the show is tracked, only when counting starts, so
        // adverts that fail before this point are never recorded as shown.
        findView(R.id.leftTimeContainer).setVisibility(View.VISIBLE);
        findView(R.id.back).setVisibility(View.VISIBLE);
        AdvertManager.getInstance().trackShow(new Advertisement[]{advert});
    }

    /**
     * Ijkplayer twin of the VideoView overload with the same arithmetic; unlike it, this one
     * leaves the back view as it is.
     */
    private void startCountdown(final com.prilenor.tv.ui.video.ijkplayer.VideoView videoIjk) {

        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTask = new TimerTask() {
            long startTime = System.currentTimeMillis();

            @Override
            public void run() {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            cancel();
                            return;
                        }

                        long msLeft = (videoIjk != null ? (videoIjk.getDuration() - videoIjk.getCurrentPosition()) : durationMs - (System.currentTimeMillis() - startTime))
                                - 500; // 提前结束

                        updateLeftTime(msLeft);
                        if (msLeft <= 0) {
                            cancel();
                            notifyFinished(true, false);
                        }
                    }
                });
            }
        };
        TimerUtil.schedule(countdownTask, 0, 100);
        findView(R.id.leftTimeContainer).setVisibility(View.VISIBLE);
        AdvertManager.getInstance().trackShow(new Advertisement[]{advert});
    }

    // ================= finish callback =================

    private void notifyFinished(final boolean completed, final boolean skipped) {

        hideProgress();

        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // The check and set both run on the main thread, so the first posted outcome wins
                // and every later one returns here.
                if (callbackSent) {
                    return;
                }

                callbackSent = true;

                try {
                    FragmentActivity activity = getActivity();

                    // An activity that does not implement AfterAdvListener receives nothing, yet
                    // the flag stays set; exceptions thrown by the listener are swallowed.
                    if (activity instanceof AfterAdvListener) {
                        ((AfterAdvListener) activity)
                                .onAdvFinished(completed, skipped);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void updateLeftTime(long msLeft) {

        TextView tv = (TextView) findView(R.id.leftTime);

        if (tv != null) {
            // Integer division truncates toward zero and negatives clamp to 0: 11300 shows 11, 999
            // shows 0, -300 shows 0.
            long seconds = Math.max(0, msLeft / 1000);
            tv.setText("" + seconds);
        }
    }

    // ================= callback interface =================

    interface AfterAdvListener {

        /**
         * finished is true only when the countdown ran out; skipped is false in every call made by
         * this class.
         */
        void onAdvFinished(boolean finished, boolean skipped);
    }

    /**
     * No model binding; the fragment works solely from its arguments.
     */
    @Override
    protected void onBindModel(ModelNotifier modelObject) {
    }

    private void scheduleImageTimeout() {
        // 2秒内图片没有加载成功就直接结束广告
        MainThread.postOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                LazyLoadingImageView imageView = (LazyLoadingImageView) findView(R.id.advImage);
                // A missing view or a loaded image leaves the outcome to the countdown.
                if (imageView == null || imageView.isLoaded()) {
                    return;
                }
                notifyFinished(false, false);
            }
        }, 2000);
    }

    @Override
    public void onDestroyView() {
        // 释放视频播放资源
        VideoView videoView = (VideoView) findView(R.id.advVideo);
        // Only the visible player was given a path, so only that one is stopped before the view is
        // torn down.
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.stopPlayback();
        }

        com.prilenor.tv.ui.video.ijkplayer.VideoView videoIjk = (com.prilenor.tv.ui.video.ijkplayer.VideoView) findView(R.id.advIjkVideo);
        if (videoIjk != null && videoIjk.getVisibility() == View.VISIBLE) {
            videoIjk.stopPlayback();
        }

        super.onDestroyView();
    }

}
