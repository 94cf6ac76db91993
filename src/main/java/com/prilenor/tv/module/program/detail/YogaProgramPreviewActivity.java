/*
 * Shows a preview page for one training program to a user who is not a member, then sends them on
 * to the full detail page once they qualify. initPage finds the program id from the extras or a
 * deep-link query, checks whether it was purchased, takes the program from the TrainPlanManager
 * cache or fetches it, and then calls showProgram. showProgram builds the plan, looks up missing
 * daily videos and sets the first focus. onDataReady loads the poster, prepares the preview video
 * and fills the horizontal grid of daily items. Grid focus depends on the shared fields
 * scrollState, suppressFocusScroll and focusedItemView, which move the focusHelper frame onto the
 * last selected item or clear it.
 */
package com.prilenor.tv.module.program.detail;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.HostContext;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.Program;
import com.talrizo.core.bean.ProgramDaily;
import com.talrizo.core.bean.Video;
import com.talrizo.core.bean.plan.TrainingPlan;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.ProgramListResponse;
import com.talrizo.core.bean.response.ProgramPurchaseResponse;
import com.talrizo.core.bean.response.VideoListResponse;
import com.talrizo.core.member.MemberActivityManager;
import com.talrizo.core.a.program.TrainPlanManager;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.video.VideoManager;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.gridview.HorizontalGridView;
import com.talrizo.core.ui.gridview.OnChildSelectedListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.prilenor.tv.R;
import com.prilenor.tv.app.AppConfig;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.module.billing.pay.PaymemberHelper;
import com.prilenor.tv.ui.video.VideoView;
import com.prilenor.tv.util.DialogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 体验课程页
 */
@Deprecated
public class YogaProgramPreviewActivity extends BaseActivityTV implements EventBus.EventListener {
	
	/**
	 * Runs before base creation: opens the login page from whichever activity is on top. Any
	 * exception, including a failed HostContext cast or a null top activity, is swallowed so the
	 * page still gets created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			Navigator.openLogin2((HostContext) AppManager.getInstance().getTopActivity());
		}catch(Exception e){
			
		}
		super.onCreate(savedInstanceState);
	}
	
    private Button paymemberButton;
    private Button reviewButton;
    private PreviewAdapter adapter;
    private TextView programNameView;
    private TextView programInfoView;
    private HorizontalGridView gridView;
    private ProgressBar progressBar;

    private View programLayout;
    private TextView moreInfoView;
    private View playerBorder;
    private TextView videoCountView;
    private ImageView playImage;
    /**
     * Null until taken from the cache or from the first entry of a fetch response; many handlers
     * read it after that point.
     */
    private Program program;
    private int pendingPosition = 0;
    private int gridRows = 0;
    private int gridColumns = 0;
    /**
     * Together with focusedItemView, records the last grid child reported by onChildSelected;
     * focusItemContent and showItemTexts act on that view.
     */
    private int selectedPosition = 0;
    /**
     * When true, idle scroll states and global focus changes no longer move the focus frame back
     * onto the selected item.
     */
    private boolean suppressFocusScroll = false;
    private View focusedItemView;
    /**
     * Latest RecyclerView scroll state; the global focus listener refocuses an item only while
     * this is idle.
     */
    private int scrollState;
    /**
     * Plan built from program in loadProgramDetail; onDataReady takes the grid items and their
     * count from it.
     */
    private TrainingPlan programDetail;
    private int programId;
    private VideoView videoView;
    /**
     * Computed once in initPage from the VIP flag and the member deadline; every grid item shows
     * the lock image while this is true.
     */
    private boolean showLockIcon = true;
    private boolean launchedFromLink = false;
    /**
     * Set by pausePreview when it stops a playing preview, so onResume rebuilds the data instead
     * of just restarting the video.
     */
    private boolean stoppedByUser = false;
    /**
     * Stays true until the first onDataReady; onResume only restarts the video while this is still
     * true.
     */
    private boolean previewPending = true;
    private LazyLoadingImageView previewImage;
    /**
     * When non-null, a back press only dismisses it.
     */
    private PopupWindow popupWindow;
    private boolean previewAllowed = false;
	private boolean freeProgram = false;

