/*
 * Shows one program's detail page on a TV screen, with a muted looping cover preview, title,
 * subtitle, duration, difficulty, and one action button that either plays the first daily video or
 * opens membership payment. initPage resolves the program id, then uses the cached program or
 * fetches it, then loads related videos, the coach and play stats, each of which rebinds the text
 * on success. refreshVipButton, reached from the product load, onDataReady and the purchase check
 * in onResume, picks the button label and restarts the preview. The previewRequested flag set
 * before leaving for another page tells onResume to reset the preview area to its still-image
 * state.
 */
package com.prilenor.tv.module.program.detail;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.EventBus.EventListener;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.member.MemberActivityManager;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.a.product.ProductCache;
import com.talrizo.core.a.program.TrainPlanManager;
import com.talrizo.core.user.cache.UserManager;
import com.talrizo.core.video.VideoManager;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.Program;
import com.talrizo.core.bean.ProgramDaily;
import com.talrizo.core.bean.Video;
import com.talrizo.core.bean.response.ProductListResponse;
import com.talrizo.core.bean.response.ProgramPurchaseResponse;
import com.talrizo.core.bean.response.ProgramListResponse;
import com.talrizo.core.bean.response.ProgramStatResponse;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.VideoListResponse;
import com.talrizo.core.bean.response.UserListResponse;
import com.talrizo.core.bean.response.PayProgram;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.prilenor.tv.R;
import com.prilenor.tv.app.AppConfig;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.module.billing.pay.PaymemberHelper;
import com.prilenor.tv.ui.video.VideoView;
import com.prilenor.tv.util.DialogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YogaOneSongDetailActivity extends BaseActivityTV implements EventListener {
	private Program program;
	private Product2 product;
	private PayProgram payProgram;
	private VideoView videoPlayer;
	private ImageView playImage;
	private View playerBorder;
	private LazyLoadingImageView videoImage;

	private ProgressBar progressBar;
	
	/**
	 * Stays -1 until a saved id or a parseable "id" query parameter is found; -1 after both checks
	 * finishes the page.
	 */
	private int programId = -1;
	/**
	 * Computed once at start and not read again in this class; the button and click handler query
	 * the session directly.
	 */
	private boolean needPayment = true;
	/**
	 * Set only when the launch URI matches the app's scheme and host and isAnyMember() is false;
	 * back navigation then opens the main activity first.
	 */
	private boolean fromDeepLink = false;
	private PopupWindow popupWindow;
	
	private boolean previewPaused = false;
	private boolean previewAllowed = true;
	/**
	 * Cleared by the first showPreview call, after which onResume never restarts the player on its
	 * own.
	 */
	private boolean autoPlayPreview = true;
	/**
	 * Set before opening the preview player, the daily video, login or payment, so the next
	 * onResume resets the preview area instead of resuming playback.
	 */
	private boolean previewRequested = false;
	
    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_onesong_detail);
        // Payment is needed only when the user is neither VIP nor inside a valid member deadline.
        needPayment = !UserSession.getInstance().isVip() && !PaymemberHelper.isMemberDeadlineValid();
        // Paired with the unregister in onDestroy; the registered action is the one onEvent
        // handles.
        EventBus.getInstance().register(this, "NOTIFICATION_TRAIN_RECOVERY");
        
        programId = savedInstanceState.getInt("KEY_I_PROGRAM_ID", -1);
        
        Uri uri = getIntent().getData();
        if (uri != null && !isAnyMember()) {
            if ("osyg".equals(uri.getScheme()) && "com.prilenor.tv".equals(uri.getHost())) {
                fromDeepLink = true;
            }
        }
        
        // Saved state wins; the URI is only consulted when nothing was saved.
        if (programId == -1 && uri != null) {
            List<String> idParams = uri.getQueryParameters("id");
            if (idParams != null) {
                // Takes the first value that parses as an int, so ids "x" and "42" give 42;
                // unparseable values are skipped silently.
                for (int i=0; i<idParams.size(); i++){
                    try {
                        programId = Integer.parseInt(idParams.get(i));
                        break;
                    } catch (Exception ex) {
                    }
                }
            }
        }
        
        if (programId == -1) {
            finish();
            return;
        }
        
        // Only the first product for this program is kept, and the button label is refreshed once
        // it arrives.
        ProductCache.getInstance().loadProductsByProgramIds(this, Arrays.asList(programId),
            new ApiTask.TypedCallback<ProductListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProductListResponse result) {
                    if (BaseResponse.isSuccess(result) && result.getProducts() != null && result.getProducts().size() > 0) {
                        product = result.getProducts().get(0);
                        refreshVipButton();
                    }
                }
        });
        
    	playerBorder = findViewById(R.id.player_border);
    	videoPlayer = (VideoView) findViewById(R.id.videoplayer);
    	progressBar = (ProgressBar) findViewById(R.id.progressbar);
    	videoImage = (LazyLoadingImageView) findViewById(R.id.video_img);

        playImage = (ImageView) findViewById(R.id.play_img);
        ((Button) findViewById(R.id.vip)).requestFocus();
        
        playerBorder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before navigating so onResume shows the cover and play icon instead of
				// trying to resume the inline preview.
				previewRequested = true;
				Navigator.openVideoPlayer(
						YogaOneSongDetailActivity.this.asPageContext(),
						program.getPreviewUrl(), true, true);
			}
        	
        });
	    
        boolean previewOnly = AppConfig.getInstance().isDebug();
        MemberActivityManager.getInstance().loadActivities(this, previewOnly, null); 

        // Marks the program as seen before its details are loaded, so this happens even if the
        // fetch below fails.
        TrainPlanManager.getInstance().markProgramSeen(this, programId);

        program = TrainPlanManager.getInstance().getProgram(programId);
        // A cache miss shows a loading state and fetches by id; the related loads run only after
        // the program exists, since they all read it.
        if (program == null) {
            showLoading();
            TrainPlanManager.getInstance().refreshProgramsByIds(getContext(), Arrays.asList(programId), new ApiTask.TypedCallback<ProgramListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request,
                        HttpResponse2 response, ProgramListResponse result) {
                    hideLoading();
                    if (BaseResponse.isSuccess(result) && result.getPrograms() != null && result.getPrograms().size() > 0) {
                        program = result.getPrograms().get(0);
                        reloadData();
                        loadRelatedData();
                        loadPlayRecord();
                    } else {
                        // A failed or empty response ends the page after showing the error, so no
                        // later code sees a null program from this path.
                        DialogUtil.showError(getContext(), result);
                        finish();
                    }
                }
            });
        } else {
            reloadData();
            loadRelatedData();
            loadPlayRecord();
        }
    }
    
    @Override
    protected void onDataReady(ModelNotifier notifier) {
        // Rebinding both text and button keeps them in step whenever the base class reports data
        // ready.
        bindProgramInfo();
        refreshVipButton();
    }

    
    /**
     * Every call restarts the inline preview from the beginning, because each button refresh ends
     * here.
     */
    private void showPreview() {
        autoPlayPreview = false;
        playImage.setVisibility(View.GONE);
    	
    	// Cover choice order: a size-matched variant of the as-photo using the view's current
    	// size, then the plain photo, else the cover is hidden.
    	if (program != null && !TextUtils.isEmpty(program.getAsPhoto())) {
            String photoUrl = program.findSuitablePhoto(videoImage.getWidth(), videoImage.getHeight());
            videoImage.loadImage(photoUrl, "");
            videoImage.setVisibility(View.VISIBLE);
        } else if (program != null && !TextUtils.isEmpty(program.getPhoto())) {
        	videoImage.loadImage(program.getPhoto(), "");
        	videoImage.setVisibility(View.VISIBLE);
	    } else {
        	videoImage.setVisibility(View.GONE);
	    }
		// previewAllowed is never cleared here, so playback depends only on having a program with
		// a preview URL.
		if (previewAllowed && program != null && !TextUtils.isEmpty(program.getPreviewUrl())) {
			progressBar.setVisibility(View.VISIBLE);
			// The weak reference lets the posted UI updates skip a page that has been collected or
			// is finishing.
			final WeakReference<Activity> activityRef = new WeakReference<Activity>(this);
			
			videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer m) {
					// Playback starts only if the page is not finishing; the overlay changes are
					// then posted to the main thread.
					if (!YogaOneSongDetailActivity.this.isFinishing()) {
						if (videoPlayer != null) {
							videoPlayer.start();
						}
						MainThread.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								Activity activity = activityRef.get();
								if (activity!= null && !activity.isFinishing()) {
									progressBar.setVisibility(View.GONE);
					                videoImage.setVisibility(View.GONE);
					                playImage.setVisibility(View.GONE);
					                // The border becomes focusable only once the video is
					                // prepared, so the D-pad cannot land on it while loading.
					                playerBorder.setClickable(true);
					                playerBorder.setFocusable(true);
					                playerBorder.setFocusableInTouchMode(false);
								}
							}
						});
					}
				}
			});
			
			videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// When the preview ends the player view is hidden and the play icon and cover
					// return.
					MainThread.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							Activity activity = activityRef.get();
							if (activity!= null && !activity.isFinishing()) {
								playImage.setVisibility(View.VISIBLE);
								videoImage.setVisibility(View.VISIBLE);
								videoPlayer.setVisibility(View.GONE);
							}
						}
					});
				}
			});
			
			videoPlayer.setVideoURI(Uri.parse(program.getPreviewUrl()));
			// Playback is also started here directly, before the prepared callback fires.
			videoPlayer.start();
		} else {
			videoPlayer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
    }
    
    /**
     * Stopping, not pausing, releases the stream; a later preview needs showPreview to set the URI
     * again.
     */
    private void pausePreview() {
        if (videoPlayer != null) {
            previewPaused = true;
            videoPlayer.stopPlayback();
        }
    }
    
    
    /**
     * Only the success of the stats call matters here; the text is rebound on the main thread and
     * no stats are read in this class.
     */
    private void loadPlayRecord() {
        TrainPlanManager.getInstance().fetchProgramStat(YogaOneSongDetailActivity.this, program.getId(), new ApiTask.TypedCallback<ProgramStatResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProgramStatResponse result) {
                if (BaseResponse.isSuccess(result)) {
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            bindProgramInfo();
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Collects only daily video ids missing from the video cache and fetches them in one request.
     * Example: dailies with video ids 11 and 12 where 11 is cached send [12]; if all are cached no
     * request is made.
     */
    private void loadRelatedData() {
        if (program.getProgramDailyList() != null) {
            List<Integer> vids = new ArrayList<Integer>();
            for (ProgramDaily daily : program.getProgramDailyList()) {
                Video video = VideoManager.getInstance().getVideo(daily.getVideoId());
                if (video == null) {
                    vids.add(daily.getVideoId());
                }
            }
            if (vids.size() > 0) {
                VideoManager.getInstance().fetchVideosByIds(this, vids, new ApiTask.TypedCallback<VideoListResponse>(){
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, VideoListResponse result) {
                        if (BaseResponse.isSuccess(result)) {
                            reloadData();
                        }
                    }
                });
            }
        }

        // Only the first coach is checked, and fetched only on a cache miss; a null id skips the
        // lookup.
        Long userId = Program.getFirstCoach(program);
        if (userId != null && UserManager.getInstance().getUser(userId.longValue()) == null) {
            UserManager.getInstance().fetchUsers(this, Arrays.asList(userId), new ApiTask.TypedCallback<UserListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, UserListResponse result) {
                    if (BaseResponse.isSuccess(result)) {
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                bindProgramInfo();
                            }
                        });
                    }
                }
            });
        }
    }
    
    /**
     * Views are looked up on each call because this runs from several async callbacks; nothing
     * happens while program is null.
     */
    private void bindProgramInfo() {
    	TextView tvTitle = (TextView) findViewById(R.id.program_title);
    	TextView tvMusicName = (TextView) findViewById(R.id.music_name);
    	TextView tvDescription = (TextView) findViewById(R.id.program_info);
    	TextView tvHardness = (TextView) findViewById(R.id.hardness);
    	TextView tvTime = (TextView) findViewById(R.id.time);
    	
    	if (program != null) {
    		tvTitle.setText(program.getTitle());
    		tvMusicName.setText(program.getSubtitle());
    		tvDescription.setText(program.getDescSimple());
    		// Time and difficulty are set only when at least one daily exists; the time uses the
    		// first daily's video.
    		if (program.getProgramDailyList() != null && program.getProgramDailyList().size() > 0) {
		        // The duration in seconds is converted to milliseconds and formatted as minutes
		        // within the hour. For example, 330 s gives 330000 ms and is shown as "05".
		        // The stats may answer before the daily videos: the time is set once they are in.
		        Video dailyVideo = getDailyVideo(program.getProgramDailyList().get(0).getId());
		        if (dailyVideo != null) tvTime.setText("时间：" + DateFormat.format("mm", dailyVideo.getTime() * 1000) +"分钟");
	    		// Difficulty 1, 2 and 3 map to three level labels; any other value leaves only the
	    		// prefix.
	    		switch (program.getDifficulty()) {
				case 1:
					tvHardness.setText("难度：" + "初级");
					break;
				case 2:
					tvHardness.setText("难度：" + "中级");
					break;
				case 3:
					tvHardness.setText("难度：" + "高级");
					break;
				default:
					tvHardness.setText("难度：");
					break;
				}
    		}
    	}
    }
    
    // True while a purchased pay program has not yet reached its failure time.
    private boolean isPreviewExpired() {
        return payProgram != null && payProgram.getFailureTime().getTime() > System.currentTimeMillis();
    }

    /**
     * The work is posted to the main thread and dropped if the page is not resumed, so refreshes
     * arriving while paused have no effect until a later call.
     */
    private synchronized void refreshVipButton() {
    	MainThread.postOnMainThread(new Runnable() {
    		@Override
    		public void run() {
    			if (YogaOneSongDetailActivity.this.isResumed()) {
    				Button vipBtn = (Button) findViewById(R.id.vip);
                    // VIP, an unexpired purchased program, or a free program (flag fee 0) all get
                    // the same full-video label; the same three conditions decide the click in
                    // onVideoVipClick.
                    if (UserSession.getInstance().isVip()) {
    					vipBtn.setText("播放完整教学视频");
    	            } else if (isPreviewExpired()) {
    					vipBtn.setText("播放完整教学视频");
    	            } else if (program != null && program.getFlagFee() == 0) {
    					vipBtn.setText("播放完整教学视频");
    	            } else {
    					vipBtn.setText("开通会员尊享课程");
    	            }
    				showPreview();
    			}
    		}
    	});
    }
    
    /**
     * Maps the daily id to its video id through the program, then reads the video cache; the
     * result can be null until loadRelatedData fills it.
     */
    private Video getDailyVideo(int dailyId) {
    	return VideoManager.getInstance().getVideo(Program.getDailyVideoId(program, dailyId));
    }
    
    // handle event
    
    public void onMoreInfoClick(View view) {
	    if (program != null) {
		    String title = program.getTitle();
		    String desc = program.getDescSimple();
		    if (!TextUtils.isEmpty(desc)) {
			    Navigator.openProgramDescription(asPageContext(), title, desc);
		    }
	    }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }    
    
    @Override
    public void onBackPressed() {
    	// With a popup held, back only dismisses it; the reference is cleared even if dismiss
    	// throws, so the next back leaves the page.
    	if (popupWindow != null) {
    		try {
    			popupWindow.dismiss();
    		} catch (Exception e) {
    			
    		} finally {
    			popupWindow = null;
    		}
    	} else {
	    	if (fromDeepLink) {
	    		Navigator.openMainActivity(asPageContext());
	    	}
	    	
	        super.onBackPressed();
    	}
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // The purchase is checked on every resume so a purchase made on another page updates the
        // label when the user returns.
        PurchaseManager.getInstance().loadPayProgram(this, programId, new ApiTask.TypedCallback<ProgramPurchaseResponse>() {

            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 httpResponse,
                    ProgramPurchaseResponse response) {

                if (BaseResponse.isSuccess(response) && ProgramPurchaseResponse.isPurchased(response)) {
                    payProgram = response.getPayProgram();
                    refreshVipButton();
                }
            }
        });
        
        // Returning from a player, login or payment page shows the still-image state with the
        // player hidden.
        if (previewRequested) {
        	reloadData();
            playImage.setVisibility(View.VISIBLE);
            videoImage.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            // Only reached before showPreview has first run, since that clears autoPlayPreview.
            if (playImage.getVisibility() == View.GONE && autoPlayPreview) {
                if (videoPlayer != null) {
                    videoPlayer.start();
                }
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped on every pause, so leaving the page always ends the preview stream.
        pausePreview();
        
    }
    
    @Override
    public void onDestroy() {
	    focusHelper = null;
	    DialogUtil.clearViewMemory(findViewById(R.id.rootView));
        // Nulling the player makes the null checks in other methods skip it after destruction.
        if (videoPlayer != null) {
            videoPlayer.stopPlayback();
            videoPlayer = null;
        }
        unbindDrawables(findViewById(R.id.rootView));
	    EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    
    
    @Override
	public void onEvent(String action, Object param) {
		// Only the train recovery action is handled; the reload runs on the main thread because
		// events may arrive on another thread.
		if ("NOTIFICATION_TRAIN_RECOVERY".equals(action)) {
			MainThread.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					reloadData();
				}
			});
		}
	}
    
    /**
     * Does nothing for a program without dailies.
     */
    private void playFirstDailyVideo() {
    	if (program != null && program.getProgramDailyList() != null && program.getProgramDailyList().size() > 0) {
    		ProgramDaily daily = program.getProgramDailyList().get(0);
    		Navigator.openVideoPlayer(asPageContext(), daily);
    	}
    }
    
    public void onVideoVipClick(View view) {
	        // Entitled users must also be logged in; otherwise login opens first and the video is
	        // not played in this call.
	        if (UserSession.getInstance().isVip() || isPreviewExpired() || (program != null && program.getFlagFee()==0)) {
	        	previewRequested = true;
            	if (!UserSession.getInstance().isLoggedIn()) {
            		Navigator.openWeChatLogin(asPageContext());
            	} else {
            		playFirstDailyVideo();
            	}
	        } else {
	        	// The preview is stopped before opening payment, and the click source is recorded
	        	// in the shared extra params.
	        	pausePreview();
	        	previewRequested = true;
	            extraParams.put("click", "ProgramItem");
	            Navigator.openMemberPayment(asPageContext(), extraParams);
	        }
    }
    
}
