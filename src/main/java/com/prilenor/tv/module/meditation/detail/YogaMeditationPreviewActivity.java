/*
 * Shows a preview page for one meditation plan to users who are not members. It gets the plan id
 * from saved state or from the launching URI, then looks the plan up in MeditationManager and
 * fetches plans over the network when it is not cached. It fills the title, description, image and
 * a one-row horizontal list of the plan's meditations. For non-members it plays the first
 * meditation's audio with IjkMediaPlayer, and a TimerTask polled every 500 ms ends the preview at
 * previewDurationMs. Both that timeout and natural completion lead to the member payment page.
 * Focus is moved by hand between the payment button, the description block and the grid, with
 * focusHelper drawing the focus frame, while the lifecycle flags paused and destroyed are shared
 * with the player callbacks and the timer.
 */
package com.prilenor.tv.module.meditation.detail;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.HostContext;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.meditation.Meditation;
import com.talrizo.core.bean.meditation.Plan;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.MeditationListResponse;
import com.talrizo.core.bean.response.PlanListResponse;
import com.talrizo.core.member.MemberActivityManager;
import com.talrizo.core.a.meditation.MeditationManager;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.gridview.HorizontalGridView;
import com.talrizo.core.ui.gridview.OnChildSelectedListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.TimerUtil;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.app.AppConfig;
import com.prilenor.tv.module.billing.pay.PaymemberHelper;
import com.prilenor.tv.util.DialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@Deprecated
public class YogaMeditationPreviewActivity extends BaseActivityTV implements EventBus.EventListener {
    private int focusPending = 0;

    private int gridWidth = 0;
    private int gridHeight = 0;
    private HorizontalGridView gridView;
    private MeditationAdapter adapter;
    /**
     * Holds a Plan, not a single Meditation; it stays null until it is found in MeditationManager
     * by meditationId, and loadMeditationData relies on it being set.
     */
    private Plan meditation;
    /**
     * The last child reported by the grid's selection listener; the show and hide focus methods
     * look inside it for its inner views.
     */
    private View selectedItemView;
    private View programLayout;
    private Button paymemberButton;
    private TextView moreInfoView;
    private LazyLoadingImageView meditationImage;
    /**
     * The latest RecyclerView scroll state, kept so the global focus listener draws the item frame
     * only while the list is idle.
     */
    private int scrollState;
    private int selectedPosition = 0;
    /**
     * While true, it stops the selected-item frame from being shown after a scroll ends or focus
     * changes.
     */
    private boolean scrollLocked = false;
    /**
     * Created only for non-members once the meditation list arrives; it is released when the
     * preview ends and again in onDestroy.
     */
    private IMediaPlayer mediaPlayer;
    private ImageView animImage;
    private PopupWindow popupWindow;
    /**
     * Set when the page was opened from the matching external URI, so that back opens the main
     * page before this one closes.
     */
    private boolean fromExternalLink = false;
    /**
     * True from the moment playback starts until the preview ends; onPause and onResume use it to
     * pause and resume only audio that was actually playing.
     */
    private boolean audioPlaying = false;
    /**
     * Set at the start of onDestroy, so audio that finishes preparing after teardown is never
     * started.
     */
    private boolean destroyed = false;
    /**
     * Mirrors the pause state so that timer ticks are skipped while the page is in the background.
     */
    private boolean paused = false;

