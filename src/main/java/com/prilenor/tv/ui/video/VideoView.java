/*
 * Wraps the platform VideoView so that it registers itself with its superclass as the prepared,
 * completion and error listener, and forwards prepared and completion events to listeners kept in
 * its own fields. The prepared callback keeps the MediaPlayer and applies the looping flag to it.
 * A completion that arrives within 400 ms of the last one passed on is deferred and checked again
 * later.
 */
package com.prilenor.tv.ui.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    MediaPlayer.OnPreparedListener preparedListener;

    MediaPlayer.OnCompletionListener completionListener;

    MediaPlayer player;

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

    /**
     * Each constructor calls this after super, so the overridden setters below store a caller's
     * listener locally instead of replacing this view's registration with the superclass.
     */
    public void init(Context ctx, AttributeSet attributeSet) {
        super.setOnPreparedListener(this);
        super.setOnCompletionListener(this);
        super.setOnErrorListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        player = mp;
        // The looping flag is applied only here, so calling setLoop after preparation affects the
        // next prepare, not the current playback.
        player.setLooping(looping);

        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        preparedListener = onPreparedListener;
    }

    public void setLoop(boolean looping) {
        this.looping = looping;
    }

    /**
     * Starts at construction time, so even a first completion within 400 ms of creating the view
     * is deferred.
     */
    long lastCompletionTime = System.currentTimeMillis();

    @Override
    public void onCompletion(final MediaPlayer mp) {
        final int dur = getDuration();
        // A completion arriving too soon after the last one is retried once the remaining time has passed
        if ((System.currentTimeMillis() - lastCompletionTime) < 400) {
            // The delay is the remaining playback time: with duration 60000 and position 59800 the
            // retry runs 200 ms later, and a zero remainder retries on the next message loop pass
            // until 400 ms have gone by.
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
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Returning true tells MediaPlayer that the error was handled, so the completion listener is
     * not called for it.
     */
    @Override
    public boolean onError(MediaPlayer player, int i, int i1) {
        return true;
    }

}
