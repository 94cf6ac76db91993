// Stand-in for IjkVideoView of ijkplayer's sample app (tv.danmaku.ijk.media.example.widget.media,
// in no published artifact): a frame holding Android's VideoView, which does the playing; its
// player callbacks are handed on as IMediaPlayer.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {

    private final VideoView videoView;
    private boolean useAndroidPlayer;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Chooses between the engine and Android's player; this stand-in has only Android's player, so
     * the choice is kept and both play through it.
     */
    public void setUseAndroidPlayer(boolean useAndroidPlayer) {
        this.useAndroidPlayer = useAndroidPlayer;
    }

    public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener listener) {
        videoView.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Each callback wraps Android's player anew, so two callbacks never hand over the
                // same object, unlike ijkplayer's view, which passes its one player.
                listener.onPrepared(new IjkMediaPlayer(mp));
            }
        });
    }

    public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener listener) {
        videoView.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(new IjkMediaPlayer(mp));
            }
        });
    }

    public void setOnErrorListener(final IMediaPlayer.OnErrorListener listener) {
        videoView.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(new IjkMediaPlayer(mp), what, extra);
            }
        });
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public void seekTo(int msec) {
        videoView.seekTo(msec);
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public boolean canSeekBackward() {
        return videoView.canSeekBackward();
    }

    public boolean canSeekForward() {
        return videoView.canSeekForward();
    }

    public void stopPlayback() {
        videoView.stopPlayback();
    }

    /**
     * Releases the player; with clearTargetState the source is forgotten too, otherwise it is kept
     * so the view can open it again.
     */
    public void release(boolean clearTargetState) {
        if (clearTargetState) {
            videoView.stopPlayback();
        } else {
            videoView.suspend();
        }
    }
}
