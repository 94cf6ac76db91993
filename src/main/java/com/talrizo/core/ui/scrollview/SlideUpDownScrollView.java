/*
 * Holds one child view and slides it vertically between two resting positions: the child's top at
 * this view's top, or the child's bottom at this view's bottom. Touches pass to the child until
 * the summed vertical movement reaches the touch slop. Then this view intercepts and feeds events
 * to a GestureDetector, whose scroll callback shifts offsetY and requests layout, and onLayout
 * places the child at that offset. Release or fling starts an OverScroller animation toward one
 * end, which computeScroll steps frame by frame through the same offsetY and layout path.
 * Listeners can veto interception per gesture and hear of offset changes, target ends and
 * settling.
 */
package com.talrizo.core.ui.scrollview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

public class SlideUpDownScrollView extends ViewGroup implements GestureDetector.OnGestureListener {
    View contentView;

    /**
     * Set per gesture from OnScrollDetectListener on ACTION_DOWN, and set true by any
     * requestDisallowInterceptTouchEvent call; while true, this view neither intercepts nor drags.
     */
    boolean disallowIntercept;
    boolean isDragging;
    boolean laidOut;
    /**
     * True from the detector's onDown until release or tap; computeScroll reports settling only
     * while this is false.
     */
    boolean isTouching;

    GestureDetector gestureDetector;
    OverScroller scroller;
    float lastTouchY;
    int touchSlop;
    /**
     * Sum of absolute vertical deltas since ACTION_DOWN, so back-and-forth jitter also counts
     * toward the slop.
     */
    float totalDragDistance;
    /**
     * Top of the child relative to this view; 0 is the rest at the top, and negative values move
     * the child up.
     */
    int offsetY;

    OnScrollDetectListener scrollDetectListener;
    OnScrollChangeListener scrollChangeListener;

