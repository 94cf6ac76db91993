/*
 * Subclass of IjkVideoView that mirrors the platform-based VideoView: it registers itself with the
 * superclass for prepared, completion and error events and keeps the prepared IMediaPlayer. It
 * applies the looping flag to that player and forwards prepared and completion events to listeners
 * held in its own fields. A completion that arrives within 400 ms of the last one passed on is
 * deferred and checked again later. init also sets the player choice from SystemConfig.
 */
package com.prilenor.tv.ui.video.ijkplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.talrizo.core.config.SystemConfig;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoView extends IjkVideoView implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener {

    IMediaPlayer.OnPreparedListener preparedListener;

    IMediaPlayer.OnCompletionListener completionListener;

    IMediaPlayer player;

    boolean looping = false;

    public VideoView(Context ctx) {
        super(ctx);
        init(ctx, null);
    }

    public VideoView(Context ctx, AttributeSet attributeSet) {
        super(ctx, attributeSet);
        init(ctx, attributeSet);
    }

    public VideoView(Context ctx, AttributeSet attributeSet, int defStyle) {
        super(ctx, attributeSet, defStyle);
        init(ctx, attributeSet);
    }

    public void init(Context ctx, AttributeSet attributeSet) {
        super.setOnPreparedListener(this);
        super.setOnCompletionListener(this);
        super.setOnErrorListener(this);
        // Runs in every constructor, so the choice between the system and ijk player is read from
        // SystemConfig once, when the view is created.
        setUseAndroidPlayer(SystemConfig.getInstance().isUseSysMp());
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        player = mp;
        player.setLooping(looping);

        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        // Stores the listener instead of passing it to super, so the superclass keeps calling this
        // view's onPrepared, which applies looping before forwarding.
        preparedListener = onPreparedListener;
    }

    public void setLoop(boolean looping) {
        this.looping = looping;
    }

    /**
     * Set at construction, so even a first completion within 400 ms of creating the view is
     * deferred.
     */
    long lastCompletionTime = System.currentTimeMillis();

    @Override
    public void onCompletion(final IMediaPlayer mp) {
        final int dur = getDuration();
        // A completion arriving too soon after the last one is retried once the remaining time has passed
        if ((System.currentTimeMillis() - lastCompletionTime) < 400) {
            // Retries after the remaining playback time: with duration 90000 and position 89700
            // the retry runs 300 ms later and repeats the time check before forwarding.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCompletion(mp);
                }
            }, dur - getCurrentPosition());
        } else {
            lastCompletionTime = System.currentTimeMillis();
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public boolean onError(IMediaPlayer player, int what, int extra) {
        // An error that reaches this method is reported as handled and is not forwarded to any
        // listener.
        return true;
    }

}
