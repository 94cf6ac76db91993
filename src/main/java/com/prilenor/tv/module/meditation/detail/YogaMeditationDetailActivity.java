/*
 * Shows a meditation plan with its title, description and authors, plus a one-row horizontal grid
 * of its meditations; picking a meditation opens the audio page. The plan id comes from the bundle
 * or, failing that, from the first integer "id" query parameter of the launch URI. The plan is
 * taken from MeditationManager's cache, or fetched first if missing. bindMeditationInfo splits the
 * plan's comma-separated meditation ids, fills the adapter from cached meditations, then replaces
 * them with a fetched list. D-pad up/down moves focus by hand between the more-info layout, the
 * grid and the author layout, while scroll and focus listeners keep the selected item's highlight
 * in step with focusHelper.
 */
package com.prilenor.tv.module.meditation.detail;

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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrizo.core.a.meditation.MeditationManager;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.HostContext;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.meditation.Meditation;
import com.talrizo.core.bean.meditation.Plan;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.MeditationListResponse;
import com.talrizo.core.bean.response.PlanListResponse;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.gridview.HorizontalGridView;
import com.talrizo.core.ui.gridview.OnChildSelectedListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class YogaMeditationDetailActivity extends BaseActivityTV implements EventBus.EventListener {

    /**
     * Holds -1 when no id was found; initPage then closes the page.
     */
    private int meditationId;
    /**
     * Holds a Plan despite its name; it stays null until the cache or a fetch supplies it.
     */
    private Plan meditation;
    private int pendingScroll = 0;
    private int gridColumns = 0, gridRows = 0;
    private int selectedIndex = 0;

    /**
     * Holds the grid's latest scroll state; the global focus listener re-highlights only while
     * this is idle.
     */
    private int scrollState;

    private PopupWindow popupWindow;

    private View authorLayout, meditationLayout;
    private TextView moreInfoView;
    private TextView titleView;

    /**
     * The item view last reported by the child-selected listener; highlightItem and
     * unhighlightItem act on it.
     */
    private View focusedItem;

    private HorizontalGridView meditationGrid;
    private MeditationAdapter adapter;

    /**
     * While true, neither the scroll listener nor the focus listener re-highlights the selected
     * item.
     */
    private boolean suppressFocusRefresh = false;

    /**
     * Set only for matching deep-link launches; on back, the main page is opened first.
     */
    private boolean fromDeepLink = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and ignores any exception, such as a failed cast when the top
        // activity is not a HostContext.
        try {
            Navigator.openLogin2((HostContext) AppManager.getInstance().getTopActivity());
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_meditation_detail);
        meditationId = savedInstanceState.getInt("KEY_I_MEDITATION_ID", -1);
        // When the bundle has no id, initPage falls back to the launch URI.
        if (meditationId == -1) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                List<String> list = uri.getQueryParameters("id");
                if (list != null) {
                    // The first value that parses as an int wins, so "?id=abc&id=42" yields 42.
                    for (int i = 0; i < list.size(); i++) {
                        try {
                            meditationId = Integer.parseInt(list.get(i));
                            break;
                        } catch (Exception e) {
                        }
                    }
                }
                // The deep-link flag needs both helper calls to return false and the URI's scheme
                // and host to match.
                if (!dismissLoadingDialog() && !isPartnerMemberH() && "yoga".equals(uri.getScheme()) && "tv.app.example".equals(uri.getHost())) {
                    fromDeepLink = true;
                }
            }
        }
        // Neither source gave a usable id.
        if (meditationId == -1) {
            finish();
            return;
        }
        this.initFocusView();
        focusHelper.setFocusScale(1.2f);
        titleView = (TextView) findViewById(R.id.title);
        // The title holds the initial focus; the first non-back key moves focus into the grid (see
        // onKeyDown).
        titleView.requestFocus();
        meditationGrid = (HorizontalGridView) findViewById(R.id.gridView);
        setupGrid(meditationGrid);

        this.adapter = new MeditationAdapter();
        this.meditationGrid.setAdapter(adapter);
        this.meditationGrid.setNumRows(1);
        meditationGrid.clearFocus();

        authorLayout = findViewById(R.id.audio_author_layout);

        meditationLayout = findViewById(R.id.meditation_layout);
        moreInfoView = (TextView) meditationLayout.findViewById(R.id.more_info);
        // Focus and hover both call the same handlers, so the D-pad and a pointer show the same
        // state.
        meditationLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onMoreInfoFocused();
                } else {
                    onMoreInfoUnfocused();
                }
            }
        });
        meditationLayout.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    onMoreInfoFocused();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    onMoreInfoUnfocused();
                }
                // Hover events are always consumed.
                return true;
            }
        });
        meditationLayout.clearFocus();

        this.meditation = MeditationManager.getInstance().getPlanById(meditationId);
        // On a cache miss, all plans are fetched and the lookup is repeated. On failure an error
        // appears and the page closes. If the fetch succeeds but the id is absent, the plan stays
        // null and "- -" placeholders are shown.
        if (meditation == null) {
            showLoading();
            MeditationManager.getInstance().fetchPlans(getContext(), new ApiTask.TypedCallback<PlanListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 task, PlanListResponse response) {
                    hideLoading();
                    if (BaseResponse.isSuccess(response) && response.getPlans() != null && response.getPlans().size() > 0) {
                        meditation = MeditationManager.getInstance().getPlanById(meditationId);
                        // Binding touches views, so it is posted to the main thread.
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                bindMeditationInfo();
                            }
                        });
                    } else {
                        DialogUtil.showError(getContext(), response);
                        finish();
                    }
                }
            });
        } else {
            this.bindMeditationInfo();
        }
    }

    @Override
    protected void loadMainBackground() {
        View v = findViewById(R.id.main_bg);
        // The background loads only once the plan is known; the instanceof check also fails for a
        // missing view.
        if (v instanceof LazyLoadingImageView && meditation != null) {
            ((LazyLoadingImageView) v).loadImageDefault(meditation.getBgImage(), "");
        }
    }

    /**
     * Clears the grid's focus and highlight first, so only one focus frame is visible.
     */
    private void onMoreInfoFocused() {
        meditationGrid.clearFocus();
        unhighlightItem();
        moreInfoView.setText("详情");
        moreInfoView.setBackgroundColor(0xffe5e5e5);
        focusHelper.startSelectViewFocus(moreInfoView);
    }

    private void onMoreInfoUnfocused() {
        moreInfoView.setText(">>");
        moreInfoView.setBackgroundColor(0x00000000);
        focusHelper.clearFocus();
    }

    /**
     * Same pattern as onMoreInfoFocused, but for the author row.
     */
    private void onAuthorFocused() {
        meditationGrid.clearFocus();
        unhighlightItem();
        authorLayout.setBackgroundColor(0xffe5e5e5);
        focusHelper.startSelectViewFocus(authorLayout);
    }

    private void onAuthorUnfocused() {
        authorLayout.setBackgroundColor(0x00000000);
        focusHelper.clearFocus();
    }

    /**
     * Can run with a null plan, which shows "- -" placeholders and skips the author listeners and
     * the meditation list.
     */
    private void bindMeditationInfo() {
        TextView titleView = (TextView) findViewById(R.id.meditation_name);
        titleView.setText(this.meditation != null ? meditation.getTitle() : "- -");
        ((TextView) findViewById(R.id.meditation_info)).setText(this.meditation != null ? meditation.getContent() : "- -");
        titleView.requestFocusFromTouch();

        reloadData();

        // 拉数据
        loadDetail();

        meditationGrid.clearFocus();
        if (meditation != null) {
            authorLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        onAuthorFocused();
                    } else {
                        onAuthorUnfocused();
                    }
                }
            });
            authorLayout.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                        onAuthorFocused();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        onAuthorUnfocused();
                    }
                    return true;
                }
            });
        }

        // For example, "3,7,12" gives three ids, and any of those already cached are shown right
        // away.
        String meditationIds = meditation != null ? meditation.getMeditations() : "";
        if (!TextUtils.isEmpty(meditationIds)) {
            String[] ids = meditationIds.split(",");
            List<Meditation> list = new ArrayList<>();
            // The try covers the whole loop, so a non-numeric id ends parsing there: "3,x,12"
            // keeps only meditation 3.
            try {
                for (int i = 0; i < ids.length; i++) {
                    Meditation m = MeditationManager.getInstance().getMeditationById(Integer.parseInt(ids[i]));
                    if (m != null) {
                        list.add(m);
                    }
                }
            } catch (Exception ignored) {

            }
            if (list.size() > 0) {
                adapter.setMeditations(list);
                reloadData();
            }
            // The fetched list replaces the cached one. On failure an error appears and the page
            // closes, even if cached items were already shown.
            MeditationManager.getInstance().fetchMeditations(getContext(), meditationIds, new ApiTask.TypedCallback<MeditationListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 task, MeditationListResponse response) {
                    hideLoading();
                    if (BaseResponse.isSuccess(response) && response.getMeditations() != null && response.getMeditations().size() > 0) {
                        adapter.setMeditations(response.getMeditations());
                        reloadData();
                    } else {
                        DialogUtil.showError(getContext(), response);
                        finish();
                    }
                }
            });
        }
    }

    private void setupGrid(HorizontalGridView gridView) {
        gridView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                // The item is highlighted when scrolling stops and unhighlighted while it moves.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!suppressFocusRefresh) {
                        highlightItem();
                    }
                } else {
                    unhighlightItem();
                }
            }
        });
        gridView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // Focus moves anywhere in the window re-highlight the selected item, but only
                // while the grid is idle.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && !suppressFocusRefresh) {
                    highlightItem();
                }
            }
        });
        gridView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                // Because isLocked returns false, every selection takes the else branch: the
                // highlight is cleared and the position and view are recorded.
                if (isLocked(position)) {
                    if (gridColumns > 0 && gridRows > 0) {
                        pendingScroll = 0;
                        selectedIndex = position;
                        focusedItem = view;
                    }
                } else {
                    unhighlightItem();
                    // A null view leaves the previous selection in place.
                    if (view != null) {
                        selectedIndex = position;
                        focusedItem = view;
                    }
                }
            }
        });
    }

    private boolean isLocked(int position) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes straight to the base class, ahead of the focus logic.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // The first other key while the title has focus moves into the grid; making the title
        // unfocusable keeps it from taking focus again.
        if (titleView.isFocused()) {
            pendingScroll = 0;
            titleView.clearFocus();
            titleView.setFocusable(false);
            focusGrid();
            return true;
        }
        // Down moves from more-info to the grid, and from anywhere else except the author row to
        // the author row; the key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (!authorLayout.isFocused()) {
                if (meditationLayout.isFocused()) {
                    onMoreInfoUnfocused();
                    meditationLayout.clearFocus();
                    meditationGrid.requestFocus();
                    highlightItem();
                } else {
                    meditationGrid.clearFocus();
                    authorLayout.requestFocus();
                }
            }
            return true;
        }
        // Up mirrors down: it moves from the author row to the grid, and from anywhere else except
        // more-info to more-info.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (!meditationLayout.isFocused()) {
                if (authorLayout.isFocused()) {
                    onAuthorUnfocused();
                    authorLayout.clearFocus();
                    meditationGrid.requestFocus();
                    highlightItem();
                } else {
                    meditationGrid.clearFocus();
                    meditationLayout.requestFocus();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the item's own item_layout and passes that view to focusHelper.focus.
     */
    private void highlightItem() {
        if (focusedItem != null) {
            View v = focusedItem.findViewById(R.id.item_layout);
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
            }
            focusHelper.focus(v, true);
        }
    }

    /**
     * Restores item_layout and clears focusHelper even when no item has been selected yet.
     */
    private void unhighlightItem() {
        if (focusedItem != null) {
            View v = focusedItem.findViewById(R.id.item_layout);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        }
        focusHelper.clearFocus();
    }

    @Override
    public void onEvent(String name, Object param) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * If the plan is still null, plans are fetched again and reloadData runs only on success;
     * otherwise reloadData runs at once.
     */
    private void loadDetail() {
        if (meditation == null) {
            MeditationManager.getInstance().fetchPlans(this, new ApiTask.TypedCallback<PlanListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 task, PlanListResponse response) {
                    if (BaseResponse.isSuccess(response)) {
                        meditation = MeditationManager.getInstance().getPlanById(meditationId);
                        reloadData();
                    }
                }
            });
        } else {
            reloadData();
        }
    }

    private void focusGrid() {
        ((HorizontalGridView) findViewById(R.id.gridView)).requestFocus();
        highlightItem();
    }


    @Override
    protected void onDataReady(ModelNotifier notifier) {
        // Builds the author list. Duplicates are skipped by a substring check, so authors A, B, A
        // give "A, B", and a name contained in an earlier entry is skipped too.
        adapter.notifyDataSetChanged();
        if (adapter.meditations != null
                && adapter.meditations.size() > 0) {
            String authorList = "";
            for (Meditation m : adapter.meditations) {
                if (!TextUtils.isEmpty(m.getAuthor())) {
                    if (!authorList.contains(m.getAuthor())) {
                        authorList += m.getAuthor() + ", ";
                    }
                }
            }
            if (!TextUtils.isEmpty(authorList)) {
                // Drops the separator left after the last author.
                if (authorList.endsWith(", ")) {
                    authorList = authorList.substring(0, authorList.length() - 2);
                }
                findViewById(R.id.audio_author_layout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.audio_author)).setText(authorList);
            }
        } else {
            // With no meditations the row is hidden, but INVISIBLE keeps its space.
            findViewById(R.id.audio_author_layout).setVisibility(View.INVISIBLE);
        }
    }

    public void onMoreInfoClick(View v) {
        if (meditation != null) {
            String title = meditation.getTitle();
            String content = meditation.getContent();
            if (!TextUtils.isEmpty(content)) {
                // Opens the description page only when the plan has non-empty content.
                Navigator.openProgramDescription(asPageContext(), title, content);
            }
        }
    }

    public void onAuthorClick(View v) {
        if (this.meditation != null) {
            String url = this.meditation.getAuthorUrl();
            if (!TextUtils.isEmpty(url)) {
                // Opens the author's page in a web view only when the URL is non-empty.
                Navigator.openWebView(asPageContext(), url);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a popup is showing, back only dismisses it and clears the field.
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception ignored) {

            } finally {
                popupWindow = null;
            }
            return;
        }
        if (fromDeepLink) {
            // Opens the main page before finishing, so leaving a deep-linked page lands inside the
            // app.
            Navigator.openMainActivity(asPageContext());
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The adapter reference is dropped before the drawables are unbound.
        this.adapter = null;
        View v = findViewById(R.id.rootView);
        unbindDrawables(v);
        super.onDestroy();
    }

    private class MeditationViewHolder extends RecyclerView.ViewHolder {

        public MeditationViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the list by reference; setMeditations does not notify, so callers follow it with
     * reloadData or notifyDataSetChanged.
     */
    private class MeditationAdapter extends RecyclerView.Adapter {

        List<Meditation> meditations;

        public void setMeditations(List<Meditation> meditations) {
            this.meditations = meditations;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
            return createHolder(parent, pos);
        }

        public MeditationViewHolder createHolder(ViewGroup parent, int pos) {
            View v = createItemView();
            return new MeditationViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            Meditation meditation = this.meditations.get(pos);
            TextView t = (TextView) holder.itemView.findViewById(R.id.title);
            TextView w = (TextView) holder.itemView.findViewById(R.id.date);
            TextView h = (TextView) holder.itemView.findViewById(R.id.time);
            LazyLoadingImageView i = (LazyLoadingImageView) holder.itemView.findViewById(R.id.cover_img);
            // A null entry clears the texts and the tag, so a click on it fails the Integer tag
            // check and is ignored.
            if (meditation == null) {
                holder.itemView.setTag(null);
                t.setText(null);
                w.setText(null);
                h.setText(null);
            } else {
                i.loadImageDefault(meditation.getImage(), "");
                holder.itemView.setTag(meditation.getId());
                t.setText(meditation.getTitle());
                // The day label is one-based by position, so position 0 shows "-- Day 1 --".
                w.setText("-- Day " + (pos + 1) + " --");
                // getTime is in seconds and is scaled to ms, so 330 shows as "05:30".
                h.setText(DateFormat.format("mm:ss", meditation.getTime() * 1000));
            }
        }

        @Override
        public int getItemCount() {
            return meditations != null ? meditations.size() : 0;
        }
    }

    private View createItemView() {
        // Item views are made focusable and clickable so that grid selection and the D-pad reach
        // them, and all items share itemClickListener.
        View v = LayoutInflater.from(getSelf()).inflate(R.layout.meditation_detail_item, null, false);
        v.setEnabled(true);
        v.setClickable(true);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.setBackgroundColor(getSelf().getResources().getColor(R.color.transparent));
        v.setOnClickListener(itemClickListener);
        return v;
    }

    /**
     * Looks up the clicked id in the plan's id string to get the day index. With "3,7,12",
     * clicking 7 gives pos 1; an id not in the list gives -1. The user action is sent before the
     * audio page opens.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int id = (Integer) tag;
                if (meditation != null) {
                    String ids = meditation.getMeditations();
                    if (!TextUtils.isEmpty(ids)) {
                        String idString = id + "";
                        String[] parts = ids.split(",");
                        int pos = -1;
                        for (int i = 0; i < parts.length; i++) {
                            if (idString.equals(parts[i])) {
                                pos = i;
                                break;
                            }
                        }
                        MeditationManager.getInstance().sendUserAction(getContext(), meditation.getId(), id);
                        Navigator.openMeditationAudio(asPageContext(), id, pos);
                    }
                }

            }
        }
    };

}
