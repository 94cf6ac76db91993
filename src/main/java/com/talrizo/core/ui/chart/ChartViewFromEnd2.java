/*
 * Draws a horizontally scrolling smooth-line chart whose item 0 rests at the view's center, with
 * higher indices laid out to the left, and snaps the nearest item back to the center when
 * scrolling stops. onDraw reads items from the ChartAdapter and builds one curve from the primary
 * values and, when range 1 is not all zero, a filled area from the secondary values in a second
 * row. It then draws labels, dots and value indicators. Gesture callbacks and computeScroll drive
 * scrollX within [-itemWidth*(count-1), 0] through the Scroller. settleScroll then centers the
 * current item and posts index callbacks to the DragChangeListener.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import com.talrizo.core.R;
import com.talrizo.core.util.ViewUtil2;

import java.util.LinkedList;
import java.util.List;

public class ChartViewFromEnd2 extends View implements GestureDetector.OnGestureListener {

    /**
     * Inflated views that drawIndicator measures and draws straight onto the canvas; rootView is
     * never attached to a window, so onMeasure and measureView give it its size.
     */
    public static final class TextIndicator {

        View rootView;
        public View recordView;
        public TextView textView;
        public TextView unitView;

        public View noRecordView;
    }

    public interface TextIndicatorListener {

        /**
         * Asked only for the centered item once scrolling has stopped; returning true makes the
         * chart re-measure the indicator, so text set here is laid out before drawing.
         */
        boolean shouldUseIndicatorView(ChartViewFromEnd2 chartView, TextIndicator indicator, ChartItem item, int index, int position);

        /**
         * Called once for each indicator as soon as a listener is set, with position 0 for the
         * primary row and 1 for the secondary row.
         */
        void onIndicatorBound(ChartViewFromEnd2 chartView, TextIndicator indicator, int position);
    }

    public interface DragChangeListener {
        void onIndexChanged(int currentIndex);

        void onIndexSettled(int currentIndex);
    }

    DragChangeListener dragChangeListener;
    TextIndicatorListener textIndicatorListener;
    GestureDetector gestureDetector;
    Drawable fillDrawable;
    Drawable circleDrawable;
    int dotRadius;
    /**
     * Default adapter: 100 random items in layout preview, none at run time, so a real adapter
     * must be set before anything is drawn.
     */
    ChartAdapter adapter = new ChartAdapter() {

        @Override
        public ChartItem createItem(int index) {
            ChartItem ci = new ChartItem();
            ci.amount = (float) (120.0 + Math.random() * 5.0);
            ci.value = (float) (Math.random() * 1.0 + 30.0);
            ci.secondaryValue = (float) (Math.random() * 2.0 + 30.0);
            ci.text = "" + index;
            return ci;
        }

        @Override
        public int getCount() {
            return !ChartViewFromEnd2.this.isInEditMode() ? 0 : 100;
        }
    };
    int itemWidth;

    int itemMinHeight;
    Path linePath = new Path();
    Path areaPath = new Path();
    Paint linePaint = new Paint();
    Paint outlinePaint = new Paint();
    Paint textPaint = new Paint();
    Scroller scroller;
    int highlightColor = 0xFF9C9DA1;
    int baseColor = 0xFF333333;
    TextIndicator primaryIndicator = new TextIndicator();
    TextIndicator secondaryIndicator = new TextIndicator();
    float dotScale = 1.5f;
    int textHeight = 40;
    int textGapExtra = 0;

    int viewWidth;
    int viewHeight;

    int chartPadding = 100;

    /**
     * Content-space x of the item found nearest the center during the last onDraw; settleScroll
     * scrolls by its distance from the center.
     */
    float currentItemX;
    int currentIndex;

    int itemCount;

    /**
     * Set while a finger is down, so computeScroll does not settle and dragStopNotifier stays
     * silent during a drag.
     */
    boolean dragging = false;
    boolean drawn = false;
    /**
     * While true, and there is more than one item, every indicator is drawn as plain text; the
     * indicator views come back only after settleScroll clears it.
     */
    boolean userScrolling = false;
    /**
     * Ensures that each settle posts dragStopNotifier only once, even though computeScroll calls
     * settleScroll on every idle frame.
     */
    boolean settleNotified = false;


    public ChartViewFromEnd2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs);
    }

    public ChartViewFromEnd2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context, attrs);
    }

    public void initView(Context context, AttributeSet attrs) {
        try {
            // The area fill uses canvas.clipPath, which platform levels with hardware rendering
            // that cannot clip to a path would not support.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Throwable e) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }

        itemMinHeight = ViewUtil2.dpToPx(context, 7);

        textHeight = ViewUtil2.dpToPx(context, 30);

        linePaint.setAntiAlias(true);
        linePaint.setDither(false);
        linePaint.setColor(0xFF00AA99);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(ViewUtil2.dpToPx(context, 1));

        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(0xFFFFFFFF);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1f);

        textPaint.setColor(0xFF000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ViewUtil2.dpToPx(context, 10));
        textPaint.setAntiAlias(true);

        itemWidth = ViewUtil2.dpToPx(getContext(), 100);

        fillDrawable = getResources().getDrawable(isInEditMode() ? R.drawable.chart_fade_red : R.drawable.chart_bg2);
        circleDrawable = getResources().getDrawable(R.drawable.chart_circle_2);
        dotRadius = ViewUtil2.dpToPx(context, 3);

        this.scroller = new Scroller(context);
        if (isInEditMode()) {
            this.setAdapter(this.adapter);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        this.primaryIndicator.rootView = inflater.inflate(R.layout.chart_text_indicator, null);
        this.primaryIndicator.recordView = this.primaryIndicator.rootView.findViewById(R.id.record);
        this.primaryIndicator.textView = (TextView) this.primaryIndicator.recordView.findViewById(R.id.text);
        this.primaryIndicator.unitView = (TextView) this.primaryIndicator.rootView.findViewById(R.id.unit);
        this.primaryIndicator.noRecordView = this.primaryIndicator.rootView.findViewById(R.id.noRecord);
        this.secondaryIndicator.rootView = inflater.inflate(R.layout.chart_text_indicator1, null);
        this.secondaryIndicator.recordView = this.secondaryIndicator.rootView.findViewById(R.id.record);
        this.secondaryIndicator.textView = (TextView) this.secondaryIndicator.recordView.findViewById(R.id.text);
        this.secondaryIndicator.unitView = (TextView) this.secondaryIndicator.rootView.findViewById(R.id.unit);
        this.secondaryIndicator.noRecordView = this.secondaryIndicator.rootView.findViewById(R.id.noRecord);

        this.chartPadding = ViewUtil2.dpToPx(getContext(), 80);
    }

    public void setAdapter(ChartAdapter adapter) {
        this.adapter = adapter;
        if (this.adapter != null) {
            // The adapter keeps this view as its observer and is refreshed at once, so a new data
            // set is drawn without further calls.
            this.adapter.setObserver(this);
            this.adapter.refresh(true);
        }
        postInvalidate();
    }

    public void setOnChartDragChangeListener(DragChangeListener onDragChangeListener) {
        this.dragChangeListener = onDragChangeListener;
    }

    public void setTextIndicatorListener(TextIndicatorListener textIndicatorListener) {
        this.textIndicatorListener = textIndicatorListener;
        if (this.textIndicatorListener != null) {
            this.textIndicatorListener.onIndicatorBound(this, this.primaryIndicator, 0);
            this.textIndicatorListener.onIndicatorBound(this, this.secondaryIndicator, 1);
        }
    }

    public ChartAdapter getAdapter() {
        return adapter;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemMinHeight(int itemMinHeight) {
        this.itemMinHeight = itemMinHeight;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    public void setTextGapExtra(int textExtraHeight) {
        this.textGapExtra = textExtraHeight;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public void setChartPadding(int chartPadding) {
        this.chartPadding = chartPadding;
    }

    /**
     * Rebuilt on every onDraw and read by onSingleTapUp; an item can appear twice, once as the
     * current item and once as the right end of a segment.
     */
    List<ChartItem> visibleItems = new LinkedList<ChartItem>();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        visibleItems.clear();

        viewWidth = getWidth();
        viewHeight = getHeight();

        itemCount = adapter != null ? adapter.getCount() : 0;

        if (adapter == null || !adapter.hasValidRanges() || itemCount == 0) {
            return;
        }

        ChartRange range1 = adapter.getRange(1);
        // A second row is drawn unless range 1 has min == max == 0, so range 1 acts as the switch
        // for the secondary series.
        boolean twoLine = range1.min != range1.max || range1.max != 0;
        int levelCount = twoLine ? 2 : 1;

        linePath.reset();
        areaPath.reset();
        Float firstX = null;
        Float firstAreaX = null;
        Float lastX = null;

        int scrollX = getScrollX();

        int middle = viewWidth >> 1;
        // Starts the column walk one column left of the screen, on the grid where content x minus
        // the center is a multiple of itemWidth. With viewWidth 1000, itemWidth 300 and scrollX 0:
        // 500 % 300 = 200, so firstItem = -100, and x takes -100, 200, 500 and 800 for indices 2,
        // 1, 0 and -1.
        int firstItem = -(itemWidth - (middle - scrollX) % itemWidth);
        for (int x = firstItem; x <= viewWidth; x += itemWidth) {

            int xx = x + scrollX;

            // item 0 sits at the center, higher indices extend to the left
            int itemIndex = -(xx - (viewWidth >> 1)) / itemWidth;

            if (!isValidIndex(itemIndex)) {
                continue;
            }

            // Shift binds looser than + and -, so this tests (viewWidth-itemWidth)/2 < x <
            // (viewWidth+itemWidth)/2, meaning the column lies within half an item of the center
            // (350 to 650 in the example above).
            if (x > viewWidth - itemWidth >> 1 && x < viewWidth + itemWidth >> 1) {
                if (currentIndex != itemIndex) {
                    // The listener is called from a posted Runnable, not in the middle of drawing,
                    // and it reads currentIndex after the assignment below.
                    post(indexChangedNotifier);

                }
                currentItemX = xx;
                currentIndex = itemIndex;
            }

            ChartItem item = adapter.getItem(itemIndex);

            if (item == null) {
                continue;
            }
            visibleItems.add(item);

            float y1 = getValueY(levelCount, 0, item);
            float y2 = getValueY(levelCount, 1, item);

            // Screen coordinates are cached on the item for tap hit-testing; extra holds the y of
            // the secondary value.
            item.screenX = xx;
            item.screenY = y1;
            item.extra = y2;

            if (item.hidden) {
                continue;
            }

            // The primary curve starts at the first visible non-hidden item; later segments
            // continue from the current path end.
            if (firstX == null) {
                linePath.moveTo(xx, y1);
                firstX = (float) xx;
            }

            // The area starts at the first item with a positive secondary value, so leading zero
            // values are left unfilled.
            if (twoLine && firstAreaX == null && item.secondaryValue > 0) {
                areaPath.moveTo(xx, y2);
                firstAreaX = (float) xx;
            }

            // Each segment runs rightward to index-1; at index 0, the right end of the data, there
            // is no neighbor and the walk stops.
            ChartItem item2 = isValidIndex(itemIndex - 1) ? adapter.getItem(itemIndex - 1) : null;
            if (item2 == null) {
                break;
            }
            if (item2.hidden) {
                continue;
            }

            lastX = (float) (xx + itemWidth);

            float right1 = xx + itemWidth;

            float max1 = getValueY(levelCount, 0, item2);
            float max2 = getValueY(levelCount, 1, item2);
            // Control points at one and two thirds of the width, held at the start and end
            // heights, give flat tangents at every item, so the curve peaks exactly at the data
            // points.
            float cp11 = xx + (right1 - xx) / 3f;
            float cp12 = xx + (right1 - xx) * 2f / 3f;
            linePath.cubicTo(cp11, y1, cp12, max1, right1, max1);
            if (twoLine && firstAreaX != null) {
                areaPath.cubicTo(cp11, y2, cp12, max2, right1, max2);
            }

            visibleItems.add(item2);
            item2.screenX = xx + itemWidth;
            item2.screenY = max1;
            item2.extra = max2;
        }

        if (firstX != null && lastX != null) {
            canvas.drawPath(linePath, linePaint);
        }

        if (twoLine && firstAreaX != null && lastX != null) {
            float top2 = getTopY(levelCount, 1);
            float bottom2 = getBottomY(levelCount, 1);
            // Closes the area down to the bottom of row 1, from the last segment end back to where
            // the area started.
            areaPath.lineTo(lastX, bottom2);
            areaPath.lineTo(firstAreaX, bottom2);
            areaPath.close();

            canvas.save();
            canvas.clipPath(areaPath);
            // The drawable is shifted to the row top and stretched over the visible content width
            // (scrollX to width+scrollX) and the row height, so its gradient spans one row
            // wherever the chart is scrolled.
            canvas.translate(0, top2);
            fillDrawable.setBounds(scrollX, 0, getWidth() + scrollX, (int) getBottomY(levelCount, 1) - (int) getTopY(levelCount, 1));
            fillDrawable.draw(canvas);
            canvas.restore();
            canvas.drawPath(areaPath, outlinePaint);
        }

        for (int x = firstItem; x <= viewWidth; x += itemWidth) {

            int xx = x + scrollX;

            int itemIndex = -(xx - (viewWidth >> 1)) / itemWidth;

            if (!isValidIndex(itemIndex)) {
                continue;
            }

            ChartItem item = adapter.getItem(itemIndex);
            if (item == null) {
                continue;
            }
            float xxx = xx;
            float y1xxx = getValueY(levelCount, 0, item);
            float y2xxx = getValueY(levelCount, 1, item);
            if (item.hidden) {
                continue;
            }

            // scale is 0 at the center and 1 from one item width away
            float px = viewWidth >> 1;
            float scale;
            // x is the screen position of the column. With itemWidth 300 and x = 425, scale =
            // 75/300 = 0.25, so the blend ratio is 0.75 and the dot grows by 75% of its extra
            // size.
            if (Math.abs(x - px) > itemWidth) {
                scale = 1;
            } else {
                scale = Math.abs(x - px) / itemWidth;
            }
            textPaint.setColor(ViewUtil2.blendColor(baseColor, highlightColor, 1 - scale));

            drawLabel(canvas, item.text, xxx);

            // The dot radius grows linearly from dotRadius at one item away to dotRadius*dotScale
            // at the center; with dotRadius 9 and dotScale 1.5 this gives 13.5 at the center.
            float rx0 = (1 - scale) * (dotScale - 1) + 1;
            float rx = dotRadius * rx0;
            circleDrawable.setBounds((int) (xxx - rx), (int) (y1xxx - rx), (int) (xxx + rx), (int) (y1xxx + rx));
            circleDrawable.draw(canvas);
            if (twoLine && firstAreaX != null && xxx >= firstAreaX) {
                circleDrawable.setBounds((int) (xxx - rx), (int) (y2xxx - rx), (int) (xxx + rx), (int) (y2xxx + rx));
                circleDrawable.draw(canvas);
            }

            drawIndicator(canvas, item, itemIndex, 0, xxx, y1xxx);
            if (twoLine && firstAreaX != null && xxx >= firstAreaX) {
                drawIndicator(canvas, item, itemIndex, 1, xxx, y2xxx);
            }
        }

        // Only on the first frame: if items exist but the scroll offset showed no curve, the view
        // scrolls back to 0 so that item 0 is centered.
        if (!drawn && adapter.getCount() > 0 && linePath.isEmpty() && areaPath.isEmpty() && getScrollX() != 0) {
            scrollTo(0, 0);
        }
        drawn = true;
    }

    private void drawLabel(Canvas canvas, String text, float xxx) {
        if (text != null) {
            String[] texts = text.split("\n");
            if (texts != null && texts.length > 0) {
                float lineHeight = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
                // Splits the text band evenly: n lines with n+1 equal gaps. With textHeight 90, no
                // extra gap and lineHeight 30, two lines leave (90-60)/3 = 10 px per gap.
                float lineGap = (textHeight - textGapExtra - (lineHeight * texts.length)) / (texts.length + 1);
                for (int i = 0; i < texts.length; i++) {
                    // Lines stack upward from the bottom of the view; the last line's baseline
                    // sits one gap plus the descent above viewHeight.
                    canvas.drawText(texts[i], xxx, viewHeight - (texts.length - i) * lineGap - ((texts.length - 1 - i) * lineHeight) - textPaint.getFontMetrics().descent, textPaint);
                }
            }
        }
    }


    private void drawIndicator(Canvas canvas, ChartItem item, int itemIndex, int level, float xxx, float yyy) {
        // Plain text above the dot is used for non-centered items, during a user scroll with more
        // than one item, or when no listener is set. Only the settled center item gets the
        // inflated indicator view.
        if (userScrolling && adapter.getCount() > 1 || itemIndex != currentIndex || textIndicatorListener == null) {
            String text = level == 0 ? item.label : (level == 1 ? item.subLabel : null);
            if (text != null) {
                String[] texts = text.split("\n");
                if (texts != null && texts.length > 0) {
                    float lineHeight = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
                    float lineGap = (textHeight - textGapExtra - (lineHeight * texts.length)) / (texts.length + 1);
                    for (int i = 0; i < texts.length; i++) {
                        canvas.drawText(texts[i], xxx, yyy - (texts.length - i) * lineGap - ((texts.length - 1 - i) * lineHeight) - textPaint.getFontMetrics().descent, textPaint);
                    }
                }
            }
        } else {
            TextIndicator indicator = null;
            if (level == 0) {
                indicator = this.primaryIndicator;

                // The view is drawn even when this returns false, using whatever size it had from
                // its last measure.
                if (this.textIndicatorListener.shouldUseIndicatorView(this, indicator, item, itemIndex, level)) {
                    measureView(this.primaryIndicator.rootView);
                }

            } else if (level == 1) {
                indicator = this.secondaryIndicator;

                if (this.textIndicatorListener.shouldUseIndicatorView(this, indicator, item, itemIndex, level)) {
                    measureView(this.secondaryIndicator.rootView);
                }
            }

            View indicatorRootView = level == 0 ? this.primaryIndicator.rootView : (level == 1 ? this.secondaryIndicator.rootView : null);
            if (indicatorRootView != null) {
                canvas.save();
                // Centers the view horizontally on the dot and places its bottom edge a full
                // scaled dot diameter above the dot center.
                canvas.translate(xxx - (indicatorRootView.getWidth() >> 1), yyy - indicatorRootView.getHeight() - (dotRadius * dotScale * 2));
                indicatorRootView.draw(canvas);
                canvas.restore();
            }

        }
    }


    private boolean isValidIndex(int index) {
        return index >= 0 && index < itemCount;
    }

    public float getRowHeight(int levelCount) {
        // Integer math: with two rows the space is halved. With viewHeight 1000, chartPadding 200,
        // textHeight 90 and no padding, each row is 355 px; row 1 starts at 555 and ends at 910,
        // above the 90 px text band.
        return ((viewHeight - chartPadding - textHeight) - getPaddingTop() - getPaddingBottom()) >> (levelCount - 1);
    }

    public float getTopY(int levelCount, int level) {
        return getPaddingTop() + (getRowHeight(levelCount) + chartPadding) * level;
    }

    public float getBottomY(int levelCount, int level) {
        return getPaddingTop() + getRowHeight(levelCount) + (getRowHeight(levelCount) + chartPadding) * level;
    }

    public float getValueY(int levelCount, int level, ChartItem item) {
        // A level the chart does not show yields -1000, placing its point far above the view.
        if (level >= levelCount) return -1000;
        float value = level == 0 ? item.value : item.secondaryValue;
        float bottom = getBottomY(levelCount, level);
        ChartRange range = adapter.getRange(level);
        float yy;
        // With a flat range every value sits at mid-row. A range with max below min puts every
        // value just itemMinHeight above the row bottom.
        if (range.max == range.min) {
            yy = bottom - (((int) getRowHeight(levelCount)) >> 1);
        } else if (range.max < range.min) {
            yy = bottom - itemMinHeight;
        } else {
            // Room is left at the top for the largest dot. With rowHeight 355, itemMinHeight 21,
            // dotRadius 9 and dotScale 1.5, totalHeight is 320.5, so range.min maps to the row
            // bottom and range.max to 320.5 px above it.
            float totalHeight = getRowHeight(levelCount) - itemMinHeight - dotRadius * Math.max(1, this.dotScale);
            yy = bottom - totalHeight * (value - range.min) / (range.max - range.min);
        }
        return yy;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), this);
        }
        // The detector reports a fling or tap up as handled, so those leave settling to
        // computeScroll. Other up or cancel events fall through and settle here.
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        } else {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    dragging = false;
                    this.settleScroll();
                break;
            }

            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        dragging = true;
        scroller.abortAnimation();
        this.removeCallbacks(dragStopNotifier);
        settleNotified = false;
        // The parent may still intercept until onScroll claims the gesture, so a vertical scroll
        // of the container keeps working.
        getParent().requestDisallowInterceptTouchEvent(false);

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        dragging = false;
        for (ChartItem item : visibleItems) {
            // Skips items whose cached coordinates are zero.
            if (item.screenX == 0 || item.screenY == 0) {
                continue;
            }
            float xx = item.screenX - getScrollX();

            if ((e.getX() > xx - (itemWidth >> 1)) && (e.getX() < xx + (itemWidth >> 1))) {
                // Scrolls by the item's distance from the center in content space. With width 1000
                // and scrollX -300, item 2 at screenX -100 gives dx = -100 - 200 = -300, ending at
                // scrollX -600 with item 2 centered.
                scroller.startScroll(getScrollX(), 0, (int) (item.screenX - (getScrollX() + (getWidth() >> 1))), 0);
                break;
            }
        }
        ViewCompat.postInvalidateOnAnimation(this);

        return true;
    }

    /**
     * Runs after the frame that changed currentIndex and passes the listener only an index within
     * the item count.
     */
    final Runnable indexChangedNotifier = new Runnable() {

        @Override
        public void run() {
            try {
                int itemIndex = ChartViewFromEnd2.this.getCurrentIndex();
                if (itemIndex >= 0 && itemIndex < itemCount) {
                    DragChangeListener dcl = ChartViewFromEnd2.this.dragChangeListener;
                    if (dcl != null) {
                        dcl.onIndexChanged(itemIndex);
                    }
                }
            } catch (Exception e) {
            }
        }

    };

    /**
     * Ignored if a new touch has started since it was posted, so onIndexSettled reports only an
     * index that is still at rest.
     */
    final Runnable dragStopNotifier = new Runnable() {

        @Override
        public void run() {
            if (dragging) {
                return;
            }

            int itemIndex = ChartViewFromEnd2.this.getCurrentIndex();
            if (itemIndex >= 0 && itemIndex < itemCount) {
                try {
                    DragChangeListener dcl = ChartViewFromEnd2.this.dragChangeListener;
                    if (dcl != null) {
                        dcl.onIndexSettled(itemIndex);
                    }
                } catch (Exception e) {
                }
            }
        }

    };

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        userScrolling = true;
        // The parent is blocked from intercepting once horizontal dragging begins.
        getParent().requestDisallowInterceptTouchEvent(true);

        // At this offset the last item, index count-1, is centered; with 10 items of 300 px it is
        // -2700. Scrolling is clamped between it and 0.
        int minScroll = -itemWidth * (this.adapter.getCount() - 1);
        if (getScrollX() + distanceX < minScroll) {
            scrollTo(minScroll, 0);
        } else if (getScrollX() + distanceX > 0) {
            scrollTo(0, 0);
        } else {
            scrollBy((int) distanceX, 0);
        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        userScrolling = true;
        int minScroll = -itemWidth * (this.adapter.getCount() - 1);
        dragging = false;

        scroller.forceFinished(true);
        // Scroll velocity is opposite to finger velocity, and the fling is bounded to the same
        // [minScroll, 0] range as a drag.
        scroller.fling(getScrollX(), 0, -(int) velocityX, 0, minScroll, 0, 0, 0);
        ViewCompat.postInvalidateOnAnimation(this);

        return true;
    }

    /**
     * Called for every frame the view draws: it advances any running scroll and, once that ends
     * and no finger is down, snaps to the nearest item.
     */
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            if (!dragging) {
                this.settleScroll();
            }
        }
    }

    // Scrolls so that the current item lands in the center, then notifies the listener
    private void settleScroll() {
        if (this.drawn) {

            // Content x of the view center. With scrollX -350 and width 1000 it is 150; if the
            // current item is at 200, a 50 px scroll over 1000 ms centers it.
            int xx = getScrollX() + (getWidth() >> 1);
            int length = (int) (this.currentItemX - xx);

            if (length != 0) {
                scroller.startScroll(getScrollX(), 0, length, 0, 1000);
                ViewCompat.postInvalidateOnAnimation(ChartViewFromEnd2.this);
                this.removeCallbacks(dragStopNotifier);
                settleNotified = false;
            } else {
                // Redraws once after a user scroll so the centered item switches from plain text
                // to its indicator view.
                if (userScrolling) {
                    userScrolling = false;
                    ViewCompat.postInvalidateOnAnimation(ChartViewFromEnd2.this);
                }
                // Posted once per settle, also after a tap-scroll, which does not set userScrolling.
                if (!settleNotified) {
                    settleNotified = true;
                    this.post(dragStopNotifier);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Gives the detached indicator views a natural size before the first draw.
        measureView(this.primaryIndicator.rootView);
        measureView(this.secondaryIndicator.rootView);
    }

    private void measureView(View view) {
        // UNSPECIFIED lets each view size itself to its content; laying out at the origin gives it
        // bounds, so draw(canvas) works without a parent.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
