/*
 * Shows one advertisement after a video ends, either as a downloaded local video on one of two
 * player types or as an image, with a countdown of the seconds left. initPage parses the
 * advertisement from JSON in its bundle and picks the video path, the image path or an immediate
 * finish. Each display path ends in startCountdown, whose 100 ms timer updates the remaining
 * seconds and calls finishAdv at zero. Playback errors, a missing file, a video with no duration
 * after 2 s or an image not loaded after 4 s also lead to finishAdv, which stops the visible
 * player, posts a finish event on the event bus and closes the activity.
 */
package com.prilenor.tv.module.player.video;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.advert.AdvertManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.download.DownloadManager;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.DeviceUtil;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.TimerUtil;
import com.prilenor.tv.R;
import com.prilenor.tv.app.ActivityNavigator;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.ui.video.VideoView;

import java.io.File;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放结束后的广告页
 */
public class AdvAfterActivity extends BaseActivityTV {

    @Override
    protected void onDataReady(ModelNotifier notifier) {

    }

    /**
     * Holds at most one live countdown; each startCountdown cancels the previous one before
     * scheduling its own.
     */
    private TimerTask countdownTask;

    /**
     * 从bundle数据中读取广告数据
     */
    private Advertisement advert;

    /**
     * Milliseconds to count down when no video is given; overwritten by the video duration on
     * prepare or by the image advert's duration.
     */
    long advDurationMs = 10000;

