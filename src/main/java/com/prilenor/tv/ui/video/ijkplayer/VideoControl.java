/*
 * Overlay FrameLayout that inflates the playback controls, drives an ijk-based VideoView through
 * play, pause and seek, and shows progress, buffering and elapsed and remaining time. setVideoView
 * installs a PlayerListener whose callbacks update the controls and relay prepared, completion and
 * error events to the VideoControlListener. A TimerTask started on attach and cancelled on detach
 * polls the view's duration and position on the UI thread. It refreshes the seek bar and time
 * labels and posts an EventBus notification when playback stalls or no duration appears. The top
 * and bottom panels are shown and hidden through handler messages, toggled by single-finger taps
 * and hidden again 4000 ms after a tap shows them.
 */
package com.prilenor.tv.ui.video.ijkplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrizo.core.app.EventBus;
import com.talrizo.core.util.TimerUtil;
import com.prilenor.tv.R;
import com.prilenor.tv.ui.video.VideoControlListener;

import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * <pre>
 * 1、可操纵的事件。你可以播放、监听播放结束事件
 * </pre>
 */
public class VideoControl extends FrameLayout {
    /**
     * Callback for the share button, which is visible only while a listener is set.
     */
    public interface ShareListener {
        public void onShare();
    }

    private VideoControlListener controlListener;
    private ShareListener shareListener;

