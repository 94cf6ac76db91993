/*
 * Plays one network video URL from the launching intent in full screen, on one of two player and
 * control pairs chosen from the user's session preference. initPage lays out both pairs, shows one
 * through setupPlayers and hands it the URL through loadUrl. The stop and start callbacks save and
 * restore play state and position, and the control listener callbacks start playback once prepared
 * and finish the activity on completion. Remote keys toggle play and pause or seek by a share of
 * the duration. A static map shared by every instance holds per-URL timestamps of play attempts;
 * they are recorded two seconds after entry and read in finish to decide whether to run a delayed
 * leave callback.
 */
package com.prilenor.tv.module.player.url;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.thread.MainThread;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.ui.video.VideoControl;
import com.prilenor.tv.ui.video.VideoControlListener;
import com.prilenor.tv.ui.video.VideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 支持播放网络视频的播放器
 * <p>子类只需把URL通过KEY_S_URL参数传进来即可</p>
 *
 */
public class VideoPlayerUrlActivity extends BaseActivityTV implements VideoControlListener {

    /**
     * Chooses the active pair of video view and control; every lifecycle, listener and key handler
     * branches on it, and only setupPlayers refreshes it, so it always matches the visible pair.
     */
    protected boolean useDefaultPlayer =true;
    protected VideoControl videoControl;
    protected VideoView videoView;
    protected com.prilenor.tv.ui.video.ijkplayer.VideoControl ijkVideoControl;
    protected com.prilenor.tv.ui.video.ijkplayer.VideoView ijkVideoView;

    /**
     * Captured in onStop and read in onStart to resume playback after the activity comes back to
     * the foreground.
     */
    private boolean wasPlaying;
    /**
     * Position in milliseconds saved by onStop; onStart subtracts one second before seeking to it.
     */
    private int savedPosition;
    protected boolean prepared;
    /**
     * Set by onPlayPaused and cleared by onPlayStarted, which first calls resumePending when it
     * was set.
     */
    private boolean pendingResume;

    /**
     * Set only by onPlayCompleted; it stops onStop from pausing and makes finish skip
     * onUnfinishedExit.
     */
    private boolean completed;
    /**
     * Reset at the end of initPage; finish compares it against a 12-second window.
     */
    private long createdTime=System.currentTimeMillis();

    @Override
    protected void onDataReady(ModelNotifier notifier) {
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        // The layout must hold all four views, because setupPlayers touches both pairs without
        // null checks.
        setContentView(R.layout.video_play);

        videoView = (VideoView) findViewById(R.id.videoView);
        videoControl = (VideoControl) findViewById(R.id.videoControl);
        ijkVideoView = (com.prilenor.tv.ui.video.ijkplayer.VideoView) findViewById(R.id.ijkVideoView);
        ijkVideoControl = (com.prilenor.tv.ui.video.ijkplayer.VideoControl) findViewById(R.id.ijkVideoControl);
        // When true, onLeaveWithUrl returns at once.
        hideReport=getIntent().getBooleanExtra("KEY_HIDE_REPORT", false);
        // setupPlayers must run before loadUrl, since loadUrl picks the view to load from
        // useDefaultPlayer.
        setupPlayers();
        loadUrl();

        // 记录播放时间
        final WeakReference<VideoPlayerUrlActivity> activityWeakReference = new WeakReference<VideoPlayerUrlActivity>(this);
        // The task holds the activity only weakly, so a closed activity is not kept alive; after
        // 2000 ms it records one play attempt for the current URL, but only if the activity is not
        // finishing and the URL is not blank.
        MainThread.runOnMainThreadWithDelay(new Runnable() {
            @Override
            public void run() {
                VideoPlayerUrlActivity videoPlayerUrlActivity = activityWeakReference.get();
                if (videoPlayerUrlActivity != null && !videoPlayerUrlActivity.isFinishing()) {
                    String url = videoPlayerUrlActivity.currentUrl();
                    if (url != null && url.trim().length() > 0) {
                        videoPlayerUrlActivity.recordPlayAttempt();
                    }
                }
            }
        } , 2000);
        // The timestamp is taken again here, so the 12-second window in finish counts from the end
        // of setup.
        createdTime=System.currentTimeMillis();
    }

