/*
 * Plays the pre-roll advert held by AdvertManager as its splash advert, as a cached local video or
 * a remote image, then reports once to a PreAdvListener activity. onInitData chooses the platform
 * player, the ijkplayer view or the image view, each of which ends in startCountdown once media is
 * ready. Errors, a missing local file, a missing advert and two-second load guards all report an
 * incomplete advert instead. notifyFinished funnels every outcome through the callbackSent flag,
 * so the activity hears a single result per instance.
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
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.TimerUtil;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseFragmentTV;
import com.prilenor.tv.ui.video.VideoView;

import java.io.File;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class AdvPreFragment extends BaseFragmentTV
{
    /**
     * First decoded from the arguments, then replaced in onInitData by the manager's splash
     * advert, which is the value every later step reads.
     */
    private Advertisement advert;
    /**
     * Countdown length for the image path; starts at 10 seconds and is overwritten when media
     * becomes ready.
     */
    long durationMs = 10 * 1000;
    /**
     * Current countdown; a new countdown cancels this one before replacing it.
     */
    private TimerTask countdownTask;
    /**
     * Becomes true on the first report and stays true, which silences any later outcome.
     */
    private boolean callbackSent;
    /**
     * Chosen per session in onInitData: true for the platform VideoView, false for ijkplayer.
     */
    private boolean useDefaultPlayer = true;

    public static final AdvPreFragment newInstance(Advertisement advert)
    {
        // Stores the advert as JSON under the same key that onInitData reads back.
        AdvPreFragment result = new AdvPreFragment();
        Bundle data = BundleBuilder.create().putString("KEY_O_ADVERMENTS", JsonUtils.toJson(advert)).getBundle();
        result.setArguments(data);
        return result;
    }

    // ================= lifecycle =================

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {

        return inflater.inflate(
                R.layout.adv_video_pre,
                container,
                false);
    }

    @Override
    protected void onInitData(Bundle arguments)
    {
        useDefaultPlayer = UserSession.getInstance().isDefaultPlayerEnabled();
        // 取出广告对象
        advert = JsonUtils.fromJson(arguments.getString("KEY_O_ADVERMENTS"), Advertisement.class);

        // The counter stays hidden until a countdown begins.
        findView(R.id.leftTimeContainer).setVisibility(View.GONE);
        // 以广告管理器中的广告为准
        advert = AdvertManager.getInstance().getSplashAdvert();

        // With no advert, or neither URL set, the result is reported as not completed and nothing
        // is played.
        if (advert == null || (TextUtils.isEmpty(advert.getVideoUrl()) && TextUtils.isEmpty(advert.getImageUrl())))
        {
            // 没有广告内容，直接返回即可，告知结果为未完成
            notifyFinished(false, false);
            return;
        }

        // Video is tried first whenever a video URL is set; the image is used only without one.
        if (!TextUtils.isEmpty(advert.getVideoUrl()))
        {
            if (useDefaultPlayer)
            {
                playWithDefaultPlayer();
            } else
            {
                playWithIjkPlayer();
            }
        } else
        {
            showImageAdvert();
        }
    }

    /**
     * Plays from the local download directory through the platform VideoView; a file not found at
     * the path derived from the video URL ends the advert unfinished.
     */
    private void playWithDefaultPlayer()
    {
        final VideoView videoView = (VideoView) findView(R.id.advVideo);
        findView(R.id.advIjkVideo).setVisibility(View.GONE);

        final LazyLoadingImageView imageView = (LazyLoadingImageView) findView(R.id.advImage);
        videoView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        setProgressVisible(false);

        // After preparation the countdown follows this view's position and play begins, both
        // posted to the main thread.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                hideProgress();
                MainThread.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        durationMs = videoView.getDuration();
                        startCountdown(videoView);
                        videoView.start();
                    }
                });
            }
        });

        // Errors end the advert as incomplete; true tells the player the error was handled.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                notifyFinished(false, false);
                return true;
            }
        });

        // play local video
        File videoDir = DownloadManager.getInstance().getVideoDir();
        String filePath = DownloadManager.getInstance().buildFilePath(videoDir.getAbsolutePath(), advert.getVideoUrl());
        if (!FileUtils2.fileExists(filePath))
        {
            // Video not found locally: finish without completion
            notifyFinished(false, false);
        } else
        {
            videoView.setVideoPath(filePath);

            try
            {
                // Any exception here is ignored; the prepared listener starts playback in any
                // case.
                videoView.start();
            } catch (Exception e) {}

            // 加一个保护，2秒后如果仍没有，我们就直接跳过广告
            MainThread.postOnMainThreadDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // If the duration is still not positive two seconds later, the video is
                    // treated as unplayable and the advert ends unfinished.
                    if (videoView != null && videoView.getDuration() <= 0)
                    {
                        notifyFinished(false, false);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Mirror of playWithDefaultPlayer using the ijkplayer view, so its prepared callback picks the
     * ijkplayer countdown overload.
     */
    private void playWithIjkPlayer()
    {
        final com.prilenor.tv.ui.video.ijkplayer.VideoView videoIjk = (com.prilenor.tv.ui.video.ijkplayer.VideoView) findView(R.id.advIjkVideo);
        findView(R.id.advVideo).setVisibility(View.GONE);

        final LazyLoadingImageView imageView = (LazyLoadingImageView) findView(R.id.advImage);
        videoIjk.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        setProgressVisible(false);

        videoIjk.setOnPreparedListener(new IMediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(IMediaPlayer mp)
            {
                hideProgress();
                MainThread.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        durationMs = videoIjk.getDuration();
                        startCountdown(videoIjk);
                        videoIjk.start();
                    }
                });
            }
        });

        videoIjk.setOnErrorListener(new IMediaPlayer.OnErrorListener()
        {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra)
            {
                notifyFinished(false, false);
                return true;
            }
        });

        // play local video
        File videoDir = DownloadManager.getInstance().getVideoDir();
        String filePath = DownloadManager.getInstance().buildFilePath(videoDir.getAbsolutePath(), advert.getVideoUrl());
        if (!FileUtils2.fileExists(filePath))
        {
            // Video not found locally: finish without completion
            notifyFinished(false, false);
        } else
        {
            videoIjk.setVideoPath(filePath);
            try
            {
                videoIjk.start();
            } catch (Exception e) {}

            // 加一个保护，2秒后如果仍没有，我们就直接跳过广告
            MainThread.postOnMainThreadDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The ijkplayer guard: a non-positive duration after two seconds ends the
                    // advert unfinished.
                    if (videoIjk != null && videoIjk.getDuration() <= 0)
                    {
                        notifyFinished(false, false);
                    }
                }
            }, 2000);
        }
    }
    /**
     * Shows only the image view, stretched with FIT_XY, and counts down once the load callback
     * arrives.
     */
    private void showImageAdvert()
    {
        final VideoView videoView = (VideoView) findView(R.id.advVideo);
        final com.prilenor.tv.ui.video.ijkplayer.VideoView videoIjk = (com.prilenor.tv.ui.video.ijkplayer.VideoView) findView(R.id.advIjkVideo);
        final LazyLoadingImageView imageView = (LazyLoadingImageView) findView(R.id.advImage);
        videoView.setVisibility(View.GONE);
        videoIjk.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        imageView.setImageGotListener(new LazyLoadingImageView.OnImageGotListener()
        {
            @Override
            public void onImageGot(LazyLoadingImageView imageView, boolean success)
            {
                // The callback ignores success; a positive advert duration wins, else 10000 ms.
                // Example: 8000 counts 8 s, a null duration counts 10 s.
                durationMs = (advert.getDuration() != null && advert.getDuration() > 0) ? advert.getDuration() : 10000;
                // The null argument, cast to pick the VideoView overload, switches the countdown
                // to elapsed wall-clock time.
                startCountdown((VideoView) null);
            }
        });
        imageView.loadImageDefault(advert.getImageUrl(), "");
        // Armed immediately after the load request, so a slow or silent image load still ends
        // within two seconds.
        scheduleImageTimeout();
    }

    /**
     * Countdown given times, 搜先从video获取宣传片播放时间，如果没有，那么就调用默认时间
     */
    private void startCountdown(final VideoView video)
    {

        // Stops any earlier countdown so only one task can report completion.
        if(countdownTask!=null){
            countdownTask.cancel();
        }
        countdownTask = new TimerTask()
        {
            // Start time is fixed when the task object is built, before the first tick.
            long startTime = System.currentTimeMillis();

            @Override
            public void run()
            {
                // Each tick defers to the main thread, where views and the label can be read and
                // updated.
                MainThread.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A detached fragment ends the countdown; cancel stops the enclosing
                        // TimerTask, not the posted Runnable.
                        if (getActivity() == null)
                        {
                            cancel();
                            return;
                        }

                        // Time left is duration minus position for a video, or durationMs minus
                        // elapsed time for an image, minus 500 ms to finish early. Example: a 6000
                        // ms video at position 5600 gives 6000 - 5600 - 500 = -100, which ends it.
                        long msLeft = (video != null ? (video.getDuration() - video.getCurrentPosition()):durationMs - (System.currentTimeMillis() - startTime))
                                - 500; // 提前结束

                        updateLeftTime(msLeft);
                        // At or below zero the advert counts as watched to the end and is not
                        // skipped.
                        if (msLeft <= 0)
                        {
                            cancel();
                            notifyFinished(true, false);
                        }
                    }
                });
            }
        };
        TimerUtil.schedule(countdownTask, 0, 100);
        // The counter appears and a show is tracked only here, so failed adverts never count as
        // shown.
        findView(R.id.leftTimeContainer).setVisibility(View.VISIBLE);
        AdvertManager.getInstance().trackShow(new Advertisement[]{advert});
    }

    /**
     * Ijkplayer counterpart of the VideoView overload, with identical arithmetic and tracking.
     */
    private void startCountdown(final com.prilenor.tv.ui.video.ijkplayer.VideoView videoIjk)
    {

        if(countdownTask!=null){
            countdownTask.cancel();
        }
        countdownTask = new TimerTask()
        {
            long startTime = System.currentTimeMillis();

            @Override
            public void run()
            {
                MainThread.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (getActivity() == null)
                        {
                            cancel();
                            return;
                        }

                        long msLeft = (videoIjk != null ? (videoIjk.getDuration() - videoIjk.getCurrentPosition()):durationMs - (System.currentTimeMillis() - startTime))
                                - 500; // 提前结束

                        updateLeftTime(msLeft);
                        if (msLeft <= 0)
                        {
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

    private void notifyFinished(final boolean completed, final boolean skipped)
    {

        hideProgress();

        MainThread.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {

                // All reports are posted to the main thread, so this check lets only the earliest
                // one through.
                if (callbackSent)
                {
                    return;
                }

                callbackSent = true;

                try
                {
                    FragmentActivity activity = getActivity();

                    // Only a PreAdvListener activity is told the outcome; others get nothing, and
                    // exceptions from the listener are discarded.
                    if (activity instanceof PreAdvListener)
                    {
                        ((PreAdvListener) activity)
                                .onPreAdvFinished(completed, skipped);
                    }
                } catch (Exception ignored)
                {
                }
            }
        });
    }

    private void updateLeftTime(long msLeft)
    {

        TextView tv = (TextView) findView(R.id.leftTime);

        if (tv != null)
        {
            // Truncating division, clamped at zero: 4999 shows 4, 500 shows 0, -100 shows 0.
            long seconds = Math.max(0, msLeft / 1000);
            tv.setText("" + seconds);
        }
    }

    // ================= callback interface =================

    interface PreAdvListener
    {

        /**
         * finished is true only from an expired countdown; skipped is passed as false everywhere
         * in this class.
         */
        void onPreAdvFinished(boolean finished, boolean skipped);
    }

    /**
     * Nothing to bind; all state comes from the arguments and AdvertManager.
     */
    @Override
    protected void onBindModel(ModelNotifier modelObject)
    {
    }

    private void scheduleImageTimeout()
    {
        // 2秒内图片没有加载成功就直接结束广告
        MainThread.postOnMainThreadDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                LazyLoadingImageView imageView = (LazyLoadingImageView) findView(R.id.advImage);
                // Nothing happens when the view is gone or the image has loaded; the countdown
                // then decides the outcome.
                if (imageView == null || imageView.isLoaded())
                {
                    return;
                }
                notifyFinished(false, false);
            }
        }, 2000);
    }

    @Override
    public void onDestroyView()
    {
        // 释放视频播放资源
        VideoView videoView = (VideoView) findView(R.id.advVideo);
        // Stops only the visible player, the one that was given a path, before the view is
        // destroyed.
        if (videoView != null && videoView.getVisibility() == View.VISIBLE)
        {
            videoView.stopPlayback();
        }

        com.prilenor.tv.ui.video.ijkplayer.VideoView videoIjk = (com.prilenor.tv.ui.video.ijkplayer.VideoView) findView(R.id.advIjkVideo);
        if (videoIjk != null && videoIjk.getVisibility() == View.VISIBLE)
        {
            videoIjk.stopPlayback();
        }

        super.onDestroyView();
    }

}
