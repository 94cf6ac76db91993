/*
 * Plays one meditation's audio with a slowly animated background image and a progress bar.
 * initPage reads a meditation id and an optional day index from the bundle and looks up the
 * meditation. After a 1.5 s delay it attaches the prepared, completion and error listeners and
 * starts async preparation of the audio URL. Once prepared, playback and the background animation
 * start, and the prepared flag lets the D-pad center key toggle pause. A TimerTask runs from
 * onResume to onPause and refreshes progress and remaining time. onDestroy sets finished so that
 * late callbacks do nothing, then releases the player.
 */
package com.prilenor.tv.module.meditation.detail;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.core.a.meditation.MeditationManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.meditation.Meditation;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.TimerUtil;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.util.DialogUtil;

import java.io.IOException;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@Deprecated
public class YogaMeditationAudioActivity extends BaseActivityTV {

    private Meditation meditation;

    private IMediaPlayer player;

    private LazyLoadingImageView backgroundImage;
    private ImageView playButton;
    private ProgressBar progressBar;

    /**
     * finished is set in onDestroy and checked by the delayed setup and by onPrepared, so nothing
     * starts after teardown; prepared gates the center-key toggle until playback has begun.
     */
    private boolean finished = false, prepared = false;

    /**
     * The one periodic progress task that is currently scheduled; it is null while the page is
     * paused.
     */
    private TimerTask progressTask;

    @Override
    protected void initPage(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_meditation_train_audio);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        // A day index of -1 means no day label. Other values are shown one-based, so index 2
        // becomes "-- Day 3 --".
        int dayIndex = savedInstanceState.getInt("KEY_I_DAY_INDEX", -1);
        int id = savedInstanceState.getInt("KEY_I_MEDITATION_ID", -1);
        meditation = MeditationManager.getInstance().getMeditationById(id);
        if (meditation == null) {
            // For an unknown id, player stays null, and both the progress task and the key handler
            // check for that.
            finish();
        } else {

            playButton = (ImageView) findViewById(R.id.audio_btn);
            ((TextView) findViewById(R.id.title)).setText(meditation.getTitle());
            TextView t = (TextView) findViewById(R.id.date);
            if (dayIndex >= 0) {
                t.setText("-- Day " + (dayIndex + 1) + " --");
            } else {
                t.setVisibility(View.GONE);
            }
            WindowManager wm = this.getWindowManager();
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            backgroundImage = (LazyLoadingImageView) findViewById(R.id.bg_img);
            // The image is 200 px taller than the screen and shifted up 200 px, so on a 1080 px
            // display it spans y = -200 to 1080.
            backgroundImage.getLayoutParams().height = height + 200;
            backgroundImage.setY(-200);
            backgroundImage.loadImageDefault(meditation.getBgImage(), "");
            player = new IjkMediaPlayer();
            player.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            // The loading indicator covers the 1500 ms delay and is hidden when the delayed
            // runnable runs.
            showLoading(false);
            MainThread.runOnMainThreadWithDelay(new Runnable() {
                @Override
                public void run() {
                    // If the page was destroyed during the delay, setup is skipped entirely
                    // because the player has already been released.
                    if (finished) {
                        return;
                    }
                    hideLoading();
                    player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer mp) {
                            // Async preparation can complete after the page starts finishing, so
                            // playback is guarded here as well.
                            if (!finished && !isFinishing()) {
                                showPauseIcon();
                                player.start();
                                startImageAnimation();
                                prepared = true;
                            }
                        }
                    });
                    player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            // The page closes as soon as the track ends.
                            finish();
                        }
                    });
                    player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                            DialogUtil.showToast(getContext(), "播放出错，请退出重试～");

                            // Returning false follows the MediaPlayer-style contract: the error
                            // counts as unhandled, so the completion listener then closes the
                            // page.
                            return false;
                        }
                    });
                    try {
                        player.setDataSource(meditation.getAudio());
                        player.prepareAsync();
                    } catch (IOException e) {
                        DialogUtil.showToast(getContext(), "播放出错，请退出重试～");
                        e.printStackTrace();
                    }
                }
            }, 1500);
        }
    }

    @Override
    protected void loadMainBackground() {
    }

    /**
     * Switches the button to the pause image on the main thread; it is called from the prepared
     * callback.
     */
    private void showPauseIcon() {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                playButton.setImageResource(R.drawable.icon_audio_pause);
            }
        });
    }

    @Override
    protected void onDataReady(ModelNotifier modelNotifier) {
    }

    private void startImageAnimation() {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (backgroundImage != null) {
                    Animation an = AnimationUtils.loadAnimation(getContext(), R.anim.anim_meditation_train_img);
                    backgroundImage.startAnimation(an);
                }
            }
        });
    }

    /**
     * Any earlier task is cancelled first, so only one task updates the views at a time.
     */
    private void startProgressTimer() {
        if (progressTask != null) {
            progressTask.cancel();
        }
        progressTask = new TimerTask() {
            @Override
            public void run() {
                if (player != null) {
                    MainThread.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both values are in ms. For example, with a duration of 300000 and a
                            // position of 75000, progress is 25 and the remaining r = 225000 is
                            // shown as "03:45".
                            int p = (int) player.getDuration();
                            int q = (int) player.getCurrentPosition();
                            // Duration is 0 before preparation, and skipping that case avoids
                            // dividing by zero.
                            if (p > 0) {
                                progressBar.setProgress(q * 100 / p);
                                int r = Math.max(0, p - q);
                                TextView t = (TextView) findViewById(R.id.time);
                                if (t != null) {
                                    t.setText(DateFormat.format(timeFormat(r), r));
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
     * Adds an hour field only when the remaining time exceeds 3,600,000 ms, which is one hour.
     */
    private String timeFormat(int time) {
        return time > 3600000 ? "kk:mm:ss" : "mm:ss";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after initPage, so progress resumes after
        // the page returns.
        startProgressTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops progress updates while the page is not in the foreground.
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Set before release so that a pending delayed runnable or prepared callback sees the page
        // as finished.
        finished = true;
        if (player != null) {
            player.release();
        }
        View v = findViewById(R.id.rootView);
        unbindDrawables(v);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is only consumed once playback has started; other keys, and the center key
        // before that point, go to the base class.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && prepared && player != null) {
            if (player.isPlaying()) {
                player.pause();
                playButton.setImageResource(R.drawable.icon_audio_play);
            } else {
                player.start();
                playButton.setImageResource(R.drawable.icon_audio_pause);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
