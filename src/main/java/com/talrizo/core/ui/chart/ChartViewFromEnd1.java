/*
 * Draws a horizontally scrollable, smoothed line chart. Item 0 sits at the right end, higher
 * indices extend to the left, and the item under the horizontal centre counts as selected. onDraw
 * turns the scroll offset into the visible indices and joins each item to its lower-index right
 * neighbour. It then draws the points, the bottom text, and either an inflated indicator view for
 * the centred item or plain labels for the others, recording currentIndex and currentX as it goes.
 * Touch goes through a GestureDetector that scrolls within [-itemWidth*(count-1), 0], flings with
 * a Scroller and moves a tapped item to the centre. When motion stops, settleScroll animates
 * currentX to the centre, and listeners are told through posted runnables.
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

public class ChartViewFromEnd1 extends View implements GestureDetector.OnGestureListener {

    public interface OnChartDragChangeListener {
        /**
         * Called through the posted notifySelected whenever a draw finds a different item at the
         * centre, during drags, flings and snaps alike.
         */
        void onIndexSelected(int index);
        /** 拖动/惯性滚动结束，停在某一项上 */
        void onDragSettled(int index);
    }

    GestureDetector gestureDetector;
    Drawable backgroundDrawable;
    Drawable circleDrawable;
    View indicatorView;

    int viewWidth;
    int viewHeight;

    int pointRadius;

    int itemWidth;
    int itemMinHeight;
    int itemCount;
    ChartViewFromEnd1.TextIndicatorListener textIndicatorListener;

    /**
     * Both are written by onDraw for the slot whose screen x lies strictly within half an item of
     * the centre. currentX is in scrolled content coordinates, so settleScroll can compare it with
     * getScrollX() plus half the width.
     */
    int currentIndex;
    float currentX;

    public void setOnChartDragChangeListener(ChartViewFromEnd1.OnChartDragChangeListener l) {
        this.dragChangeListener = l;
    }
    Scroller scroller;

    ChartViewFromEnd1.OnChartDragChangeListener dragChangeListener;
    /**
     * Layout-editor placeholder: 100 random points in edit mode and zero items otherwise, so at
     * runtime onDraw returns early until setAdapter supplies data.
     */
    ChartAdapter adapter = new ChartAdapter() {

        public ChartItem createItem(int index) {
            ChartItem ret = new ChartItem();
            ret.amount = (float)( 120 + Math.random() * 5);
            ret.value = (float)( 30 + Math.random() * 1);
            ret.text = "" + index;
            return ret;
        }

        public int getCount() {
            return isInEditMode() ? 100 : 0;
        }

    };

    Path linePath = new Path();

    Paint linePaint = new Paint();
    Paint textPaint = new Paint();
    int fadeColorStart = 0xFF9C9DA1;
    int fadeColorEnd = 0xFF333333;

    /**
     * Multiplier for the centred point's radius; points shrink linearly to pointRadius at one item
     * width from the centre.
     */
    float scaleFactor = 1.5f;
    /**
     * Height of the band at the bottom reserved for item text; getItemHeight subtracts it from the
     * plotting area.
     */
    int textHeight = 40;
    /**
     * Shrinks the height that text lines are spread over, in both the bottom band and the labels
     * above points.
     */
    int textGapExtra = 0;

    /**
     * True from onDown until a lift, fling or tap; while set, snapping and the settled callback
     * are skipped.
     */
    boolean dragging = false;
    /**
     * settleScroll relies on currentX, which only onDraw fills in.
     */
    boolean hasDrawn = false;
    /**
     * Set by computeScroll while the scroller moves, so that the end of that motion triggers one
     * settle.
     */
    boolean scrollAnimating = false;
    /**
     * Items positioned in the last draw, used for tap hit-testing; the same item can appear twice,
     * once as a start and once as an end point.
     */
    List<ChartItem> items = new LinkedList<>();

    public ChartViewFromEnd1(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public ChartViewFromEnd1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        try{
            // If switching to a software layer throws, the view drops to no layer instead of
            // failing construction.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }catch(Throwable t){
            setLayerType(LAYER_TYPE_NONE, null);
        }

        this.itemMinHeight = ViewUtil2.dpToPx(context, 7);
        this.textHeight = ViewUtil2.dpToPx(context, 30);

        linePaint.setAntiAlias(true);
        linePaint.setDither(false);
        linePaint.setColor(0xFF00FF00);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(ViewUtil2.dpToPx(context, 1));

        textPaint.setColor(0xFF000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ViewUtil2.dpToPx(context, 10));
        textPaint.setAntiAlias(true);

        // Horizontal spacing between points; it also sets the scroll limits and the snap distance.
        this.itemWidth = ViewUtil2.dpToPx(getContext(), 100);
        backgroundDrawable = getResources().getDrawable(isInEditMode() ? R.drawable.chart_fade_red : R.drawable.chart_bg2);
        circleDrawable = getResources().getDrawable(R.drawable.chart_circle_2);
        this.pointRadius = ViewUtil2.dpToPx(context, 3);
        scroller = new Scroller(context);

        if(isInEditMode()){
            this.setAdapter(adapter);
        }

        // Inflated without a parent and never attached: onMeasure and layoutIndicator size it by
        // hand, and drawItemLabel draws it straight onto the canvas.
        this.indicatorView = LayoutInflater.from(context).inflate(R.layout.chart_text_indicator, null);
    }

    /**
     * Registers this view as the adapter's observer and refreshes it before redrawing; with a null
     * adapter onDraw draws nothing.
     */
    public void setAdapter(ChartAdapter adapter){
        this.adapter = adapter;

        if(this.adapter != null){
            this.adapter.setObserver(this);
            this.adapter.refresh(true);
        }

        this.postInvalidate();
    }

    /**
     * Titles are bound once here, while per-item text is bound on every draw of the centred item.
     */
    public void setTextIndicatorListener(ChartViewFromEnd1.TextIndicatorListener textIndicatorListener) {
        this.textIndicatorListener = textIndicatorListener;

        if(this.textIndicatorListener != null){
            this.textIndicatorListener.bindIndicatorTitles(this,
                    (TextView) indicatorView.findViewById(R.id.text),
                    (TextView) indicatorView.findViewById(R.id.unit));
        }
    }

    public ChartAdapter getAdapter() {
        return adapter;
    }

    /**
     * These setters only store the value; the change appears on the next draw.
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

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        items.clear();
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        // Cached for isValidIndex and for the posted runnables' range checks.
        this.itemCount = adapter != null ? adapter.getCount() : 0;

        if(adapter == null || !adapter.hasValidRanges() || itemCount == 0){
            return;
        }

        linePath.reset();

        // 折线从最左走到最右
        Float pathStartX = null;
        Float pathEndX = null;
        final int scrolledX = getScrollX();
        // Content distance from index 0's slot to the view centre. initX starts one slot
        // off-screen left, so each visited slot is a whole number of item widths from index 0.
        // With width 1000, itemWidth 100 and scrollX -200, initX is -100, and screen x 500 has
        // content x 300 and index (500-300)/100 = 2.
        final int leftScrolled = (viewWidth >> 1) - scrolledX;
        int initX = -(itemWidth - leftScrolled % itemWidth);
        // curX is the screen x; realX is the content x used for drawing, because the canvas is
        // already offset by the scroll.
        for(int curX = initX; curX <= viewWidth; curX+=itemWidth){
            int realX = curX + scrolledX;
            final int leftWidth = (viewWidth >> 1) - realX;
            final int fromIndex = leftWidth / itemWidth;
            if(!isValidIndex(fromIndex)){
                continue;
            }
            float currX = realX;

            // >> binds looser than + and -, so the test is (viewWidth-itemWidth)/2 < curX <
            // (viewWidth+itemWidth)/2. For widths 1000 and 100 that is 450 < curX < 550; when a
            // slot sits exactly on either bound, no item is centred and currentIndex keeps its old
            // value.
            boolean atCenterX =
                    (curX > viewWidth - itemWidth >> 1)
                        && ( curX < viewWidth + itemWidth >> 1);
            if(atCenterX){
                // Posted so the listener runs after drawing and reads currentIndex at that time.
                if(currentIndex != fromIndex){
                    this.post(notifySelected);
                }
                currentX = currX;
                currentIndex = fromIndex;
            }

            ChartItem fromItem = adapter.getItem(fromIndex);
            if(fromItem == null){
                continue;
            }

            // Recorded and positioned before the hidden check, so hidden items still take part in
            // tap hit-testing.
            items.add(fromItem);

            float currY = computeItemY(fromItem);
            fromItem.screenX = currX;
            fromItem.screenY = currY;

            if(fromItem.hidden){
                continue;
            }

            // If the previous segment ended exactly here, the curve continues; otherwise, on the
            // first point or after a hidden neighbour, a new subpath starts.
            if(pathEndX == null || pathEndX != currX){
                linePath.moveTo(currX,currY);
                pathStartX = currX;
            }

            // The right neighbour has the next lower index. Index 0 has none, and any null
            // neighbour ends the whole pass, not just this slot.
            ChartItem toItem = isValidIndex(fromIndex - 1) ? adapter.getItem(fromIndex - 1) : null;
            if(toItem == null){
                break;
            }

            if(toItem.hidden){
                continue;
            }

            float toX = currX + itemWidth;
            pathEndX = toX;

            float toY = computeItemY(toItem);
            float factor = 3f;
            // Control points at one third and two thirds of the span, at the start and end
            // heights, give flat tangents at every point; from x 300 to 400 they sit at 333.3 and
            // 366.7.
            linePath.cubicTo(currX + (toX - currX) / factor, currY, currX + (toX - currX) * (factor - 1) / factor, toY, toX,toY);
            items.add(toItem);
            toItem.screenX = toX;
            toItem.screenY = toY;
        }

        // The line is drawn only when at least one segment was added.
        if(pathStartX != null && pathEndX != null){
            canvas.drawPath(linePath, linePaint);
        }
        // Second pass repeats the slot walk to draw points and text over the finished line.
        for(int curX = initX; curX <= viewWidth; curX+=itemWidth){
            int realX = curX + scrolledX;
            final int leftWidth = (viewWidth >> 1) - realX;
            final int fromIndex = leftWidth / itemWidth;
            if(!isValidIndex(fromIndex)){
                continue;
            }

            ChartItem fromItem = adapter.getItem(fromIndex);
            if(fromItem == null){
                continue;
            }

            float currX = realX;
            float currY = computeItemY(fromItem);

            if(fromItem.hidden){
                continue;
            }

            {
                float factor = 0;
                // factor is the slot's screen distance from the centre in item widths, clamped to
                // 1.
                if(Math.abs(curX - (viewWidth >> 1)) > itemWidth){
                    factor = 1;
                }else {
                    factor = Math.abs(curX - (viewWidth >> 1)) / (float)itemWidth;
                }
                // With pointRadius 9 and scaleFactor 1.5, the radius is 13.5 at the centre, 11.25
                // half an item away and 9 from one item away outward.
                float radius = pointRadius * (1 + (1 - factor) * (this.scaleFactor - 1));
                circleDrawable.setBounds((int)(currX - radius),(int)(currY - radius),(int)(currX + radius),(int)(currY + radius));
                circleDrawable.draw(canvas);

                // Colour is weighted by closeness to the centre, 1 at the centre and 0 from one
                // item away.
                textPaint.setColor(ViewUtil2.blendColor(fadeColorEnd, fadeColorStart, 1 - factor));

                {
                    String text = fromItem.text;
                    drawTextLines(canvas, text, currX);
                }

                drawItemLabel(canvas,fromItem, fromIndex, currX, currY);
            }
        }

        hasDrawn = true;
    }

    private void drawTextLines(Canvas canvas, String text, float currX) {
        if(text == null){
            return;
        }
        String[] lines = text.split("\n");
        if(lines == null || lines.length <= 0){
            return;
        }
        float lineHeight = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
        // The spare height is split into equal gaps above, between and below the lines; textHeight
        // 90, no extra gap, 2 lines of height 30 give gaps of 10.
        float lineSpace = (textHeight - textGapExtra - lines.length * lineHeight) / (lines.length + 1);

        for(int lnIndex = 0; lnIndex < lines.length; lnIndex++){
            // Baselines count up from the view bottom, leaving the last line's descent one gap
            // above the bottom edge.
            canvas.drawText(lines[lnIndex],
                    currX,
                    viewHeight - lineSpace * (lines.length - lnIndex) - lineHeight * (lines.length - 1 - lnIndex) - textPaint.getFontMetrics().descent,
                    textPaint);
        }
    }

    private void drawItemLabel(Canvas canvas, ChartItem fromItem, int fromIndex, float currX, float currY) {
        // The centred item gets the indicator view and the others get plain labels. Because the
        // indicator is drawn even when binding returns false, it keeps its previous layout.
        if(fromIndex == currentIndex && this.textIndicatorListener != null){
            boolean shown = textIndicatorListener.bindItemIndicator(this,
                    (TextView) indicatorView.findViewById(R.id.text),
                    (TextView) indicatorView.findViewById(R.id.unit),
                    fromItem, fromIndex);
            if(shown){
                // Re-measured because the newly bound text can change its size.
                this.layoutIndicator(indicatorView);
            }
            View shownView = indicatorView;
            if(shownView != null){
                canvas.save();
                // Centres the indicator over the point and lifts its bottom by the point's
                // diameter at full scale.
                canvas.translate(
                        currX - (shownView.getWidth() >> 1),
                        currY - shownView.getHeight() - this.pointRadius * this.scaleFactor * 2);
                shownView.draw(canvas);
                canvas.restore();
            }
        }else {


            // Label lines are stacked above the point using the same spacing as the bottom text,
            // but measured from currY instead of the view bottom.
            String[] lines = fromItem.label != null ? fromItem.label.split("\n") : null;
            if(lines == null || lines.length <= 0){
                return;
            }
            float lineHeight = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
            float lineSpace = (textHeight - textGapExtra - lines.length * lineHeight) / (lines.length + 1);

            for(int lnIndex = 0; lnIndex < lines.length; lnIndex++){
                canvas.drawText(lines[lnIndex],
                        currX,
                        currY - lineSpace * (lines.length - lnIndex) - lineHeight * (lines.length - 1 - lnIndex) - textPaint.getFontMetrics().descent,
                        textPaint);
            }
        }
    }

    /**
     * bindItemIndicator runs on every draw of the centred item; returning true makes the view
     * re-measure the indicator.
     */
    public interface TextIndicatorListener{
        void bindIndicatorTitles(ChartViewFromEnd1 view, TextView returnView, TextView returnUnit);
        boolean bindItemIndicator(ChartViewFromEnd1 view, TextView returnView, TextView returnUnit, ChartItem returnItem, int returnIndex);
    }


    private boolean isValidIndex(int fromIndex) {
        if(fromIndex < 0 || fromIndex >= itemCount){
            return false;
        }
        return true;
    }

    /**
     * Uses viewHeight cached by onDraw, so before the first draw it is computed from a height of
     * zero.
     */
    public float getItemHeight(){
        return viewHeight - textHeight - getPaddingTop() - getPaddingBottom();
    }

    public float getItemMinY() {
        return getPaddingTop();
    }

    public float getItemMaxY() {
        return getPaddingTop() + getItemHeight();
    }

    /**
     * Maps value linearly within adapter range 0. The minimum lands on the bottom of the plotting
     * area, and the maximum sits itemMinHeight plus the largest point radius below the top. With
     * item height 200, itemMinHeight 21 and pointRadius 9, the span is 165.5.
     */
    public float computeItemY(ChartItem item) {
        float val = item.value;
        float maxY = getItemMaxY();
        float currY = 0;

        ChartRange range = adapter.getRange(0);
        float fromYtom = this.getItemHeight();

        // A flat range centres every point vertically, and an inverted range puts every point
        // itemMinHeight above the bottom.
        if(range.max == range.min){
            currY = maxY - ((int)getItemHeight() >> 1);
        }else if(range.max > range.min) {
            float maxHeight = fromYtom - this.itemMinHeight - this.pointRadius * Math.max(1.0f, this.scaleFactor);
            currY = maxY - (val - range.min) * maxHeight / (range.max - range.min);
        }else{
            currY = maxY - itemMinHeight;
        }

        return currY;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), this);
        }
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        // A lift that the detector does not consume, such as the end of a drag too slow to fling,
        // ends dragging here and snaps to the centred item.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                dragging = false;
                settleScroll();
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Stops any running scroll at once and cancels a pending settled callback, so a new touch
     * interrupts snapping.
     */
    public boolean onDown(MotionEvent e) {
        dragging = true;
        scroller.abortAnimation();
        removeCallbacks(notifySettled);
        // The parent may still intercept until onScroll claims the gesture.
        getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        dragging = false;
        for(ChartItem item : items){
            // Zero coordinates are treated as not yet positioned.
            if(item.screenX == 0 || item.screenY == 0){
                continue;
            }
            float locX = item.screenX;
            float newX = locX - getScrollX();
            if(e.getX() > newX - (itemWidth >> 1)
                    && e.getX() < newX + (itemWidth >> 1)
                    ){

                // Scrolls by the tapped item's distance from the centre. With width 1000, scrollX
                // 0 and screenX 300, dx is -200, bringing that item to the centre; computeScroll
                // then settles after the motion.
                scroller.startScroll(getScrollX(), 0, (int)(item.screenX  - (getScrollX() + (getWidth() >> 1))), 0);
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
        return true;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        getParent().requestDisallowInterceptTouchEvent(true);
        // At this scroll index count-1 is centred, and at 0 index 0 is; with 100 items of width
        // 300 the limit is -29700.
        int leftLimit = - this.itemWidth * (adapter.getCount() - 1);
        if(getScrollX() + distanceX < leftLimit){
            scrollTo(leftLimit, 0);
        }else if(getScrollX() + distanceX > 0){
            scrollTo(0, 0);
        }else{
            scrollBy((int)distanceX, 0);
        }
        return true;
    }

    public void onLongPress(MotionEvent e) {
    }

    /**
     * The velocity is negated because a rightward swipe must move scrollX negative to reveal
     * higher indices; the fling uses the same bounds as onScroll.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int leftLimit = -this.itemWidth * (adapter.getCount() - 1);
        dragging = false;
        scroller.forceFinished(true);
        scroller.fling(getScrollX(), 0, -(int)velocityX, 0, leftLimit, 0, 0, 0);
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    /**
     * Once the scroller finishes and no finger is down, scrollAnimating makes the snap run once;
     * that snap's own animation ends with dx 0, which only notifies.
     */
    public void computeScroll() {
        if(scroller.computeScrollOffset()){
            scrollTo(scroller.getCurrX(), 0);
            scrollAnimating = true;
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (!dragging && scrollAnimating) {
            // 滚动结束且未在拖动 → 吸附到中心
            settleScroll();
        }
    }

    /** 把当前停下的那一项平滑滚到中心，然后回调 onDragSettled */
    private void settleScroll() {
        // Without a draw, currentX has not been computed.
        if (!hasDrawn) return;
        scrollAnimating = false;
        final int centerX = getScrollX() + (getWidth() >> 1);
        // Content distance from the current centre to the last centred item, animated over 1000
        // ms.
        final int dx = (int)(currentX - centerX);
        if (dx != 0) {
            scroller.startScroll(getScrollX(), 0, dx, 0, 1000);
            ViewCompat.postInvalidateOnAnimation(this);
            // 取消之前挂起的通知
            removeCallbacks(notifySettled);
        }
        // 无滚动时直接通知；有滚动时这里会回调一次，滚完后 computeScroll 会再回调一次
        post(notifySettled);
    }

    /**
     * Skipped if a new touch started after posting; the range check guards against the count
     * changing, and listener exceptions are swallowed.
     */
    final Runnable notifySettled = new Runnable() {
        @Override
        public void run() {
            if (dragging) return;
            final int idx = getCurrentIndex();
            if (idx < 0 || idx >= itemCount) return;
            try {
                if (dragChangeListener != null) dragChangeListener.onDragSettled(idx);
            } catch (Exception ignored) {}
        }
    };

    // ======= 拖动/惯性滚动时，实时通知“当前选中第几个数据” =======
    final Runnable notifySelected =  new Runnable() {
        @Override
        public void run() {
            try {
                // Reads currentIndex when it runs, which can be newer than the draw that posted
                // it.
                final int idx = getCurrentIndex();
                if (idx < 0 || idx >= itemCount) return;
                if (dragChangeListener != null) dragChangeListener.onIndexSelected(idx);
            } catch (Exception ignored) {}
        }

    };


    /**
     * Keeps the detached indicator sized so it can be drawn before any item is bound.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        layoutIndicator(this.indicatorView);
    }

    /**
     * Unspecified specs let the indicator take its natural size, and it is laid out at the origin
     * because drawItemLabel positions it with a canvas translation.
     */
    private void layoutIndicator(View indicatorView) {
        indicatorView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        indicatorView.layout(0,0,indicatorView.getMeasuredWidth(), indicatorView.getMeasuredHeight());
    }
}