    public SlideUpDownScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideUpDownScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.gestureDetector = new GestureDetector(getContext(), this);
        this.scroller = new OverScroller(context);
    }

    public void setOnScrollChangeListener(SlideUpDownScrollView.OnScrollChangeListener l) {
        this.scrollChangeListener = l;
    }

    public void setOnScrollDetectListener(SlideUpDownScrollView.OnScrollDetectListener l) {
        this.scrollDetectListener = l;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (this.contentView != null) {
            // Width fills this view and height is the child's measured height, which may exceed
            // this view's, leaving part of the child outside.
            this.contentView.layout(0, this.offsetY, r - l, this.offsetY + this.contentView.getMeasuredHeight());
            this.laidOut = true;
            // Runs on every layout, so each drag step or animation frame that requests layout also
            // reports the offset.
            if (this.scrollChangeListener != null) {
                this.scrollChangeListener.onOffsetChanged(this.offsetY);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.getChildCount() != 0) {
            this.contentView = this.getChildAt(0);
            // Unspecified height lets the child measure taller than this view; that extra height
            // is the scroll range.
            this.measureChild(this.contentView, MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), ViewGroup.MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided once per gesture; a listener returning true keeps the whole gesture with the
            // child.
            this.disallowIntercept = this.scrollDetectListener != null && this.scrollDetectListener.onTouchDown(this, e);
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!this.disallowIntercept) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    this.isDragging = false;
                    this.lastTouchY = e.getY();
                    this.totalDragDistance = 0.0f;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentY = e.getY();
                    float dragOffset = currentY - this.lastTouchY;
                    this.totalDragDistance += Math.abs(dragOffset);

                    // Once past the touch slop, start feeding the gesture detector with a synthetic down event
                    if (!this.isDragging && this.totalDragDistance >= this.touchSlop) {
                        this.isDragging = true;
                        // The copy keeps this MOVE's coordinates, so the detector's onDown fires
                        // here and scrolling is measured from where the slop was crossed.
                        MotionEvent downEvent = MotionEvent.obtain(e);
                        downEvent.setAction(MotionEvent.ACTION_DOWN);
                        gestureDetector.onTouchEvent(downEvent);
                    }
                    this.lastTouchY = currentY;
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }

            // Once dragging, every later event, including the one that crossed the slop, goes to
            // the detector; returning true takes the gesture from the child, which then gets
            // ACTION_CANCEL.
            if (this.isDragging) {
                this.gestureDetector.onTouchEvent(e);
            }
        }

        return !this.disallowIntercept && this.isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.disallowIntercept || this.getChildCount() == 0) {
            return super.onTouchEvent(event);
        }

        if (this.contentView == null) {
            this.contentView = this.getChildAt(0);
        }
        switch (event.getActionMasked()) {
            // onTouchRelease runs before the detector sees the release, so if the detector then
            // reports a fling, onFling's snap replaces this one, since both scroll methods abort
            // the running animation first.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                onTouchRelease(event);
                break;
        }

        return this.gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        // The flag is set whatever b is and is only recomputed at the next ACTION_DOWN in
        // dispatchTouchEvent.
        this.disallowIntercept = true;
        super.requestDisallowInterceptTouchEvent(b);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        this.isTouching = true;
        // Stops a running snap so the finger takes over from the current offset.
        this.scroller.abortAnimation();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        this.isTouching = false;
        return false;
    }

    public void onTouchRelease(MotionEvent event) {
        // Snaps to the nearer end. Example: a child 1000 tall in a view 400 tall gives min -600
        // and half range 300; offset -350 snaps to -600, offset -200 back to 0.
        if (-this.offsetY > (this.getMaxOffset() - this.getMinOffset()) >> 1) {
            this.scrollToMinOffset();
        } else {
            this.scrollToMaxOffset();
        }
        this.isTouching = false;
    }

    int getMinOffset() {
        // When the child is shorter than this view, this is positive and lies above the max of 0.
        return this.contentView == null ? 0 : -(this.contentView.getHeight() - this.getHeight());
    }

    int getMaxOffset() {
        return 0;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        int min = this.getMinOffset();
        int max = this.getMaxOffset();
        // v1 is the detector's distanceY, positive when the finger moves up. Past either end,
        // movement further outward is halved as resistance; movement back inward is not.
        if (this.offsetY <= min && v1 > 0) {
            v1 /= 2f;
        }
        if (this.offsetY >= max && v1 < 0) {
            v1 /= 2f;
        }
        // Example: at offset 0, a downward drag with distanceY -20 is halved to -10, giving offset
        // 10. The int cast truncates toward zero, so fractional distances are dropped.
        int newOffset = (int) ((float) this.offsetY - v1);
        if (newOffset != this.offsetY) {
            this.offsetY = newOffset;
            this.requestLayout();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        // An offset outside the range snaps to the nearer end whatever the fling direction.
        if (this.offsetY < this.getMinOffset()) {
            this.scrollToMinOffset();
        } else if (this.offsetY > this.getMaxOffset()) {
            this.scrollToMaxOffset();
        } else {
            // Positive velocityY is a downward fling, which moves the child down toward offset 0.
            if(v1 > 0){
                this.scrollToMaxOffset();
            } else {
                this.scrollToMinOffset();
            }
            this.isTouching = false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each frame copies the scroller's position into offsetY, lays
        // out the child again and schedules the next frame.
        if (this.scroller.computeScrollOffset()) {
            this.offsetY = this.scroller.getCurrY();
            this.requestLayout();
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (this.laidOut && !this.isTouching) {
            if (this.scrollChangeListener != null) {
                this.scrollChangeListener.onOffsetChanged(this.offsetY);
            }
            if (this.scrollChangeListener != null) {
                this.scrollChangeListener.onScrollSettled();
            }
        }
    }

    public void scrollToMaxOffset() {
        this.scroller.abortAnimation();
        // Starts from the current offset with the scroller's default duration; offsetY moves only
        // as computeScroll steps it.
        this.scroller.startScroll(0, this.offsetY, 0, this.getMaxOffset() - this.offsetY);
        ViewCompat.postInvalidateOnAnimation(this);
        if (this.scrollChangeListener != null) {
            this.scrollChangeListener.onScrollToMax();
        }
        // Reports the offset before the animation starts, not the target.
        if (this.scrollChangeListener != null) {
            this.scrollChangeListener.onOffsetChanged(this.offsetY);
        }
    }

    public void scrollToMinOffset() {
        this.scroller.abortAnimation();
        this.scroller.startScroll(0, this.offsetY, 0, this.getMinOffset() - this.offsetY);
        ViewCompat.postInvalidateOnAnimation(this);
        if (this.scrollChangeListener != null) {
            this.scrollChangeListener.onScrollToMin();
        }
        if (this.scrollChangeListener != null) {
            this.scrollChangeListener.onOffsetChanged(this.offsetY);
        }
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    /**
     * Returning true from onTouchDown keeps this view from intercepting the gesture that this
     * ACTION_DOWN starts.
     */
    public interface OnScrollDetectListener {
        boolean onTouchDown(SlideUpDownScrollView scrollView, MotionEvent e);
    }

    public interface OnScrollChangeListener {
        void onScrollToMin();

        void onOffsetChanged(int offset);

        void onScrollToMax();

        void onScrollSettled();
    }

}
