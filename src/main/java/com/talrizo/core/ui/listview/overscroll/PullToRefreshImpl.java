/*
 * Extends ListView with a stretchable refresh header, a stretchable footer, an optional gesture
 * pre-handler and a floating drag-to-reorder image. dispatchTouchEvent drives it all. A down stops
 * any running spring and resets the touch record. Each move does one of three things: it moves the
 * drag image, lets the PreHandleListener claim the gesture, or grows the header or footer by a
 * scaled share of the finger step. The up ends any drag, may enter the refreshing state and
 * springs both ends back. The header and footer heights, the state field and the pressed-view set
 * are shared by the touch, layout and animation code.
 */
package com.talrizo.core.ui.listview.overscroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.talrizo.core.R;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.SpringProvider;
import com.talrizo.core.ui.adapter.ItemDecorView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PullToRefreshImpl extends ListView implements OnScrollListener {

    /**
     * When false, a move never starts stretching either end, though an end that is already
     * stretched still follows the finger.
     */
    private boolean boundsEnabled = true;

    /**
     * Gates both entering the refreshing state on release and the onOverscroll callbacks; the
     * header still stretches when false.
     */
    private boolean pullToRefreshEnabled = true;
    /**
     * True from a down until the last pointer lifts; the long-click wrapper only reaches its
     * listener while this is true.
     */
    private boolean touching;

    /**
     * headerContainer is the first list header and holds views placed above the refresh header;
     * footerContainer likewise sits just above footerView, the last footer.
     */
    protected OverscrollContainer headerView;
    protected PullOverscrollView footerView;
    protected LinearLayout headerContainer;
    protected LinearLayout footerContainer;
    /**
     * Children found under the finger at the down and at each cancel; they are unpressed
     * recursively, and the set is emptied only on the next down.
     */
    private Set<View> pressedViews = new HashSet<View>();
    /**
     * Running settle animation, or null; a down destroys it so the finger takes over from the
     * current heights.
     */
    Spring spring;
    /**
     * Holds at most one external listener; this view registers itself with ListView instead and
     * forwards every callback to it.
     */
    private List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();

    private OverscrollCallback refreshListener;
    private boolean horizontalEventEnabled = true;

    /**
     * STATE_HEADER_REFRESH holds the header at the callback's overscroll offset and blocks new
     * header stretching; STATE_DROP_SORT makes moves drive the drag image instead of the list.
     */
    enum PullState {
        STATE_NONE,
        STATE_HEADER_REFRESH,
        STATE_DROP_SORT,
    }

    PullState state = PullState.STATE_NONE;
    /**
     * Set while an end is stretched or pre-handling is disabled, so the next layout with nothing
     * stretched clears pressed state once.
     */
    boolean deferChildPressed = false;

    /**
     * When false, a mostly sideways move no longer takes the gesture out of pull handling.
     */
    public void setHasHorizontalEvent(boolean b) {
        horizontalEventEnabled = b;
    }

    public PullToRefreshImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public PullToRefreshImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        headerView = new OverscrollContainer(context);
        footerView = new PullOverscrollView(context);

        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);

        footerContainer = new LinearLayout(context);
        footerContainer.setOrientation(LinearLayout.VERTICAL);

        // Order matters: views added to headerContainer appear above the refresh header, while any
        // header added later through addHeaderView appears below it.
        super.addHeaderView(headerContainer);
        super.addHeaderView(headerView);
        super.addFooterView(footerContainer);
        super.addFooterView(footerView);

        // The platform edge glow is turned off because the stretching header and footer give the
        // overscroll feedback.
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        if (attrs != null) {

            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.app);

            try {
                // staticTopHeight becomes blank space above the refresh header; each attribute
                // read swallows its own failure so the rest still apply.
                int followUpTopHeight = (int) typedArray.getDimension(R.styleable.app_staticTopHeight, 0);

                if (followUpTopHeight > 0) {
                    addHeaderSpaceAboveRefreshHeader(followUpTopHeight);
                }
            } catch (Exception e) {
            }
            try {
                // followUpTopHeight becomes space added as an ordinary list header, so it sits
                // below the refresh header.
                int followUpTopHeight = (int) typedArray.getDimension(R.styleable.app_followUpTopHeight, 0);

                if (followUpTopHeight > 0) {
                    addHeaderSpace(followUpTopHeight);
                }
            } catch (Exception e) {
            }
            {
                int followUpTopViewId = typedArray.getResourceId(R.styleable.app_headerViewAboveRefreshHeader, 0);
                if (followUpTopViewId != 0) {
                    try {
                        // Inflated without a parent, so the root's layout params are dropped and
                        // addHeaderViewAboveRefreshHeader supplies match-parent width and
                        // wrap-content height.
                        View followUpTopView = LayoutInflater.from(context).inflate(followUpTopViewId, null);
                        addHeaderViewAboveRefreshHeader(followUpTopView);
                    } catch (Exception e) {
                    }
                }
            }
            {
                int headerViewId = typedArray.getResourceId(R.styleable.app_headerView, 0);
                if (headerViewId != 0) {
                    try {
                        View followUpBottomView = LayoutInflater.from(context).inflate(headerViewId, null);
                        // Added through ListView.addHeaderView, which places it below the refresh
                        // header.
                        addHeaderView(followUpBottomView);
                    } catch (Exception e) {
                    }
                }
            }
            {
                int footerViewId = typedArray.getResourceId(R.styleable.app_footerView, 0);
                if (footerViewId != 0) {
                    try {
                        View followUpBottomView = LayoutInflater.from(context).inflate(footerViewId, null);
                        addFooterViewAboveRefreshFooter(followUpBottomView);
                    } catch (Exception e) {
                    }
                }
            }
            try {
                // Bottom spacing also goes into footerContainer, after any inflated footer view.
                int followUpBottomHeight = (int) typedArray.getDimension(R.styleable.app_followUpBottomHeight, 0);

                if (followUpBottomHeight > 0) {
                    addFooterSpace(followUpBottomHeight);
                }
            } catch (Exception e) {
            }

            typedArray.recycle();
        }

        if (isInEditMode()) {
            // ListView lays out header and footer views only through an adapter, so the layout
            // preview is given an empty one.
            setAdapter(new UselessPlaceHolderViewAdapter());
        }
    }

    /**
     * Reports no rows, so the list shows only its header and footer views and getView is never
     * asked for a row.
     */
    public static final class UselessPlaceHolderViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return null;
        }

    }

    /**
     * -1 means no gesture is tracked, and moves and ups skip the pull handling until the next down
     * sets it.
     */
    private int activePointerId = -1;
    private float touchSlop;
    /**
     * Updated on every move, so these hold the previous raw position and each raw delta is a
     * per-event step.
     */
    private float downRawX;
    private float downRawY;
    private float lastX;
    private float lastY;
    /**
     * Absolute per-event travel in view coordinates summed since the down. It is compared with
     * touchSlop to tell a drag from a tap and a sideways swipe from a vertical one.
     */
    private float totalAbsDeltaX;
    private float totalAbsDeltaY;
    /**
     * Absolute per-event raw travel, passed to the PreHandleListener.
     */
    private float totalRawDeltaX;
    private float totalRawDeltaY;
    /**
     * True when the gesture began above the refresh header's bottom edge or turned sideways; the
     * pull handling is then skipped until the next down.
     */
    private boolean headerTouched;
    /**
     * Set once the PreHandleListener claims the gesture; from then on every event is intercepted
     * and every move consumed.
     */
    private boolean dragIntercepted;

    public boolean dispatchTouchEvent(MotionEvent e) {
        boolean result = false;
        // Exceptions from this handling or from ListView are swallowed, and the event is then
        // reported as unhandled.
        try {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {

                    if (spring != null) {
                        spring.destroy();
                        spring = null;
                    }
                    // A down landing in the headers down to the refresh header's bottom edge
                    // leaves the whole gesture to ListView.
                    this.headerTouched = e.getY() < this.headerView.getBottom();
                    activePointerId = e.getPointerId(0);
                    touching = true;
                    this.downRawX = e.getRawX();
                    this.downRawY = e.getRawY();
                    this.lastX = e.getX();
                    this.lastY = e.getY();
                    this.totalAbsDeltaX = 0.0f;
                    this.totalAbsDeltaY = 0.0f;
                    this.totalRawDeltaX = 0.0f;
                    this.totalRawDeltaY = 0.0f;
                    this.deferChildPressed = false;
                    this.dragIntercepted = false;
                    // Parents may intercept again at each down, undoing a claim made during the
                    // previous gesture.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    this.clearPressedViews();
                    // The child under the finger is recorded so its pressed state can be cancelled
                    // if the gesture turns into a pull.
                    this.addPressedViewAtY(e.getY());
                }
                break;

                case MotionEvent.ACTION_MOVE:
                    if (activePointerId != -1) {
                        /** Find the index of the active pointer and fetch its position */
                        final int pointerIndex = e.findPointerIndex(activePointerId);
                        final float x = e.getX(pointerIndex);
                        final float y = e.getY(pointerIndex);

                        float deltaX = x - this.lastX;
                        float deltaY = y - this.lastY;


                        this.totalAbsDeltaX += Math.abs(deltaX);
                        this.totalAbsDeltaY += Math.abs(deltaY);

                        this.lastX = x;
                        this.lastY = y;

                        float currentRawX = e.getRawX();
                        float currentRawY = e.getRawY();

                        float deltaRawX = currentRawX - this.downRawX;
                        float deltaRawY = currentRawY - this.downRawY;

                        this.totalRawDeltaX += Math.abs(deltaRawX);
                        this.totalRawDeltaY += Math.abs(deltaRawY);
                        this.downRawX = currentRawX;
                        this.downRawY = currentRawY;

                        if (state == PullState.STATE_DROP_SORT) {
                            // The image top follows the finger minus its offset inside the item,
                            // then is clamped. The lower limit is the bottom of the last header
                            // when that header is on screen, and the upper limit keeps the image
                            // above footerContainer or inside the view. Example: height 1000 and
                            // item 120 with no footer on screen give an upper limit of 880.
                            this.dragOffsetY = (int) (lastY - dragStartOffset);
                            int min = 0;
                            final int max;
                            View last = null;

                            if (getFirstVisiblePosition() < getHeaderViewsCount() && getLastVisiblePosition() >= getHeaderViewsCount()) {
                                last = getChildAt(getHeaderViewsCount() - 1 - getFirstVisiblePosition());
                            }
                            if (last != null) {
                                min = last.getBottom();
                            }
                            if (footerContainer.getParent() != null && footerContainer.getTop() > 0) {
                                max = footerContainer.getTop() - dragItemHeight;
                            } else {
                                max = getHeight() - dragItemHeight;
                            }

                            if (dragOffsetY < min) {
                                dragOffsetY = min;
                            }

                            if (dragOffsetY > max) {
                                dragOffsetY = max;
                            }
                            updateDragPosition();
                            // The move is consumed, so ListView neither scrolls nor sees it while
                            // dragging.
                            return true;
                        }

                        // Example with touchSlop 16: 20 px sideways against 5 px vertical marks
                        // the gesture sideways, keeping it out of the pull handling until the next
                        // down.
                        if (horizontalEventEnabled && this.totalAbsDeltaX >= touchSlop && this.totalAbsDeltaY < touchSlop) {
                            this.headerTouched = true;
                        } else if (!this.headerTouched) {

                            // The listener is asked only while it already owns the gesture, while
                            // both ends are collapsed, or while refreshing. prePull means the top
                            // container is not scrolled above the view, or one of the first three
                            // positions is first with its top at 0. prePushup means the footer's
                            // bottom is on screen.
                            if ((this.dragIntercepted || (headerView.getContentHeight() == 0 && footerView.getExtraHeight() == 0) || state == PullState.STATE_HEADER_REFRESH) && preHandleListener != null) {
                                boolean verticalMoving = this.totalAbsDeltaY > 0;
                                boolean prePull = verticalMoving && ((headerContainer.getParent() != null && headerView.getParent() != null && headerContainer.getTop() >= 0) || (getFirstVisiblePosition() <= 2 && getChildAt(0).getTop() == 0));
                                boolean prePushup = verticalMoving && footerView.getParent() != null && footerView.getBottom() <= getHeight();
                                if (preHandleListener.onPreHandleMove(e, deltaRawX, deltaRawY, totalRawDeltaX, totalRawDeltaY, prePull, prePushup)) {
                                    // A claim cancels the children's touch, stops parents from
                                    // intercepting, and consumes the move so ListView never sees
                                    // it.
                                    this.dragIntercepted = true;
                                    this.cancelChildTouch(e);
                                    getParent().requestDisallowInterceptTouchEvent(true);
                                    return true;
                                }
                            }
                            // Stretching starts only when not refreshing, the top container sits
                            // exactly at the top, and this single move went down by at least
                            // touchSlop; once the header has height it follows every move.
                            if ((state != PullState.STATE_HEADER_REFRESH) && ((boundsEnabled && headerContainer.getParent() != null && headerView.getParent() != null && headerContainer.getTop() == 0 && deltaY >= touchSlop) || headerView.getContentHeight() > 0)) {
                                // The step is divided by headerTouchScale, and moving back up
                                // shrinks 1.5 times faster. Example at scale 4: a 40 px pull adds
                                // 10 px and a 40 px push back removes 15 px. The int cast
                                // truncates, so a 3 px step adds nothing.
                                if (deltaY > 0) {
                                    setHeaderHeight(
                                            (int) (headerView.getContentHeight() + (deltaY / headerTouchScale)));
                                } else {
                                    setHeaderHeight(
                                            (int) (headerView.getContentHeight() + (deltaY / headerTouchScale * 1.5f)));
                                }
                                // Children lose their pressed state and the move is consumed, so
                                // the list does not scroll while the header is stretched.
                                cancelChildTouch(e);

                                return true;
                            } else if ((boundsEnabled && footerView.getParent() != null && footerView.getBottom() == getHeight() && deltaY < -touchSlop) || footerView.getExtraHeight() > 0) {
                                setFooterHeight((int) (footerView.getExtraHeight() - (deltaY / footerTouchScale)));
                            }

                            // A claimed gesture stays consumed even on moves the listener
                            // declined.
                            if (dragIntercepted) {
                                return true;
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    if (activePointerId != -1) {
                        // Index of the lifting pointer, taken from the action's pointer-index
                        // bits.
                        final int pointerIndex = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = e.getPointerId(pointerIndex);

                        if (pointerId == activePointerId) {
                        }

                        // The gesture goes on when a non-active pointer lifts or the gesture is
                        // outside pull handling; otherwise the code falls through and treats the
                        // lift like a final up.
                        if ((e.getPointerCount() > 1 && pointerId != activePointerId) || this.headerTouched) {
                            break;
                        }
                    } else {
                        break;
                    }
                    // the gesture ends here, handle it like an up event
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Any drag sort ends on every up or cancel, even for an untracked gesture.
                    this.resetDragState();
                    if (activePointerId != -1) {
                        // startHeaderRefresh always runs here. If it animates, or the listener
                        // owned the gesture, and the finger travelled beyond touchSlop, the up
                        // becomes a cancel so ListView fires no click.
                        if (startHeaderRefresh() || dragIntercepted) {
                            if (this.totalAbsDeltaY > touchSlop) {
                                e.setAction(MotionEvent.ACTION_CANCEL);
                            }
                        }

                        // Only the last pointer leaving ends touching.
                        if (e.getPointerCount() <= 1) {
                            touching = false;
                        }
                        resetPressedViews();
                        activePointerId = -1;
                        if (this.dragIntercepted && preHandleListener != null) {
                            preHandleListener.onPreHandleTouchEnd(e);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Every event not returned above still reaches ListView, including ups turned into
            // cancels.
            result = super.dispatchTouchEvent(e);
        } catch (Exception e2) {

        }
        return result;
    }

    @Override
    public boolean shouldDelayChildPressedState() {

        // Row pressed feedback waits while the gesture is outside pull handling, claimed, or
        // marked by deferChildPressed, so a pull does not flash the touched row.
        return this.headerTouched || this.dragIntercepted || this.deferChildPressed || super.shouldDelayChildPressedState();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting sends the children a cancel and routes the rest of the gesture here.
        if (this.dragIntercepted) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }


    private final boolean isOverscrolled() {
        // An end counts only while it is attached to the list and taller than 0.
        return (headerView.getParent() != null && headerView.getContentHeight() > 0) || (footerView.getParent() != null && footerView.getExtraHeight() > 0);
    }

    public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener listener) {

        // A long click reaches the listener only while a finger is down and neither end is
        // stretched. Within 200 ms of the previous such call the wrapper answers true without
        // asking the listener. Example: two long clicks 150 ms apart reach it once.
        super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            long lastLongClickTime;

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean result = false;
                if (listener != null) {
                    if (!touching || !isOverscrolled()) {
                        if (touching) {
                            result = ((System.currentTimeMillis() - this.lastLongClickTime <= 200) || listener.onItemLongClick(parent, view, position, id));
                            this.lastLongClickTime = System.currentTimeMillis();
                        }
                    }
                }
                return result;
            }
        });
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A disabled PreHandleListener freezes the list: layout is skipped entirely, pressed state
        // is cleared and a later clear is marked due.
        if (preHandleListener != null && !preHandleListener.isPreHandleEnabled()) {
            this.setPressed(false);
            this.resetPressedViews();

            deferChildPressed = true;
        } else {
            super.onLayout(changed, l, t, r, b);
            if (!isInEditMode() && boundsEnabled) {
                // While claimed or stretched, the list loses its pressed state at once, but
                // children lose theirs only after touchSlop of vertical travel.
                if (dragIntercepted || (headerView.getParent() != null && headerView.getContentHeight() > 0) || (footerView.getParent() != null && footerView.getExtraHeight() > 0)) {
                    if (isPressed()) {
                        setPressed(false);
                    }
                    if (this.totalAbsDeltaY >= touchSlop) {
                        this.resetPressedViews();
                    }

                    // defer canceling local child pressed state
                    // for child action like scroll listview
                    deferChildPressed = true;
                } else {
                    // The first layout after everything collapses clears pressed state once more
                    // and resets the flag.
                    if (deferChildPressed) {
                        deferChildPressed = false;
                        setPressed(false);
                        this.resetPressedViews();
                    }
                }
            }
        }
    }

    @Override
    protected void layoutChildren() {
        // Row layout is skipped too while pre-handling is disabled, and exceptions from it are
        // swallowed.
        if (preHandleListener == null || preHandleListener.isPreHandleEnabled()) {
            try {
                super.layoutChildren();
            } catch (Exception e) {
            }
        }
    }

    private PreHandleListener preHandleListener;

    /**
     * Returns the first child in index order whose bottom is at or below y, or, when stacking from
     * the bottom, whose top is at or above y. Example: bottoms 100 and 200 with y 150 give the
     * second child. It returns null when no child matches.
     */
    private View findChildAtY(float y) {
        if (!isStackFromBottom()) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (y <= view.getBottom()) {
                    return view;
                }
            }
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (y >= view.getTop()) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Same rule as findChildAtY, but returns the list position, headers included, as first visible
     * position plus child index; 0 when no child matches.
     */
    private int findPositionAtY(float y) {
        if (!isStackFromBottom()) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (y <= view.getBottom()) {
                    return getFirstVisiblePosition() + i;
                }
            }
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (y >= view.getTop()) {
                    return getFirstVisiblePosition() + i;
                }
            }
        }
        return 0;
    }

    private void addPressedViewAtY(float y) {
        View child = this.findChildAtY(y);
        if (child != null) {
            if (!this.pressedViews.contains(child)) {
                this.pressedViews.add(child);
            }
        }
    }

    private void clearPressedViews() {
        this.pressedViews.clear();
    }

    /**
     * Failures while walking the views are swallowed; the set is kept, so later calls unpress the
     * same views again.
     */
    private void resetPressedViews() {
        try {
            for (View pressedView : this.pressedViews) {
                setViewAndAllSubViewPressedFalse(pressedView);
            }
        } catch (Exception e) {

        }
    }

    private void setViewAndAllSubViewPressedFalse(View child) {
        child.setPressed(false);
        if (child instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
                setViewAndAllSubViewPressedFalse(((ViewGroup) child).getChildAt(i));
            }
        }
    }


    /**
     * Acts only while the list itself is pressed. Each recorded child gets a cancel copy of the
     * event and loses its pending long press, then all recorded views are unpressed.
     */
    private void cancelChildTouch(MotionEvent e) {
        if (isPressed()) {
            this.addPressedViewAtY(e.getY());
            try {
                if (this.pressedViews.size() > 0) {
                    for (View pressedView : this.pressedViews) {
                        if (pressedView != null) {
                            MotionEvent obtain = MotionEvent.obtain(e);
                            obtain.setAction(MotionEvent.ACTION_CANCEL);
                            e.offsetLocation(0, getScrollY() - pressedView.getTop());
                            pressedView.cancelLongPress();
                            pressedView.dispatchTouchEvent(obtain);
                            obtain.recycle();
                        }
                    }
                }
                this.resetPressedViews();
            } catch (Exception e2) {

            }
        }
        // On API 19 and up, cancelPendingInputEvents also drops clicks and long presses already
        // queued for this view and its children.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            cancelPendingInputEvents();
        }
    }

    /**
     * Negative heights clamp to 0 and an unchanged height skips the set call. The callback then
     * gets the visible pull, the header's bottom minus headerContainer's height; example: a 50 px
     * container and a header bottom at 130 give 80. It also runs when the height did not change.
     */
    private void setHeaderHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        if (height >= 0 && height != headerView.getContentHeight()) {
            headerView.setContentHeight(height);
        }

        if (pullToRefreshEnabled && refreshListener != null) {
            refreshListener.onOverscroll(this.headerView, this.headerView.getBottom() - this.headerContainer.getHeight(), state == PullState.STATE_HEADER_REFRESH, this.spring != null);
        }
    }

    /**
     * Clamps like setHeaderHeight, but reports nothing.
     */
    private void setFooterHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        if (height >= 0 && height != footerView.getExtraHeight()) {
            footerView.setExtraHeight(height);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation so its listener no longer resizes a detached view.
        if (spring != null) {
            spring.destroy();
        }
    }

    /**
     * Springs the header toward the refreshing offset, or to 0 when idle or without a callback,
     * and the footer toward 0. It returns false, starting nothing, when both already sit there.
     * The argument is passed as friction with a fixed tension of 40.
     */
    private boolean animateOverscrollBack(int tension) {
        boolean ret = false;

        if (this.spring != null) {
            this.spring.destroy();
        }

        final int from = this.headerView.getContentHeight();
        final int to = state == PullState.STATE_HEADER_REFRESH && refreshListener != null ? refreshListener.getOverscrollOffset() : 0;
        final int from2 = footerView.getExtraHeight();
        final int to2 = 0;


        if (from != to || from2 != to2) {


            this.spring = SpringProvider.getSpring();

            this.spring.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringActivate(Spring spring) {

                }

                @Override
                public void onSpringAtRest(Spring spring) {
                }

                @Override
                public void onSpringUpdate(Spring spring) {
                    // The spring value runs toward 1 and both heights are interpolated linearly
                    // from their start. Example: a header going from 120 to 60 at value 0.5 gets
                    // 90.
                    double progress = spring.getCurrentValue();
                    int moveFrom = (int) (from + (to - from) * progress);
                    setHeaderHeight(moveFrom);
                    int moveFrom2 = (int) (from2 + (to2 - from2) * progress);
                    setFooterHeight(moveFrom2);
                }
            });

            this.spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(40, tension));
            this.spring.setEndValue(1.0D);
            ret = true;
        }

        return ret;
    }

    /**
     * Finger pixels per pixel of stretch; larger values make the ends stiffer.
     */
    private float headerTouchScale = 4.0f;
    private float footerTouchScale = 4.0f;

    private boolean startHeaderRefresh() {
        // Release needs the idle state and a pull at least as large as the callback's offset.
        // Example: offset 100, header bottom 180 and container 50 give 130, so refreshing starts.
        boolean needRelease = (state == PullState.STATE_NONE) && (refreshListener != null && refreshListener.getOverscrollOffset() <= headerView.getBottom() - headerContainer.getHeight());
        if (pullToRefreshEnabled && needRelease) {
            state = PullState.STATE_HEADER_REFRESH;
            // release is posted 250 ms later, while the spring begun below is settling the header
            // at the offset.
            MainThread.postOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refreshListener != null) {
                        refreshListener.release();
                    }
                }
            }, 250);
        }
        // Both branches pass 15; a pull too short to release simply springs back to 0.
        return animateOverscrollBack(needRelease ? 15 : 15);
    }

    public void setPullToRefreshListener(OverscrollCallback refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPullToRefreshEnable(boolean b) {
        this.pullToRefreshEnabled = b;
    }

    public void setBoundsEnable(boolean b) {
        this.boundsEnabled = b;
    }

    public void setLoading(final boolean loading) {

        // Loading springs the header to the offset with friction 7 and calls release every time,
        // even when already refreshing. Not loading returns a non-idle state to idle with friction
        // 15.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (loading && state != PullState.STATE_HEADER_REFRESH) {
                    state = PullState.STATE_HEADER_REFRESH;
                    animateOverscrollBack(7);
                } else if ((!loading) & ((state != PullState.STATE_NONE))) {
                    state = PullState.STATE_NONE;
                    animateOverscrollBack(15);
                }
                if (loading && refreshListener != null) {
                    refreshListener.release();
                }
            }
        };

        // Before the view has a size, or during a layout on API 18 and up, the change waits 200
        // ms.
        boolean postDelay = getWidth() == 0 || getHeight() == 0;

        if (android.os.Build.VERSION.SDK_INT >= 18) {
            postDelay |= this.isInLayout();
        }

        if (postDelay) {
            MainThread.postOnMainThreadDelayed(runnable, 200);
        } else {
            MainThread.postOnMainThread(runnable);
        }
    }

    public void setOverscrollHeaderTouchScale(float overscrollHeaderTouchScale) {
        this.headerTouchScale = overscrollHeaderTouchScale;
    }

    public void setOverscrollFooterTouchScale(float overscrollFooterTouchScale) {
        this.footerTouchScale = overscrollFooterTouchScale;
    }

    public void addHeaderViewAboveRefreshHeader(View headerView) {
        // Views go into headerContainer with match-parent width and wrap-content height, above the
        // refresh header.
        this.headerContainer.addView(headerView, new LinearLayout.LayoutParams(-1, -2));
    }

    public void addFooterViewAboveRefreshFooter(View footerView) {
        this.footerContainer.addView(footerView, new LinearLayout.LayoutParams(-1, -2));
    }

    /**
     * A FrameLayout around a zero-width child of the given height takes that height as blank
     * space; the frame is returned to the caller.
     */
    public View addHeaderSpaceAboveRefreshHeader(int space) {

        FrameLayout frameLayout = new FrameLayout(getContext());

        View child = new View(getContext());
        frameLayout.addView(child, new FrameLayout.LayoutParams(0, space));

        this.addHeaderViewAboveRefreshHeader(frameLayout);

        return frameLayout;
    }

    /**
     * Same spacer, added as an ordinary list header below the refresh header.
     */
    public View addHeaderSpace(int space) {

        FrameLayout frameLayout = new FrameLayout(getContext());

        View child = new View(getContext());
        frameLayout.addView(child, new FrameLayout.LayoutParams(0, space));

        this.addHeaderView(frameLayout);

        return frameLayout;
    }

    /**
     * Same spacer, placed in footerContainer above the stretchable footer.
     */
    public View addFooterSpace(int space) {

        FrameLayout frameLayout = new FrameLayout(getContext());

        View child = new View(getContext());
        frameLayout.addView(child, new FrameLayout.LayoutParams(0, space));

        this.addFooterViewAboveRefreshFooter(frameLayout);

        return frameLayout;
    }

    public void setPreHandleEventListener(PreHandleListener preHandlePullListener) {
        this.preHandleListener = preHandlePullListener;
    }


    /**
     * isPreHandleEnabled false freezes the list's layout. onPreHandleMove returns true to take the
     * gesture, and its last two flags receive prePull and prePushup. onPreHandleTouchEnd follows
     * the end of a claimed gesture.
     */
    public static interface PreHandleListener {

        public boolean isPreHandleEnabled();

        public boolean onPreHandleMove(MotionEvent e, float deltaRawX, float deltaRawY, float totalRawDeltaX, float totalRawDeltaY, boolean allowPullToRefresh, boolean allowPullToRefresh2);

        public void onPreHandleTouchEnd(MotionEvent e);
    }

    /**
     * dragBitmap is drawn over the rows with its top at dragOffsetY. dragStartOffset is the
     * finger's offset inside it, and dragPosition is the list position, headers included, under
     * its middle.
     */
    Bitmap dragBitmap;
    int dragItemHeight;
    int dragStartOffset;
    private DragSortListener dragSortListener;
    int dragPosition;
    int dragOffsetY;

    /**
     * Runs on every gesture end. Only an active drag sort reports onDragEnd, but the image is
     * always dropped and the rows shown again.
     */
    public void resetDragState() {
        if (state == PullState.STATE_DROP_SORT) {
            if (dragSortListener != null) {
                dragSortListener.onDragEnd();
            }
            state = PullState.STATE_NONE;
        }

        dragBitmap = null;
        postInvalidate();
        updateDragItemVisibility(-1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The image is drawn after the rows so it covers them.
        if (dragBitmap != null) {
            canvas.save();
            canvas.translate(0, dragOffsetY);
            canvas.drawBitmap(dragBitmap, 0, 0, null);
            canvas.restore();
        }
    }

    @Override
    public void computeScroll() {
        // After a drag sort passes touchSlop, holding the image near an edge scrolls the list. The
        // early return after postInvalidate makes the next draw call this again, so scrolling
        // repeats each frame while the image stays there.
        if (state == PullState.STATE_DROP_SORT && this.totalAbsDeltaY >= this.touchSlop) {
            boolean topDrag = dragOffsetY < dragScrollLimit;
            boolean bottomDrag = dragOffsetY + dragItemHeight > getHeight() - dragScrollRange;
            if (topDrag && dragPosition > 0 && getFirstVisiblePosition() >= getHeaderViewsCount()) {
                // Top band example: limit 100, min 2, max 20 and the image at 50 give 20 - 0.5 *
                // 18 = 11 px, moving the dragged row down to reveal earlier rows. It applies only
                // while no header is on screen.
                int offset = (int) (dragScrollMax - dragOffsetY / dragScrollLimit * (dragScrollMax - dragScrollMin));
                View view = getChildAt(dragPosition - getFirstVisiblePosition());
                setSelectionFromTop(dragPosition, view.getTop() + offset);
                updateDragPosition();
                postInvalidate();
                return;
            } else if (bottomDrag && dragPosition < getAdapter().getCount() - 1 && (footerContainer.getParent() == null || footerContainer.getTop() == 0 || footerContainer.getTop() > getHeight())) {

                // Bottom band example: range 100, min 2, max 20 and the image 25 px above the
                // bottom give 20 - 0.25 * 18 = 15.5, truncated to 15 px upward. It is skipped
                // while footerContainer's top lies inside the view.
                int offset = (int) (dragScrollMax - (getHeight() - (dragOffsetY + dragItemHeight)) / dragScrollRange * (dragScrollMax - dragScrollMin));

                View view = getChildAt(dragPosition - getFirstVisiblePosition());
                setSelectionFromTop(dragPosition, view.getTop() - offset);
                updateDragPosition();
                postInvalidate();
                // scroll the list up a bit
                return;
            }
        }
        super.computeScroll();
    }

    /**
     * Bottom band height, top band height, and the smallest and largest per-frame scroll, in
     * pixels.
     */
    float dragScrollRange;
    float dragScrollLimit;
    float dragScrollMin;
    float dragScrollMax;

    /**
     * During a drag sort the ItemDecorView at position p is hidden because its image floats above
     * the list; outside a drag sort every ItemDecorView is shown.
     */
    private void updateDragItemVisibility(int p) {
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            if (child instanceof ItemDecorView) {
                child.setVisibility(state == PullState.STATE_DROP_SORT && p - getFirstVisiblePosition() == i ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    private void updateDragPosition() {
        // Probes under the image's middle, where >> 1 halves the height. Example: image top 300
        // and height 120 probe y 360.
        int p = findPositionAtY(dragOffsetY + (this.dragItemHeight >> 1));
        if (p != dragPosition) {
            DragSortListener l = dragSortListener;
            if (l != null) {
                // Reported positions exclude headers: both must be non-negative and the target
                // below the adapter count minus the header count. Example with 2 headers: 5 to 6
                // reports onItemMoved(3, 4). dragPosition updates even when nothing is reported.
                int pos1 = dragPosition - getHeaderViewsCount();
                int pos2 = p - getHeaderViewsCount();
                if (pos1 >= 0 && pos2 >= 0 && pos2 < getAdapter().getCount() - getHeaderViewsCount()) {
                    l.onItemMoved(pos1, pos2);
                }
            }
            dragPosition = p;
            this.updateDragItemVisibility(p);
        }
        postInvalidate();
    }

    public interface DragSortListener {
        void onDragEnd();

        void onItemMoved(int fromPosition, int toPosition);
    }

    public void setOnDragSortListener(DragSortListener listener) {
        this.dragSortListener = listener;
    }

    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter implementing DragSortListener becomes the listener; any other adapter leaves
        // the previous one in place.
        if (adapter instanceof DragSortListener) {
            setOnDragSortListener((DragSortListener) adapter);
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        // Replaces rather than adds, and null empties the list; ListView always gets this view so
        // the forwarding keeps working.
        this.scrollListeners.clear();
        if (listener != null) {
            this.scrollListeners.add(listener);
        }
        super.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        List<OnScrollListener> listeners = this.scrollListeners;
        if (listeners.size() > 0) {
            for (final OnScrollListener l : listeners) {
                // This view is skipped so it never calls back into itself.
                if (l != this) {
                    l.onScrollStateChanged(view, scrollState);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        List<OnScrollListener> listeners = this.scrollListeners;
        if (listeners.size() > 0) {
            for (final OnScrollListener l : listeners) {
                if (l != this) {
                    l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        }
    }
}
