/*
 * Extends the pinned-header list with a pull-to-refresh status view, spacers and header or footer
 * resources configured from XML, a scroll-to-position with retries, and optional centring of the
 * focused child. Every constructor runs readAttributes, which reads the orientation and spacer
 * heights into lists; onAdapterChanged later rebuilds spacer views from those lists.
 * startSettleAnimation runs on attach and on adapter change and installs the refresh header and a
 * HeaderRefreshListener once; that listener forwards refresh to the SimpleRefreshListener. The
 * scroll task and the centring Scroller advance through posted callbacks and computeScroll, and
 * any touch cancels a pending scroll task.
 */
package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.talrizo.core.R;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class RecyclerView extends RecyclerViewPinnerHeader  {

    /**
     * Set by startSettleAnimation; once it is non-null, that method no longer builds another
     * header.
     */
    private PullToRefreshListener pullRefreshListener;
    private SimpleRefreshListener simpleRefreshListener;

    /**
     * Main-axis sizes in pixels read from XML. isFooterAtEnd turns each entry into a spacer above
     * the header, below the header, or above the footer respectively.
     */
    List<Integer> staticTopHeights = new LinkedList<Integer>();
    List<Integer> followUpTopHeights = new LinkedList<Integer>();
    List<Integer> followUpBottomHeights = new LinkedList<Integer>();

    /**
     * Every wrapper created by the add*Spacer methods, kept so that isFooterAtEnd can detach them
     * before adding new ones.
     */
    List<View> addedViews = new LinkedList<View>();

    public RecyclerView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attr) {
        // These defaults and the glow removal are applied first, whether or not any XML is given.
        setPullToRefreshEnable(false);
        setBoundsEnable(true);
        isHeaderAtStart();

        if (attr != null) {
            TypedArray a = getContext().obtainStyledAttributes(attr, R.styleable.app);
            // Orientation value 1 selects horizontal; any other value, or none, keeps vertical.
            // The spacers built later read horizontal to orient themselves.
            this.horizontal = a.getInt(R.styleable.app_orientation, 0) == 1;

            try {
                // Dimensions come back in pixels and are truncated to int. A value of 0 or a
                // missing attribute adds nothing, and any exception is swallowed.
                int topHeight = (int)a.getDimension(R.styleable.app_staticTopHeight, 0);
                if(topHeight>0) {
                    staticTopHeights.add(topHeight);
                }
            }catch (Exception ex) { }

            try {
                int topHeight = (int)a.getDimension(R.styleable.app_followUpTopHeight, 0);
                if(topHeight>0) {
                    followUpTopHeights.add(topHeight);
                }
            }catch (Exception ex) { }

            // A resource id of 0 means the attribute is absent.
            int rid = a.getResourceId(R.styleable.app_headerViewAboveRefreshHeader, 0);
            if (rid != 0) {
                try {
                    addAboveHeaderResource(rid);
                } catch (Exception ex) {
                    //do nothing
                }
            }

            rid = a.getResourceId(R.styleable.app_headerView, 0);
            if (rid != 0) {
                try {
                    addBelowHeaderResource(rid);
                } catch (Exception ex) {
                    //do nothing
                }
            }

            rid = a.getResourceId(R.styleable.app_footerView, 0);
            if (rid != 0) {
                try {
                    addAboveFooterResource(rid);
                } catch (Exception ex) {
                    //do nothing
                }
            }

            try {
                int bottomHeight = (int)a.getDimension(R.styleable.app_followUpBottomHeight, 0);
                if(bottomHeight>0) {
                    followUpBottomHeights.add(bottomHeight);
                }
            }catch (Exception ex) { }

            a.recycle();
        }

        if (isInEditMode()) {
            setAdapter(new UselessPlaceHolderViewAdapter());
        }

        // The Scroller exists only outside edit mode; computeScroll returns before touching it in
        // edit mode.
        if (!isInEditMode()) {
            scroller = new Scroller(getContext(), new LinearInterpolator());
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Called here and again in onAdapterChanged; the check inside startSettleAnimation turns
        // repeat calls into no-ops.
        startSettleAnimation();
    }

    public void setPullToRefreshSimpleListener(SimpleRefreshListener simpleRefreshListener) {
        this.simpleRefreshListener = simpleRefreshListener;
    }

    @Override
    protected void onAdapterChanged(android.support.v7.widget.RecyclerView.Adapter adapter) {
        isFooterAtEnd();
        startSettleAnimation();
    }

    private void isFooterAtEnd() {
        // Old wrappers are removed from wherever they sit, so the loops below do not leave
        // duplicates on screen. addedViews itself keeps every wrapper, old and new.
        for(View view : addedViews) {
            ViewParent parent = view.getParent();
            if(parent!=null && parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup)parent;
                group.removeView(view);
            }
        }

        for(Integer topHeight : staticTopHeights) {
            addAboveHeaderSpacer(topHeight);
        }

        for(Integer topHeight : followUpTopHeights) {
            addBelowHeaderSpacer(topHeight);
        }

        for(Integer bottomHeight : followUpBottomHeights) {
            addAboveFooterSpacer(bottomHeight);
        }
    }

    private void startSettleAnimation() {
        // Edit mode gets no refresh header, and once a listener exists this returns early, so the
        // header is built at most once per instance.
        if (isInEditMode() || this.pullRefreshListener != null)
            return;

        RefreshHeaderView headerContainer = new RefreshHeaderView(getContext());
        // The status view is 24dp tall and aligned to the bottom of headerView.
        headerView.setContent(headerContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(24), Gravity.BOTTOM));

        this.pullRefreshListener = new HeaderRefreshListener(headerContainer);
        this.setPullToRefreshListener(pullRefreshListener);
    }

    private int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3dp is 4.5 and
        // becomes 5.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    public void isHeaderAtStart() {
        if (isInEditMode()) {
            return;
        }
        // 去掉滑动到边缘时的发光效果
        try {
            // Reads AbsListView's edge glow objects from this view by reflection and replaces
            // their glow and edge drawables with transparent ones. If any field is missing or any
            // lookup fails, the exception is swallowed and the glow is left unchanged.
            Class<?> absListViewClass = Class.forName(AbsListView.class.getName());
            Field mEdgeGlowTop = absListViewClass.getDeclaredField("mEdgeGlowTop");
            Field mEdgeGlowBottom = absListViewClass.getDeclaredField("mEdgeGlowBottom");
            mEdgeGlowTop.setAccessible(true);
            mEdgeGlowBottom.setAccessible(true);
            Object edgeGlowTop = mEdgeGlowTop.get(this);
            Object edgeGlowBottom = mEdgeGlowBottom.get(this);
            Class<?> edgeGlowClass = Class.forName(edgeGlowTop.getClass().getName());
            Field mGlow = edgeGlowClass.getDeclaredField("mGlow");
            mGlow.setAccessible(true);
            mGlow.set(edgeGlowTop, new ColorDrawable(Color.TRANSPARENT));
            mGlow.set(edgeGlowBottom, new ColorDrawable(Color.TRANSPARENT));
            Field mEdge = edgeGlowClass.getDeclaredField("mEdge");
            mEdge.setAccessible(true);
            mEdge.set(edgeGlowTop, new ColorDrawable(Color.TRANSPARENT));
            mEdge.set(edgeGlowBottom, new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {

        }
    }

    /**
     * 当前正在执行的滚动到指定位置的任务
     */
    ScrollToPositionTask scrollTask;

    /**
     * 平滑滚动到指定位置；目标项未完全可见时会延时重试。
     */
    public void updateItemVisibility(int pdf_verticalDrag) {
        // Only one task is live at a time: the old one is flagged cancelled so its next run
        // returns, and the new one replaces it.
        if (this.scrollTask != null) {
            this.scrollTask.cancelled = true;
        }

        this.scrollTask = new ScrollToPositionTask();
        this.scrollTask.position = pdf_verticalDrag;
        // Zero delay still defers the first attempt to a later pass of the UI thread rather than
        // running it inside this call.
        this.postDelayed(scrollTask, 0L);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch, including one on the pinned header, stops a pending scroll-to-position before
        // the event is handled.
        if (this.scrollTask != null) {
            this.scrollTask.cancelled = true;
            this.scrollTask = null;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Scrolls toward position and checks again every 250 ms. It stops once the row lies fully
     * inside the view vertically, when it is cancelled, or when its retries run out.
     */
    class ScrollToPositionTask implements Runnable {

        int position;
        /**
         * Decremented only when the row is on screen but clipped, so such retries are capped at
         * two. While the row is off screen, the task keeps scrolling and reposting without using
         * up a retry.
         */
        int retries = 2;
        boolean cancelled;

        @Override
        public void run() {
            android.support.v7.widget.RecyclerView.Adapter chaAdapter = RecyclerView.this.getAdapter();
            // Stops on cancel, exhausted retries, a missing adapter, or a position beyond
            // getItemCount; a position equal to the count still proceeds.
            if (cancelled || retries <= 0 || chaAdapter == null || position > chaAdapter.getItemCount()) {
                return;
            }

            int firstPosition = getFirstVisiblePosition();
            int lastPosition = getLastVisiblePosition();

            if (position >= firstPosition && position <= lastPosition) {
                // The child index is taken as the row's offset from the first visible position.
                View view = getChildAt(position - firstPosition);
                // Fully visible means top at 0 or below and bottom within the view height; in that
                // case the task ends without scrolling.
                if (view.getTop() >= 0 && view.getBottom() <= getHeight()) {
                    return;
                }
                --retries;
            }

            smoothScrollToPosition(position);
            RecyclerView.this.postDelayed(this, 250L);
        }
    }


    public interface SimpleRefreshListener {
        void onRefresh();
    }

    //************************************ PULL TO REFRESH ************************************//

    class HeaderRefreshListener implements PullToRefreshListener {
        private RefreshHeaderView headerView;
        /**
         * 50dp in pixels, returned as the header height and used as the pull distance at which the
         * status text switches to the release prompt.
         */
        private int threshold;

        HeaderRefreshListener(RefreshHeaderView headerView) {
            this.headerView = headerView;
            this.threshold = RecyclerView.this.dpToPx(50);
        }

        @Override
        public int getHeaderHeight() {
            return threshold;
        }

        @Override
        public void onRefresh() {
            if (RecyclerView.this.simpleRefreshListener != null)
                simpleRefreshListener.onRefresh();
        }

        @Override
        public void onHeaderMoved(SpacerContentLayout layout, final int currentHeight, final boolean settling, final boolean dragging) {
            // Posted, so the view changes run on the UI thread after the current callback.
            post(new Runnable() {
                @Override
                public void run() {
                    // Horizontal lists never show the status view. Vertically, while dragging and
                    // not settling, the view is hidden but keeps its space. While settling, it
                    // shows the progress bar and the loading text. Otherwise it shows the release
                    // text once currentHeight reaches the threshold, and the pull text below it.
                    if (RecyclerView.this.horizontal) {
                        headerView.setVisibility(View.GONE);
                    } else {
                        if (dragging && !settling) {
                            headerView.setVisibility(View.INVISIBLE);
                        } else {
                            headerView.setVisibility(View.VISIBLE);
                            if (settling) {
                                // settling状态（正在刷新列表）
                                headerView.progressBar.setVisibility(View.VISIBLE);
                                headerView.statusText.setText("正在加载...");
                                headerView.statusText.requestLayout();
                            } else {
                                headerView.progressBar.setVisibility(View.GONE);
                                // 根据距离您告诉用户要干嘛了。
                                if (currentHeight >= getHeaderHeight()) {
                                    headerView.statusText.setText("松手刷新");
                                } else {
                                    headerView.statusText.setText("下拉刷新");
                                }
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * A centred horizontal row holding a progress bar and a status line, both toggled by
     * HeaderRefreshListener.
     */
    class RefreshHeaderView extends LinearLayout {

        ProgressBar progressBar;
        TextView statusText;

        public RefreshHeaderView(Context context) {
            super(context);

            this.setOrientation(LinearLayout.HORIZONTAL);

            this.setGravity(Gravity.CENTER);


            int dp = dpToPx(16);
            // Padding is an eighth of 16dp, i.e. 2dp: at density 2, dp is 32 px and padding is 4
            // px.
            int padding = dp >> 3;

            progressBar = new ProgressBar(context);
            progressBar.setMinimumWidth(dp);
            progressBar.setMinimumHeight(dp);
            // Starts hidden and is shown only while the list is settling.
            progressBar.setVisibility(View.GONE);
            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dp, dp);
            progressParams.rightMargin = padding;
            this.addView(progressBar, progressParams);

            statusText = new TextView(context);
            // Alpha 153 of 255 makes the text about 60% opaque.
            statusText.setTextColor(Color.argb(153, 58, 60, 72));
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            statusText.setGravity(Gravity.CENTER);
            statusText.setPadding(padding, padding, padding, padding);
            this.addView(statusText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }


    /**
     * 空数据ViewAdaptor，占位用，在编辑模式下使用。
     */
    public static final class UselessPlaceHolderViewAdapter extends ViewHolderAdapter {

        /**
         * Placeholder that readAttributes installs only in edit mode. It reports no items, and
         * createHolder returns null.
         */
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int index) {
            this.bindHolder((com.talrizo.core.ui.recyclerview.ViewHolder) holder, index);
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        public com.talrizo.core.ui.recyclerview.ViewHolder createHolder(ViewGroup parent, int viewType) {
            return null;
        }

        public void bindHolder(com.talrizo.core.ui.recyclerview.ViewHolder holder, int index) {
        }

        @Override
        public Object getItem(int position) {
            return null;
        }
    }

    /**
     * Wraps a View that is staticTopHeight long on the scroll axis and 0 across it in a
     * FrameLayout, adds the wrapper above the header, and records it in addedViews. horizontal is
     * read at call time, so it must already be set.
     */
    public View addAboveHeaderSpacer(int staticTopHeight) {
        FrameLayout header = new FrameLayout(getContext());
        View spacer = new View(getContext());
        FrameLayout.LayoutParams headerParams;
        if (horizontal) {
            headerParams = new FrameLayout.LayoutParams(staticTopHeight, 0);
        } else {
            headerParams = new FrameLayout.LayoutParams(0, staticTopHeight);
        }
        header.addView(spacer, headerParams);

        addAboveHeaderView(header);
        addedViews.add(header);
        return header;
    }


    /**
     * Same as addAboveHeaderSpacer, but the wrapper is placed below the header.
     */
    public View addBelowHeaderSpacer(int staticTopHeight) {
        FrameLayout header = new FrameLayout(getContext());
        View spacer = new View(getContext());
        FrameLayout.LayoutParams headerParams;
        if (horizontal) {
            headerParams = new FrameLayout.LayoutParams(staticTopHeight, 0);
        } else {
            headerParams = new FrameLayout.LayoutParams(0, staticTopHeight);
        }
        header.addView(spacer, headerParams);

        addBelowHeaderView(header);
        addedViews.add(header);
        return header;
    }


    /**
     * Same pattern, placed above the footer with heightOfSpacer along the scroll axis.
     */
    public View addAboveFooterSpacer(int heightOfSpacer) {
        FrameLayout header = new FrameLayout(getContext());
        View spacer = new View(getContext());
        FrameLayout.LayoutParams headerParams;
        if (horizontal) {
            headerParams = new FrameLayout.LayoutParams(heightOfSpacer, 0);
        } else {
            headerParams = new FrameLayout.LayoutParams(0, heightOfSpacer);
        }
        header.addView(spacer, headerParams);

        addAboveFooterView(header);
        addedViews.add(header);
        return header;
    }



    /**
     * When true, computeScroll keeps animating the list so that the focused view's centre moves to
     * this view's centre.
     */
    private boolean focusInCenter = false;

    public void setFocusInCenter(boolean focusInCenter) {
        this.focusInCenter = focusInCenter;
    }

    /**
     * Runs from 0 to the remaining offset. lastScrollValue holds the last position already
     * applied, so scrollBy only receives the delta.
     */
    Scroller scroller;

    @Override
    public View findFocus() {
        // Each call schedules another animation frame. computeScroll calls findFocus while
        // focusInCenter is on, so it keeps running frame after frame.
        ViewCompat.postInvalidateOnAnimation(this);
        return super.findFocus();
    }

    int lastScrollValue;
    @Override
    public void computeScroll() {
        if(isInEditMode()) return;

        super.computeScroll();

        if (this.focusInCenter) {
            if(horizontal) {
                View focus = this.findFocus();
                if (focus != null) {
                    int c = getLeftOffset(this, focus);
                    // dx is the focus centre minus the view centre: a focus at left 100 and width
                    // 60 in a 400-wide view gives 130 - 200 = -70.
                    int dx = ((c + c + focus.getWidth()) >> 1) - (getWidth() >> 1);
                    if (dx != 0) {
                        // The running animation advances one step, then restarts from 0 toward the
                        // newly measured dx, so the target follows the focus as it moves.
                        if (scroller.computeScrollOffset()) {
                            int x = scroller.getCurrX();
                            scrollBy(x - lastScrollValue, 0);
                            lastScrollValue = x;
                        }
                        lastScrollValue = 0;
                        scroller.startScroll(0, 0, dx, 0);
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                    super.computeScroll();
                } else if (scroller.computeScrollOffset()) {
                    int x = scroller.getCurrX();
                    scrollBy(x - lastScrollValue, 0);
                    lastScrollValue = x;
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }else {// 垂直模式的自动centering功能
                // Same logic as the horizontal branch, using top offsets and heights.
                View focus = this.findFocus();
                if(focus!=null) {
                    int c = getTopOffset(this, focus);
                    int dy = ((c + c + focus.getHeight()) >> 1) - (getHeight() >> 1);
                    if (dy != 0) {
                        if (scroller.computeScrollOffset()) {
                            int y = scroller.getCurrY();
                            scrollBy(0, y - lastScrollValue);
                            lastScrollValue = y;
                        }
                        lastScrollValue = 0;
                        scroller.startScroll(0, 0, 0, dy);
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                    super.computeScroll();
                }else if (scroller.computeScrollOffset()) {
                    int y = scroller.getCurrY();
                    scrollBy(0, y - lastScrollValue);
                    lastScrollValue = y;
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        }
    }

    /**
     * Sums getLeft from view up to ancestor. If the walk reaches a parent that is not a View
     * before finding ancestor, that level contributes 0.
     */
    private static int getLeftOffset(View ancestor, View view) {
        if(view.getParent() == ancestor) {
            return view.getLeft();
        } else if(view.getParent() instanceof View) {
            return view.getLeft() + getLeftOffset(ancestor, (View) view.getParent());
        } else {
            return 0;
        }
    }

    /**
     * Vertical counterpart of getLeftOffset, summing getTop.
     */
    private static int getTopOffset(View ancestor, View view) {
        if(view.getParent() == ancestor) {
            return view.getTop();
        } else if(view.getParent() instanceof View) {
            return view.getTop() + getTopOffset(ancestor, (View) view.getParent());
        } else {
            return 0;
        }
    }
}
