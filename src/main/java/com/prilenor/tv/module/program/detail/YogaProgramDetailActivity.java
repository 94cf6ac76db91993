/*
 * Shows one training program on a TV screen. It takes the program id from the intent extras or
 * from a link URI, checks in the background whether the program was purchased, and loads the
 * program, its training plan and any daily videos not yet cached. It then shows a preview video, a
 * cover image and a one-row grid of daily lessons. D-pad keys, focus, hover and scroll listeners
 * move the shared focusHelper highlight between the pay button, the description panel, the preview
 * frame and the grid cell held in selectedView. A lesson click checks free status, login, VIP and
 * the purchased flag, in that order, before the player opens.
 */
package com.prilenor.tv.module.program.detail;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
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
import com.talrizo.core.util.EventUtils;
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

public class YogaProgramDetailActivity extends BaseActivityTV implements EventBus.EventListener {

    /**
     * Cleared by onDataReady when the preview starts and set again by pausePreview; onResume
     * restarts the preview only while this is true and the play icon is hidden.
     */
    private boolean playOnResume = true;
    /**
     * Set by stopPreview before the page hands off to payment, a player or the description page;
     * onResume then reloads and resets to the cover state instead of resuming.
     */
    private boolean stoppedByUser = false;
    /**
     * True only for a non-member who arrived through a link whose scheme and host both match; back
     * press then opens the main screen before this page finishes.
     */
    private boolean fromExternalLink = false;
    /**
     * When non-null, a back press only dismisses it and clears the field; it does not leave the
     * page.
     */
    private PopupWindow popup;
    private VideoView videoView;
    private ProgressBar progressBar;
    private View playerBorder;
    private ImageView playImage;
    /**
     * Last grid cell reported by onChildSelected; focusItemContent highlights it and
     * restoreItemHints re-shows its text.
     */
    private View selectedView;

    /**
     * Latest RecyclerView scroll state; global focus changes move the highlight only while this is
     * idle.
     */
    private int scrollState;
    private boolean scrolling = false;
    private int viewportWidth = 0;
    private int viewportHeight = 0;
    private int pendingOffset = 0;
    private int selectedPosition = 0;

    private HorizontalGridView gridView;
    private ProgramAdapter adapter;

    private Button payButton;
    private TextView moreInfoView;
    private TextView programNameView;
    private TextView programInfoView;

    private LazyLoadingImageView videoImage;
    /**
     * Plan taken from the TrainPlanManager cache or built from program; after syncing, its items
     * fill the adapter in onDataReady.
     */
    private TrainingPlan programDetail;

