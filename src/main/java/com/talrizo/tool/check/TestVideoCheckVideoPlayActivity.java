/*
 * Plays one test video, chosen by a player type and URL passed in through the intent, and logs
 * what happens. initPage picks a layout by type that contains either an ijk view or a system
 * VideoView. It then pings the URL, logs the result and starts playback on the main thread.
 * Prepare, error and completion events append log lines, and buffering updates bufferPercent. A
 * timer running between onStart and onStop refreshes the buffer and position text every 900 ms.
 * finish stops the player.
 */
package com.talrizo.tool.check;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.cache.PairCallback;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.video.VideoView;
import com.talrizo.core.util.NetUtils;
import com.talrizo.core.util.DateUtil;
import com.talrizo.core.util.TimerUtil;
import com.talrizo.core.util.ViewUtil2;

import java.util.TimerTask;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TestVideoCheckVideoPlayActivity extends BaseActivity {

    @Override
    protected void lockPortrait() {
        // BaseActivity's orientation hook is overridden so this screen runs in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Each player layout is inflated into subRoot of a shared outer layout, so the log and
        // progress views exist around every player.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tool____video_check_video_sub, null);
        ViewGroup contentViewGroup = (ViewGroup) view.findViewById(R.id.subRoot);
        ViewUtil2.inflateChild(contentViewGroup, layoutResID, true);
        // This calls the View overload, not this int overload, so it does not recurse.
        setContentView(view);
    }

    @BindView(name = "log")
    TextView logView;

    @BindView(name = "bufferProgress")
    TextView bufferProgressView;

    @Override
    protected void onDataReady(ModelNotifier notifier) {

    }


    int playerType;

    String url;

    /**
     * Written by the buffering listeners and read by the timer's text update.
     */
    int bufferPercent;
    TimerTask progressTimer;

    @Override
    protected void initPage(Bundle bundle) {
        // When the extra is absent the type is 1. launchPlayer always supplies it.
        playerType = bundle.getInt("KEY_I_TYPE", 1);
        url = bundle.getString("KEY_S_URL");

        // If no branch matches, this method sets no layout here.
        if (playerType == IPlayerConstants.ANDROID_MEDIA_SURFACE) {
            setContentView(R.layout.tool____video_check_video_sub_ijk_mp_surface);
        } else if (playerType == IPlayerConstants.ANDROID_MEDIA_TEXTURE) {
            setContentView(R.layout.tool____video_check_video_sub_ijk_mp_texture);
        } else if (playerType == IPlayerConstants.MEDIACODEC_SURFACE) {
            setContentView(R.layout.tool____video_check_video_sub_ijk_codec_surface);
        } else if (playerType == IPlayerConstants.MEDIACODEC_TEXTURE) {
            setContentView(R.layout.tool____video_check_video_sub_ijk_codec_texture);
        } else if (playerType == IPlayerConstants.SOFT_SURFACE) {
            setContentView(R.layout.tool____video_check_video_sub_ijk_codec_texture);
        } else if (playerType == IPlayerConstants.SOFT_TEXTURE) {
            setContentView(R.layout.tool____video_check_video_sub_ijk_codec_texture);
        } else if (playerType == -1) {
            setContentView(R.layout.tool____video_check_video_sub_system);
        }

        // Playback waits for the ping. A null address is logged as a failed lookup, and playback
        // is then attempted anyway.
        NetUtils.measureLatency(url, new PairCallback<String, Long>() {
            @Override
            public void accept(String s, Long aLong) {
                if (s != null) {
                    appendLog("DNS 解析IP：" + s + "\t耗时：" + aLong + "毫秒");
                } else {
                    appendLog("DNS 解析失败");
                    appendLog("尝试播放");
                }
                // startPlayback is posted through MainThread.runOnMainThread, so the player views
                // are touched on the main thread whatever thread delivers the ping callback.
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        startPlayback();
                    }
                });
            }
        });

    }

    @BindView(name = "player")
    IjkVideoView ijkPlayer;

    @BindView(name = "playerVideoView")
    VideoView videoView;

    /**
     * The ijk view takes priority when both are bound. With neither the result is 0, which the
     * progress text shows as the formatted zero time. getCurrentPosition follows the same order.
     */
    int getDuration() {
        if (ijkPlayer != null) {
            return ijkPlayer.getDuration();
        }
        if (videoView != null) {
            return videoView.getDuration();
        }
        return 0;
    }

    int getCurrentPosition() {
        if (ijkPlayer != null) {
            return ijkPlayer.getCurrentPosition();
        }
        if (videoView != null) {
            return videoView.getCurrentPosition();
        }
        return 0;
    }

    private void appendLog(final String line) {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CharSequence old = logView.getText();
                // trim drops the leading newline when the log is empty: "" becomes "\nX" and then
                // "X".
                logView.setText((old + "\n" + line).trim());
            }
        });
    }

    private void updateProgressText() {
        StringBuilder builder = new StringBuilder();
        // A reported 99 is shown as 100. Other values such as 42 are shown unchanged.
        builder.append("已缓存：" + (bufferPercent == 99 ? 100 : bufferPercent) + "%");
        builder.append("    ");
        builder.append("进度：" + DateUtil.format("mm:ss", getCurrentPosition()));
        builder.append("/" + DateUtil.format("mm:ss", getDuration()));
        bufferProgressView.setText(builder.toString());
    }

    boolean playbackStarted = false;

    /**
     * Each bound player gets the same listener set before its URI is set and it starts. Only the
     * layouts chosen in initPage decide which of the two branches runs.
     */
    protected void startPlayback() {
        if (ijkPlayer != null) {
            ijkPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    appendLog("开始播放...");
                    playbackStarted = true;
                    mp.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
                            bufferPercent = i;
                        }
                    });
                }
            });
            ijkPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                    appendLog("视频播放错误：" + i + "：" + i1);
                    // Returning true marks the error handled. For the system MediaPlayer this also
                    // means the completion listener is not called for it.
                    return true;
                }
            });
            ijkPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    appendLog("播放结束...");
                }
            });
            ijkPlayer.setVideoURI(Uri.parse(url));
            ijkPlayer.start();
        }
        if (videoView != null) {
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    appendLog("开始播放...");
                    playbackStarted = true;

                    mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            bufferPercent = percent;
                        }
                    });
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    appendLog("视频播放错误：" + what + "：" + extra);
                    return true;
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer iMediaPlayer) {
                    appendLog("播放结束...");
                    playbackStarted = true;
                }
            });
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
    }

    /**
     * The ijk player is also released here. The system view is only stopped.
     */
    protected void stopPlayback() {
        if (ijkPlayer != null) {
            ijkPlayer.stopPlayback();
            ijkPlayer.release(true);
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void finish() {
        stopPlayback();
        super.finish();
    }


    private void startProgressTimer() {
        // Any earlier task is cancelled first, so at most one progress task from this activity
        // stays scheduled.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new TimerTask() {
            @Override
            public void run() {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressText();
                    }
                });
            }
        };
        // First run right away, then every 900 ms. Each tick posts the text update to the main
        // thread.
        TimerUtil.schedule(progressTimer, 0, 900);
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startProgressTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer only runs while the activity is started, and onStart schedules a fresh task
        // each time.
        stopProgressTimer();
    }

}
