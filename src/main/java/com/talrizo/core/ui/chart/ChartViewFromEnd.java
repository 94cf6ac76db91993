/*
 * Draws a horizontally scrollable curve chart whose item 0 starts centered, with each higher index
 * one item width further left. The ChartAdapter supplies the items and the value range. onDraw
 * walks the visible item slots twice. The first pass builds the curve and its faded fill, and
 * records the item nearest the center as currentIndex and currentX. The second pass draws circles
 * and labels that grow and change color near the center. Touch goes through a GestureDetector that
 * scrolls or flings within the item range via a Scroller. Once no finger is down and the scroll
 * has stopped, settleScroll snaps the current item to the center and posts onDragEnd. Index
 * changes seen while drawing are posted to onIndexChanged.
 */
package com.talrizo.core.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.talrizo.core.R;
import com.talrizo.core.util.ViewUtil2;

import java.util.LinkedList;
import java.util.List;

public class ChartViewFromEnd extends View implements GestureDetector.OnGestureListener {

    /**
     * onIndexChanged is posted whenever a draw finds a different item at the center; onDragEnd is
     * posted once the view has settled with an item centered.
     */
    public static interface OnChartDragChangeListener {
        public void onIndexChanged(int index);
        public void onDragEnd(int index);
    }

    public ChartViewFromEnd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public ChartViewFromEnd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // Asks for a software layer; if that throws, the view falls back to having no layer.
        try {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch(Throwable t) {
            this.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        this.itemMinHeight = ViewUtil2.dpToPx(context, 7);
        this.textHeight = ViewUtil2.dpToPx(context, 30);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setColor(0xFFFFFFFF);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(1);
        this.textPaint.setColor(0xFF000000);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(ViewUtil2.dpToPx(context, 10));
        this.textPaint.setAntiAlias(true);
        // Each item slot defaults to 100dp wide.
        this.itemWidth = ViewUtil2.dpToPx(this.getContext(), 100);
        this.fadeDrawable = this.getResources().getDrawable(this.isInEditMode() ? R.drawable.chart_fade_red : R.drawable.chart_bg0);
        this.circleDrawable = this.getResources().getDrawable(R.drawable.chart_circle);
        this.centerDrawable = this.getResources().getDrawable(this.isInEditMode()? R.drawable.chart_center_tint_color0 : R.drawable.chart_center_tint0);
        this.circleRadius = ViewUtil2.dpToPx(context, 3);
        scroller = new Scroller(context);

        // The field initializers have already created the placeholder adapter, which reports 100
        // random items only in edit mode, so the layout preview shows a chart.
        if(this.isInEditMode()) {
            this.setAdapter(adapter);
        }
    }

    /**
     * The view registers itself with the adapter through setObserver and redraws; a null adapter
     * leaves an empty white chart.
     */
    public void setAdapter(ChartAdapter adapter) {
        this.adapter = adapter;
        if(adapter != null) {
            adapter.setObserver(this);
        }
        this.postInvalidate();
    }

    public void setOnChartDragChangeListener(OnChartDragChangeListener listener) {
        this.dragListener = listener;
    }

    public ChartAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * These setters do not redraw; the new sizes take effect on the next draw.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemMinHeight(int itemMinHeight) {
        this.itemMinHeight = itemMinHeight;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    public void setTextGapExtra(int textGapExtra) {
        this.textGapExtra = textGapExtra;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // visiblePoints is rebuilt on every draw with the items placed in this frame, and
        // onSingleTapUp hit-tests against it.
        visiblePoints.clear();
        canvas.drawColor(0xFFFFFFFF);

        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        itemCount = adapter != null ? adapter.getCount() : 0;

        // Drawing stops after the white background when there are no items or the adapter reports
        // that its ranges are not usable.
        if(itemCount == 0 || !this.adapter.hasValidRanges()) {
            return;
        }

        this.linePath.reset();
        // A null here means not yet set: the path start, the x where the last curve segment ends
        // and the x where the pen currently is.
        Float startItemCenter = null;
        Float lastItemCenter = null;
        Float penX = null;

        int scrollX = getScrollX();

        // Index 0 sits at the horizontal center when not scrolled; indices grow to the left
        for (int n = -(itemWidth - ((viewWidth >> 1) - scrollX) % itemWidth); n <= viewWidth; n += itemWidth) {

            // Each slot holds the item whose distance left of the view center, in item widths,
            // gives its index. For example, with viewWidth 1000, itemWidth 100 and scrollX 0, slot
            // n = 500 is index 0, n = 400 is index 1 and n = -100 is index 6. Slots right of index
            // 0 give negative indices and are skipped.
            int index  = -(n + scrollX - (viewWidth >> 1)) / itemWidth;
            if(!this.isValidIndex(index)) {
                continue;
            }
            // x is in content coordinates: the canvas is already shifted by the scroll, so adding
            // scrollX to the on-screen slot position n places the item correctly.
            float x = n + scrollX;

            // Shift binds looser than minus, so this is (viewWidth - itemWidth) >> 1 < n <
            // (viewWidth + itemWidth) >> 1: the slot within half an item of the center. For
            // viewWidth 1000 and itemWidth 100 that is 450 < n < 550.
            if(n > viewWidth - itemWidth >> 1 && n < viewWidth + itemWidth >> 1) {
                if(this.currentIndex != index) {
                    // The listener call is posted, not made inside onDraw, and the runnable reads
                    // currentIndex when it runs.
                    this.post(this.indexChangedRunnable);
                }
                this.currentX = x;
                this.currentIndex = index;
            }

                ChartItem item = this.adapter.getItem(index);
                if (item != null) {
                    this.visiblePoints.add(item);
                    float y = this.valueToY(item);
                    item.screenX = x;
                    item.screenY = y;
                    if (!item.hidden) {
                        // The first item that is not hidden starts the path; later items either
                        // continue it or, after a gap, reconnect through the baseline.
                        if (startItemCenter == null) {
                            this.linePath.moveTo(x, y);
                            startItemCenter = x;
                        } else if (penX != null && penX != x) {
                            // After a gap the outline drops to the baseline and rises again, so the
                            // curve does not bridge the gap and the fill stays one closed shape.
                            this.linePath.lineTo(penX, viewHeight - textHeight);
                            this.linePath.lineTo(x, viewHeight - textHeight);
                            this.linePath.lineTo(x, y);
                        }
                        // The pen now rests on this item. When the previous step already drew a
                        // curve to this x, the gap check above is false and the curve simply
                        // continues.
                        penX = x;

                        ChartItem nextItem = null;

                        // The next item to the right is index - 1; index 0 has no neighbor there.
                        if(this.isValidIndex(index - 1)) {
                            nextItem = adapter.getItem(index - 1);
                        }

                        // A missing right-hand neighbor ends the pass, because nothing can be
                        // drawn further right.
                        if (nextItem == null) {
                            break;
                        }

                        // Hidden neighbors get no segment. When the neighbor is shown, the segment
                        // is drawn here and its screen position is filled in early, so
                        // lastItemCenter always marks the right end of the last curve.
                        if(!nextItem.hidden) {
                            lastItemCenter = x + itemWidth;
                            float nextX = n + itemWidth + scrollX;
                            float nextY = valueToY(nextItem);
                            float dx = nextX - x, dy = nextY - y;
                            // The control points use the same one-third and two-thirds scheme,
                            // which gives flat tangents at every item.
                            float adx0 = dx / 3, ady0 = 0, adx1 = dx * 2 / 3;
                            this.linePath.cubicTo(x + adx0, y + ady0, x + adx1, nextY, nextX, nextY);
                            penX = nextX;
                            visiblePoints.add(nextItem);
                            nextItem.screenX = nextX;
                            nextItem.screenY = nextY;
                        }
                    }
                }
        }

        // lastItemCenter is set only after a segment has been drawn, so a lone visible item gets
        // no fill or outline. The outline is closed along the label baseline at viewHeight -
        // textHeight.
        if(startItemCenter != null && lastItemCenter != null) {
            linePath.lineTo(lastItemCenter, viewHeight - textHeight);
            linePath.lineTo(startItemCenter, viewHeight - textHeight);
            linePath.close();
            canvas.save();
            canvas.clipPath(linePath);
            // Offsetting the bounds by scrollX keeps the fade drawable fixed on screen while the
            // curve scrolls through it.
            fadeDrawable.setBounds(scrollX, 0, getWidth() + scrollX, getHeight());
            fadeDrawable.draw(canvas);
            canvas.restore();

            canvas.drawPath(linePath, linePaint);
        }

        if(this.showCenter && centerDrawable != null) {
            // The center highlight is one item wide, centered on the visible area, and stops above
            // the label band.
            centerDrawable.setBounds(((viewWidth - itemWidth) >> 1) + scrollX, 0, ((viewWidth + itemWidth) >> 1) + scrollX, viewHeight - textHeight);
            centerDrawable.draw(canvas);
        }


        // The second pass draws circles and labels on top of the fill and outline already painted.
        for (int n = -(itemWidth - ((viewWidth >> 1) - scrollX) % itemWidth); n <= viewWidth; n += itemWidth) {

            int index  = -(n + scrollX - (viewWidth >> 1)) / itemWidth;
            if(!this.isValidIndex(index)) {
                continue;
            }

            ChartItem item = this.adapter.getItem(index);
            if (item == null) {
                continue;
            }
            float x = n + scrollX;
            float y = this.valueToY(item);

            if(!item.hidden) {
                float ratio = 0;

                // ratio is 0 when the slot is at the view center and rises linearly to 1 at one
                // item width away, then stays at 1. For example, a center of 500, itemWidth 100
                // and n = 530 give 0.3.
                float mid = getWidth() >> 1;
                if (Math.abs(n - mid) > itemWidth) {
                    ratio = 1;
                } else {
                    ratio = Math.abs(n - mid) / itemWidth;
                }

                // The radius goes from circleRadius far from the center up to circleRadius *
                // circleScale (1.5x) at the center. At ratio 0.3 it is circleRadius * 1.35.
                float radius = circleRadius * (1 + (1 - ratio) * (circleScale - 1));
                circleDrawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
                circleDrawable.draw(canvas);

                // textColor and lineColor are mixed with the weight 1 - ratio, which is 1 at the
                // center and 0 from one item away.
                textPaint.setColor(ViewUtil2.blendColor(this.textColor, this.lineColor, 1 - ratio));
                this.drawLabel(canvas, item.text, x);
            }

        }
        // settleScroll waits for this, since currentX is only meaningful after a draw.
        this.hasDrawn = true;

    }


    /**
     * Splits the text on newlines and shares out the label band (textHeight minus textGapExtra),
     * minus the line heights, as equal gaps above, between and below the lines. For example, 90
     * px, no extra and two 30 px lines give gap = 30 / 3 = 10. The last baseline is then
     * viewHeight - 10 - descent and the first is 40 px higher.
     */
    private void drawLabel(Canvas canvas, String text, float x) {
        if (text == null) return;
        String[] texts = text.split("\n");
        if (texts == null || texts.length <= 0) return;
        float singleTextHeight = this.textPaint.getFontMetrics().descent - this.textPaint.getFontMetrics().ascent;
        float gap = (textHeight - this.textGapExtra - texts.length * singleTextHeight) / (texts.length + 1);
        for (int n = 0; n < texts.length; n++) {
            canvas.drawText(texts[n], x, viewHeight - gap * (texts.length - n) - singleTextHeight * (texts.length - 1 - n) - this.textPaint.getFontMetrics().descent, this.textPaint);
        }
    }

    /**
     * Checks against itemCount as cached by the latest onDraw, not the adapter's current count.
     */
    private boolean isValidIndex(int index) {
        return index >= 0 && index < itemCount;
    }

    /**
     * Only range 0 from the adapter is used. The top is inset by the largest circle radius, so a
     * maximum value sits exactly one enlarged radius below the top edge. For example, viewHeight
     * 300, textHeight 90, itemMinHeight 21, radius 9 and scale 1.5 place the maximum at y = 13.5
     * and the minimum at 189. An empty or inverted range puts every item on the lower line.
     */
    public float valueToY(ChartItem item) {
        ChartRange range = this.adapter.getRange(0);
        float y = 0;
        if (range.max <= range.min) {
            y = viewHeight - textHeight - this.itemMinHeight;
        } else {
            y = (viewHeight - this.textHeight - this.itemMinHeight) - (viewHeight - this.textHeight - this.itemMinHeight - circleRadius * Math.max(1, circleScale)) * (item.value - range.min) / (range.max - range.min);
        }
        return y;
    }

    boolean hasDrawn = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector is created on the first touch; once it consumes an event, the up
        // and cancel handling below is skipped, and the tap and fling callbacks clear isTouching
        // instead.
        if(gestureDetector == null) {
            this.gestureDetector = new GestureDetector(this.getContext(), this);
        }
        if(gestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // A lifted finger that ended a plain scroll without a fling settles here, snapping
                // the nearest item to the center.
                this.isTouching = false;
                this.settleScroll();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        this.isTouching = true;
        this.scroller.abortAnimation();
        // A new touch stops any running animation, cancels a pending drag-end report and allows
        // that report to fire again later.
        this.removeCallbacks(dragEndRunnable);
        this.dragEndReported = false;
        // The parent may still intercept at this point; onScroll blocks that once a drag begins.
        this.getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Items with screenX or screenY equal to 0 are treated as not yet positioned. A tap within
        // half an item of an item's on-screen x scrolls that item to the center; the distance is
        // its content x minus the current center (scrollX + width / 2).
        this.isTouching = false;
        for(ChartItem item : this.visiblePoints) {
            if(item.screenX == 0 || item.screenY == 0) {
                continue;
            }
            float screenX = item.screenX - this.getScrollX();
            float screenY = item.screenY - this.getScrollY();
            if(e.getX() > screenX - (itemWidth >> 1) && e.getX() < screenX + (itemWidth >> 1)) {
                this.scroller.startScroll(getScrollX(), 0, (int)(item.screenX - (getScrollX() + (getWidth() >> 1))), 0);
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        this.getParent().requestDisallowInterceptTouchEvent(true);

        // scrollX ranges from -itemWidth * (count - 1), where the highest index is centered, up to
        // 0, where index 0 is centered. For example, 100 items of 100 px allow -9900 to 0.
        int min = -itemWidth * (this.adapter.getCount() - 1);

        if(getScrollX() + distanceX < min) {
            this.scrollTo(min, 0);
        } else if(getScrollX() + distanceX > 0) {
            this.scrollTo(0, 0);
        } else {
            // distanceX is positive when the finger moves left, which raises scrollX toward 0 and
            // brings lower indices into view.
            this.scrollBy((int) distanceX, 0);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int min = -itemWidth * (this.adapter.getCount() - 1);
        this.isTouching = false;
        this.scroller.forceFinished(true);
        // The velocity is negated because content scroll moves opposite to the finger, and the
        // fling is bounded by the same range as onScroll.
        this.scroller.fling(getScrollX(), 0, - (int) velocityX, 0, min, 0, 0, 0);
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame applies its position and asks for another. When it
        // stops and no finger is down, settleScroll either starts a snap or reports the drag end.
        if(this.scroller.computeScrollOffset()) {
            this.scrollTo(this.scroller.getCurrX(), 0);
            ViewCompat.postInvalidateOnAnimation(this);
        } else if(!this.isTouching) {
            this.settleScroll();
        }
    }

    // Scrolls the current item back to the center, then reports the drag end
    private void settleScroll() {
        // currentX is the content x of the slot found nearest the center in the last draw, and
        // idealX is the center of the visible area. For example, currentX 480, scrollX -300 and
        // width 1000 give idealX 200 and diff 280.
        if(this.hasDrawn){
            int scrollX = this.getScrollX();

            int idealX = scrollX + (this.getWidth() >> 1);

            int diff = (int)(this.currentX - idealX);
            if(diff != 0) {
                // The 1000 ms snap runs through computeScroll; when it ends, this method is called
                // again with diff 0 and reports the drag end.
                this.scroller.startScroll(getScrollX(), 0, diff, 0, 1000);
                ViewCompat.postInvalidateOnAnimation(this);
                this.removeCallbacks(dragEndRunnable);
                this.dragEndReported = false;
            } else if(!this.dragEndReported) {
                // dragEndReported keeps repeated idle computeScroll calls from posting onDragEnd
                // more than once per settle.
                this.dragEndReported = true;
                this.post(dragEndRunnable);
            }
        }
    }

    /**
     * Placeholder adapter that reports 100 items with random values, labelled by position, in edit
     * mode and none otherwise; setAdapter replaces it.
     */
    ChartAdapter adapter = new ChartAdapter() {

        @Override
        public int getCount() {
            return ChartViewFromEnd.this.isInEditMode() ? 100 : 0;
        }

        @Override
        public ChartItem createItem(int position) {
            ChartItem chartItem = new ChartItem();
            chartItem.amount = (float) (120 + Math.random() * 5);
            chartItem.value = (float) (30 + Math.random() * 1);
            chartItem.text = "" + position;
            return chartItem;
        }
    };

    Path linePath = new Path();
    Paint linePaint = new Paint();
    Paint textPaint = new Paint();

    Drawable fadeDrawable;
    Drawable circleDrawable;
    Drawable centerDrawable;

    int lineColor = 0xFF9C9DA1;
    int textColor = 0xFF333333;

    int viewHeight;
    int viewWidth;

    int itemWidth;
    int itemMinHeight;
    /**
     * 40 is only the field default; init replaces it with 30dp.
     */
    int textHeight = 40;
    int textGapExtra = 0;

    int itemCount;

    int circleRadius;
    /**
     * The circle at the center is drawn this many times larger; valueToY also reserves top space
     * for that size.
     */
    float circleScale = 1.5f;

    /**
     * onDraw writes these for the slot nearest the center; settleScroll and both runnables read
     * them.
     */
    float currentX;
    int currentIndex;

    GestureDetector gestureDetector;
    Scroller scroller;
    boolean isTouching = false;
    boolean dragEndReported = false;

    boolean showCenter = true;

    /**
     * Filled again on each draw, so it holds only the items placed in the latest frame.
     */
    List<ChartItem> visiblePoints = new LinkedList<ChartItem>();

    /**
     * The runnable reads the index when it runs rather than when it is posted, ignores
     * out-of-range indices and discards any exception from the listener.
     */
    final Runnable indexChangedRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                int index = getCurrentIndex();
                if(index < 0 || index >= itemCount) {
                    return;
                }
                OnChartDragChangeListener listener = ChartViewFromEnd.this.dragListener;
                if(listener != null) {
                    listener.onIndexChanged(index);
                }
            }catch (Exception e){

            }
        }
    };

    OnChartDragChangeListener dragListener;

    /**
     * The drag end is dropped if a finger went down again before the runnable ran, or if the
     * current index is outside the last drawn count.
     */
    final Runnable dragEndRunnable = new Runnable() {
        @Override
        public void run() {
            if(isTouching) {
                return;
            }
            int index = getCurrentIndex();
            if(index < 0 || index >= itemCount) {
                return;
            }
            try{
                OnChartDragChangeListener listener = ChartViewFromEnd.this.dragListener;
                if(listener != null) {
                    listener.onDragEnd(index);
                }
            } catch (Exception e) {

            }
        }
    };


}
