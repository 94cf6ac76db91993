/*
 * An overlay of playback controls for a VideoView: play and pause buttons, a seek bar with
 * buffered progress, elapsed and remaining time, a title, an optional share button and a loading
 * indicator. setVideoView wires an inner PlayerListener into the player, and its prepare,
 * completion, error and buffering callbacks update the overlay and forward to the
 * VideoControlListener. While the view is attached to a window, a repeating timer task samples the
 * player on the UI thread and moves the seek bar and time labels. The same task posts
 * NOTIFICATION_SMOOTH_VIDEO_ERROR when playback stalls or the duration never becomes known. The
 * top and bottom frames are shown and hidden through messages to visibilityHandler, and a tap
 * toggles them.
 */
package com.prilenor.tv.ui.video;

import android.content.Context;
import android.media.MediaPlayer;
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

import java.util.Locale;
import java.util.TimerTask;

public class VideoControl extends FrameLayout {

    /**
     * Records whether the frames are meant to be shown. showPanel and hidePanel set it at once,
     * before the handler has moved anything.
     */
    private boolean controlsVisible = true;
    /**
     * When false, touches no longer toggle the panel.
     */
    private boolean panelEnabled = true;
    private VideoControlListener controlListener;
    private VideoView videoView;
    private ShareListener shareListener;
    private TimerTask progressTask;
    /**
     * Zero means no duration-less interval is being timed, and Long.MAX_VALUE means the
     * missing-duration error was already sent.
     */
    private long lastProgressTime = 0;
    /**
     * Zero means the position is not stalled; any other value is the millisecond time the stall
     * began.
     */
    private long stallStartTime = 0;
    /**
     * Starts at a value no player position takes, so the first sample is never counted as a stall.
     */
    private int lastPosition = Integer.MIN_VALUE;
    /**
     * Holds the last value given to setTimeElapse, outside the label, so it can be read back at
     * once.
     */
    private int elapseTime = 0;
    public VideoControl(Context context) {
        super(context);
        initView();
    }

