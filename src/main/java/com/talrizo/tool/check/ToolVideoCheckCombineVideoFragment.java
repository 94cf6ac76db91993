/*
 * Runs one video playback check inside a larger check flow. It reads the player type, url and
 * description from the arguments, inflates the player layout chosen by the type, measures latency
 * to the url, and starts playback once that measurement reports back. The player callbacks write
 * the shared fields prepared and bufferPercent, and a repeating timer task reads them to refresh
 * the buffer and progress labels while the fragment is started. The answer toggles stay disabled
 * until a countdown reaches zero. They then record whether there was image and sound and whether
 * playback was fluent, and "next" hands the fragment to the host activity once.
 */
package com.talrizo.tool.check;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.BaseFragment;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.cache.PairCallback;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.video.VideoView;
import com.talrizo.core.util.CountDownHelper;
import com.talrizo.core.util.DateUtil;
import com.talrizo.core.util.NetUtils;
import com.talrizo.core.util.TimerUtil;
import com.talrizo.core.util.ViewUtil2;

import java.util.TimerTask;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

@BindLayout(name = "tool____video_check_video_sub_2")
public class ToolVideoCheckCombineVideoFragment extends BaseFragment {

    @BindView(name = "playDesc")
    TextView playDescView;

    @BindView(name = "ipDesc")
    TextView ipDescView;
    @BindView(name = "playState")
    TextView playStateView;
    @BindView(name = "bufferProgress")
    TextView bufferProgressView;
    @BindView(name = "playProgress")
    TextView playProgressView;

    @BindView(name = "player")
    IjkVideoView player;

    @BindView(name = "playerVideoView")
    VideoView videoView;

    @BindView(name = "actionContainer")
    View actionContainer;

    @BindView(name = "image")
    View imageView;
    @BindView(name = "countDownText")
    TextView countDownView;

    /**
     * Last percentage reported by the player's buffering callback; it stays 0 until the player is
     * prepared, because the buffering listener is only attached then.
     */
    int bufferPercent;

    /**
     * Highest playback percentage seen so far; Math.max in updateProgress keeps it from going down
     * when the position moves back.
     */
    int maxPlayPercent;

    String description;

    String url;
    String ip;

    int playType;

    TimerTask progressTask;

    CountDownHelper countDown = new CountDownHelper(11, 1, 1000);

    boolean prepared = false;

    boolean hasImage = false;
    boolean hasSound = false;
    boolean fluency = false;

    /**
     * Set on the first call to onNextClicked so the host activity is notified at most once.
     */
    boolean submitted = false;

    /**
     * Inflates the chosen sub-layout into subRoot and then runs the annotation binders, so views
     * and clicks declared inside that sub-layout can be bound after it exists.
     */
    public void setContentView(@LayoutRes int layoutResId) {
        ViewUtil2.inflateChild((ViewGroup) findView(R.id.subRoot), layoutResId, true);
        AnnotationUtil.bindClick(this);
        AnnotationUtil.bindObj(this);
        AnnotationUtil.bindView(this);
        AnnotationUtil.bindController(this);
    }

