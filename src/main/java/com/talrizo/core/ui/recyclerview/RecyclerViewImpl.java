/*
 * A RecyclerView that wraps the caller's adapter in a HeaderFooterAdapter whose first row is a
 * header container and whose last row is a footer container, each holding an above slot, a
 * stretchable middle view and a below slot. dispatchTouchEvent drives most of the behaviour: at
 * the start of the list a drag stretches the header for pull-to-refresh, at the end it stretches
 * the footer as a bounce, and on release releaseAndSettle may enter the refresh state. Scrollers
 * then animate both lengths back in computeScroll. An AdapterObserver forwards the caller's change
 * notifications to the wrapper, shifted past the header row. A drag-sort mode follows a floating
 * bitmap, scrolls near the edges and reports moves. One of the adapter setters must run first,
 * because it is what installs the layout manager and sets the orientation.
 */
package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrizo.core.thread.MainThread;

import java.lang.ref.WeakReference;

/**
 * Positions seen by the layout manager include the header row at 0 and the footer row last; the
 * caller's item i sits at position i + getHeaderViewsCount().
 */
public class RecyclerViewImpl extends RecyclerView {
    /**
     * The two views passed to HeaderFooterAdapter as whole rows. Each is a LinearLayout whose
     * children are, in order, the above slot, the middle view and the below slot.
     */
    LinearLayout headerContainer, footerContainer;
    LinearLayout aboveHeaderLayout, belowHeaderLayout, aboveFooterLayout, belowFooterLayout;
    /**
     * Its content height is the current pull distance, and it is 0 at rest.
     */
    SpacerContentLayout headerView;

    /**
     * Its min extent is the current bounce stretch at the end of the list, and it is 0 at rest.
     */
    ContentLayout footerView;
    /**
     * The scrollers animate the header and footer lengths in their Y value whatever the
     * orientation; computeScroll reads them back.
     */
    private ScrollerCompat headerScroller, footerScroller;
    /**
     * Starts true, but setAdapter switches to vertical, so the value only counts after an adapter
     * setter has run.
     */
    protected boolean horizontal = true;
    private boolean boundsEnabled = true;
    private boolean boundHorizontalEnabled = false;
    private boolean boundVerticalEnabled = true;
    private boolean pullToRefreshEnabled = true;
    private PullToRefreshListener pullToRefreshListener;
    private PreHandleEventListener preHandleListener;
    /**
     * touching blocks scroller progress in computeScroll. touchOnEdge, once set, lets the rest of
     * the gesture reach RecyclerView without any stretching. firstMove makes the axis decision
     * happen once per gesture.
     */
    private boolean touching = false, touchOnEdge = false, firstMove = true;
    private float touchSlop;
    private DropSortListener dropListener;
    /**
     * Shared by the touch, settle and drag-sort code; STATE_HEADER_REFRESH holds the header open
     * at the listener's height.
     */
    RefreshState state = RefreshState.STATE_NONE;
    /**
     * The caller's adapter as given; getAdapter() returns the HeaderFooterAdapter around it.
     */
    private Adapter wrappedAdapter;

    public RecyclerViewImpl(Context context) {
        super(context);
        init(context, null);
    }