    private View programLayout;
    private Program program;
    private int programId;
    /**
     * Filled in asynchronously by the purchase check. Until a successful purchased response
     * arrives, it stays false and non-VIP users are sent to payment for paid lessons.
     */
    private boolean purchased = false;
    /**
     * Computed once in initPage; when true, every grid cell shows its lock image.
     */
    private boolean showLock = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Asks for the login page from the current top activity before base setup. Any exception,
        // such as the top activity not being a HostContext, is swallowed so the page still opens.
        try {
            Navigator.openLogin2((HostContext) AppManager.getInstance().getTopActivity());
        } catch (Exception ex) {

        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage(Bundle bundle) {
        setContentView(R.layout.activity_program_detail);
        // Same membership test that onResume uses: not VIP and no valid member deadline.
        showLock = !UserSession.getInstance().isVip() && !PaymemberHelper.isMemberDeadlineValid();

        // Recovery notifications reload the plan through onEvent; onDestroy unregisters this
        // listener.
        EventBus.getInstance().register(this, "NOTIFICATION_TRAIN_RECOVERY");

        // The value -1 means the extras held no id, so the intent's data URI is tried next.
        programId = bundle.getInt("KEY_I_PROGRAM_ID", -1);

        if (programId == -1) {
            Uri uri = getIntent().getData();

            if (uri != null) {

                // Takes the first "id" query value that parses as an int. For example,
                // ?id=abc&id=42 gives 42, because the failed parse throws before assignment and
                // the loop moves on.
                List<String> ids = uri.getQueryParameters("id");
                if (ids != null) {
                    for (int i = 0; i < ids.size(); i++) {
                        try {
                            programId = Integer.parseInt(ids.get(i));
                            break;
                        } catch (Exception e) {
                        }
                    }
                }

                if (!isAnyMember()) {
                    if ("osyg".equals(uri.getScheme()) && "com.prilenor.tv".equals(uri.getHost())) {
                        fromExternalLink = true;
                    }
                }

            }
        }

        // When neither the extras nor the URI give an id, the page closes before any views or
        // requests are set up.
        if (programId == -1) {
            finish();
            return;
        }

        // The purchase check runs alongside the rest of setup. Only a successful response that
        // reports a purchase sets purchased; any other outcome leaves it false.
        showLoading();
        PurchaseManager.getInstance().loadPayProgram(getContext(), programId, new ApiTask.TypedCallback<ProgramPurchaseResponse>() {
            @Override
            public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 httpResponse, final ProgramPurchaseResponse o) {
                hideLoading();
                if (BaseResponse.isSuccess(o)) {
                    if (ProgramPurchaseResponse.isPurchased(o)) {
                        purchased = true;
                    }
                }
            }
        });

        this.programLayout = findViewById(R.id.program_layout);
        this.moreInfoView = (TextView) programLayout.findViewById(R.id.more_info);
        this.programNameView = (TextView) programLayout.findViewById(R.id.program_name);
        this.programInfoView = (TextView) programLayout.findViewById(R.id.program_info);

        this.playerBorder = findViewById(R.id.player_border);

        this.videoView = (VideoView) findViewById(R.id.videoplayer);
        this.progressBar = (ProgressBar) findViewById(R.id.progressbar);
        this.videoImage = (LazyLoadingImageView) findViewById(R.id.video_img);
        this.playImage = (ImageView) findViewById(R.id.play_img);

        this.payButton = (Button) findViewById(R.id.paymember);

        initFocusView();
        // The focus highlight enlarges the focused view by a factor of 1.3.
        focusHelper.setEnabled(true);
        focusHelper.setFocusScale(1.3f);

        this.gridView = (HorizontalGridView) findViewById(R.id.gridView);
        setupGridListeners(gridView);

        // set adapter
        this.adapter = new ProgramAdapter();
        gridView.setAdapter(adapter);
        gridView.setNumRows(1);

        // focus listeners
        View.OnFocusChangeListener programFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    gridView.clearFocus();
                    restoreItemHints();
                }
            }
        };
        payButton.setOnFocusChangeListener(programFocusChangeListener);

        // While the description panel has focus it gets a white background and the focus frame. On
        // focus loss the text stays black, the background becomes fully transparent and the frame
        // is cleared.
        programLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    highlightFocus();
                }else{
                    clearHighlight();
                }
            }
        });

        // Mouse hover mirrors the focus behaviour; returning true consumes every hover event on
        // the panel.
        programLayout.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    highlightFocus();
                } else  if(motionEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    clearHighlight();
                }
                return true;
            }
        });

        // The debug flag is passed as the hdChannel argument when member activities are loaded.
        boolean hdChannel = AppConfig.getInstance().isDebug();
        MemberActivityManager.getInstance().loadActivities(this, hdChannel, null);
        TrainPlanManager.getInstance().fetchProgramStats(this, Arrays.asList(programId), null);
        // Uses the cached program if there is one. Otherwise it fetches by id, and on failure or
        // an empty list it shows an error and closes the page.
        this.program = TrainPlanManager.getInstance().getProgram(programId);

        if (this.program == null) {
            showLoading();
            TrainPlanManager.getInstance().refreshProgramsByIds(getContext(), Arrays.asList(programId),
                    new ApiTask.TypedCallback<ProgramListResponse>() {
                        @Override
                        public void onTypedResponse(BaseRequest request, HttpResponse2 httpResponse2, ProgramListResponse programListResponse) {
                            hideLoading();
                            if (BaseResponse.isSuccess(programListResponse) && programListResponse.getPrograms() != null && programListResponse.getPrograms().size() > 0) {
                                YogaProgramDetailActivity.this.program = programListResponse.getPrograms().get(0);
                                // Binding writes to views, so it is posted to the main thread.
                                MainThread.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bindProgramInfo();
                                    }
                                });
                            } else {
                                DialogUtil.showError(getContext(), programListResponse);
                                finish();
                            }
                        }
                    });
        } else {
            bindProgramInfo();
        }
    }

    /**
     * Used for both focus and hover-enter: drops grid focus and its cell highlight, then paints
     * the panel white and moves the focus frame onto it.
     */
    private void highlightFocus() {
        gridView.clearFocus();
        restoreItemHints();
        moreInfoView.setTextColor(Color.BLACK);
        programNameView.setTextColor(Color.BLACK);
        programInfoView.setTextColor(Color.BLACK);
        programLayout.setBackgroundColor(Color.WHITE);
        focusHelper.startSelectViewFocus(programLayout);
    }

    /**
     * Keeps the text black but sets the background colour 0x00ffffff, whose zero alpha makes it
     * transparent.
     */
    private void clearHighlight() {
        moreInfoView.setTextColor(Color.BLACK);
        programNameView.setTextColor(Color.BLACK);
        programInfoView.setTextColor(Color.BLACK);
        programLayout.setBackgroundColor(0x00ffffff);
        focusHelper.clearFocus();
    }

    private void bindProgramInfo() {
        // title
        TextView titleView = (TextView) findViewById(R.id.program_name);
        titleView.setText(program.getTitle());

        // description
        TextView descView = (TextView) findViewById(R.id.program_info);
        descView.setText(program.getDescSimple());

        // more info handling
        int textWidth = program.getDescSimple() == null ? 0 : ((int) descView.getPaint().measureText(program.getDescSimple()));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int programLayoutWidth = DialogUtil.dimenToPx(getContext(), R.dimen._343dp);
        if (textWidth > (int) (programLayoutWidth / dm.density) * 3) {
            moreInfoView.setVisibility(View.VISIBLE);
        } else {
            moreInfoView.setVisibility(View.INVISIBLE);
        }

        titleView.requestFocusFromTouch();

        // Loads the plan from the current program, reloads the page data, then makes sure the
        // daily videos are cached. Each step needs program to be set first.
        loadDetailData();
        reloadData();
        ensureProgramLoaded();

        gridView.clearFocus();
        // Focus ends on the pay button, so D-pad navigation starts from it.
        payButton.requestFocus();
    }

    /**
     * setup grid listener
     */
    private void setupGridListeners(HorizontalGridView gridView) {

        // When scrolling settles, the selected cell is highlighted again unless scrolling is true;
        // any other scroll state removes the highlight and re-shows the cell texts.
        gridView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!scrolling) {
                        focusItemContent();
                    }
                } else {
                    restoreItemHints();
                }
            }
        });

        // Reacts to focus changes anywhere in the view tree, not just in the grid, and
        // re-highlights the selected cell only while the grid is idle.
        gridView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && !scrolling) {
                    focusItemContent();
                }
            }
        });

        // Records the selected cell and its position so later key and scroll handling can
        // highlight it.
        gridView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                if (isSpecialPosition(position)) {
                    if (viewportWidth > 0 && viewportHeight > 0) {
                        pendingOffset = 0;
                        selectedPosition = position;
                        selectedView = view;
                    }
                } else {
                    restoreItemHints();
                    if (view != null) {
                        selectedPosition = position;
                        selectedView = view;
                    }
                }
            }
        });
    }

    private boolean isSpecialPosition(int position) {
        return false;
    }

    // left, right, up and down key event
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Up from a selected grid cell goes to the pay button when it is visible, otherwise to the
        // description panel; the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (focusHelper.getFocusView().isSelected()) {
                gridView.clearFocus();
                if (payButton.getVisibility() == View.VISIBLE) {
                    payButton.requestFocus();
                    restoreItemHints();
                } else {
                    programLayout.requestFocus();
                }
                return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down from the focused description panel keeps the default handling. Any other Down
            // press moves into the grid, highlights the selected cell and is consumed.
            if (programLayout.getVisibility() == View.VISIBLE && programLayout.isFocused()) {
                return super.onKeyDown(keyCode, event);
            }
            gridView.requestFocus();
            focusItemContent();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left from the pay button or the panel goes to the preview frame only once onPrepared
            // has made it focusable. Before that the key is still consumed and the grid loses
            // focus.
            if (payButton.isFocused() || programLayout.isFocused()) {
                gridView.clearFocus();
                if (playerBorder.isFocusable()) {
                    playerBorder.requestFocus();
                    restoreItemHints();
                }
                return true;

            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right from either the description panel or the pay button jumps into the grid and
            // highlights the selected cell.
            if (programLayout.isFocused()) {
                gridView.requestFocus();
                focusItemContent();
                return true;
            } else if (payButton.isFocused()) {
                gridView.requestFocus();
                focusItemContent();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Highlights the itemContent child of the selected cell; does nothing until a cell has been
     * selected.
     */
    private void focusItemContent() {
        if (selectedView != null) {
            View contentView = this.selectedView.findViewById(R.id.itemContent);
            focusHelper.focus(contentView, true);
        }
    }


    /**
     * restore item hints
     */
    private void restoreItemHints() {
        // Re-shows the two text views of the selected cell, then clears the focus highlight; the
        // highlight is cleared even when no cell is selected.
        if (selectedView != null) {
            View textView1 = selectedView.findViewById(R.id.hide_textview);
            View textView2 = selectedView.findViewById(R.id.hide2_textview);
            if (textView1 != null) {
                textView1.setVisibility(View.VISIBLE);
            }
            if (textView2 != null) {
                textView2.setVisibility(View.VISIBLE);
            }
        }
        focusHelper.clearFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Non-members who stopped the preview get reloaded data and the cover with its play icon.
        // Otherwise the preview resumes only if it had started (play icon hidden) and pausePreview
        // set playOnResume. Members have the pay button hidden.
        if (!UserSession.getInstance().isVip() && !PaymemberHelper.isMemberDeadlineValid()) {
            if (stoppedByUser) {
                reloadData();
                playImage.setVisibility(View.VISIBLE);
                videoImage.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                if (playImage.getVisibility() == View.GONE && playOnResume && this.videoView != null) {
                    this.videoView.start();
                }
            }
        } else {
            if (payButton != null) {
                payButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    // get training plan
    private void loadDetailData() {

        // With no program there is no plan to build, so only the loading indicator is hidden.
        if (program != null) {
            this.programDetail = TrainPlanManager.getInstance().getPlan(program.getId());

            if (this.programDetail == null) {
                this.programDetail = TrainPlanManager.createPlan(program);
            }
        } else {
            hideLoading();
        }
    }

    private void ensureProgramLoaded() {
        // A fallback fetch. When called from bindProgramInfo, program is already set, so the else
        // branch runs.
        if (program == null) {
            TrainPlanManager.getInstance().refreshProgramsByIds(YogaProgramDetailActivity.this, Arrays.asList(programId),
                    new ApiTask.TypedCallback<ProgramListResponse>() {
                        @Override
                        public void onTypedResponse(BaseRequest request, HttpResponse2 httpResponse2, ProgramListResponse response) {
                            if (BaseResponse.isSuccess(response)) {
                                program = response.getPrograms().get(0);
                                loadVideos();
                            }
                        }
                    }
            );
        } else {
            loadVideos();
        }
    }

    private void loadVideos() {
        // Collects the ids of daily videos missing from the VideoManager cache. For example, 5
        // days with 2 cached videos fetch 3. A successful fetch, or finding all of them cached,
        // rebuilds the plan and reloads; a failed fetch triggers no reload.
        if (program != null && program.getProgramDailyList() != null) {
            List<Integer> videoIds = new ArrayList<>();
            for (ProgramDaily programDaily : program.getProgramDailyList()) {
                Video video = VideoManager.getInstance().getVideo(programDaily.getVideoId());
                if (video == null) {
                    videoIds.add(programDaily.getVideoId());
                }
            }
            if (videoIds.size() > 0) {
                VideoManager.getInstance().fetchVideosByIds(getContext(), videoIds, new ApiTask.TypedCallback<VideoListResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 httpResponse2, VideoListResponse response) {
                        if (BaseResponse.isSuccess(response)) {
                            loadDetailData();
                            reloadData();
                        }
                    }
                });
            } else {
                loadDetailData();
                reloadData();
            }
        }
    }

    // data initialize
    @Override
    protected void onDataReady(ModelNotifier notifier) {
        // Clears the resume flag so onResume will not restart the preview until pausePreview sets
        // it again.
        playOnResume = false;
        this.playImage.setVisibility(View.GONE);

        if (program != null) {
            TextView timeView = (TextView) findViewById(R.id.time);
            if (program.getProgramDailyList() != null) {
                // The lesson count is the size of the daily list, so 21 daily entries show 21.
                timeView.setText("时间：" + program.getProgramDailyList().size() + "课时");
            } else {
                timeView.setText("时间：--");
            }

            TextView hardnessView = (TextView) findViewById(R.id.hardness);
            String hardness;
            // Difficulty 2 and 3 each have their own label; every other value, including 0 and 1,
            // uses the default label.
            switch (program.getDifficulty()) {
                case 2:
                    hardness = "中级";
                    break;
                case 3:
                    hardness = "高级";
                    break;
                default:
                    hardness = "初级";
                    break;
            }
            hardnessView.setText("难度：" + hardness);
        }

        if (program != null && !TextUtils.isEmpty(program.getAsPhoto())) {
            // Before layout the view reports zero size, so the 386dp × 218dp dimensions stand in
            // for choosing a photo variant. Without a photo from getAsPhoto the plain photo is
            // used, and with neither the image is hidden.
            int width = videoImage.getWidth();
            int height = videoImage.getHeight();
            if (width <= 0) {
                width = DialogUtil.dimenToPx(getContext(), R.dimen._386dp);
            }
            if (height <= 0) {
                height = DialogUtil.dimenToPx(getContext(), R.dimen._218dp);
            }
            String photo = program.findSuitablePhoto(width, height);
            videoImage.loadImageDefault(photo, "");
            videoImage.setVisibility(View.VISIBLE);
        } else if (program != null && !TextUtils.isEmpty(program.getPhoto())) {
            videoImage.loadImageDefault(program.getPhoto(), "");
            videoImage.setVisibility(View.VISIBLE);
        } else {
            videoImage.setVisibility(View.GONE);
        }

        if (program != null && !TextUtils.isEmpty(program.getPreviewUrl())) {
            // The frame cannot be clicked and the spinner shows until the player reports it is
            // prepared.
            playerBorder.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);

            // The listeners hold the activity only weakly, and the isFinishing checks skip view
            // updates once the page is closing.
            final WeakReference<YogaProgramDetailActivity> ref = new WeakReference<YogaProgramDetailActivity>(this);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            YogaProgramDetailActivity self = ref.get();
                            if (self != null && !self.isFinishing()) {
                                self.progressBar.setVisibility(View.GONE);
                                self.videoImage.setVisibility(View.GONE);
                                self.playImage.setVisibility(View.GONE);
                                self.playerBorder.setClickable(true);
                                self.playerBorder.setFocusable(true);
                                // The frame becomes reachable by D-pad only here, which is what
                                // lets the Left key move onto it.
                                self.playerBorder.setFocusableInTouchMode(false);
                            }
                        }
                    });
                }
            });

            // When the preview ends, the cover and play icon return and the video view is removed
            // from the layout.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            YogaProgramDetailActivity self = ref.get();
                            if (self != null && !self.isFinishing()) {
                                self.playImage.setVisibility(View.VISIBLE);
                                self.videoImage.setVisibility(View.VISIBLE);
                                self.videoView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });

            playerBorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only when the frame holds focus: it stops the inline preview and opens
                    // the full player with the same preview URL.
                    if (playerBorder.isFocused()) {
                        stopPreview();
                        Navigator.openVideoPlayer(YogaProgramDetailActivity.this.asPageContext(), program.getPreviewUrl(), true, true);
                    }
                }
            });
            videoView.setVideoURI(Uri.parse(program.getPreviewUrl()));
            videoView.start();

        } else {
            progressBar.setVisibility(View.GONE);
        }

        // Syncs the plan schedule, then fills the grid with the plan's items as returned by
        // getItemsByMode.
        if (programDetail != null) {
            TrainPlanManager.getInstance().syncPlanSchedule(programDetail, false);
            adapter.setItems(TrainingPlan.getItemsByMode(programDetail));
            adapter.notifyDataSetChanged();
        }
    }

    private void pausePreview() {
        if (this.videoView != null) {
            // Marks that playback should restart in onResume; pausing keeps the player state,
            // unlike stopPreview.
            playOnResume = true;
            this.videoView.pause();
        }
    }

    private void stopPreview() {
        if (this.videoView != null) {
            // Marks the stop as user-driven so onResume resets to the cover instead of resuming.
            stoppedByUser = true;
            this.videoView.stopPlayback();
        }
    }

    public void onPaymemberClick(View view) {
        stopPreview();
        EventUtils.logEventSafe("0__2600_3");
        Navigator.openMemberPayment(asPageContext());
    }

    /**
     * The preview is stopped even when the description is empty and no page opens.
     */
    public void onMoreInfoClick(View view) {
        if (program != null) {
            stopPreview();
            String title = program.getTitle();
            String desc = program.getDescSimple();
            if (!TextUtils.isEmpty(desc)) {
                Navigator.openProgramDescription(YogaProgramDetailActivity.this, title, desc);
            }
        }
    }

    private Video getDailyVideo(int positon) {
        // Maps the daily id to a video id through the program, then reads the video cache; the
        // result is null while that video is not cached.
        int videoId = Program.getDailyVideoId(program, positon);
        return VideoManager.getInstance().getVideo(videoId);
    }

    @Override
    public void onEvent(String key, Object value) {
        if (key.equals("NOTIFICATION_TRAIN_RECOVERY")) {
            // Posted to the main thread because the reload writes to views.
            MainThread.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    loadDetailData();
                    reloadData();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // A showing popup takes the back press; any exception from dismiss is ignored and the
        // field is cleared in finally.
        if (this.popup != null) {
            try {
                this.popup.dismiss();
            } catch (Exception ex) {
            } finally {
                this.popup = null;
            }
        } else {
            if (fromExternalLink) {
                // A link launch opens the main screen first, so leaving this page does not exit
                // the app.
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

    @Override
    protected void onDestroy() {
        // Stops playback and nulls the player so the null checks in pausePreview and stopPreview
        // skip it afterwards, then unregisters from the event bus.
        adapter = null;
        DialogUtil.clearViewMemory(findViewById(R.id.rootView));
        if(videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        unbindDrawables(findViewById(R.id.rootView));
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Binds plan daily items to grid cells; until setItems is called the count is 0.
     */
    private class ProgramAdapter extends RecyclerView.Adapter {

        List<? extends TrainingPlan.DailyItem> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public void setItems(List<? extends TrainingPlan.DailyItem> items) {
            this.items = items;
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = createItemView();
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            TrainingPlan.DailyItem item = this.items.get(position);
            Video dailyvideo = getDailyVideo(item.getDailyId());

            // The position is kept as the view tag; the click listener reads it back to find the
            // daily item.
            holder.itemView.setTag(position);

            View lockImgView = holder.itemView.findViewById(R.id.lock_Img);
            LazyLoadingImageView photo = (LazyLoadingImageView) holder.itemView.findViewById(R.id.photo);
            TextView nameView = (TextView) holder.itemView.findViewById(R.id.hide_textview);
            TextView timeView = (TextView) holder.itemView.findViewById(R.id.hide2_textview);

            lockImgView.setVisibility(showLock ? View.VISIBLE : View.GONE);
            // Holders are recycled, so a cell whose video is not cached has its image and texts
            // cleared rather than keeping an earlier cell's content.
            if (dailyvideo == null) {
                photo.setImageBitmap(null);
                nameView.setText(null);
                timeView.setText(null);

            } else {
                photo.loadImageDefault(dailyvideo.getPhoto(), "320");
                nameView.setText(dailyvideo.getTitle());
                // The video time is multiplied by 1000 to give the milliseconds DateFormat
                // expects, then formatted with the mm:ss pattern.
                timeView.setText("时间 " + DateFormat.format("mm:ss", dailyvideo.getTime() * 1000));
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Checks in order: a free program needs a login, and a paid one needs VIP or a successful
     * purchase result. Failing either opens login or payment and stops there. Otherwise the tagged
     * position selects the daily item, and the player opens with the program id and daily id.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            stopPreview();
            if (Program.isFree(program, false)) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    Navigator.openWeChatLogin(YogaProgramDetailActivity.this.asPageContext());
                    return;
                }
            } else if (!UserSession.getInstance().isVip()) {
                if (!purchased) {
                    EventUtils.logEventSafe("0__2600_4");
                    Navigator.openMemberPayment(asPageContext());
                    return;
                }
            }
            Object tag = v.getTag();

            if (tag instanceof Integer) {
                int index = (Integer) tag;

                TrainingPlan.DailyItem planItem = adapter.items.get(index);

                Navigator.openVideoPlayer(YogaProgramDetailActivity.this.asPageContext(), programId, planItem.getDailyId());
            }

        }
    };

    /**
     * Inflated without a parent, so the root's layout params come from the grid when it is
     * attached. Every cell is focusable, including in touch mode, has a transparent background and
     * shares one click listener.
     */
    private View createItemView() {
        View view = LayoutInflater.from(getSelf()).inflate(R.layout.program_preview_item, null, false);
        view.setEnabled(true);
        view.setClickable(true);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setBackgroundColor(getSelf().getResources().getColor(R.color.transparent));
        view.setOnClickListener(itemClickListener);

        return view;
    }
}