    public VideoControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        // In the layout editor inflation is skipped, so in edit mode the overlay has no children.
        if(!isInEditMode()) {
            View root = View.inflate(getContext(), R.layout.video_control, this);
            final View play = root.findViewById(R.id.play);
            final View pause = root.findViewById(R.id.pause);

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
            SeekBar sb = (SeekBar) findViewById(R.id.seekBar);

            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Only user drags seek. The timer's own setProgress calls also fire this
                    // listener and would otherwise seek the player back to a rounded percent.
                    if(b) {
                        seekToPercent(i);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            final View shareV = findViewById(R.id.share);
            shareV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(shareListener != null) {
                        shareListener.onShare();
                    }
                }
            });
            // shareListener is still null during construction, so the button starts hidden until
            // setShareListener supplies a listener.
            shareV.setVisibility(shareListener == null ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Disabling hides the four frames and the panel immediately, and onTouchEvent then stops
     * toggling it. Enabling only makes the frames visible again and does not call showPanel.
     */
    public void setEnableShowPannel(boolean flag){
        panelEnabled = flag;

        View v = findViewById(R.id.bottomFrame);
        if (null != v){
            v.setVisibility(flag?View.VISIBLE:View.GONE);
        }
        v = findViewById(R.id.topFrame);
        if (null != v){
            v.setVisibility(flag?View.VISIBLE:View.GONE);
        }
        v = findViewById(R.id.topFrameBackground);
        if (null != v){
            v.setVisibility(flag?View.VISIBLE:View.GONE);
        }
        v = findViewById(R.id.bottomFrameBackground);
        if (null != v){
            v.setVisibility(flag?View.VISIBLE:View.GONE);
        }
        if(!flag) {
            hidePanel(false);
        }
    }

    public void setTitle(String title) {
        TextView t = (TextView) findViewById(R.id.title);
        t.setText(title);
    }

    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
        View shareV = findViewById(R.id.share);
        if (shareV != null) shareV.setVisibility(shareListener == null ? View.GONE : View.VISIBLE);
    }

    private SeekBar getSeekBar() {
        SeekBar sb = (SeekBar) findViewById(R.id.seekBar);
        return sb;
    }

    public int getProgress() {
        SeekBar sb = getSeekBar();
        return sb != null ? sb.getProgress() : 0;
    }

    public void setProgress(final int percent) {
        final SeekBar sb = getSeekBar();
        if(sb != null) sb.setProgress(percent);
    }

    public void setSecondProgress(final int val) {
        SeekBar sb = getSeekBar();
        if(sb != null) sb.setSecondaryProgress(val);
    }

    /**
     * The field updates at once while the label is set on a later UI pass through post, so this
     * can be called off the UI thread.
     */
    public void setTimeElapse(final int val) {
        this.elapseTime = val;
        post(new Runnable() {
            @Override
            public void run() {
                TextView t = (TextView) findViewById(R.id.elapseTime);
                if (t != null) {
                    t.setText(formatDuration(val));
                }
            }
        });
    }
    public int getElapseTime(){
        return this.elapseTime;
    }
    public void setTimeLeft(final int val) {
        post(new Runnable() {
            @Override
            public void run() {
                TextView t = (TextView) findViewById(R.id.leftTime);
                if(t != null) {
                    t.setText(formatDuration(val));
                }
            }
        });
    }

    /**
     * A duration in milliseconds as mm:ss, or as hh:mm:ss above one hour, whatever the time zone.
     */
    public static String formatDuration(int val) {
        // Negative values count as zero. For example, 125400 ms gives s = 125 and "02:05", and
        // 3725000 ms gives s = 3725 and "01:02:05".
        int s = Math.max(0, val) / 1000;
        if (val > 3600000) {
            return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60 % 60, s % 60);
    }

    /**
     * The buttons switch before the player is touched, and that state is kept even if start or the
     * listener throws, because the exception is swallowed.
     */
    public final void play() {
        findViewById(R.id.play).setVisibility(View.GONE);
        findViewById(R.id.pause).setVisibility(View.VISIBLE);
        try {
            if (videoView != null) videoView.start();
            if (controlListener != null) controlListener.onPlayStarted();
        } catch (Exception e) {
        }
    }
    public final void pause() {
        findViewById(R.id.pause).setVisibility(View.GONE);
        findViewById(R.id.play).setVisibility(View.VISIBLE);
        try {
            if (videoView != null) videoView.pause();
            if (controlListener != null) controlListener.onPlayPaused();
        } catch (Exception e) {
        }
    }

    /**
     * The playing state is read from the pause button, not from the player, so it follows play,
     * pause and completion.
     */
    public final boolean isPlaying() {
        try {
            return findViewById(R.id.pause).getVisibility() == View.VISIBLE;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The percent is scaled against the player's duration in milliseconds; for example, 25 of a
     * 200000 ms video seeks to 50000.
     */
    public final void seekToPercent(int percent) {
        if (videoView != null) videoView.seekTo(videoView.getDuration() * percent / 100);
    }

    public void setLoadingVisible(boolean visible) {
        findViewById(R.id.progressBar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    /**
     * Pending hides are removed first so an earlier auto-hide cannot close the panel just shown,
     * and autoHide queues a new hide 4000 ms later.
     */
    public void showPanel(boolean animate, boolean autoHide) {
        controlsVisible = true;
        visibilityHandler.removeMessages(4);
        visibilityHandler.removeMessages(3);
        visibilityHandler.sendEmptyMessage(animate ? 2 : 1);
        if(autoHide){
            visibilityHandler.sendEmptyMessageDelayed(animate ? 4 : 3, 4000);
        }
    }
    /**
     * Pending shows are removed so a queued show cannot undo this hide.
     */
    public void hidePanel(boolean animate) {
        controlsVisible = false;
        visibilityHandler.removeMessages(2);
        visibilityHandler.removeMessages(1);
        visibilityHandler.sendEmptyMessage(animate ? 4 : 3);
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A single-finger press toggles the panel with animation, and a panel shown this way hides
        // itself again after 4 s. The event still goes to the superclass.
        if(panelEnabled && event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (controlsVisible) {
                        hidePanel(true);
                    } else {
                        showPanel(true, true);
                    }
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Created on the thread that builds the view, normally the UI thread, so the frames are moved
     * there. Messages 1 and 2 show the frames instantly or animated, and 3 and 4 hide them
     * instantly or animated.
     */
    private Handler visibilityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                View topFrame = findViewById(R.id.topFrame);
                View topFrameBackground = findViewById(R.id.topFrameBackground);
                View bottomFrame = findViewById(R.id.bottomFrame);
                View bottomFrameBackground = findViewById(R.id.bottomFrameBackground);

                switch (msg.what) {
                    case 3:
                        controlsVisible = false;
                        // Hiding slides each frame off screen by its own height, up for the top
                        // frame and down for the bottom one, and fades the backgrounds to
                        // transparent.
                        topFrame.setTranslationY(-topFrame.getHeight());
                        bottomFrame.setTranslationY(bottomFrame.getHeight());
                        topFrameBackground.setAlpha(0);
                        bottomFrameBackground.setAlpha(0);
                        break;
                    case 4:
                        controlsVisible = false;
                        topFrame.animate().translationY(-topFrame.getHeight()).start();
                        bottomFrame.animate().translationY(bottomFrame.getHeight()).start();
                        topFrameBackground.animate().alpha(0).start();
                        bottomFrameBackground.animate().alpha(0).start();
                        break;
                    case 1:
                        topFrame.setTranslationY(0);
                        bottomFrame.setTranslationY(0);
                        topFrameBackground.setAlpha(1);
                        bottomFrameBackground.setAlpha(1);
                        break;
                    case 2:
                        topFrame.animate().translationY(0).start();
                        bottomFrame.animate().translationY(0).start();
                        // The backgrounds fade in on an accelerating curve while the frames slide
                        // back.
                        topFrameBackground.animate().alpha(1).setInterpolator(new AccelerateInterpolator(2)).start();
                        bottomFrameBackground.animate().alpha(1).setInterpolator(new AccelerateInterpolator(2)).start();
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    public void setControlListener(VideoControlListener controlListener) {
        this.controlListener = controlListener;
    }

    /**
     * The loading indicator stays on until onPrepared, and the buffering listener is attached only
     * once the player is prepared.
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

    class PlayerListener implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
        /**
         * Set at creation, so a completion within 500 ms of setVideoView, or of a previous
         * completion, is ignored.
         */
        long lastEventTime = System.currentTimeMillis();
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.setOnBufferingUpdateListener(this);
            hidePanel(true);
            setLoadingVisible(false);
            // The listener's onPrepared is posted, so it runs on a later UI pass after the panel
            // and loading changes above.
            post(new Runnable() {
                @Override
                public void run() {
                    if(controlListener != null) {
                        controlListener.onPrepared();
                    }
                }
            });
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if(System.currentTimeMillis() - lastEventTime >= 500) {
                lastEventTime = System.currentTimeMillis();
                findViewById(R.id.pause).setVisibility(View.GONE);
                findViewById(R.id.play).setVisibility(View.VISIBLE);
                if (controlListener != null) {
                    controlListener.onPlayCompleted();
                }
            }
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            pause();
            if (controlListener != null) controlListener.onPlayError();
            // Returning true marks the error as handled, so the MediaPlayer does not call
            // onCompletion afterwards.
            return true;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            try {
                setSecondProgress(percent);
            } catch(Exception e) {
            }
        }
    }

    public void startProgressTimer() {
        // Cancelling the old task keeps at most one sampler running when this is called again.
        if(progressTask != null) {
            progressTask.cancel();
        }
        progressTask = new TimerTask() {
            @Override
            public void run() {
                if(videoView != null) {
                    // Player reads and view updates are posted to the UI thread, since the task
                    // itself runs off it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            int duration = videoView.getDuration();
                            int pos = videoView.getCurrentPosition();
                            if(duration > 0) {
                                if(isPlaying()) {
                                    if (pos == lastPosition) {
                                        //如果播放进度一直没有改变，开始计时
                                        if(stallStartTime ==0 ){
                                            stallStartTime = System.currentTimeMillis();
                                        }
                                        // After more than 10 s on the same position, the error is
                                        // posted and the stall clock is reset, so an ongoing stall
                                        // reports again after each further 10 s or so.
                                        if((System.currentTimeMillis() - stallStartTime) > 10 * 1000){
                                            stallStartTime = 0;
                                            EventBus.getInstance().post("NOTIFICATION_SMOOTH_VIDEO_ERROR", null);
                                        }
                                    } else {
                                        stallStartTime = 0;
                                    }
                                    // A sample with a known duration also restarts the
                                    // missing-duration clock used below.
                                    lastProgressTime = System.currentTimeMillis();
                                    lastPosition = pos;
                                    // For example, pos 50000 with duration 200000 gives 25
                                    // percent, elapsed "00:50" and left "02:30".
                                    setProgress(pos * 100 / duration);
                                    setTimeElapse(pos);
                                    setTimeLeft(Math.max(0, duration - pos));
                                    if (controlListener != null) controlListener.onProgressChanged(duration, Math.max(0, pos));
                                }
                            } else {
                                //一直拿不到时长，超过10秒只发出一次错误通知
                                if(lastProgressTime == 0) {
                                    lastProgressTime = System.currentTimeMillis();
                                }
                                if(System.currentTimeMillis() - lastProgressTime > 10000) {
                                    // Long.MAX_VALUE makes the difference negative from now on, so
                                    // this error is sent once, until a later sample with a
                                    // duration resets the clock.
                                    lastProgressTime = Long.MAX_VALUE;
                                    EventBus.getInstance().post("NOTIFICATION_SMOOTH_VIDEO_ERROR", null);
                                }
                            }
                        }
                    });
                }
            }
        };
        TimerUtil.schedule(progressTask, 0, 500);
    }
    /**
     * A nonzero value is treated as the stall start time and compared with
     * System.currentTimeMillis(), so the 10 s stall limit counts from it; 0 clears it.
     */
    public void setPlayVideoDelayTime(long delayTime){
        stallStartTime = delayTime;
    }
    public void stopProgressTimer() {
        if(progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }


    /**
     * Sampling runs only while the view is attached to a window, and detaching cancels the task.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startProgressTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopProgressTimer();
    }

    public interface ShareListener {
        public void onShare();
    }
}