    /**
     * Called from every constructor; in the layout editor it returns before inflating, so no child
     * views or click handlers exist in the preview.
     */
    protected void init() {
        if (isInEditMode())
            return;

        View v = View.inflate(getContext(), R.layout.video_control, this);

        View play = v.findViewById(R.id.play);
        View pause = v.findViewById(R.id.pause);

        play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                play();
            }
        });

        pause.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pause();
            }
        });

        final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only user drags seek the player; the progress timer's setProgress calls arrive with
            // fromUser false and would otherwise seek the video on every tick.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekToPercent(progress);
                }
            }
        });

        View shareView = findViewById(R.id.share);
        shareView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (shareListener != null)
                    shareListener.onShare();
            }
        });
        // Runs during construction, before setShareListener can be called, so the share view starts
        // hidden here; setShareListener updates its visibility.
        shareView.setVisibility(shareListener == null ? View.GONE : View.VISIBLE);

    }

    /**
     * Shows or hides both panel frames and their backgrounds; disabling also hides the panel at
     * once and, through panelEnabled, stops taps from toggling it.
     */
    public void setEnableShowPannel(boolean b) {
        this.panelEnabled = b;

        View ll = findViewById(R.id.bottomFrame);
        if (ll != null)
            ll.setVisibility(b ? View.VISIBLE : View.GONE);
        ll = findViewById(R.id.topFrame);
        if (ll != null)
            ll.setVisibility(b ? View.VISIBLE : View.GONE);
        ll = findViewById(R.id.topFrameBackground);
        if (ll != null)
            ll.setVisibility(b ? View.VISIBLE : View.GONE);
        ll = findViewById(R.id.bottomFrameBackground);
        if (ll != null)
            ll.setVisibility(b ? View.VISIBLE : View.GONE);

        if (!b)
            hidePanel(false);
    }

    public void setTitle(String title) {
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(title);
    }

    /**
     * Can be called at any time after init; it re-evaluates the share button's visibility, so
     * passing null hides the button again.
     */
    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
        View shareView = findViewById(R.id.share);
        if (shareView != null)
            shareView.setVisibility(shareListener == null ? View.GONE : View.VISIBLE);
    }

    private SeekBar getSeekBar() {
        return (SeekBar) findViewById(R.id.seekBar);
    }

    /**
     * Returns 0 when no seek bar is found, as in the editor preview.
     */
    public int getProgress() {
        SeekBar sb = getSeekBar();
        return sb != null ? sb.getProgress() : 0;
    }

    public void setProgress(int per) {
        SeekBar sb = getSeekBar();
        if (sb != null) {
            sb.setProgress(per);
        }
    }

    public void setSecondProgress(int per) {
        SeekBar sb = getSeekBar();
        if (sb != null) {
            sb.setSecondaryProgress(per);
        }
    }

    /**
     * Holds the last value passed to setTimeElapse; it is updated at once, while the label text
     * changes only when the posted runnable runs.
     */
    private int elapsed = 0;

    public void setTimeElapse(final int time) {
        elapsed = time;
        post(new Runnable() {
            public void run() {
                TextView et = (TextView) findViewById(R.id.elapseTime);
                if (et != null) {
                    et.setText(com.prilenor.tv.ui.video.VideoControl.formatDuration(time));
                }
            }
        });
    }

    public int getElapseTime() {
        return elapsed;
    }

    public void setTimeLeft(final int time) {
        post(new Runnable() {
            public void run() {
                TextView et = (TextView) findViewById(R.id.leftTime);
                if (et != null) {
                    et.setText(com.prilenor.tv.ui.video.VideoControl.formatDuration(time));
                }
            }
        });
    }

    /**
     * Swaps the play button for the pause button before touching the player; because isPlaying
     * reads that button and exceptions here are ignored, the control counts as playing even if
     * videoView is null or start throws.
     */
    public final void play() {
        findViewById(R.id.play).setVisibility(GONE);
        findViewById(R.id.pause).setVisibility(VISIBLE);
        try {
            if (videoView != null) {
                videoView.start();
            }
            if (controlListener != null) {
                controlListener.onPlayStarted();
            }
        } catch (Exception e) {
        }
        ;
    }

    /**
     * Mirror of play: the button swap happens first, so the control reads as paused whatever the
     * player does.
     */
    public final void pause() {
        findViewById(R.id.pause).setVisibility(GONE);
        findViewById(R.id.play).setVisibility(VISIBLE);
        try {
            if (videoView != null) {
                videoView.pause();
            }

            if (controlListener != null) {
                controlListener.onPlayPaused();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports the control's state from the pause button's visibility, not the player's; any
     * failure in the lookup gives false.
     */
    public final boolean isPlaying() {
        try {
            return findViewById(R.id.pause).getVisibility() == VISIBLE;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Converts a 0 to 100 percentage into milliseconds of the view's duration; with duration
     * 200000 and 25 it seeks to 50000.
     */
    public final void seekToPercent(int per) {
        if (videoView != null) {
            videoView.seekTo(videoView.getDuration() * per / 100);
        }
    }

    public void setLoadingVisible(boolean visible) {
        findViewById(R.id.progressBar).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Created during construction, so it runs on the looper of the constructing thread. Messages 1
     * and 2 show the panels instantly or animated, and 3 and 4 hide them by moving each frame off
     * by its own height and fading the backgrounds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                View topFrameView = VideoControl.this.findViewById(R.id.topFrame);
                View topFrameBackground = VideoControl.this.findViewById(R.id.topFrameBackground);
                View bottomFrameView = VideoControl.this.findViewById(R.id.bottomFrame);
                View bottomFrameBackground = VideoControl.this.findViewById(R.id.bottomFrameBackground);
                switch (msg.what) {
                    case 1:
                        topFrameView.setTranslationY(0);
                        bottomFrameView.setTranslationY(0);
                        topFrameBackground.setAlpha(1);
                        bottomFrameBackground.setAlpha(1);
                        break;
                    case 2:
                        topFrameView.animate().translationY(0).start();
                        bottomFrameView.animate().translationY(0).start();
                        topFrameBackground.animate().alpha(1).setInterpolator(new AccelerateInterpolator(2)).start();
                        ;
                        bottomFrameBackground.animate().alpha(1).setInterpolator(new AccelerateInterpolator(2)).start();
                        ;
                        break;
                    case 3:
                        // Cleared again here because a delayed auto-hide can run long after
                        // showPanel set the flag to true.
                        panelShown = false;
                        topFrameView.setTranslationY(-topFrameView.getHeight());
                        bottomFrameView.setTranslationY(bottomFrameView.getHeight());
                        topFrameBackground.setAlpha(0);
                        bottomFrameBackground.setAlpha(0);
                        break;
                    case 4:
                        panelShown = false;
                        topFrameView.animate().translationY(-topFrameView.getHeight()).start();
                        bottomFrameView.animate().translationY(bottomFrameView.getHeight()).start();
                        topFrameBackground.animate().alpha(0).start();
                        bottomFrameBackground.animate().alpha(0).start();
                        break;
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Tracks the intended panel state for tap toggling; showPanel and hidePanel set it at once,
     * before their messages run.
     */
    private boolean panelShown = true;
    private boolean panelEnabled = true;

    public void showPanel(boolean animated, boolean removeAfter) {
        this.panelShown = true;
        // Pending hide messages are dropped first so an earlier auto-hide does not undo this show;
        // with removeAfter a fresh hide is queued 4000 ms later.
        handler.removeMessages(4);
        handler.removeMessages(3);
        handler.sendEmptyMessage(animated ? 2 : 1);
        if (removeAfter) {
            handler.sendEmptyMessageDelayed(animated ? 4 : 3, 4000);
        }
    }

    public void hidePanel(boolean animated) {
        this.panelShown = false;
        // Drops pending show messages so a queued show cannot bring the panels back after this
        // hide.
        handler.removeMessages(2);
        handler.removeMessages(1);
        handler.sendEmptyMessage(animated ? 4 : 3);
    }

    public boolean isPanelShown() {
        return panelShown;
    }

    public VideoControl(Context context) {
        super(context);
        init();
    }

    public VideoControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a single-pointer ACTION_DOWN toggles the panel, and a tap while hidden shows it
        // animated with auto-hide. The event still goes to the superclass.
        if (panelEnabled && ev.getPointerCount() == 1) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (panelShown) {
                        this.hidePanel(true);
                    } else {
                        this.showPanel(true, true);
                    }
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setControlListener(VideoControlListener controlListener) {
        this.controlListener = controlListener;
    }

    private VideoView videoView;

    /**
     * Shows the loading indicator until the player reports prepared, and routes prepared,
     * completion and error callbacks to a new PlayerListener. Buffering updates are registered
     * later, in onPrepared, on the IMediaPlayer itself.
     */
    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
        setLoadingVisible(true);
        PlayerListener pl = new PlayerListener();
        this.videoView.setOnPreparedListener(pl);
        this.videoView.setOnCompletionListener(pl);
        this.videoView.setOnErrorListener(pl);
        this.videoView.setOnCompletionListener(pl);
    }

    class PlayerListener implements
            IMediaPlayer.OnBufferingUpdateListener,
            IMediaPlayer.OnCompletionListener,
            IMediaPlayer.OnPreparedListener,
            IMediaPlayer.OnVideoSizeChangedListener,
            IMediaPlayer.OnErrorListener
    {

        // 缓冲更新
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            try {
                // The buffering percentage becomes the seek bar's secondary progress, on the same
                // 0 to 100 scale as setProgress.
                setSecondProgress(percent);
            } catch (Exception e) {
            }
        }

        /**
         * Completions within 500 ms of the previous accepted one, or of this listener's creation
         * in setVideoView, are ignored.
         */
        long startTime = System.currentTimeMillis();

        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (System.currentTimeMillis() - startTime >= 500) {
                startTime = System.currentTimeMillis();
                findViewById(R.id.pause).setVisibility(GONE);
                findViewById(R.id.play).setVisibility(VISIBLE);
                if (controlListener != null) {
                    controlListener.onPlayCompleted();
                }
            }
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            mp.setOnBufferingUpdateListener(this);
            // Once prepared, the panels slide away and the loading indicator is removed.
            hidePanel(true);
            setLoadingVisible(false);
            // Posted so onPrepared runs after this callback returns and after the panel and loading
            // changes.
            VideoControl.this.post(new Runnable() {
                @Override
                public void run() {
                    if (controlListener != null) {
                        controlListener.onPrepared();
                    }
                }
            });
        }

        // 播放出错
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // pause resets the buttons and pauses the view before the listener hears of the error;
            // returning true reports the error as handled.
            pause();
            if (controlListener != null) {
                controlListener.onPlayError();
            }
            return true;
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {

        }
    }

    private TimerTask progressTimer;

    /**
     * Time the timer first saw no positive duration. It is set to Long.MAX_VALUE after the error
     * is posted, so the difference never exceeds the threshold again; nothing here resets it, so
     * the error is posted at most once per view.
     */
    private long noDurationSince = 0;
    /**
     * Time the position was first seen unchanged while playing; 0 means no stall is being
     * measured.
     */
    private long stallSince = 0;
    /**
     * MIN_VALUE makes sure the first tick never matches a real position and so never counts as a
     * stall.
     */
    private int lastPosition = Integer.MIN_VALUE;

    /**
     * Overwrites the stall start time used by the progress timer; a nonzero value counts toward
     * the 10000 ms threshold from that moment, and 0 restarts measurement at the next unchanged
     * tick.
     */
    public void setPlayVideoDelayTime(long time) {
        this.stallSince = time;
    }

    public void startProgressTimer() {
        // Cancels any earlier task so that repeated attaches keep a single poller.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new TimerTask() {
            @Override
            public void run() {
                if (videoView != null) {

                    // The work is posted so that reading the video view and updating widgets
                    // happen on this view's UI thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            int totalDur = videoView.getDuration();
                            int currentDur = videoView.getCurrentPosition();
                            if (totalDur > 0) {
                                // Progress and stall checks run only while the pause button is
                                // showing, so a paused control with a known duration updates
                                // nothing.
                                if (isPlaying()) {
                                    // Report an error when the position has not moved for more than 10 seconds
                                    if (lastPosition == currentDur) {
                                        if (stallSince == 0) {
                                            stallSince = System.currentTimeMillis();
                                        }
                                        // After a report stallSince returns to 0, so a stall that
                                        // continues is reported again after roughly another 10
                                        // seconds.
                                        if (System.currentTimeMillis() - stallSince > 10000L) {
                                            stallSince = 0;
                                            EventBus.getInstance().post("NOTIFICATION_SMOOTH_VIDEO_ERROR", null);
                                        }
                                    } else {
                                        stallSince = 0;
                                    }
                                    lastPosition = currentDur;

                                    // Integer percentage of the duration: 30000 of 120000 gives
                                    // 25, and the left time is 90000.
                                    setProgress(100 * currentDur / totalDur);
                                    setTimeElapse(currentDur);
                                    setTimeLeft(Math.max(0, totalDur - currentDur));
                                    if (controlListener != null) {
                                        controlListener.onProgressChanged(totalDur, Math.max(0, currentDur));
                                    }
                                }
                            } else {
                                // Report an error once when no duration is known for more than 10 seconds
                                if (noDurationSince == 0) {
                                    noDurationSince = System.currentTimeMillis();
                                }
                                if (System.currentTimeMillis() - noDurationSince > 10000L) {
                                    noDurationSince = Long.MAX_VALUE;
                                    EventBus.getInstance().post("NOTIFICATION_SMOOTH_VIDEO_ERROR", null);
                                }
                            }
                        }
                    });

                }
            }
        };

        // Delay 0 and period 500, so the first poll runs straight away; both 10000 ms thresholds
        // are checked on these ticks.
        TimerUtil.schedule(progressTimer, 0L, 500);
    }


    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The poller exists only while the view is attached; onDetachedFromWindow cancels it.
        startProgressTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopProgressTimer();
    }
}