    /**
     * Read from the user session in initPage to pick which player path plays the video.
     */
    private boolean useDefaultPlayer = true;

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.adv_video_pre);
        useDefaultPlayer = UserSession.getInstance().isDefaultPlayerEnabled();
        // The advertisement is read as JSON under KEY_O_ADVERMENTS from the bundle passed to
        // initPage.
        advert = JsonUtils.fromJson(savedInstanceState.getString("KEY_O_ADVERMENTS"), Advertisement.class);

        // 初始时隐藏剩余时间
        findViewById(R.id.leftTimeContainer).setVisibility(View.GONE);

        // The page closes at once when there is no advert, or when video can't be played and the
        // advert has no usable image URL.
        boolean showVideo = DeviceUtil.canPlayVideo(getContext());
        if (advert == null || (!showVideo && (advert.getImageUrl() == null || advert.getImageUrl().trim().length() == 0))) {
            finishAdv(false, false);
        } else {
            // The video path needs both playback capability and a non-null video URL; otherwise
            // the image is shown.
            if (showVideo && advert.getVideoUrl() != null) {
                if (useDefaultPlayer) {
                    playDefaultVideo();
                } else {
                    playIjkVideo();
                }
            } else {
                showAdvImage();
            }
            // A page click does something only when the advert has a non-blank landing URL; it
            // then records the click and opens the download confirmation.
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (advert != null && advert.getLandingUrl() != null && advert.getLandingUrl().trim().length() > 0) {
                        AdvertManager.getInstance().trackClick(advert);
                        ActivityNavigator.confirmAndDownload((BaseActivityTV) getSelf(), advert, null);
                    }
                }
            });
        }
    }

    private void playDefaultVideo() {
        // The default player is shown and the ijk view and image are hidden, and a loading
        // indicator stays up until prepare.
        final VideoView videoView = (VideoView) findViewById(R.id.advVideo);
        videoView.setVisibility(View.VISIBLE);
        findViewById(R.id.advIjkVideo).setVisibility(View.GONE);
        LazyLoadingImageView advImage = (LazyLoadingImageView) findViewById(R.id.advImage);
        advImage.setVisibility(View.GONE);
        showLoading(false);

        // On prepare the real file duration replaces the default, the countdown is started on the
        // video, and playback begins.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                hideLoading();
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // 文件播放时，获取真正时长
                        advDurationMs = videoView.getDuration();
                        startCountdown(videoView);
                        videoView.start();
                    }
                });
            }
        });
        // Any playback error closes the page; returning true marks the error as handled.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finishAdv(false, false);
                return true;
            }
        });

        // 部分广告视频可能播放失败，因此2秒后检查视频时长，仍无时长则结束
        File videoDir = DownloadManager.getInstance().getVideoDir();
        // The video plays only from the local download directory; if the file for this URL is not
        // there, the page closes.
        String url = DownloadManager.getInstance().buildFilePath(videoDir.getAbsolutePath(), advert.getVideoUrl());
        if (!FileUtils2.fileExists(url)) {
            finishAdv(false, false);
        } else {
            videoView.setVideoPath(url);
            // Start failures are ignored; the prepare listener or the 2-second duration check
            // decides what happens next.
            try {
                videoView.start();
            } catch (Exception ex) {
            }
            // After 2 s a duration of 0 or less means the video never loaded, so the page closes.
            MainThread.postOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoView != null && videoView.getDuration() <= 0) {
                        finishAdv(false, false);
                    }
                }
            }, 2000L);
        }
    }

    /**
     * Mirrors playDefaultVideo for the ijk player, with its own listener types.
     */
    private void playIjkVideo() {
        final com.prilenor.tv.ui.video.ijkplayer.VideoView ijkVideoView =
                (com.prilenor.tv.ui.video.ijkplayer.VideoView) findViewById(R.id.advIjkVideo);
        findViewById(R.id.advVideo).setVisibility(View.GONE);
        ijkVideoView.setVisibility(View.VISIBLE);
        LazyLoadingImageView advImage = (LazyLoadingImageView) findViewById(R.id.advImage);
        advImage.setVisibility(View.GONE);
        showLoading(false);

        ijkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                hideLoading();
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The duration from the ijk view replaces the 10-second default before the
                        // countdown starts.
                        advDurationMs = ijkVideoView.getDuration();
                        startCountdown(ijkVideoView);
                        ijkVideoView.start();
                    }
                });
            }
        });
        ijkVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                finishAdv(false, false);
                return true;
            }
        });

        // 部分广告视频可能播放失败，因此2秒后检查视频时长，仍无时长则结束
        File videoDir = DownloadManager.getInstance().getVideoDir();
        String url = DownloadManager.getInstance().buildFilePath(videoDir.getAbsolutePath(), advert.getVideoUrl());
        if (!FileUtils2.fileExists(url)) {
            finishAdv(false, false);
        } else {
            ijkVideoView.setVideoPath(url);
            try {
                ijkVideoView.start();
            } catch (Exception ex) {
            }
            MainThread.postOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ijkVideoView != null && ijkVideoView.getDuration() <= 0) {
                        finishAdv(false, false);
                    }
                }
            }, 2000L);
        }
    }

    /**
     * Hides both video views and shows the image stretched to fill its view.
     */
    private void showAdvImage() {
        VideoView videoView = (VideoView) findViewById(R.id.advVideo);
        com.prilenor.tv.ui.video.ijkplayer.VideoView ijkVideoView =
                (com.prilenor.tv.ui.video.ijkplayer.VideoView) findViewById(R.id.advIjkVideo);
        LazyLoadingImageView advImage = (LazyLoadingImageView) findViewById(R.id.advImage);
        videoView.setVisibility(View.GONE);
        ijkVideoView.setVisibility(View.GONE);
        advImage.setVisibility(View.VISIBLE);
        advImage.setScaleType(ImageView.ScaleType.FIT_XY);
        advImage.setImageGotListener(new LazyLoadingImageView.OnImageGotListener() {
            @Override
            public void onImageGot(LazyLoadingImageView image, boolean succed) {
                // Runs whether or not the load succeeded: the advert's own duration is used if
                // positive, otherwise 10,000 ms.
                advDurationMs = (advert.getDuration() != null && advert.getDuration() > 0) ? advert.getDuration() : 10000L;
                // The null argument is cast to pick the VideoView overload, which then counts down
                // by elapsed time.
                startCountdown((VideoView) null);
            }
        });
        advImage.loadImageDefault(advert.getImageUrl(), "");
        // Arms the 4-second check for an image that fails to load.
        scheduleImageCheck();
    }

    /**
     * Schedules a 100 ms timer from time 0 and posts each tick to the main thread, where the
     * remaining time is computed, shown and checked.
     */
    private void startCountdown(final VideoView video) {
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTask = new TimerTask() {

            // Set when the task is built, so the image countdown measures from startCountdown.
            long startTime = System.currentTimeMillis();

            @Override
            public void run() {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no activity left the timer cancels itself.
                        if (getSelf() == null) {
                            cancel();
                        } else {
                            long leftTime = 0;

                            // A video counts duration minus position; without one, advDurationMs
                            // minus the time since startTime.
                            if (video != null) {
                                long dur = video.getDuration();
                                long pos = video.getCurrentPosition();
                                leftTime = dur - pos;
                            } else {
                                leftTime = advDurationMs - (System.currentTimeMillis() - startTime);
                            }

                            // Ends half a second early: a 10,000 ms image finishes once 9,500 ms
                            // have passed.
                            leftTime -= 500;
                            showLeftTime(leftTime);

                            if (leftTime <= 0) {
                                cancel();
                                finishAdv(true, false);
                            }

                        }
                    }
                });
            }
        };
        // Ticks every 100 ms starting immediately.
        TimerUtil.schedule(countdownTask, 0, 100);

        // 开始倒计时后显示剩余时间和返回按钮
        findViewById(R.id.leftTimeContainer).setVisibility(View.VISIBLE);
        // Unlike the ijk overload, this one also shows the back view.
        findViewById(R.id.back).setVisibility(View.VISIBLE);

        // One show event is recorded for each countdown started.
        AdvertManager.getInstance().trackShow(advert);
    }

    /**
     * Same countdown for the ijk player, using its duration and position.
     */
    private void startCountdown(final com.prilenor.tv.ui.video.ijkplayer.VideoView ijkVideo) {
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
                        if (getSelf() == null) {
                            cancel();
                        } else {
                            long leftTime = 0;

                            if (ijkVideo != null) {
                                long dur = ijkVideo.getDuration();
                                long pos = ijkVideo.getCurrentPosition();
                                leftTime = dur - pos;
                            } else {
                                leftTime = advDurationMs - (System.currentTimeMillis() - startTime);
                            }

                            leftTime -= 500;
                            showLeftTime(leftTime);

                            if (leftTime <= 0) {
                                cancel();
                                finishAdv(true, false);
                            }

                        }
                    }
                });
            }
        };
        TimerUtil.schedule(countdownTask, 0, 100);

        // 开始倒计时后显示剩余时间
        findViewById(R.id.leftTimeContainer).setVisibility(View.VISIBLE);

        AdvertManager.getInstance().trackShow(advert);
    }

    /**
     * Shows whole seconds, rounded down and never below 0, so 3,700 ms displays as 3.
     */
    private void showLeftTime(long leftTime) {
        TextView tx = (TextView) findViewById(R.id.leftTime);
        if (tx != null) {
            tx.setText("" + Math.max(0, leftTime / 1000));
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the advert through the same path as the end of the countdown.
        finishAdv(true, true);
    }

    private void finishAdv(boolean success, boolean backPressed) {
        // Only a visible player is stopped, so the one path that was used gets stopped.
        VideoView videoView = (VideoView) findViewById(R.id.advVideo);
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.stopPlayback();
        }
        com.prilenor.tv.ui.video.ijkplayer.VideoView ijkVideoView =
                (com.prilenor.tv.ui.video.ijkplayer.VideoView) findViewById(R.id.advIjkVideo);
        if (ijkVideoView != null && ijkVideoView.getVisibility() == View.VISIBLE) {
            ijkVideoView.stopPlayback();
        }
        // Posted on every exit path, before the activity closes.
        EventBus.getInstance().post("NOTIFICATION_ADV_AFTER_VIDEO_FINISH", null);
        finish();
    }

    private void scheduleImageCheck() {
        // After 4 s an image that is not loaded closes the page.
        MainThread.postOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                LazyLoadingImageView image = (LazyLoadingImageView) findViewById(R.id.advImage);
                if (image != null && !(image.isLoaded() && image.isLoaded())) {
                    finishAdv(false, false);
                }
            }
        }, 4000L);
    }

}
