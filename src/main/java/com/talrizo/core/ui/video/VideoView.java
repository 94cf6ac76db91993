/*
 * Wraps the platform VideoView to keep its own record of playback and restore it when the window
 * is shown again. It registers itself as the platform's prepared, completion and error listener
 * and forwards each event to the caller's listener. start, pause, stopPlayback and completion
 * update a playing flag and a PlaybackState. While playing, a 100 ms timer copies the current
 * position into that state.
 */
package com.talrizo.core.ui.video;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;

import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.TimerUtil;
import com.talrizo.core.util.ViewUtil2;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class VideoView extends android.widget.VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    // ===========================================================
    // Fields
    // ===========================================================

    boolean looping = false;

    /**
     * Keeps the last URI passed in, even if loading it failed.
     */
    Uri videoUri;
    /**
     * isPlaying returns this flag instead of asking the player.
     */
    boolean playing;
    /**
     * Holds the position and playing state across the window being hidden;
     * onWindowVisibilityChanged restores from it.
     */
    PlaybackState playbackState = new PlaybackState();

    /**
     * Null until the first onPrepared hands over the player.
     */
    MediaPlayer mediaPlayer;
    /**
     * Caller listeners are stored, not passed to super, so this class's handlers run first and
     * forward.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;

    // ===========================================================
    // Constructors
    // ===========================================================

    public VideoView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    public VideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public VideoView(final Context context) {
        super(context);
        this.init(context, null);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    /**
     * Takes the size offered by the parent, ignoring the video's own size.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With 0 as the fallback, getDefaultSize returns the spec size for EXACTLY and AT_MOST,
        // and 0 for UNSPECIFIED.
        final int width = getDefaultSize(0, widthMeasureSpec);
        final int height = getDefaultSize(0, heightMeasureSpec);

        this.setMeasuredDimension(width, height);
    }

    @Override
    public void onPrepared(final MediaPlayer player) {
        this.mediaPlayer = player;

        // Looping is applied here because the player is only available once prepared; setLoop
        // later changes just the field until the next preparation.
        this.mediaPlayer.setLooping(this.looping);
        if (this.preparedListener != null) {
            this.preparedListener.onPrepared(player);
        }
    }


    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        this.preparedListener = l;
    }

    @Override
    public void setOnErrorListener(final MediaPlayer.OnErrorListener pOnErrorListener) {
        this.errorListener = pOnErrorListener;
    }

    public void setLoop(final boolean pLooping) {
        this.looping = pLooping;
    }

    /**
     * Starts at construction, so a completion within 400 ms of creating the view is also deferred.
     */
    long lastCompletionTime = System.currentTimeMillis();

    @Override
    public void onCompletion(final MediaPlayer player) {
        int duration = this.getDuration();
        // A completion shortly after the previous one is retried once the remaining time has passed
        if (System.currentTimeMillis() - lastCompletionTime < 400) {
            WeakReference<VideoView> vr = new WeakReference<VideoView>(this);
            final MediaPlayer mp = player;
            // The delay is the remaining time; for example, duration 10000 ms at position 9800
            // re-runs after 200 ms. The timestamp changes only when a completion is accepted, so
            // the re-run compares against the same value.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoView v = vr.get();
                    if (v != null) {
                        v.onCompletion(mp);
                    }
                }
            }, duration - this.getCurrentPosition());
        } else {
            lastCompletionTime = System.currentTimeMillis();
            // With looping on, the flags stay true because playback continues.
            if (!this.looping) {
                this.playing = false;
                this.playbackState.playing = false;
            }
            if (this.completionListener != null) {
                this.completionListener.onCompletion(player);
            }
        }

    }

    @Override
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener pOnCompletionListener) {
        this.completionListener = pOnCompletionListener;
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        if (this.errorListener != null) {
            this.errorListener.onError(mp, what, extra);
        }

        // Returning true marks the error as handled, so the platform VideoView shows no dialog of
        // its own.
        return true;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.updateSurfaceSize();
    }

    public void updateSurfaceSize() {
        try {
            int width = getWidth();
            int height = getHeight();

            Rect surfaceFrame = getHolder().getSurfaceFrame();
            // The holder follows the layout only when the view and surface sizes differ; any
            // exception leaves the surface as is.
            if (width != surfaceFrame.right - surfaceFrame.left || height != surfaceFrame.bottom - surfaceFrame.top) {
                getHolder().setSizeFromLayout();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void seekTo(int pos) {

        // Never seek closer than 3 seconds to the end
        int duration = this.getDuration();
        if (duration > 0) {
            // For example, duration 10000 ms caps pos at 7000; a duration of 0 or less lets pos
            // through unchanged.
            pos = Math.min(pos, duration - 3 * 1000);
        }

        super.seekTo(pos);
    }


    @Override
    public boolean isPlaying() {
        return playing;
    }


    @Override
    public void pause() {
        super.pause();
        this.playing = false;
        this.playbackState.playing = false;
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        this.playing = false;
        this.playbackState.playing = false;
        this.playbackState.position = 0;
    }

    @Override
    public void start() {
        super.start();
        this.playing = true;
        this.playbackState.playing = true;
        startPositionTimer();
    }

    @Override
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        try {
            super.setVideoURI(uri);
        } catch(Throwable t) {
            // On failure the player is stopped and the URI tried once more; a second failure is
            // logged and dropped.
            try {
                stopPlayback();
                super.setVideoURI(uri);
            } catch(Throwable t2) {
                ViewUtil2.logError("videoView", t2);
            }
        }
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    TimerTask positionTimer;

    private void startPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
        }
        positionTimer = new TimerTask() {
            @Override
            public void run() {
                WeakReference<VideoView> vr = new WeakReference<VideoView>(VideoView.this);
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each tick runs on the main thread; once playback stops or the window
                        // isn't visible, the task cancels itself and keeps the last sampled
                        // position.
                        if (vr.get().playing && VideoView.this.getWindowVisibility() == VISIBLE) {
                            vr.get().playbackState.position = VideoView.this.getCurrentPosition();
                        } else {
                            cancel();
                        }
                    }
                });
            }
        };
        // Runs immediately, then every 100 ms.
        TimerUtil.schedule(positionTimer, 0, 100);
    }

    private void stopPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // The restored position goes through seekTo, so its 3-second cap applies.
            seekTo(playbackState.position);
            if (playbackState.playing) {
                start();
            }
            startPositionTimer();
        } else {
            // Stopping the sampler while hidden keeps the position captured before hiding.
            stopPositionTimer();
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void init(final Context context, final AttributeSet attrs) {
        // Registering this view with super routes every platform event through the handlers above.
        super.setOnPreparedListener(this);
        super.setOnCompletionListener(this);
        super.setOnErrorListener(this);
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    static class PlaybackState {
        int position;
        boolean playing;
    }


}
