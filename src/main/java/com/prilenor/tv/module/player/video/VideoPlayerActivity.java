package com.prilenor.tv.module.player.video;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.talrizo.core.a.program.TrainPlanManager;
import com.talrizo.core.advert.AdvertManager;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.CdnInfo;
import com.talrizo.core.bean.Program;
import com.talrizo.core.bean.ProgramDaily;
import com.talrizo.core.bean.Video;
import com.talrizo.core.bean.response.AdvertListResponse;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.ProgramListResponse;
import com.talrizo.core.bean.response.TrainingStatResponse;
import com.talrizo.core.bean.response.VideoListResponse;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.download.DownloadManager;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.video.VideoManager;
import com.prilenor.tv.R;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.module.player.url.VideoPlayerUrlActivity;
import com.prilenor.tv.module.player.video.setting.VideoSettingFragment;

import java.util.Collections;

/**
 * Plays a lesson of a program (KEY_I_PROGRAM_ID + KEY_I_DAILY_ID), a video (KEY_O_VIDEO_BEAN) or
 * a URL (the intent data, for previews). A lesson or video gets the pre-roll and post-roll adverts,
 * its play is reported to the server and the check-in opens at its end. MENU opens the settings
 * (HD, CDN line, player). The URL handed to the players goes in KEY_S_URL, where the base reads it.
 */