    /**
     * Stops both views, since either may have been the active one, then rereads the preference, so
     * a changed setting switches player before the URL is loaded again.
     */
    public void reload(){
        if(videoView!=null) videoView.stopPlayback();
        if(ijkVideoView!=null) ijkVideoView.stopPlayback();
        setupPlayers();
        loadUrl();
    }

    /**
     * 根据用户偏好设置选择播放器
     */
    protected void setupPlayers() {
        useDefaultPlayer = UserSession.getInstance().isDefaultPlayerEnabled();
        if (useDefaultPlayer) {
            videoView.setVisibility(View.VISIBLE);
            videoControl.setVisibility(View.VISIBLE);
            videoControl.setControlListener(this);
            videoControl.setVideoView(videoView);
            ijkVideoControl.setVisibility(View.GONE);
            ijkVideoView.setVisibility(View.GONE);
        } else {
            ijkVideoView.setVisibility(View.VISIBLE);
            ijkVideoControl.setVisibility(View.VISIBLE);
            ijkVideoControl.setControlListener(this);
            ijkVideoControl.setVideoView(ijkVideoView);
            videoControl.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载URL到当前播放器
     */
    protected void loadUrl() {
        // A missing or blank URL leaves the player without a source, so onPrepared never fires and
        // prepared stays false.
        String url = readUrlExtra();
        if (url != null && url.trim().length() > 0) {
            if (useDefaultPlayer) {
                videoView.setVideoURI(Uri.parse(url));
            } else {
                ijkVideoView.setVideoURI(Uri.parse(url));
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (useDefaultPlayer) {
            // The control panel is shown again when the activity returns from the stopped state.
            videoControl.showPanel(true, true);
        } else {
            ijkVideoControl.showPanel(true, true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (useDefaultPlayer) {
            if (wasPlaying && !videoControl.isPlaying()) {
                videoControl.play();
            }
            // Resumes one second before where playback stopped; stopped at 45,300 ms gives a seek
            // to 44,300, while a position under one second or 0 gives a value of 0 or less and no
            // seek.
            savedPosition -= 1000;
            if (savedPosition > 0) {
                videoView.seekTo(savedPosition);
            }
        } else {
            if (wasPlaying && !ijkVideoControl.isPlaying()) {
                ijkVideoControl.play();
            }
            savedPosition -= 1000;
            if (savedPosition > 0) {
                ijkVideoView.seekTo(savedPosition);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (useDefaultPlayer) {
            // State and position are read before pausing, because after the pause isPlaying would
            // report false.
            wasPlaying = videoView.isPlaying();
            savedPosition = videoView.getCurrentPosition();
            // After completion the player is left as it is.
            if (!completed) {
                videoControl.pause();
            }
        } else {
            wasPlaying = ijkVideoView.isPlaying();
            savedPosition = ijkVideoView.getCurrentPosition();
            if (!completed) {
                ijkVideoControl.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only the active view is stopped here.
        if (useDefaultPlayer) {
            if (videoView != null){
                videoView.stopPlayback();
            }
        } else {
            if (ijkVideoView != null){
                ijkVideoView.stopPlayback();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void preCreate() {
        // Full screen is requested in preCreate.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private String readUrlExtra() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("KEY_S_URL");
        return url;
    }

    // 子类可根据需要自行重载该方法
    protected String currentUrl() {
        // Default source is the KEY_S_URL intent extra; recordPlayAttempt, finish and onKeyDown
        // all key off this value, so an override changes the map key and whether keys are handled.
        return readUrlExtra();
    }

    @Override
    public void onProgressChanged(int progress, int buffered) {
    }

    @Override
    public void onPrepared() {
        // Read by finish to choose between the direct and the threshold path of the leave
        // tracking.
        prepared = true;
        if (useDefaultPlayer) {
            // Playback starts automatically as soon as the source is ready.
            videoControl.play();
        } else {
            ijkVideoControl.play();
        }
    }

    @Override
    public void onPlayStarted() {
        if (pendingResume) {
            resumePending();
        }
        pendingResume = false;
    }

    @Override
    public void onPlayPaused() {
        pendingResume = true;
    }

    @Override
    public void onPlayError() {
    }

    @Override
    public void onPlayCompleted() {
        // completed is set before finish runs, so finish skips onUnfinishedExit.
        completed = true;
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (useDefaultPlayer) {
            // A progress of 90 or less, on any exit other than onPlayCompleted, counts as leaving
            // before the end.
            if (!completed&&videoControl.getProgress()<=90){
                // For example, an exit at 85 calls it and an exit at 95 does not.
                onUnfinishedExit();
            }
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } else {
            // Same 90 threshold for the other player.
            if (!completed && ijkVideoControl.getProgress() <= 90) {
                onUnfinishedExit();
            }
            if (ijkVideoView != null) {
                ijkVideoView.stopPlayback();
            }
        }
        // Any exception in the tracking is swallowed, so finish itself never throws from here.
        try {
            // 播放时间追踪
            Runnable track = new Runnable() {
                @Override
                public void run() {
                    // Clears this URL's timestamp list, leaving the emptied list in the map, then
                    // after 1500 ms passes whichever activity is then on top to onLeaveWithUrl, if
                    // that activity is not finishing.
                    final String url = VideoPlayerUrlActivity.this.currentUrl();
                    if (playTimestamps != null) {
                        List<Long> times = playTimestamps.get(url);
                        if (times != null) {
                            times.clear();
                        }
                    }
                    MainThread.runOnMainThreadWithDelay(new Runnable() {
                        @Override
                        public void run() {
                            Activity act = AppManager.getInstance().getTopActivity();
                            if (act != null && !act.isFinishing()) {
                                VideoPlayerUrlActivity.this.onLeaveWithUrl(act, url);
                            }
                        }
                    }, 1500);
                }
            };

            // 进入超过12秒且未调用过onPrepared时直接触发；
            // 否则需该URL已有至少3次播放记录，且第一次记录已超过15秒
            if (System.currentTimeMillis() - createdTime<=12000 ||prepared) {
                // Inside the 12-second window, or once prepared, tracking needs at least three
                // attempts for the URL with the first over 15 s old: three timestamps with the
                // first 20 s old run it, two do not. Past the window and never prepared, it runs
                // directly.
                String url = currentUrl();
                if(url!=null && url.trim().length()>0){
                    if(playTimestamps!=null){
                        List<Long> times=playTimestamps.get(url);
                        if(times!=null && times.size()>=3 && System.currentTimeMillis()-times.get(0)>15000){
                            track.run();
                        }
                    }
                }
            } else {
                // Reached only when more than 12 s have passed and onPrepared never fired.
                track.run();
            }

        } catch (Exception ex) {
        }
    }

    // 未播放完（进度不超过90）就退出时调用，子类可重载
    public void onUnfinishedExit() {
    }

    // 子类可重载，在onPlayStarted时恢复挂起的播放
    public void resumePending() {
    }

    @Override
    public void unbindDrawables(View view) {
        // Detaches background drawable callbacks through the whole view tree and empties each
        // group; AdapterView is skipped because its removeAllViews throws.
        if (view == null) return;
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    // 视频播放时间追踪
    static Map<String, List<Long>> playTimestamps = new ConcurrentHashMap<String, List<Long>>();
    /**
     * Appends the current time to the URL's list, creating the list on first use; entries are in
     * call order, so index 0 is the earliest attempt, which finish checks.
     */
    private void recordPlayAttempt() {
        String url = currentUrl();
        if (url != null && url.trim().length() > 0) {
            List<Long> times = playTimestamps.get(url);
            if (times == null) {
                times = new ArrayList<Long>();
                playTimestamps.put(url, times);
            }
            times.add(System.currentTimeMillis());
        }
    }

    protected void onLeaveWithUrl(Activity    actLast, String url) {
        // Receives the activity on top 1500 ms after the leave tracking fires, together with the
        // URL that was playing.
        if (hideReport) return;
    }

    // 子类返回true时按键直接交给默认处理
    protected boolean shouldHandleKeyLocally() {
        // Default false, so this class handles the keys itself.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (shouldHandleKeyLocally()) {
            return super.onKeyDown(keyCode, event);
        }

        // 确定键切换播放/暂停，左右键按时长的2%（至少5秒）快退、快进
        String videoUrl = currentUrl();
        // With no URL the key is neither consumed nor passed to the base class.
        if(videoUrl==null || videoUrl.trim().length()==0) return false;

        // Only key-down actions are handled; key-up and other actions go to the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (useDefaultPlayer) {
                    // First press only shows the panel; a press while it is visible keeps it shown
                    // and toggles play and pause.
                    if (!videoControl.isControlsVisible()) {
                        videoControl.showPanel(true, true);
                    } else {
                        videoControl.showPanel(true, true);
                        if (videoControl.isPlaying()) {
                            videoControl.pause();
                        } else {
                            videoControl.play();
                        }
                    }
                } else {
                    // The ijk control reports panel visibility through isPanelShown.
                    if (!ijkVideoControl.isPanelShown()) {
                        ijkVideoControl.showPanel(true, true);
                    } else {
                        ijkVideoControl.showPanel(true, true);
                        if (ijkVideoControl.isPlaying()) {
                            ijkVideoControl.pause();
                        } else {
                            ijkVideoControl.play();
                        }
                    }
                }
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (useDefaultPlayer) {
                    if (!videoControl.isControlsVisible()) {
                        videoControl.showPanel(true, true);
                    } else {
                        videoControl.showPanel(true, true);
                        if (videoView.canSeekBackward()) {
                        }
                        // Steps back 2% of the duration, at least 5000 ms, clamped to 0; a 600,000
                        // ms video steps 12,000 ms, a 120,000 ms video would step 2,400 so it
                        // steps 5,000.
                        int duration = videoView.getDuration();
                        if (duration > 0) {
                            int delta = (int) (duration * 0.02);
                            int pos = videoView.getCurrentPosition() - (delta >= 5000 ? delta : 5000);
                            videoView.seekTo(pos >= 0 ? pos : 0);
                        }
                    }
                } else {
                    if (!ijkVideoControl.isPanelShown()) {
                        ijkVideoControl.showPanel(true, true);
                    } else {
                        ijkVideoControl.showPanel(true, true);
                        if (ijkVideoView.canSeekBackward()) {
                        }
                        // Same rewind step and clamp as the default player.
                        int duration = ijkVideoView.getDuration();
                        if (duration > 0) {
                            int delta = (int) (duration * 0.02);
                            int pos = ijkVideoView.getCurrentPosition() - (delta >= 5000 ? delta : 5000);
                            ijkVideoView.seekTo(pos >= 0 ? pos : 0);
                        }
                    }
                }
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (useDefaultPlayer) {
                    if (!videoControl.isControlsVisible()) {
                        videoControl.showPanel(true, true);
                    } else {
                        videoControl.showPanel(true, true);
                        // Steps forward by the same amount only when seeking forward is allowed; a
                        // step past the end goes to 2 s before it, so duration 100,000 at position
                        // 97,000 gives 102,000 and seeks to 98,000.
                        if (videoView.canSeekForward()) {
                            int duration = videoView.getDuration();
                            if (duration > 0) {
                                int delta = (int) (duration * 0.02);
                                int pos = videoView.getCurrentPosition() + (delta >= 5000 ? delta : 5000);
                                videoView.seekTo(pos < duration ? pos : (duration - 2000));
                            }
                        }
                    }
                } else {
                    if (!ijkVideoControl.isPanelShown()) {
                        ijkVideoControl.showPanel(true, true);
                    } else {
                        ijkVideoControl.showPanel(true, true);
                        if (ijkVideoView.canSeekForward()) {
                            int duration = ijkVideoView.getDuration();
                            if (duration > 0) {
                                int delta = (int) (duration * 0.02);
                                // Same 5000 ms floor, applied to delta before adding it.
                                delta = delta >= 5000 ? delta : 5000;
                                int pos = ijkVideoView.getCurrentPosition() + delta;
                                ijkVideoView.seekTo(pos < duration ? pos : (duration - 2000));
                            }
                        }
                    }
                }
                return true;
            }
        }

        // Other keys, and actions other than key-down, fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // BACK key-down goes to onBackPressed and is consumed here, so onKeyDown never sees it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Copied from the KEY_HIDE_REPORT extra in initPage.
     */
    private boolean hideReport;
}