    @Override
    protected void initPage(Bundle extraInfo) {
    	// The layout must be set first because every findViewById call below depends on it.
    	setContentView(R.layout.activity_program_preview);
    	previewAllowed = !AppConfig.getInstance().isPreviewRestricted();
    	showLockIcon = !UserSession.getInstance().isVip() && ! PaymemberHelper.isMemberDeadlineValid();
		// Registration is matched by unregister in onDestroy; onEvent only reacts to this one
		// notification.
		EventBus.getInstance().register(this, "NOTIFICATION_TRAIN_RECOVERY");

        // -1 marks a missing id; the deep-link query is tried only then.
        programId = extraInfo.getInt("KEY_I_PROGRAM_ID", -1);
		freeProgram = extraInfo.getBoolean("KEY_B_FREE_PROGRAM", false);

		if (programId == -1) {
			Uri data = getIntent().getData();
			if(data != null) {
				List<String> idList = data.getQueryParameters("id");
				if (idList != null) {
					// The first value that parses wins, so the query ?id=x&id=42 gives 42. Values
					// that fail to parse are skipped silently.
					for (int i = 0; i < idList.size(); i++) {
						try {
							programId = Integer.parseInt(idList.get(i));
							break;
						} catch (Exception ex) {
						}
					}
				}

				// A deep link counts as external only for a non-member and only for the osyg
				// scheme with host com.prilenor.tv; in that case back opens the main activity before
				// this page closes.
				if(!isAnyMember() && "osyg".equals(data.getScheme()) && "com.prilenor.tv".equals(data.getHost())) {
					launchedFromLink = true;
				}
			}
		}
        // With no usable id from either source, the page closes before any view or request is set
        // up.
        if (programId == -1) {
            finish();
            return;
        }
		showLoading();

		// These parameters are passed on to the member payment page, with a "click" key added
		// later to tell which control was used.
		this.extraParams.put("from", "ProgramPreview");
		this.extraParams.put("id", String.valueOf(programId));
        // Runs in the background while the rest of setup continues. If the response succeeds and
        // shows a purchase, the detail page is opened with CLEAR_TOP and this page finishes.
        PurchaseManager.getInstance().loadPayProgram(getContext(), programId, new ApiTask.TypedCallback<ProgramPurchaseResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProgramPurchaseResponse data) {
				hideLoading();

				if(BaseResponse.isSuccess(data) && ProgramPurchaseResponse.isPurchased(data)) {
					Intent intent = new Intent(getContext(), YogaProgramDetailActivity.class);
					intent.putExtra("KEY_I_PROGRAM_ID", programId);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(intent);

					finish();
				}
			}
		})
        ;

        initFocusView();
        focusHelper.setFocusScale(1.2f);

        // 功能列表
        gridView = (HorizontalGridView) findViewById(R.id.gridView);
        setupGridListeners(gridView);
        adapter = new PreviewAdapter();
        gridView.setAdapter(adapter);
        // A single row makes the grid a horizontal strip of daily items.
        gridView.setNumRows(1);

        programLayout = findViewById(R.id.program_layout);
        paymemberButton = (Button) findViewById(R.id.paymember);
        reviewButton = (Button) findViewById(R.id.review);
        moreInfoView = (TextView) (programLayout.findViewById(R.id.more_info));
        programNameView = (TextView) (programLayout.findViewById(R.id.program_name));
        programInfoView = (TextView) (programLayout.findViewById(R.id.program_info));
        videoCountView = (TextView) (programLayout.findViewById(R.id.video_count));

        playerBorder = findViewById(R.id.player_border);

        videoView = (VideoView) findViewById(R.id.videoplayer);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        previewImage = (LazyLoadingImageView) findViewById(R.id.video_img);
        playImage = (ImageView) findViewById(R.id.play_img);

        if(this.freeProgram) {
			paymemberButton.setText("免费观看");
		}
		// Opens the full player for the preview URL. onDataReady makes the border unclickable
		// during preparation and onPrepared makes it clickable again.
		playerBorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigator.openVideoPlayer(asPageContext(), program.getPreviewUrl(), true, true);
			}
		});

        // Only attached to the pay button: when the button gains focus, grid focus and the item
        // focus frame are cleared.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    gridView.clearFocus();
                    showItemTexts();
                }
            }
        };
        paymemberButton.setOnFocusChangeListener(focusChangeListener);

        programLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    highlightProgram();
                } else {
                    unhighlightProgram();
                }
            }
        });
        // Hover enter and exit mirror focus gain and loss for pointer input. Returning true
        // consumes every hover event.
        programLayout.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    highlightProgram();
                }else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    unhighlightProgram();
                }
                return true;
            }
        });

		// Member activities are loaded with the enabled flag on only in a debug configuration.
		boolean activitiesEnabled = AppConfig.getInstance().isDebug();
		MemberActivityManager.getInstance().loadActivities(this, activitiesEnabled, null);

        TrainPlanManager.getInstance().markProgramSeen(this, programId);
        // A cache miss starts a fetch by id. Its failure path shows an error and finishes the
        // page; success shows the first returned program.
        program = TrainPlanManager.getInstance().getProgram(programId);
        if (program == null) {
            showLoading();
            TrainPlanManager.getInstance().refreshProgramsByIds(getContext(), Arrays.asList(programId), new ApiTask.TypedCallback<ProgramListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProgramListResponse data) {
                    hideLoading();
                    // Covers a failed response, a null program list and an empty one; each case
                    // shows the error dialog and closes the page.
                    if(!BaseResponse.isSuccess(data) || data.getPrograms() == null || data.getPrograms().size() <= 0) {
						DialogUtil.showError(getContext(), data);
                        finish();
                    } else {
                    	program = data.getPrograms().get(0);
                        // showProgram touches views, so it is posted to the main thread from the
                        // network callback.
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgram();
                            }
                        });
                    }
                }
            });
        } else {
            showProgram();
        }
    }

    /**
     * Focused look for the program block: dark text on light grey, "更多" label, and the focus frame
     * moved onto the block after any grid item texts are shown.
     */
    private void highlightProgram() {
        gridView.clearFocus();
        showItemTexts();

        moreInfoView.setText("更多");
        moreInfoView.setTextColor(Color.BLACK);
        videoCountView.setTextColor(Color.BLACK);
        programNameView.setTextColor(Color.BLACK);
        programInfoView.setTextColor(Color.BLACK);

        programLayout.setBackgroundColor(0xffe5e5e5);
        focusHelper.startSelectViewFocus(programLayout);
    }
    /**
     * Restores the unfocused look: white text, ">>" label, transparent background and no focus
     * frame.
     */
    private void unhighlightProgram() {
        moreInfoView.setText(">>");
        moreInfoView.setTextColor(Color.WHITE);
        videoCountView.setTextColor(Color.WHITE);
        programNameView.setTextColor(Color.WHITE);
        programInfoView.setTextColor(Color.WHITE);
        programLayout.setBackgroundColor(Color.TRANSPARENT);
        focusHelper.clearFocus();
    }

    /**
     * Order: fill the title and summary, build the plan, reload, fetch any missing daily videos,
     * then choose initial focus. The plan must exist before reloadData so onDataReady can fill the
     * grid.
     */
    private void showProgram() {
        ((TextView) (findViewById(R.id.program_name))).setText(program.getTitle());
        ((TextView) (findViewById(R.id.program_info))).setText(program.getDescSimple());
        findViewById(R.id.program_name).requestFocusFromTouch();

        loadProgramDetail();

        reloadData();

        loadProgramIfMissing();

        gridView.clearFocus();
        // When previews are allowed, the review button is hidden and the pay button takes focus;
        // otherwise the review button is shown and focused.
        if(previewAllowed) {
            reviewButton.setVisibility(View.GONE);
            paymemberButton.requestFocus();
        } else {
            reviewButton.setVisibility(View.VISIBLE);
            reviewButton.requestFocus();
        }
    }

    /**
     * Wires the grid so that the focus frame follows the selected item only while the grid is at
     * rest, and item texts stay visible while it scrolls.
     */
    private void setupGridListeners(HorizontalGridView rgv) {

        rgv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                // At rest the frame moves back onto the selected item's content. Any other state
                // shows the item texts and removes the frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!suppressFocusScroll) {
                        focusItemContent();
                    }
                } else {
                    showItemTexts();
                }
            }
        });

        rgv.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (scrollState == HorizontalGridView.SCROLL_STATE_IDLE && !suppressFocusScroll) {
                    focusItemContent();
                }
            }
        });

        // isChildSelectable returns false, so the else branch runs: item texts are shown and the
        // position and view are recorded whenever a view is given.
        rgv.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                if(isChildSelectable(position)) {
                    if (gridRows > 0 && gridColumns > 0) {
                        pendingPosition = 0;
                        selectedPosition = position;
                        focusedItemView = view;
                    }
                } else {
                    showItemTexts();
                    if(view != null) {
                        selectedPosition = position;
                        focusedItemView = view;
                    }
                }
            }
        });
    }


    /**
     * Returns false for every position, which makes onChildSelected always take its non-selectable
     * branch.
     */
    private boolean isChildSelectable(int position) {
        return false;
    }

    /**
     * Routes d-pad keys between the pay button, review button, program block, player border and
     * grid. For example, right from review goes to pay, and right from pay goes into the grid.
     * Keys not handled here go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up from the selected view that holds the focus frame returns to the pay button.
                if (focusHelper.getFocusView().isSelected()) {
                    gridView.clearFocus();
                    paymemberButton.requestFocus();
                    showItemTexts();
                    break;
                }
                handled = super.onKeyDown(keyCode, event);
                break;
            // Down moves into the grid and frames the last selected item, except from the program
            // block, which uses default handling.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if(programLayout.isFocused()) {
                    handled = super.onKeyDown(keyCode, event);
                    break;
                }
                gridView.requestFocus();
                focusItemContent();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if(paymemberButton.isFocused() || programLayout.isFocused()) {
                    gridView.clearFocus();
                    // When previews are allowed, left goes to the player border only after
                    // onPrepared made it focusable; otherwise the key is consumed with no move.
                    if(previewAllowed) {
                        if(playerBorder.isFocusable()) {
                            playerBorder.requestFocus();
                            showItemTexts();
                        }
                        break;
                    }
                    reviewButton.requestFocus();
                    showItemTexts();
                    break;
                }
                handled = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if(programLayout.isFocused()) {
                    gridView.clearFocus();
                    reviewButton.requestFocus();
                    showItemTexts();
                    break;
                }
                if(paymemberButton.isFocused()) {
                    gridView.requestFocus();
                    focusItemContent();
                    break;
                }
                if(reviewButton.isFocused()) {
                    gridView.clearFocus();
                    paymemberButton.requestFocus();
                    showItemTexts();
                    break;
                }
                // fall
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        // True for every case handled here, and otherwise the base class result.
        return handled;
    }

    /**
     * Places the focus frame on the itemContent child of the last selected item. It does nothing
     * until an item has been selected.
     */
    private void focusItemContent() {
        if (focusedItemView != null) {
            View view = focusedItemView.findViewById(R.id.itemContent);
            focusHelper.focus(view, true);
        }
    }

    /**
     * Makes the selected item's title and time texts visible and removes the focus frame, which is
     * cleared even when no item is selected.
     */
    private void showItemTexts() {
        if (focusedItemView != null) {
            View titleView = focusedItemView.findViewById(R.id.hide_textview);
            View timeView = focusedItemView.findViewById(R.id.hide2_textview);
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
            }
            if (timeView != null) {
                timeView.setVisibility(View.VISIBLE);
            }
        }
        focusHelper.clearFocus();
    }

    /**
     * Returning from login or payment is where the redirects happen: a member goes to the detail
     * page with the deep-link data; a free program with a logged-in user goes there without it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(UserSession.getInstance().isVip() || PaymemberHelper.isMemberDeadlineValid()) {
			Uri data = getIntent().getData();
			Navigator.openProgramDetail(asPageContext(), programId, data);
            finish();
            return;
        }

		if(this.freeProgram && UserSession.getInstance().isLoggedIn()) {
			Navigator.openProgramDetail(asPageContext(), programId);
			finish();
			return;
		}

        // The play icon is gone only once preparation has finished; a preview stopped by
        // pausePreview is rebuilt through reloadData, while one that never reached onDataReady is
        // just started again.
        if (playImage.getVisibility() == View.GONE) {
            if (stoppedByUser) {
                reloadData();
            } else if (previewPending) {
                if (videoView != null) {
                    videoView.start();
                }
            }
        }
        // Every resume resets focus to the pay button.
        showItemTexts();
        gridView.clearFocus();
        paymemberButton.requestFocus();
    }

    /**
     * Uses the cached plan for the program, or builds one from the program when none is cached.
     * With no program it only hides the loading indicator.
     */
    private void loadProgramDetail() {
        if(program != null) {
			programDetail = TrainPlanManager.getInstance().getPlan(program.getId());
			if(programDetail == null) {
				programDetail = TrainPlanManager.createPlan(program);
			}
        } else {
            hideLoading();
        }
    }

    /**
     * Fetches the program when it is still null, taking the first returned entry only on success.
     * Either way, loading continues with the missing videos.
     */
    private void loadProgramIfMissing() {
        if(program == null) {
            TrainPlanManager.getInstance().refreshProgramsByIds(this, Arrays.asList(programId), new ApiTask.TypedCallback<ProgramListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProgramListResponse data) {
                    if(BaseResponse.isSuccess(data)) {
                        program = data.getPrograms().get(0);
                        loadMissingVideos();
                    }
                }
            });
        } else {
            loadMissingVideos();
        }
    }

    /**
     * Collects the video ids of daily entries not in the VideoManager cache. For days with videos
     * 5, 7 and 9 where only 7 is cached, it fetches [5, 9]. Repeated ids are not merged. The plan
     * is rebuilt and reloaded after a successful fetch, or at once when nothing is missing.
     */
    private void loadMissingVideos() {
        if(program != null && program.getProgramDailyList() != null) {
            List<Integer> missingVideos = new ArrayList<Integer>();
            for (ProgramDaily pd : program.getProgramDailyList()) {
                if(VideoManager.getInstance().getVideo(pd.getVideoId()) == null) {
                    missingVideos.add(pd.getVideoId());
                }
            }
            if(missingVideos.size() > 0) {
                VideoManager.getInstance().fetchVideosByIds(getContext(), missingVideos, new ApiTask.TypedCallback<VideoListResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, VideoListResponse data) {
                        if(BaseResponse.isSuccess(data)) {
                            loadProgramDetail();
                            reloadData();
                        }
                    }
                });
            } else {
                loadProgramDetail();
                reloadData();
            }
        }
    }

    /**
     * Clears previewPending and shows the poster when one exists. It prepares the preview video
     * only if previews are allowed and a URL exists, then fills the grid from the plan.
     */
    @Override
    protected void onDataReady(ModelNotifier modelNotifier) {
        previewPending = false;
        if(program != null && !TextUtils.isEmpty(program.getPhoto())) {
            previewImage.loadImageDefault(program.getPhoto(), "");
            previewImage.setVisibility(View.VISIBLE);
        } else {
            previewImage.setVisibility(View.GONE);
        }
        if (previewAllowed && program != null && !TextUtils.isEmpty(program.getPreviewUrl())) {
            // The border stays unclickable and the spinner stays visible until the player reports
            // it is prepared.
            playerBorder.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.parse(program.getPreviewUrl()));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Prepare can finish after the page starts closing; the guard keeps playback
                    // from starting on a finishing page.
                    if (!isFinishing()) {
                        if (videoView != null) {
                            videoView.start();
                        }
                        // View changes are posted to the main thread. Hiding the play icon here is
                        // what onResume later checks to decide whether to restart.
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                previewImage.setVisibility(View.GONE);
                                playImage.setVisibility(View.GONE);
                                playerBorder.setClickable(true);
                                playerBorder.setFocusable(true);
                                playerBorder.setFocusableInTouchMode(false);
                            }
                        });
                    }
                }
            });

            // At the end the play icon returns and the video view is hidden, so onResume no longer
            // restarts playback.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if(!isFinishing() && videoView != null) {
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                playImage.setVisibility(View.VISIBLE);
                                videoView.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        } else {
            // With no playable preview, the video view and spinner are hidden, leaving the poster
            // or an empty area.
            videoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        // Syncs the plan schedule before listing items. The label shows the adapter count, for
        // example "课程共7节" for seven items.
        if (programDetail != null) {
            TrainPlanManager.getInstance().syncPlanSchedule(programDetail, false);
            adapter.setItems(TrainingPlan.getItemsByMode(programDetail));
            adapter.notifyDataSetChanged();
            videoCountView.setText("课程共" + adapter.getItemCount() + "节");
        }
    }

    /**
     * Acts only while the video is playing, and marks the stop so onResume rebuilds the preview.
     * Called on pause and before each navigation away.
     */
    private void pausePreview() {
        if (videoView != null && videoView.isPlaying()) {
            stoppedByUser = true;
            videoView.stopPlayback();
        }
    }

    public void onVideoReviewClick(View view) {
		Navigator.openVideoPlayer(asPageContext(), program.getPreviewUrl(), true, true);
    }

    /**
     * A free program sends the user to WeChat login. Otherwise the payment page opens with the
     * button recorded as the click source.
     */
    public void onPaymemberClick(View view) {
        pausePreview();
		if(this.freeProgram) {
			Navigator.openWeChatLogin(asPageContext());
		} else {
			this.extraParams.put("click", "PaymentButton");
			Navigator.openMemberPayment(asPageContext(), this.extraParams);
		}
    }

    /**
     * The preview is paused whenever a program is loaded, but the description page opens only when
     * the summary text is not empty.
     */
    public void onMoreInfoClick(View view) {
        if (program != null) {
            pausePreview();
            String title = program.getTitle();
            String desc = program.getDescSimple();
            if (!TextUtils.isEmpty(desc)) {
                Navigator.openProgramDescription(asPageContext(), title, desc);
            }
        }
    }

    /**
     * Maps a daily id to its video id through Program.getDailyVideoId, then reads the video cache.
     * The result is null when the video is not cached yet.
     */
    private Video getDailyVideo(int position) {
		return VideoManager.getInstance().getVideo(Program.getDailyVideoId(program, position));
    }

    /**
     * A recovery notification rebuilds the plan and reloads on the main thread, since the event
     * can arrive from another thread.
     */
    @Override
    public void onEvent(String notification, Object obj) {
        if (notification.equals("NOTIFICATION_TRAIN_RECOVERY")) {
            MainThread.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    loadProgramDetail();
                    reloadData();
                }
            });
        }
    }

    /**
     * The first back press only dismisses the popup, ignoring errors, and always clears the field.
     * A later press leaves the page, opening the main activity first when the page was launched
     * from the external link.
     */
    @Override
    public void onBackPressed() {
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception ignored) {
            } finally {
                popupWindow = null;
            }
        } else {
            if (launchedFromLink) {
                Navigator.openMainActivity(asPageContext());
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePreview();
    }

    /**
     * Unregisters from the bus, stops the player and unbinds drawables under rootView before the
     * base teardown.
     */
    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        adapter = null;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        unbindDrawables(findViewById(R.id.rootView));
        super.onDestroy();
    }

    /**
     * Inflated without a parent. Each item is made focusable in touch mode with a transparent
     * background, and all items share one click listener.
     */
    private View createItemView() {
        View testView = LayoutInflater.from(getSelf()).inflate(R.layout.program_preview_item, null, false);
        testView.setEnabled(true);
        testView.setClickable(true);
        testView.setFocusable(true);
        testView.setFocusableInTouchMode(true);
        testView.setBackgroundColor(getSelf().getResources().getColor(R.color.transparent));
        testView.setOnClickListener(itemClickListener);
        return testView;
    }

    /**
     * Every item leads to the payment page, whichever day it shows, after pausing the preview and
     * restoring item texts.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pausePreview();
            showItemTexts();
			extraParams.put("click", "ProgramItem");
			Navigator.openMemberPayment(asPageContext(), extraParams);
        }
    };

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the plan's daily items. A single view type is used, and holders come from
     * createItemView.
     */
    private class PreviewAdapter extends RecyclerView.Adapter {

        List<? extends TrainingPlan.DailyItem> items;

        public PreviewAdapter() {
            super();
        }
        public void setItems(List<? extends TrainingPlan.DailyItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newItemViewHolder(parent, viewType);
        }

        public ItemViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            View testView = createItemView();
            return new ItemViewHolder(testView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TrainingPlan.DailyItem pd = items.get(position);
            // The item's daily id, not its adapter position, is what selects the video.
            Video video = getDailyVideo(pd.getDailyId());

            holder.itemView.setTag(position);
            View lockImg = holder.itemView.findViewById(R.id.lock_Img);
            LazyLoadingImageView photo = (LazyLoadingImageView) holder.itemView.findViewById(R.id.photo);
            TextView hideTextView = (TextView) holder.itemView.findViewById(R.id.hide_textview);
            TextView hide2TextView = (TextView) holder.itemView.findViewById(R.id.hide2_textview);

            lockImg.setVisibility(showLockIcon ? View.VISIBLE : View.GONE);
            // When the video is not cached yet, the image and texts are cleared so a recycled view
            // does not show another day's data.
            if (video == null) {
                photo.setImageBitmap(null);
                hideTextView.setText(null);
                hide2TextView.setText(null);
            } else {
                photo.loadImageDefault(video.getPhoto(), "320");
                hideTextView.setText(video.getTitle());
                // The video time is treated as seconds and multiplied into milliseconds for the
                // minute:second format, so 90 becomes 90000.
                hide2TextView.setText("时间 " + DateFormat.format("mm:ss", video.getTime() * 1000));
            }
        }

        @Override
        public int getItemCount() {
            // Zero until setItems is called, so the grid stays empty before onDataReady.
            return items != null ? items.size() : 0;
        }
    }
}