public class VideoPlayerActivity extends VideoPlayerUrlActivity implements AdvPreFragment.PreAdvListener,
        AdvAfterFragment.AfterAdvListener, VideoSettingFragment.SettingHost {

    private int programId;
    private int dailyId;
    private Program program;
    private Video video;
    private boolean preview;
    private boolean gotoPayment;
    private boolean advShowing;
    private VideoSettingFragment settingFragment;

    @Override
    protected void initPage(Bundle bundle) {
        programId = bundle.getInt("KEY_I_PROGRAM_ID", -1);
        dailyId = bundle.getInt("KEY_I_DAILY_ID", -1);
        preview = bundle.getBoolean("KEY_B_VIDEO_PREVIEW", false);
        gotoPayment = bundle.getBoolean("KEY_B_GOTO_PAYMENT", false);
        video = JsonUtils.fromJson(bundle.getString("KEY_O_VIDEO_BEAN"), Video.class);

        // The base finds the players; nothing plays until KEY_S_URL is set below.
        super.initPage(bundle);

        Uri data = getIntent().getData();
        if (data != null) {
            startVideo(data.toString());
        } else if (video != null) {
            loadPreAdvert();
        } else if (programId > 0 && dailyId > 0) {
            loadLesson();
        }
    }

    /**
     * Finds the lesson's program and video, from the caches or else from the server.
     */
    private void loadLesson() {
        program = TrainPlanManager.getInstance().getProgram(programId);
        if (program == null) {
            TrainPlanManager.getInstance().refreshProgramsByIds(getContext(), Collections.singletonList(programId),
                    new ApiTask.TypedCallback<ProgramListResponse>() {
                        @Override
                        public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProgramListResponse result) {
                            if (BaseResponse.isSuccess(result) && result.getPrograms() != null) {
                                for (Program p : result.getPrograms()) {
                                    if (p.getId() == programId) {
                                        program = p;
                                        loadLessonVideo();
                                    }
                                }
                            }
                        }
                    });
        } else {
            loadLessonVideo();
        }
    }

    private void loadLessonVideo() {
        ProgramDaily daily = Program.getDailyBean(program, dailyId);
        if (daily == null) {
            return;
        }
        VideoManager.getInstance().loadVideos(getContext(), Collections.singleton(daily.getVideoId()),
                new ApiTask.TypedCallback<VideoListResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, VideoListResponse result) {
                        if (BaseResponse.isSuccess(result) && result.getVideos() != null && result.getVideos().size() > 0) {
                            video = result.getVideos().get(0);
                            loadPreAdvert();
                        }
                    }
                });
    }

    /**
     * The pre-roll advert goes to AdvertManager, where AdvPreFragment takes it from; with none the
     * video starts at once.
     */
    private void loadPreAdvert() {
        AdvertManager.getInstance().loadAdvertForOldUser(getContext(), Advertisement.AdvPositionYogaVideoPrefixTv, userIdParam(),
                new ApiTask.TypedCallback<AdvertListResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, final AdvertListResponse result) {
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                if (BaseResponse.isSuccess(result) && result.getAdvers() != null && result.getAdvers().size() > 0) {
                                    Advertisement advert = result.getAdvers().get(0);
                                    AdvertManager.getInstance().trackPrepare(advert);
                                    AdvertManager.getInstance().setSplashAdvert(advert);
                                    downloadAdvertVideo(advert);
                                    showAdvert(AdvPreFragment.newInstance(advert));
                                } else {
                                    startLessonVideo();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onPreAdvFinished(boolean finished, boolean skipped) {
        hideAdvert();
        startLessonVideo();
    }

    private void startLessonVideo() {
        if (program != null) {
            TrainPlanManager.getInstance().recordDaily(getContext(), programId, dailyId, null, null);
        }
        if (UserSession.getInstance().isLoggedIn()) {
            // the recent row lists the videos played
            TrainPlanManager.getInstance().recordVideoPlay(getContext(), video.getId());
        }
        videoControl.setTitle(video.getTitle());
        ijkVideoControl.setTitle(video.getTitle());
        startVideo(videoUrl());
    }

    /**
     * The video's HD URL when HD is chosen and the video has one, else its SD URL.
     */
    private String videoUrl() {
        return UserSession.getInstance().isHdVideoEnabled() && !TextUtils.isEmpty(video.getHdUrl()) ? video.getHdUrl() : video.getUrl();
    }

    /**
     * Plays the URL on the line chosen in the settings.
     */
    private void startVideo(String url) {
        getIntent().putExtra("KEY_S_URL", VideoManager.getInstance().replaceHost(url));
        loadUrl();
    }

    /**
     * The video played to its end: the post-roll advert, then the report and the check-in.
     */
    @Override
    public void onPlayCompleted() {
        if (video == null) {
            if (gotoPayment) {
                Navigator.openMemberPayment(asPageContext());
            }
            super.onPlayCompleted();
            return;
        }
        AdvertManager.getInstance().loadAdvertForNewUser(getContext(), Advertisement.AdvPositionYogaVideoSuffixTv, userIdParam(),
                new ApiTask.TypedCallback<AdvertListResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, final AdvertListResponse result) {
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (BaseResponse.isSuccess(result) && result.getAdvers() != null && result.getAdvers().size() > 0) {
                                    downloadAdvertVideo(result.getAdvers().get(0));
                                    AdvAfterFragment fragment = new AdvAfterFragment();
                                    fragment.setArguments(BundleBuilder.create()
                                            .putString("KEY_O_ADVERMENTS", JsonUtils.toJson(result.getAdvers().get(0))).getBundle());
                                    showAdvert(fragment);
                                } else {
                                    reportPlay();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onAdvFinished(boolean finished, boolean skipped) {
        hideAdvert();
        reportPlay();
    }

    /**
     * Posts the finished lesson or video, then opens the check-in for it; the player closes either
     * way.
     */
    private void reportPlay() {
        ApiTask.TypedCallback<TrainingStatResponse> callback = new ApiTask.TypedCallback<TrainingStatResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, final TrainingStatResponse result) {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseResponse.isSuccess(result)) {
                            if (program != null) {
                                Navigator.openCheckIn(asPageContext(), result.getUserTrainingId(), false, program.getTitle(),
                                        programId, dailyId, result.getLength(), video.getKcal());
                            } else {
                                Navigator.openCheckIn(asPageContext(), result.getUserTrainingId(), false, video.getTitle(),
                                        -1, video.getId(), result.getLength(), video.getKcal());
                            }
                        }
                        VideoPlayerActivity.super.onPlayCompleted();
                    }
                });
            }
        };
        if (program != null) {
            TrainPlanManager.getInstance().submitDailyFinish(getContext(), programId, dailyId, null, null, callback);
        } else {
            TrainPlanManager.getInstance().submitPlanItem(getContext(), video.getId(), null, null, callback);
        }
    }

    /**
     * The advert fragments play an advert's video only from the download folder: it is fetched
     * there for its next showing (an advert not yet downloaded is skipped).
     */
    private static void downloadAdvertVideo(Advertisement advert) {
        if (!TextUtils.isEmpty(advert.getVideoUrl())) {
            DownloadManager downloads = DownloadManager.getInstance();
            downloads.obtainTask(downloads.getVideoDir().getAbsolutePath(), advert.getVideoUrl());
        }
    }

    private String userIdParam() {
        return UserSession.getInstance().isLoggedIn() ? String.valueOf(UserSession.getInstance().getCurrentUserId()) : null;
    }

    private void showAdvert(Fragment fragment) {
        advShowing = true;
        getSupportFragmentManager().beginTransaction().replace(R.id.advContainer, fragment).commitAllowingStateLoss();
    }

    private void hideAdvert() {
        advShowing = false;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.advContainer);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    // ================= settings =================

    public Video getVideo() {
        return video;
    }

    public CdnInfo getCurrentCdn() {
        return VideoManager.getInstance().getValidCdn();
    }

    public String getPlayingUrl() {
        return currentUrl();
    }

    /**
     * HD or SD was chosen: the video's other URL plays on from the same point.
     */
    public void reloadVideo() {
        if (video != null) {
            getIntent().putExtra("KEY_S_URL", VideoManager.getInstance().replaceHost(videoUrl()));
            reloadAtPosition();
        }
    }

    /**
     * Another CDN line was chosen: the URL that was playing is moved to its host.
     */
    public void changeCdn(String lastCdnUrl) {
        getIntent().putExtra("KEY_S_URL", VideoManager.getInstance().replaceHost(lastCdnUrl));
        reloadAtPosition();
    }

    public void switchPlayer() {
        reloadAtPosition();
    }

    private void reloadAtPosition() {
        int position = useDefaultPlayer ? videoView.getCurrentPosition() : ijkVideoView.getCurrentPosition();
        reload();
        if (position > 0) {
            if (useDefaultPlayer) {
                videoView.seekTo(position);
            } else {
                ijkVideoView.seekTo(position);
            }
        }
    }

    @Override
    public void onSettingsUpdated() {
        hideSettings();
    }

    private boolean isSettingsShown() {
        return settingFragment != null && !settingFragment.isHidden();
    }

    private void toggleSettings() {
        if (isSettingsShown()) {
            hideSettings();
        } else if (settingFragment == null) {
            settingFragment = new VideoSettingFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.settingContainer, settingFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(settingFragment).commitAllowingStateLoss();
        }
    }

    private void hideSettings() {
        if (isSettingsShown()) {
            getSupportFragmentManager().beginTransaction().hide(settingFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected boolean shouldHandleKeyLocally() {
        return advShowing || isSettingsShown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String url = currentUrl();
        if (keyCode == KeyEvent.KEYCODE_MENU && !advShowing && url != null && url.trim().length() > 0) {
            toggleSettings();
            return true;
        }
        if (isSettingsShown() && settingFragment.handleKey(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (isSettingsShown()) {
            hideSettings();
            return;
        }
        super.onBackPressed();
    }
}