    /**
     * -1 means no id has been resolved; it is used for lookups, analytics params and the forward
     * to the full meditation page.
     */
    private int meditationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, and any exception it throws (including a failed cast of the
        // top activity) is swallowed, so creation always goes on.
        try {
            Navigator.openLogin2((HostContext) AppManager.getInstance().getTopActivity());
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_meditation_preview);

        // A saved id takes priority; the -1 default is what triggers URI parsing below.
        meditationId = savedInstanceState.getInt("KEY_I_MEDITATION_ID", -1);
        if (meditationId == -1) {
            Intent intent = getIntent();
            Uri uri = intent.getData();
            if (uri != null) {
                // Each "id" query value is tried in order and the first one that parses as an int
                // wins; for example ?id=abc&id=42 gives 42.
                List<String> ids = uri.getQueryParameters("id");
                if (ids != null) {
                    for (int i = 0; i < ids.size(); i++) {
                        try {
                            meditationId = Integer.parseInt(ids.get(i));
                            break;
                        } catch (Exception ex) {

                        }
                    }
                }
                // Both method results must be false and the scheme and host must both match
                // exactly; only then does back route to the main page.
                if (!dismissLoadingDialog() && !isPartnerMemberH()  && "yoga".equals(uri.getScheme())  && "com.yogafittime.tv".equals(uri.getHost())) {
                    fromExternalLink = true;
                }
            }
        }
        // No usable id from either source, so the page closes before any view or network work
        // starts.
        if (meditationId == -1) {
            finish();
            return;
        }
        // These params travel with every later payment-page navigation, which also adds a "click"
        // key naming the trigger.
        extraParams.put("from", "MeditationPreview");
        extraParams.put("id", String.valueOf(meditationId));

        initFocusView();
        focusHelper.setFocusScale(1.2f);

        // Setup grid view
        gridView = (HorizontalGridView) findViewById(R.id.gridView);
        // Listeners are attached before the adapter is set, so the first selection and scroll
        // events are already tracked.
        setupGridListeners(gridView);
        adapter = new MeditationAdapter();
        gridView.setAdapter(adapter);
        // 单行显示
        gridView.setNumRows(1);

        programLayout = findViewById(R.id.program_layout);
        paymemberButton = (Button) findViewById(R.id.paymember);
        moreInfoView = (TextView) programLayout.findViewById(R.id.more_info);

        // 设置按钮和右侧项目的焦点监听器
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 当开通会员按钮获取焦点时，清除列表的焦点，并且隐藏选中项的焦点框
                    gridView.clearFocus();
                    hideSelectedItemFocus();
                }
            }
        };
        // Only the payment button gets this listener; taking focus there removes the grid's focus
        // and its frame, so a single frame shows.
        paymemberButton.setOnFocusChangeListener(focusChangeListener);

        // Focus on the description block switches the "more" label into its highlighted look and
        // back.
        programLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showMoreInfoFocus();
                } else {
                    hideMoreInfoFocus();
                }
            }
        });

        // Pointer hover mirrors D-pad focus; returning true consumes every hover event on this
        // block.
        programLayout.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    showMoreInfoFocus();
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    hideMoreInfoFocus();
                }
                return true;
            }
        });

        AppConfig appConfig = AppConfig.getInstance();
        boolean debug = appConfig.isDebug();
        // Loads member activities using the debug flag from AppConfig, with no callback.
        MemberActivityManager.getInstance().loadActivities(this, debug, null);

        // The cached lookup comes first; the network is used only when this returns null.
        meditation = MeditationManager.getInstance().getPlanById(meditationId);

        if (meditation == null) {
            showLoading();
            MeditationManager.getInstance().fetchPlans(getContext(), new ApiTask.TypedCallback<PlanListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, PlanListResponse responseObject) {
                    // Success needs a non-empty plan list, and the id must then resolve, otherwise
                    // the page finishes; loadMeditationData is posted through MainThread because
                    // it touches views.
                    hideLoading();
                    if (BaseResponse.isSuccess(responseObject) && responseObject.getPlans() != null && responseObject.getPlans().size() > 0) {
                        meditation = MeditationManager.getInstance().getPlanById(meditationId);
                        if (meditation == null) {
                            finish();
                            return;
                        }
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                loadMeditationData();
                            }
                        });
                    } else {
                        // A failed response or an empty list both show the error and close the
                        // page.
                        DialogUtil.showError(getContext(), responseObject);
                        finish();
                    }
                }
            });
        } else {
            loadMeditationData();
        }
    }

    // 项目更多信息获取焦点时的行为
    private void showMoreInfoFocus() {
        // Grid focus and the item frame are cleared first, so only the description block looks
        // focused; 0xffe5e5e5 is an opaque light gray.
        gridView.clearFocus();
        hideSelectedItemFocus();
        // 改变more_info的字样和颜色操作
        moreInfoView.setText("更多");
        moreInfoView.setBackgroundColor(0xffe5e5e5);
        focusHelper.startSelectViewFocus(moreInfoView);
    }

    // 隐藏
    private void hideMoreInfoFocus() {
        // Restores the resting label and a fully transparent background (alpha 0), then removes
        // the frame.
        moreInfoView.setText(">>");
        moreInfoView.setBackgroundColor(0x0);
        focusHelper.clearFocus();
    }

    private void startRotateAnimation() {
        // Does nothing until loadMeditationData has found the image view; clearing first stops
        // repeated calls from prepare and resume from stacking animations.
        if (meditationImage != null) {
            MainThread.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    meditationImage.clearAnimation();
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_round_rotate);
                    LinearInterpolator lin = new LinearInterpolator();
                    // A linear interpolator keeps the rotation speed constant instead of easing at
                    // each turn.
                    animation.setInterpolator(lin);
                    if (animation != null) {
                        meditationImage.startAnimation(animation);
                    }
                }
            });
        }
    }

    /**
     * Needs meditation to be non-null. It fills the header views, shows cached items at once, then
     * fetches the full list and, for non-members, starts the audio preview.
     */
    private void loadMeditationData() {
        final TextView programName  = (TextView) findViewById(R.id.program_name);
        programName.setText(meditation.getTitle());
        final TextView programInfo = (TextView) findViewById(R.id.program_info);
        programInfo.setText(meditation.getContent());
        meditationImage = (LazyLoadingImageView) findViewById(R.id.meditation_img);
        meditationImage.loadImage(meditation.getImage(), "medium2");

        // 设置动态图动画
        animImage = (ImageView) findViewById(R.id.anim_img);
        // The animated drawable starts straight away, before any audio is prepared.
        animImage.setImageResource(R.drawable.anim_audio);
        Drawable drawable = animImage.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        // 获取项目的焦点
        programName.requestFocusFromTouch();
        // reloadData runs here and again inside refreshMeditationList, because meditation is
        // already non-null at this point.
        reloadData();
        refreshMeditationList();
        gridView.clearFocus();
        // Requested after the title's focus, so the payment button ends up holding focus when the
        // page first shows.
        paymemberButton.requestFocus();

        String meditations = meditation.getMeditations();
        if (!TextUtils.isEmpty(meditations)) {
            // One try wraps the whole loop, so the first id that fails to parse stops it; "3,7,x"
            // keeps 3 and 7, while "x,3" keeps nothing.
            String[] mids = meditations.split(",");
            List<Meditation> list = new ArrayList<>();
            try {
                for (int i = 0; i < mids.length; i ++) {
                    Meditation meditationItem = MeditationManager.getInstance().getMeditationById(Integer.parseInt(mids[i]));
                    if (meditationItem != null) {
                        list.add(meditationItem);
                    }
                }
            } catch (Exception ex) {
            }
            // Cached items are shown right away; the network result below may replace them.
            if (list.size() > 0) {
                adapter.setMeditations(list);
                reloadData();
            }
            // The fetch runs even when every id was cached, so the list is refreshed from the
            // server.
            MeditationManager.getInstance().fetchMeditations(getContext(), meditation.getMeditations(), new ApiTask.TypedCallback<MeditationListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, MeditationListResponse responseObject) {
                    hideLoading();
                    if (BaseResponse.isSuccess(responseObject) && responseObject.getMeditations() != null && responseObject.getMeditations().size() > 0) {
                        // Only non-members get the fetched list and the audio; for members this
                        // callback changes nothing and the cached list stays.
                        if (!UserSession.getInstance().isVip()
                                && !PaymemberHelper.isMemberDeadlineValid()) {
                            // 非试用或购买会员， 播放音频
                            List<Meditation> meditations = responseObject.getMeditations();
                            // The size check above ensures there is at least one item, so index 0
                            // is safe; the first meditation's audio is the preview.
                            Meditation meditation = meditations.get(0);
                            adapter.setMeditations(meditations);
                            reloadData();
                            mediaPlayer = new IjkMediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(IMediaPlayer iMediaPlayer) {
                                    // Preparation is asynchronous, so the lifecycle is checked
                                    // again before starting the rotation, the playing flag and the
                                    // preview timer.
                                    if (!destroyed && !isFinishing()) {
                                        mediaPlayer.start();
                                        audioPlaying = true;
                                        startRotateAnimation();
                                        startPlaybackTimer();
                                    }
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(IMediaPlayer iMediaPlayer) {
                                    // A track that ends before the time limit takes the same path
                                    // as the timer running out.
                                    onAudioPreviewEnd();
                                }
                            });
                            mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                                    return false;
                                }
                            });
                            try {
                                // If setting the source fails, the error is only printed; the page
                                // stays open with no audio.
                                mediaPlayer.setDataSource(meditation.getAudio());
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A failure closes the page, even when cached items are already on screen.
                        DialogUtil.showError(getContext(), responseObject);
                        finish();
                    }
                }
            });
        }
    }

    private void setupGridListeners(HorizontalGridView gridView) {
        // 监听列表滑动状态改变，滑动停止后显示选中项的焦点
        gridView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle shows the frame unless locked; any moving state hides it, so the frame
                // never lags behind a scrolling item.
                scrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!scrollLocked) {
                        showSelectedItemFocus();
                    }
                } else {
                    hideSelectedItemFocus();
                }
            }
        });

        // 焦点变化时执行的操作
        gridView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // 列表停止滑动时，使用showSelectedItemFocus() 方法显示选中项焦点
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && !scrollLocked) {
                    showSelectedItemFocus();
                }
            }
        });

        // 记录当前选中的项
        gridView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View child, int position, long id) {
                // isItemSelectable returns false for every position, so it is the else branch that
                // runs here: it hides the frame and records a non-null child.
                if (isItemSelectable(position)) {
                    if (gridWidth > 0 && gridHeight > 0) {
                        focusPending = 0;
                        // 初始化当前选中的课程编号和视图
                        selectedPosition = position;
                        selectedItemView = child;
                    }
                } else {
                    hideSelectedItemFocus();
                    if (child != null) {
                        selectedPosition = position;
                        selectedItemView = child;
                    }
                }
            }
        });
    }

    /**
     * Returns false for every position.
     */
    private boolean isItemSelectable(int position) {
        return false;
    }

    private TimerTask previewTimer;
    /**
     * The preview limit in milliseconds: 120000 ms is two minutes of playback position.
     */
    private int previewDurationMs = 120000;
    private void startPlaybackTimer() {
        // The old task is cancelled first, so only one task ever polls the player.
        if (previewTimer != null) {
            previewTimer.cancel();
        }
        previewTimer = new TimerTask() {
            @Override
            public void run() {
                if (paused) {
                    return;
                }
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // At position 119800 the difference is 200 and playback goes on; at 120000 or
                    // more the preview ends. Because polling happens every 500 ms, the end can
                    // come up to about half a second late.
                    if ((previewDurationMs - (int) mediaPlayer.getCurrentPosition()) <= 0) {
                        // 结束播放
                        onAudioPreviewEnd();
                        // The task cancels itself, so the timer triggers the end handling only
                        // once.
                        cancel();
                    }
                }
            }
        };
        // Starts at once and repeats every 500 ms.
        TimerUtil.schedule(previewTimer, 0, 500);
    }

    /**
     * Called from the timer task and from the player's completion callback, so the view and player
     * work is posted to the main thread.
     */
    private void onAudioPreviewEnd() {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                audioPlaying = false;
                if (meditationImage != null) {
                    meditationImage.clearAnimation();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // Stops the audio-wave animation that loadMeditationData started.
                Drawable drawable = animImage.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                extraParams.put("click", "AudioPreviewEnd");
                // Tagged as an audio-preview end, so the payment page can tell this entry apart
                // from a button or item click.
                Navigator.openMemberPayment(asPageContext(), true, extraParams);
            }
        });
    }

    /**
     * 重写onKeyDown()方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up from the grid goes back to the payment button; returning true keeps the default focus
        // search from moving focus elsewhere.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && gridView.isFocused()) {
            gridView.clearFocus();
            paymemberButton.requestFocus();
            hideSelectedItemFocus();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && programLayout.isFocused()) {
            hideMoreInfoFocus();
            programLayout.clearFocus();
            paymemberButton.requestFocus();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (paymemberButton.isFocused()) {
                paymemberButton.clearFocus();
            }
            gridView.requestFocus();
            showSelectedItemFocus();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 显示选中项的焦点
    private void showSelectedItemFocus() {
        if (selectedItemView != null) {
            // The frame is drawn around the inner item_view, not around the whole row cell.
            final View itemView = selectedItemView.findViewById(R.id.item_view);
            focusHelper.focus(itemView, true);
        }
    }

    // 显示选中项的文字并隐藏焦点框
    private void hideSelectedItemFocus() {
        if (selectedItemView != null) {
            // Both labels are made visible, then the frame is cleared; the clear runs even when no
            // item has been selected yet.
            View hideView = selectedItemView.findViewById(R.id.hide_textview);
            View hideView2 = selectedItemView.findViewById(R.id.hide2_textview);
            if (hideView != null) {
                hideView.setVisibility(View.VISIBLE);
            }
            if (hideView2 != null) {
                hideView2.setVisibility(View.VISIBLE);
            }
        }
        focusHelper.clearFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Checked on every resume, including the return from the payment page: members are sent to
        // the full meditation page with the original URI, and this page closes.
        if (UserSession.getInstance().isVip() || PaymemberHelper.isMemberDeadlineValid()) {
            // 已是会员，跳转到冥想页面
            Uri uri = getIntent().getData();
            Navigator.openMeditation(asPageContext(), meditationId, uri);
            finish();
        } else {
            // 播放音频
            if (audioPlaying) {
                startRotateAnimation();
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            }
        }
    }


    private void refreshMeditationList() {
        // When the plan is missing, plans are fetched and the id is resolved again before
        // refreshing; otherwise it refreshes straight away.
        if (meditation == null) {
            MeditationManager.getInstance().fetchPlans(this, new ApiTask.TypedCallback<PlanListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, PlanListResponse responseObject) {
                    if (BaseResponse.isSuccess(responseObject)) {
                        meditation = MeditationManager.getInstance().getPlanById(meditationId);
                        reloadData();
                    }
                }
            });
        } else {
            reloadData();
        }
    }

    @Override
    protected void onDataReady(ModelNotifier task) {
        // Whenever the base class reports data ready, all grid rows are rebound.
        adapter.notifyDataSetChanged();
    }

    // 开通会员的逻辑
    public void onPaymemberClick(View view) {
        // Tagged as a button click for the payment page's params.
        extraParams.put("click", "PaymentButton");
        Navigator.openMemberPayment(asPageContext(), true, extraParams);
    }

    // 更多信息的点击逻辑，跳转到项目描述页
    public void onMoreInfoClick(View view) {
        if (meditation != null) {
            String title = meditation.getTitle();
            String content = meditation.getContent();
            // The description page opens only when there is text to show.
            if (!TextUtils.isEmpty(content)) {
                Navigator.openProgramDescription(asPageContext(), title, content);
            }
        }
    }

    @Override
    public void onEvent(String eventName, Object param) {
    }

    @Override
    public void onBackPressed() {
        // Back first closes the popup; the field is cleared in finally even if dismiss throws, so
        // the next back press leaves the page.
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch(Exception ex) {

            } finally {
                popupWindow = null;
            }
        } else {
            // For external launches the main page opens first, so back does not simply leave the
            // app.
            if (fromExternalLink) {
                Navigator.openMainActivity(asPageContext());
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Pauses only audio that is actually playing.
        if (audioPlaying && mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before anything is released, so an onPrepared arriving late sees it and does not
        // start playback.
        destroyed = true;
        adapter = null;
        // 音频停止
        if (previewTimer != null) {
            previewTimer.cancel();
        }
        if (meditationImage != null) {
            meditationImage.clearAnimation();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // Drawables under the root view are unbound before the base class tears down.
        unbindDrawables(findViewById(R.id.rootView));

        super.onDestroy();
    }

    /**
     * The list is swapped in by setMeditations without a notify, so callers follow it with
     * reloadData; getItemCount is 0 while the list is null.
     */
    private class MeditationAdapter extends RecyclerView.Adapter {
        List<Meditation> meditations;

        public void setMeditations(List<Meditation> meditations) {
            this.meditations = meditations;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = createItemView();
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Entries may be null; those rows get empty labels below.
            Meditation meditation = this.meditations.get(position);
            holder.itemView.setTag(position);
            TextView name_cn = (TextView) holder.itemView.findViewById(R.id.hide2_textview);
            TextView name_en = (TextView) holder.itemView.findViewById(R.id.hide_textview);
            // Connector lines: the first row hides its left line, the last hides its right line,
            // and middle rows show both. A one-item list hits the first branch and shows only the
            // right line.
            if (position == 0) {
                holder.itemView.findViewById(R.id.left_line).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.right_line).setVisibility(View.VISIBLE);
            }else if (position == meditations.size() - 1) {
                holder.itemView.findViewById(R.id.left_line).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.right_line).setVisibility(View.GONE);
            }else {
                holder.itemView.findViewById(R.id.left_line).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.right_line).setVisibility(View.VISIBLE);
            }
            if (meditation == null) {
                name_cn.setText(null);
                name_en.setText(null);
            } else {
                name_cn.setText(meditation.getTitle());
                // The label is one-based; the row at position 0 reads "Day 1".
                name_en.setText("Day" + " " + (position + 1));
            }
        }

        @Override
        public int getItemCount() {
            return meditations != null ? meditations.size() : 0;
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Every item click goes to the payment page tagged as an item click, whichever item it was.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            extraParams.put("click", "MeditationItem");
            Navigator.openMemberPayment(asPageContext(), true, extraParams);
        }
    };

    private View createItemView() {
        // Inflated with no parent; the grid supplies the layout params when the view is attached.
        final View itemView = LayoutInflater.from(getSelf())
                .inflate(R.layout.meditation_preview_item, null, false);
        itemView.setEnabled(true);
        itemView.setClickable(true);
        itemView.setFocusable(true);
        // Focusable in touch mode too, so the item can be selected by D-pad and by touch alike.
        itemView.setFocusableInTouchMode(true);
        itemView.setBackgroundColor(getSelf().getResources().getColor(R.color.transparent));
        itemView.setOnClickListener(itemClickListener);
        return itemView;
    }
}