    @Override
    protected void onInitData(Bundle params) {
        try {
            // A missing type falls back to 1; a type that matches none of the branches below
            // inflates no sub-layout.
            playType = params.getInt("KEY_I_TYPE", 1);
            this.url = params.getString("KEY_S_URL");
            this.description = params.getString("KEY_S_DESC");

            playDescView.setText(description);

            if (playType == IPlayerConstants.ANDROID_MEDIA_SURFACE) {
                setContentView(R.layout.tool____video_check_video_sub_ijk_mp_surface);
            } else if (playType == IPlayerConstants.ANDROID_MEDIA_TEXTURE) {
                setContentView(R.layout.tool____video_check_video_sub_ijk_mp_texture);
            } else if (playType == IPlayerConstants.MEDIACODEC_SURFACE) {
                setContentView(R.layout.tool____video_check_video_sub_ijk_codec_surface);
            } else if (playType == IPlayerConstants.MEDIACODEC_TEXTURE) {
                setContentView(R.layout.tool____video_check_video_sub_ijk_codec_texture);
            } else if (playType == IPlayerConstants.SOFT_SURFACE) {
                setContentView(R.layout.tool____video_check_video_sub_ijk_codec_texture);
            } else if (playType == IPlayerConstants.SOFT_TEXTURE) {
                setContentView(R.layout.tool____video_check_video_sub_ijk_codec_texture);
            } else if (playType == -1) {
                setContentView(R.layout.tool____video_check_video_sub_system);
            }

            // Playback is started from the latency callback, so it begins only after the
            // measurement finishes, whether or not the address resolved; ip is written on the
            // callback's thread before the UI work is posted.
            NetUtils.measureLatency(url, new PairCallback<String, Long>() {
                @Override
                public void accept(final String s, final Long aLong) {
                    ip = s;
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (s != null) {
                                ipDescView.setText("IP地址：" + s + "    耗时：" + String.valueOf(aLong) + "毫秒");
                            } else {
                                ipDescView.setText("IP地址解析失败");
                            }
                            startPlayback();
                        }
                    });
                }
            });

            // Actions stay disabled until the countdown finishes
            actionContainer.setAlpha(0.2f);
            actionContainer.setEnabled(false);
            countDown.setListener(new CountDownHelper.TickListener() {
                @Override
                public void onTick(TimerTask task, long total, final long remaining) {
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            countDownView.setText("" + remaining);
                            // At zero the actions become usable, focus moves to the image toggle
                            // and the countdown text is hidden.
                            if (remaining <= 0) {
                                actionContainer.setAlpha(1);
                                actionContainer.setEnabled(true);
                                imageView.requestFocus();
                                countDownView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
            countDown.start();

        } catch (Throwable er) {
            // Any failure during setup skips straight to the next step so the check sequence does
            // not stall; onNextClicked is called with a null view, and its own failures are caught
            // too.
            er.printStackTrace();
            try {
                this.onNextClicked(null);
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
    }


    /**
     * Prefers the ijk player and falls back to the system VideoView; returns 0 when neither was
     * bound.
     */
    int getDuration() {
        if (player != null) return player.getDuration();
        if (videoView != null) return videoView.getDuration();
        return 0;
    }

    int getPlayPosition() {
        if (player != null) return player.getCurrentPosition();
        if (videoView != null) return videoView.getCurrentPosition();
        return 0;
    }

    private void updateProgress() {
        // The divisor is at least 1 to avoid division by zero; e.g. position 30000 and duration
        // 120000 give 3000000 / 120000 = 25.
        this.maxPlayPercent = Math.max(maxPlayPercent, (int) (getPlayPosition() * 100 / Math.max(1f, getDuration())));
        // A buffer of 99% is shown as complete
        bufferProgressView.setText("缓存进度：" + (bufferPercent == 99 ? 100 : bufferPercent) + "%");
        playProgressView.setText("播放进度：" + DateUtil.format("mm:ss", getPlayPosition()) + "/" + DateUtil.format("mm:ss", getDuration()));
    }

    @Override
    protected void onBindModel(ModelNotifier mn) {
    }

    protected void startPlayback() {
        // Each player has its listeners attached before its URI is set and playback started.
        if (player != null) {
            player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final IMediaPlayer iMediaPlayer) {
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            playStateView.setText("开始");
                            prepared = true;
                            // The buffering listener is attached only after prepare, on the main
                            // thread, so earlier buffering updates are not recorded.
                            iMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                                @Override
                                public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
                                    bufferPercent = i;
                                }
                            });
                        }
                    });
                }
            });

            player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    final int w = what;
                    final int e = extra;
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            playStateView.setText("视频播放错误：" + w + "：" + e);
                        }
                    });
                    // Returning true marks the error as handled.
                    return true;
                }
            });

            player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            playStateView.setText("结束");
                        }
                    });
                }
            });

            player.setVideoURI(Uri.parse(url));
            player.start();
        }

        if (videoView != null) {
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer iMediaPlayer) {
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            playStateView.setText("开始播放...");
                            prepared = true;
                            iMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                                @Override
                                public void onBufferingUpdate(MediaPlayer iMediaPlayer, int i) {
                                    bufferPercent = i;
                                }
                            });
                        }
                    });
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    final int w = what;
                    final int e = extra;
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            playStateView.setText("视频播放错误：" + w + "：" + e);
                        }
                    });
                    return true;
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            playStateView.setText("播放结束...");
                        }
                    });
                }
            });

            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
    }

    /**
     * Each player is stopped in its own try so a failure in one does not skip the other.
     */
    protected void releasePlayer() {
        try {
            if (player != null) {
                player.stopPlayback();
                player.release(true);
            }
        } catch (Throwable er) {
            er.printStackTrace();
        }

        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Throwable er) {
            er.printStackTrace();
        }
    }

    private void startProgressTimer() {
        // Cancelling any previous task keeps repeated onStart calls from running two refresh tasks
        // at once.
        if (progressTask != null) progressTask.cancel();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick posted before onStop cancelled the task can run after
                        // onDestroyView has cleared the views.
                        if (getView() == null) return;
                        updateProgress();
                    }
                });
            }
        };
        TimerUtil.schedule(progressTask, 0, 900);
    }

    private void stopProgressTimer() {
        if (progressTask != null) progressTask.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        startProgressTimer();
        // The countdown is resumed only while time remains, so it is not rescheduled after it has
        // finished.
        if (countDown.getRemaining() > 0) countDown.scheduleTask();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopProgressTimer();
        // Pausing here and rescheduling in onStart keeps the countdown from running while the
        // fragment is not visible.
        countDown.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        // Player release and countdown reset happen only on destroy, so a stopped fragment keeps
        // its player and countdown state.
        countDown.reset();
    }


    @BindClick(name = "image")
    public void onHasImageClicked(View view) {
        // Flips the view's selected state and mirrors it into hasImage, so the flag always matches
        // what the toggle shows.
        view.setSelected(!view.isSelected());
        this.hasImage = view.isSelected();
    }

    @BindClick(name = "sound")
    public void onHasSoundClicked(View view) {
        view.setSelected(!view.isSelected());
        this.hasSound = view.isSelected();
    }

    @BindClick(name = "fluency")
    public void onFluencyClicked(View view) {
        view.setSelected(!view.isSelected());
        this.fluency = view.isSelected();
    }

    @BindClick(name = "next")
    public void onNextClicked(View view) {
        // The cast requires the host activity to implement NextStepListener; a repeated click or
        // the error path in onInitData does nothing once submitted is set.
        if (!submitted) {
            submitted = true;
            ((NextStepListener) getActivity()).onNextStep(this);
        }
    }

    /**
     * Implemented by the host activity, which receives this fragment and can read its recorded
     * answers.
     */
    public interface NextStepListener {
        public void onNextStep(ToolVideoCheckCombineVideoFragment f);
    }
}