    public RecyclerViewImpl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RecyclerViewImpl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Layout preview tools report edit mode, and in that mode the RecyclerView drawing and
     * attach/detach work is skipped.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        if (!isInEditMode()) {
            super.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            super.onDetachedFromWindow();
        }
    }

    /**
     * Builds the header and footer trees once per view; they are attached to the list only when an
     * adapter setter hands them to HeaderFooterAdapter. The addView order fixes the above, middle,
     * below order that the offsets and edge checks rely on.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        headerContainer = new LinearLayout(context);
        footerContainer = new LinearLayout(context);

        aboveHeaderLayout = new LinearLayout(context);
        belowHeaderLayout = new LinearLayout(context);
        aboveFooterLayout = new LinearLayout(context);
        belowFooterLayout = new LinearLayout(context);

        headerView = new SpacerContentLayout(context);
        footerView = new ContentLayout(context);

        headerContainer.addView(aboveHeaderLayout);
        headerContainer.addView(headerView);
        headerContainer.addView(belowHeaderLayout);
        footerContainer.addView(aboveFooterLayout);
        footerContainer.addView(footerView);
        footerContainer.addView(belowFooterLayout);

        headerScroller = ScrollerCompat.create(getContext());
        footerScroller = ScrollerCompat.create(getContext());

        // touchSlop is the distance a drag-sort gesture must travel before edge autoscroll starts
        // in computeScroll.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // Platform overscroll effects are turned off so they do not draw over the stretched header
        // or footer.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setFocusable(false);

    }

    /**
     * Layout managers set from outside are ignored; only the adapter setters install one, through
     * super.setLayoutManager.
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
    }

    /**
     * Lays out the four slots and both containers along the scrolling axis, and end-aligns the
     * header middle view when horizontal so the pull grows from the list's edge.
     */
    private void applyOrientation(boolean horizontal) {
        if (horizontal) {
            aboveHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
            headerView.setEndAligned(true);
            belowHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
            aboveFooterLayout.setOrientation(LinearLayout.HORIZONTAL);
            footerView.setHorizontal(true);
            belowFooterLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            aboveHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            headerView.setEndAligned(false);
            belowHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            aboveFooterLayout.setOrientation(LinearLayout.VERTICAL);
            footerView.setHorizontal(false);
            belowFooterLayout.setOrientation(LinearLayout.VERTICAL);
        }

        // One shared params object for all four slots. Horizontal gives WRAP_CONTENT width and
        // MATCH_PARENT height. Vertical gives MATCH_PARENT width and a height copied from
        // headerContainer's existing params, or WRAP_CONTENT when it has none.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(horizontal ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, horizontal ? LinearLayout.LayoutParams.MATCH_PARENT : (headerContainer.getLayoutParams() != null ? headerContainer.getLayoutParams().height : LinearLayout.LayoutParams.WRAP_CONTENT));
        aboveHeaderLayout.setLayoutParams(layoutParams);
        belowHeaderLayout.setLayoutParams(layoutParams);
        aboveFooterLayout.setLayoutParams(layoutParams);
        belowFooterLayout.setLayoutParams(layoutParams);

        headerContainer.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        footerContainer.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // When the header container has been placed inside a DecorView, that parent is a
        // RelativeLayout host, so the container needs RelativeLayout params; a horizontal layout
        // keeps any width it already had.
        if (headerContainer.getParent() instanceof DecorView) {
            headerContainer.setLayoutParams(new RelativeLayout.LayoutParams(horizontal ? (headerContainer.getLayoutParams() != null ? headerContainer.getLayoutParams().width : RelativeLayout.LayoutParams.WRAP_CONTENT) : RelativeLayout.LayoutParams.MATCH_PARENT, horizontal ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public Adapter getAdapterWrapped() {
        return wrappedAdapter;
    }

    /**
     * Hook run at the end of both adapter setters with the caller's adapter, which may be null.
     */
    protected void onAdapterChanged(Adapter adapter) {
    }

    /**
     * Plain setAdapter always produces a vertical list.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        setVerticalAdapter(adapter);
    }

    /**
     * The order matters: the flag and slot orientation come first, then the layout manager, then
     * the wrapper. The observer is built after super.setAdapter so that getAdapter() already
     * returns the new wrapper it must notify. A null adapter still gets a wrapper but no observer.
     */
    public void setVerticalAdapter(Adapter adapter) {
        this.horizontal = false;
        applyOrientation(horizontal);
        super.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public LayoutParams generateDefaultLayoutParams() {
                // Item views that carry no params of their own fill the list's width.
                return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        });
        super.setAdapter(new HeaderFooterAdapter(adapter, headerContainer, footerContainer, false));
        if (adapter != null) adapter.registerAdapterDataObserver(new AdapterObserver(this, getAdapter()));
        wrappedAdapter = adapter;
        onAdapterChanged(adapter);
    }

    /**
     * Horizontal mirror of setVerticalAdapter; items that carry no params fill the list's height.
     */
    public void setHorizontalAdapter(Adapter adapter) {
        this.horizontal = true;
        applyOrientation(horizontal);
        super.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public LayoutParams generateDefaultLayoutParams() {
                return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
        });
        super.setAdapter(new HeaderFooterAdapter(adapter, headerContainer, footerContainer, true));
        if (adapter != null) adapter.registerAdapterDataObserver(new AdapterObserver(this, getAdapter()));
        wrappedAdapter = adapter;
        onAdapterChanged(adapter);
    }

    /**
     * Inflating against the slot gives the root view the slot's LayoutParams type without
     * attaching it; the add call then attaches it.
     */
    public void addAboveHeaderResource(int res) {
        View view = LayoutInflater.from(getContext()).inflate(res, getAboveHeader(), false);
        addAboveHeaderView(view);
    }

    public void addAboveHeaderView(View view) {
        aboveHeaderLayout.addView(view);
    }

    public void addBelowHeaderResource(int res) {
        View view = LayoutInflater.from(getContext()).inflate(res, getBelowHeader(), false);
        addBelowHeaderView(view);
    }

    public void addBelowHeaderView(View view) {
        belowHeaderLayout.addView(view);
    }

    public void addAboveFooterResource(int res) {
        View view = LayoutInflater.from(getContext()).inflate(res, getBelowHeader(), false);
        addAboveFooterView(view);
    }

    public void addAboveFooterView(View view) {
        aboveFooterLayout.addView(view);
    }

    public void addBelowFooterView(View view) {
        belowFooterLayout.addView(view);
    }

    @Keep
    protected View findViewTraversal(int id) {
        View v;
        if (id == getId()) {
            return this;
        } else {
            boolean headerFound = false, footerFound = false;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                v = child.findViewById(id);
                if (v != null) {
                    return v;
                }
                headerFound |= child == headerContainer;
                footerFound |= child == footerContainer;
            }
            // The header and footer may be detached while scrolled out of view
            if (!headerFound) {
                v = headerContainer.findViewById(id);
                if (v != null) {
                    return v;
                }
            }
            if (!footerFound) {
                v = footerContainer.findViewById(id);
                if (v != null) {
                    return v;
                }
            }
            return null;
        }
    }

    /**
     * Fixed at 1 because the whole header container is a single adapter row; the observer and the
     * drag-sort code shift positions by this count.
     */
    public int getHeaderViewsCount() {
        return 1;
    }

    public int getFooterViewsCount() {
        return 1;
    }

    protected void onDataSetChanged() {

    }

    /**
     * Registered on the caller's adapter; it relays each change to the HeaderFooterAdapter with
     * positions shifted past the header row. For example, inserting 3 items at 0 becomes
     * notifyItemRangeInserted(1, 3).
     */
    private static class AdapterObserver extends AdapterDataObserver {
        // Weak references so that the observer keeps neither the view nor the adapter alive.
        WeakReference<RecyclerViewImpl> viewRef;
        WeakReference<Adapter> adapterRef;
        /**
         * Snapshot taken at construction, so later changes to getHeaderViewsCount do not reach
         * this observer.
         */
        int headerCount;

        public AdapterObserver(RecyclerViewImpl recyclerView, Adapter recyclerViewAdapter) {
            viewRef = new WeakReference<>(recyclerView);
            headerCount = recyclerView.getHeaderViewsCount();
            adapterRef = new WeakReference<>(recyclerViewAdapter);
        }

        /**
         * Runs the view's hook first, then lets a ViewHolderAdapter inside the wrapper react, and
         * only then rebinds the whole wrapper. Each target is skipped once it has been collected.
         */
        @Override
        public void onChanged() {
            RecyclerViewImpl recyclerView = viewRef != null ? viewRef.get() : null;
            if (recyclerView != null) {
                recyclerView.onDataSetChanged();
            }
            Adapter adapter = adapterRef != null ? adapterRef.get() : null;
            if (adapter instanceof HeaderFooterAdapter && ((HeaderFooterAdapter) adapter).wrappedAdapter instanceof ViewHolderAdapter) {
                ((ViewHolderAdapter) ((HeaderFooterAdapter) adapter).wrappedAdapter).onDataChanged();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            Adapter adapter = adapterRef != null ? adapterRef.get() : null;
            if (adapter != null) {
                adapter.notifyItemRangeChanged(positionStart + headerCount, itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            Adapter adapter = adapterRef != null ? adapterRef.get() : null;
            if (adapter != null) {
                adapter.notifyItemRangeChanged(positionStart + headerCount, itemCount, payload);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            Adapter adapter = adapterRef != null ? adapterRef.get() : null;
            if (adapter != null) {
                adapter.notifyItemRangeInserted(positionStart + headerCount, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            Adapter adapter = adapterRef != null ? adapterRef.get() : null;
            if (adapter != null) {
                adapter.notifyItemRangeRemoved(positionStart + headerCount, itemCount);
            }
        }

        /**
         * Forwards only a single-item move with both positions shifted; itemCount is not passed
         * on.
         */
        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            Adapter adapter = adapterRef != null ? adapterRef.get() : null;
            if (adapter != null) {
                adapter.notifyItemMoved(fromPosition + headerCount, toPosition + headerCount);
            }
        }
    }

    public LinearLayout getAboveHeader() {
        return aboveHeaderLayout;
    }

    public LinearLayout getBelowHeader() {
        return belowHeaderLayout;
    }

    /**
     * When the container sits inside a DecorView, that parent is the row the list actually lays
     * out, so edge checks and drag bounds must use it.
     */
    private View getHeaderRoot() {
        return headerContainer.getParent() instanceof DecorView ? (View) headerContainer.getParent() : headerContainer;
    }

    private View getFooterRoot() {
        return footerContainer.getParent() instanceof DecorView ? (View) footerContainer.getParent() : footerContainer;
    }

    /**
     * Returns the above-footer slot, the same view as getAboveFooter.
     */
    public LinearLayout getFooter() {
        return aboveFooterLayout;
    }

    public LinearLayout getAboveFooter() {
        return aboveFooterLayout;
    }

    public LinearLayout getBelowFooter() {
        return belowFooterLayout;
    }

    /**
     * These position lookups include the header row at 0, and they return -1 while no
     * LinearLayoutManager is installed, which is the case before any adapter setter has run.
     */
    public int getFirstVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return -1;
    }

    public int getFirstCompletelyVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        }
        return -1;
    }

    public int getLastVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return -1;
    }

    public int getLastCompletelyVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        }
        return -1;
    }

    public void setPreHandleEventListener(PreHandleEventListener listener) {
        this.preHandleListener = listener;
    }

    public void setPullToRefreshEnable(boolean enable) {
        this.pullToRefreshEnabled = enable;
    }

    public void setBoundsEnable(boolean enable) {
        boundsEnabled = enable;
    }

    public void setBoundHorizontalEnable(boolean enable) {
        boundHorizontalEnabled = enable;
    }

    public void setBoundVerticalEnable(boolean enable) {
        boundVerticalEnabled = enable;
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.pullToRefreshListener = listener;
    }

    /**
     * Bounce needs the global switch and the switch for the current axis; pull-to-refresh on the
     * header is checked separately against pullToRefreshEnabled.
     */
    public boolean canBound() {
        return boundsEnabled && (horizontal ? boundHorizontalEnabled : boundVerticalEnabled);
    }

    private static final int INVALID_POINTER = -1;

    /**
     * Per-gesture tracking. lastX and lastY are view coordinates of the active pointer, the raw
     * fields are screen coordinates, and the totals add up absolute movement since ACTION_DOWN.
     */
    private int activePointer = INVALID_POINTER;
    private float lastX;
    private float lastY;
    private float totalAbsX;
    private float totalAbsY;
    private float lastDistance;
    private float lastRawX;
    private float lastRawY;
    private float totalRawAbsX;
    private float totalRawAbsY;
    /**
     * moved marks that the current gesture stretched the header or footer. pendingCancel and
     * cancelSent make sure RecyclerView receives exactly one synthetic cancel per gesture.
     * intercepted marks that the PreHandleEventListener claimed the gesture.
     */
    private boolean moved;
    private boolean pendingCancel;
    private boolean cancelSent;
    private boolean intercepted;

    /**
     * Returning true without calling super consumes a move, and RecyclerView never sees it; every
     * other path, including rewritten events, ends in super.dispatchTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = true;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // A touch at or before the above-header slot's far edge (getRight or getBottom) is
                // treated as on the edge, and no stretching happens for the rest of that gesture.
                touchOnEdge = horizontal ? (event.getX() <= aboveHeaderLayout.getRight()) : (event.getY() <= aboveHeaderLayout.getBottom());
                firstMove = true;
                activePointer = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                totalAbsX = totalAbsY = 0;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                totalRawAbsX = totalRawAbsY = 0;
                moved = pendingCancel = cancelSent = intercepted = false;
                // A new touch freezes any settle animation, and computeScroll will not restart it
                // while touching is true.
                headerScroller.abortAnimation();
                footerScroller.abortAnimation();
                break;
            // getRawX and getRawY describe only the first pointer, so the new pointer's screen
            // position is its local position plus that pointer's screen-to-view offset.
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = event.getActionIndex();
                lastX = event.getX(index);
                lastY = event.getY(index);
                lastRawX = lastX + (event.getRawX() - event.getX());
                lastRawY = lastY + (event.getRawY() - event.getY());
                activePointer = event.getPointerId(index);
                break;
            }
            // When the active pointer lifts, tracking passes to the other of the first two pointer
            // indices; the int casts drop the fractional part.
            case MotionEvent.ACTION_POINTER_UP:
                if (activePointer == INVALID_POINTER) {
                    releaseAndSettle();
                } else {
                    int index = event.getActionIndex();
                    int id = event.getPointerId(index);
                    if (id == activePointer) {
                        int pointerIndex = (index == 0) ? 1 : 0;
                        lastX = (int) event.getX(pointerIndex);
                        lastY = (int) event.getY(pointerIndex);
                        lastRawX = lastX + (event.getRawX() - event.getX());
                        lastRawY = lastY + (event.getRawY() - event.getY());
                        activePointer = event.getPointerId(pointerIndex);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                int pointerIndex;
                if (activePointer != INVALID_POINTER) {
                    pointerIndex = event.findPointerIndex(activePointer);
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);
                    float dx = x - lastX;
                    float dy = y - lastY;
                    lastX = x;
                    lastY = y;

                    totalAbsX += Math.abs(dx);
                    totalAbsY += Math.abs(dy);
                    // lastDistance is the straight-line length of this single move step.
                    lastDistance = (float) Math.sqrt(dx * dx + dy * dy);

                    float rawX = x + (event.getRawX() - event.getX());
                    float rawY = y + (event.getRawY() - event.getY());
                    float xOffset = rawX - lastRawX;
                    float yOffset = rawY - lastRawY;
                    lastRawX = rawX;
                    lastRawY = rawY;

                    totalRawAbsX += Math.abs(xOffset);
                    totalRawAbsY += Math.abs(yOffset);

                    // Moves only enter the stretch logic when the gesture did not start on the
                    // edge and was not handed to the parent.
                    if (!touchOnEdge) {
                        // movement along the scrolling axis
                        float delta = horizontal ? dx : dy;
                        // While drag-sorting, the floating item follows the finger relative to
                        // where the drag began, and the list does not scroll from the finger.
                        if (state == RefreshState.STATE_DROP_SORT) {
                            dropX = (int) (x - dropStartX);
                            dropY = (int) (y - dropStartY);
                            updateDragPosition();
                            return true;
                        }
                        // && binds tighter than ||, so the listener is asked only when it exists
                        // and the gesture is already intercepted, or nothing is stretched, or a
                        // refresh is showing.
                        if ((intercepted || headerView.getContentHeight() == 0 && footerView.getMinExtent() == 0 || state == RefreshState.STATE_HEADER_REFRESH) && preHandleListener != null) {
                            // The start and end flags are reported only once some vertical
                            // movement has happened in this gesture.
                            if (preHandleListener.onTouchMove(event, xOffset, yOffset, totalRawAbsX, totalRawAbsY, totalAbsY > 0 && isHeaderAtStart(), totalAbsY > 0 && isFooterAtEnd())) {
                                intercepted = true;
                                getParent().requestDisallowInterceptTouchEvent(true);
                                return true;
                            }
                        }
                        // The axis is locked on the first move where both totals are non-zero. In
                        // a vertical list with totals x=6, y=2, touchOnEdge becomes true and the
                        // parent may intercept from then on.
                        if (totalAbsX != 0 && totalAbsY != 0) {
                            if (firstMove) {
                                firstMove = false;
                                // a gesture across the scrolling axis is left to the parent
                                if (horizontal ? totalAbsX < totalAbsY : totalAbsY < totalAbsX) {
                                    touchOnEdge = true;
                                }
                                if (touchOnEdge) {
                                    getParent().requestDisallowInterceptTouchEvent(false);
                                    break;
                                } else {
                                    getParent().requestDisallowInterceptTouchEvent(true);
                                }
                            }
                        }
                        if (delta != 0) {
                            // The header grows at a quarter of the finger speed and shrinks at
                            // full speed. With content 40, delta 20 gives 45 and delta -20 gives
                            // 20; setHeaderLength clamps the result.
                            if ((canBound() || pullToRefreshEnabled) && isHeaderAtStart() && (delta > 0 || headerView.getContentHeight() > 0)) {
                                setHeaderLength((int) (delta > 0 ? delta / 4 : delta) + headerView.getContentHeight());
                                moved = true;
                                pendingCancel = true;
                            } else if (canBound() && isFooterAtEnd() && (delta < 0 || footerView.getMinExtent() > 0)) {
                                // The footer stretches at a quarter speed when pulled against the
                                // end. With delta -20 the offset is -5, so the extent grows by 5
                                // and the children shift 5 toward the start to stay against it.
                                int offset = delta < 0 ? (int) (delta / 4) : (int) delta;
                                setFooterLength(footerView.getMinExtent() - offset);
                                if (horizontal) {
                                    offsetChildrenHorizontal(offset);
                                } else {
                                    offsetChildrenVertical(offset);
                                }
                                // Offsetting children does not report a scroll by itself, so
                                // scroll listeners are poked here by hand.
                                onScrollChanged(0, 0, 0, 0);
                                moved = true;
                                pendingCancel = true;
                            } else {
                                // When stretching stops in mid-gesture, the event is turned into a
                                // DOWN so RecyclerView starts its own scroll from here instead of
                                // jumping by the accumulated distance.
                                if (moved) {
                                    moved = false;
                                    event.setAction(MotionEvent.ACTION_DOWN);
                                }
                                break;
                            }
                            // the list gets one cancel so that it stops handling the gesture itself
                            if (pendingCancel && !cancelSent) {
                                cancelSent = true;
                                pendingCancel = false;
                                MotionEvent cancel = MotionEvent.obtain(event);
                                cancel.setAction(MotionEvent.ACTION_CANCEL);
                                super.dispatchTouchEvent(cancel);
                            }
                            // Stretch moves are consumed here so that RecyclerView does not also
                            // scroll the list.
                            return true;
                        }
                    }
                }
                break;
            }
            // A drag-sort release, or a release that started a settle animation, reaches
            // RecyclerView as a cancel so no click or fling follows it.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                touching = false;
                touchOnEdge = false;
                activePointer = INVALID_POINTER;
                if (state == RefreshState.STATE_DROP_SORT) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                // resetState must come before releaseAndSettle so a finished drag sort is back to
                // STATE_NONE, which allows the pull-to-refresh check.
                resetState();
                if (releaseAndSettle()) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                if (intercepted && preHandleListener != null) {
                    preHandleListener.onTouchUp(event);
                }
                ViewCompat.postInvalidateOnAnimation(this);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        result = super.dispatchTouchEvent(event);

        return result;
    }

    /**
     * While nothing is stretched, a child's request to block interception marks the gesture as on
     * the edge, so the list leaves it alone; the flag clears on the next DOWN or release.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        touchOnEdge |= (headerView.getContentHeight() == 0 && footerView.getMinExtent() == 0 && disallowIntercept);
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A PreHandleEventListener can hold off child layout by returning false from canLayout.
        if (preHandleListener == null || preHandleListener.canLayout()) super.onLayout(changed, l, t, r, b);
    }

    /**
     * Clamps the length to the list's extent along its axis: with height 800, 1000 becomes 800 and
     * -5 becomes 0. The listener is then told the visible pull distance, which is the header
     * bottom minus the above slot's height.
     */
    private void setHeaderLength(int length) {
        length = Math.max(0, Math.min(length, horizontal ? getWidth() : getHeight()));
        if (length >= 0 && length != headerView.getContentHeight()) {
            headerView.setContentHeight(length);
        }
        if (pullToRefreshEnabled && pullToRefreshListener != null) {
            pullToRefreshListener.onHeaderMoved(headerView, headerView.getBottom() - aboveHeaderLayout.getHeight(), state == RefreshState.STATE_HEADER_REFRESH, !headerScroller.isFinished());
        }
    }

    /**
     * The footer only has a lower bound of 0; there is no upper clamp.
     */
    private void setFooterLength(int length) {
        if (length < 0) length = 0;
        if (length >= 0 && length != footerView.getMinExtent()) {
            footerView.setMinExtent(length);
        }
    }

    /**
     * The header row counts as at the start only while it is attached and its leading edges are
     * not scrolled before the list's start; a detached, recycled header gives false.
     */
    private boolean isHeaderAtStart() {
        View header = getHeaderRoot();
        boolean flag;
        if (header == null || header.getParent() == null) {
            flag = false;
        } else if (horizontal) {
            flag = header.getLeft() >= 0 && header.getRight() >= 0;
        } else {
            flag = header.getTop() >= 0 && header.getBottom() >= 0;
        }
        return flag;
    }

    /**
     * The footer row counts as at the end only while it is attached and its trailing edge lies
     * within the visible extent.
     */
    private boolean isFooterAtEnd() {
        View footer = getFooterRoot();
        boolean flag;
        if (footer == null || footer.getParent() == null) {
            flag = false;
        } else if (horizontal) {
            flag = footer.getRight() <= getWidth() + getScrollX();
        } else {
            flag = footer.getBottom() <= getHeight() + getScrollY();
        }
        return flag;
    }

    /**
     * The header settles first, toward the listener's height while refreshing or 0 otherwise. The
     * footer settles to 0 only when the header is already at its target. Duration is the distance
     * as a share of getHeight in seconds, at least 500 ms: with height 1000, 300 px gives 500 ms
     * and 800 px gives 800 ms. Returns whether an animation started.
     */
    private boolean startSettleAnimation() {
        headerScroller.abortAnimation();
        int movement;
        int duration;
        int startY = headerView.getContentHeight();
        int finalY = state == RefreshState.STATE_HEADER_REFRESH && pullToRefreshListener != null ? pullToRefreshListener.getHeaderHeight() : 0;
        int endY = footerView.getMinExtent();

        if (startY != finalY) {
            // Animate the header to its resting length
            movement = finalY - startY;
            duration = (int) Math.max(Math.abs(movement) / (float) getHeight() * 1000, 500);
            headerScroller.startScroll(0, startY, 0, movement, duration);
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        } else if (endY != 0) {
            movement = 0 - endY;
            duration = (int) Math.max(Math.abs(movement) / (float) getHeight() * 1000, 500);
            footerScroller.startScroll(0, endY, 0, movement, duration);
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    private boolean releaseAndSettle() {
        // A refresh starts only from idle, with a listener, once the pull reaches getHeaderHeight;
        // for example, a height of 120 and a pull of 150 start one.
        boolean refreshing = state == RefreshState.STATE_NONE && pullToRefreshListener != null && pullToRefreshListener.getHeaderHeight() <= headerView.getBottom() - aboveHeaderLayout.getHeight();
        if (pullToRefreshEnabled && refreshing) {
            // The state is set before startSettleAnimation so the header settles open at the
            // listener's height instead of closing. onRefresh follows 250 ms later.
            state = RefreshState.STATE_HEADER_REFRESH;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pullToRefreshListener != null) {
                        pullToRefreshListener.onRefresh();
                    }
                }
            }, 250);
        }

        return startSettleAnimation();
    }

    /**
     * Changes the refresh state from code and re-settles the header. The work is posted to the
     * main thread, 200 ms later when the view has no size yet or is inside a layout pass
     * (isInLayout exists from API 18). onRefresh fires on every call with true, even when a
     * refresh is already showing.
     */
    public void setLoading(final boolean loading) {
        Runnable delayed = new Runnable() {
            @Override
            public void run() {
                if (loading && state != RefreshState.STATE_HEADER_REFRESH) {
                    state = RefreshState.STATE_HEADER_REFRESH;
                    startSettleAnimation();
                } else if (!loading & state != RefreshState.STATE_NONE) {
                    state = RefreshState.STATE_NONE;
                    startSettleAnimation();
                }
                if (loading && pullToRefreshListener != null) {
                    pullToRefreshListener.onRefresh();
                }
            }
        };

        boolean delay = getWidth() == 0 || getHeight() == 0;
        if (Build.VERSION.SDK_INT >= 18) {
            delay |= isInLayout();
        }
        if (delay) {
            MainThread.postOnMainThreadDelayed(delayed, 200);
        } else {
            MainThread.postOnMainThread(delayed);
        }
    }

    /**
     * Advances the settle scrollers while no finger is down, then handles drag-sort edge
     * autoscroll, and otherwise defers to RecyclerView.
     */
    @Override
    public void computeScroll() {
        if (!touching && headerScroller.computeScrollOffset()) {
            setHeaderLength(headerScroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
        if (!touching && footerScroller.computeScrollOffset()) {
            setFooterLength(footerScroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }

        if (state == RefreshState.STATE_DROP_SORT) {
            if (horizontal) {
                // Autoscroll waits until the drag has moved at least touchSlop along the axis.
                if (totalAbsX >= touchSlop) {
                    boolean leftEdge = dropX <= dropEdgeSize;
                    boolean rightEdge = dropX + itemWidth >= getWidth() - dropEdgeMargin;
                    if (leftEdge && dropPosition > 0 && getFirstVisiblePosition() >= getHeaderViewsCount()) {
                        // The offset shrinks linearly from dropMaxOffset at the very edge to
                        // dropMinOffset at dropEdgeSize. For example, with size 100, max 40, min 0
                        // and dropX 25, the result is 40 - 0.25 * 40 = 30.
                        int offsetX = (int) (dropMaxOffset - ((float) dropX) / dropEdgeSize * (dropMaxOffset - dropMinOffset));
                        // The dragged position is turned into a child index through the first
                        // visible position; a null child means it is not attached, and no scroll
                        // is done.
                        View child = getChildAt(dropPosition - getFirstVisiblePosition());
                        if (child != null) {
                            scrollToOffset(dropPosition, child.getLeft() + offsetX);
                            updateDragPosition();
                        }
                        updateDragPosition();
                    } else if (rightEdge && dropPosition < getAdapter().getItemCount() - getFooterViewsCount()) {
                        int offsetX = (int) (dropMaxOffset - ((float) (getWidth() - (dropX + itemWidth))) / dropEdgeMargin * (dropMaxOffset - dropMinOffset));
                        View child = getChildAt(dropPosition - getFirstVisiblePosition());
                        if (child != null) {
                            scrollToOffset(dropPosition, child.getLeft() - offsetX);
                            updateDragPosition();
                        }
                        updateDragPosition();
                    } else {
                        super.computeScroll();
                    }
                } else {
                    super.computeScroll();
                }
            } else {
                if (totalAbsY >= touchSlop) {
                    boolean topEdge = dropY <= dropEdgeSize;
                    boolean bottomEdge = dropY + itemHeight >= getHeight() - dropEdgeMargin;
                    // Vertical mirror: scrolling toward the start needs the dragged item to be
                    // past position 0 and the header row to be off screen.
                    if (topEdge && dropPosition > 0 && getFirstVisiblePosition() >= getHeaderViewsCount()) {
                        int offsetY = (int) (dropMaxOffset - ((float) dropY) / dropEdgeSize * (dropMaxOffset - dropMinOffset));
                        View child = getChildAt(dropPosition - getFirstVisiblePosition());
                        if (child != null) {
                            scrollToOffset(dropPosition, child.getTop() + offsetY);
                            updateDragPosition();
                        }
                    } else if (bottomEdge && dropPosition < getAdapter().getItemCount() - getFooterViewsCount()) {
                        int offsetY = (int) (dropMaxOffset - ((float) (getHeight() - (dropY + itemHeight))) / dropEdgeMargin * (dropMaxOffset - dropMinOffset));
                        View child = getChildAt(dropPosition - getFirstVisiblePosition());
                        if (child != null) {
                            scrollToOffset(dropPosition, child.getTop() - offsetY);
                            updateDragPosition();
                        }
                    } else {
                        super.computeScroll();
                    }
                } else {
                    super.computeScroll();
                }
            }
        } else {
            super.computeScroll();
        }
    }

    /**
     * Delegates to whichever layout manager an adapter setter installed; the position includes the
     * header row.
     */
    public void setSelection(int position) {
        getLayoutManager().scrollToPosition(position);
    }

    /**
     * Places the item at position offset pixels from the list's leading edge; without a
     * LinearLayoutManager it does nothing.
     */
    public void scrollToOffset(int position, int offset) {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        }
    }

    /**
     * Lets an outside handler claim moves before the list stretches or scrolls; canLayout is
     * checked on every layout pass.
     */
    public interface PreHandleEventListener {
        boolean canLayout();

        boolean onTouchMove(MotionEvent event, float dx, float dy, float totalDx, float totalDy, boolean headerAtStart, boolean footerAtEnd);

        void onTouchUp(MotionEvent event);
    }

    /**
     * getHeaderHeight is both the pull distance that triggers a refresh and the length the header
     * rests at while refreshing.
     */
    public interface PullToRefreshListener {
        int getHeaderHeight();

        void onHeaderMoved(SpacerContentLayout view, int position, boolean refreshing, boolean scrolling);

        void onRefresh();
    }

    /**
     * Positions passed to onItemMoved are in the caller's adapter terms, with the header row
     * removed.
     */
    public interface DropSortListener {
        void onItemMoved(int from, int to);

        void onDropSortEnd();
    }

    enum RefreshState {
        STATE_NONE, STATE_HEADER_REFRESH, STATE_DROP_SORT
    }

    /**
     * Maps a point to the adapter position of the attached child under it, using the child index
     * plus the first visible position. It returns 0 when no child matches. The vertical test
     * includes the bottom edge, while the horizontal test excludes the right edge.
     */
    private int findPositionAt(float x, float y) {
        int position = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (horizontal ? (x >= child.getLeft() && x < child.getRight()) : (y >= child.getTop() && y <= child.getBottom())) {
                position = getFirstVisiblePosition() + i;
                break;
            }
        }
        return position;
    }

    /**
     * Drag-sort state: dropBitmap is the floating image, dropPosition is its current adapter
     * position including the header, dropX and dropY are its leading corner, and the edge fields
     * shape autoscroll.
     */
    Bitmap dropBitmap;
    int dropPosition;
    int dropX, dropY, dropStartX, dropStartY;
    float dropEdgeSize;
    float dropMaxOffset, dropMinOffset, dropEdgeMargin;
    int itemWidth, itemHeight;

    /**
     * Ends any drag sort, telling the listener first, then drops the floating image and makes
     * every child visible again.
     */
    public void resetState() {
        if (state == RefreshState.STATE_DROP_SORT) {
            if (dropListener != null) {
                dropListener.onDropSortEnd();
            }
            state = RefreshState.STATE_NONE;
        }
        dropBitmap = null;
        postInvalidate();
        updateItemVisibility(-1);
    }

    /**
     * Hides only the child showing the dragged position while drag-sorting, so just the floating
     * image appears there; -1 or any other state shows all children.
     */
    private void updateItemVisibility(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(state == RefreshState.STATE_DROP_SORT && (position - getFirstVisiblePosition()) == i ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Clamps the floating item between the header's trailing edge and the footer's leading edge
     * minus the item size, or the view's own edges when those rows are detached. It then finds the
     * position under the item's centre. A change is reported without the header row: dropPosition
     * 3 becoming 4 calls onItemMoved(2, 3).
     */
    private void updateDragPosition() {
        int position;
        View headerViewRoot = getHeaderRoot();
        View footerViewRoot = getFooterRoot();
        int scrollLeft = headerViewRoot.getParent() != null ? headerViewRoot.getRight() : 0;
        int scrollRight = footerViewRoot.getParent() != null && footerViewRoot.getLeft() > 0 ? footerViewRoot.getLeft() - itemWidth : getWidth() - itemWidth;
        int scrollTop = headerViewRoot.getParent() != null ? headerViewRoot.getBottom() : 0;
        int scrollBottom = footerViewRoot.getParent() != null && footerViewRoot.getTop() > 0 ? footerViewRoot.getTop() - itemHeight : getHeight() - itemHeight;
        dropX = Math.max(scrollLeft, Math.min(dropX, scrollRight));
        dropY = Math.max(scrollTop, Math.min(dropY, scrollBottom));
        if (horizontal) {
            position = findPositionAt(dropX + (itemWidth >> 1), lastY);
        } else {
            position = findPositionAt(lastX, dropY + (itemHeight >> 1));
        }
        if (position != dropPosition) {
            if (dropListener != null) {
                int from = dropPosition - getHeaderViewsCount();
                int to = position - getHeaderViewsCount();
                if (from >= 0 && to >= 0 && to < getAdapter().getItemCount() - getFooterViewsCount()) {
                    dropListener.onItemMoved(from, to);
                }
            }
            dropPosition = position;
            updateItemVisibility(dropPosition);
        }
        invalidate();
    }

    /**
     * The floating image is drawn after the children so it sits on top, and it is shifted only
     * along the scrolling axis.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dropBitmap != null) {
            if (horizontal) {
                canvas.save();
                canvas.translate(dropX, 0);
                canvas.drawBitmap(dropBitmap, 0, 0, null);
                canvas.restore();
            } else {
                canvas.save();
                canvas.translate(0, dropY);
                canvas.drawBitmap(dropBitmap, 0, 0, null);
                canvas.restore();
            }
        }
    }
}
