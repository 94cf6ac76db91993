/*
 * Draws a padding-aware area chart with straight segments between ChartItem values, a stroked
 * outline on top and an optional dot bitmap on the last point. Layout attributes choose the mode.
 * Without an item width it stays in auto mode and spreads the points across the padded width on
 * every draw. With a positive item width it switches to static mode, where onMeasure sizes the
 * view from that width times the number of gaps. setDatas records the values and their range, then
 * redraws in auto mode or re-measures in static mode. onDraw builds the paths through
 * computePoint, clips the background to the fill and fires the listener once per data set.
 */
package com.talrizo.core.ui.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.R;
import com.talrizo.core.util.ViewUtil2;

import java.util.ArrayList;
import java.util.List;

public class ChartView2 extends View {

    public static interface OnDrawnListener {
        public void onDrawn(ChartView2 view);
    }

    List<ChartItem> datas = new ArrayList<ChartItem>();

    /**
     * fillPath is closed along the bottom and used as a clip for the background; linePath is the
     * same polyline left open and stroked.
     */
    Path fillPath;
    Path linePath;
    Paint linePaint;

    float chartWidth;
    float chartHeight;

    Drawable bgDrawable;

    int itemMinHeight;

    float itemWidth;

    float minValue = Float.MAX_VALUE;
    float maxValue = -Float.MAX_VALUE;

    int pointCount = 11;
    OnDrawnListener listener;
    boolean listenerNotified = false;

    Bitmap dotBitmap;

    /**
     * Auto mode recomputes itemWidth from the view width; static mode keeps the width from the
     * layout attribute and lets the view's own width follow the data.
     */
    DisplayMode mode = DisplayMode.autoFixMode;

    float[] point = new float[2];

    /**
     * The paths and the paint are created before init because init configures linePaint and would
     * otherwise hit a null field.
     */
    public ChartView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPath = new Path();
        linePath = new Path();
        linePaint = new Paint();
        this.init(context, attrs);
    }

    public ChartView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fillPath = new Path();
        linePath = new Path();
        linePaint = new Paint();
        this.init(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only in static mode, and only when the parent does not fix the width, the width is
        // forced to the data's span plus horizontal padding, but at least the suggested minimum.
        // For example, itemWidth 40, 6 items and padding 10 on each side give ceil(40 * 5) + 20 =
        // 220. With fewer than two items only the padding remains.
        super.onMeasure(mode == DisplayMode.staticMode && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY ? MeasureSpec.makeMeasureSpec(Math.max(this.getSuggestedMinimumWidth(), this.datas.size() > 1 ? ((int)Math.ceil(itemWidth * (this.datas.size() - 1)) + this.getPaddingLeft() + this.getPaddingRight()) : this.getPaddingLeft() + this.getPaddingRight()), MeasureSpec.EXACTLY) : widthMeasureSpec, heightMeasureSpec);
    }

    public void init(Context context, AttributeSet attrs) {
        this.itemMinHeight = ViewUtil2.dpToPx(context, 7);

        // A missing itemWidth attribute reads as 0, which keeps auto mode below.
        TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.app);
        itemWidth = ta.getDimension(R.styleable.app_itemWidth, 0);
        int drawableRes = ta.getResourceId(R.styleable.app_drawable, R.drawable.chart_bg0);

        this.bgDrawable = this.getResources().getDrawable(drawableRes);

        // -1 marks that no dotBitmap attribute was given, and the dot is then not drawn.
        int dotBitmapRes = ta.getResourceId(R.styleable.app_dotBitmap, -1);
        if(dotBitmapRes != -1) {
            this.dotBitmap = BitmapFactory.decodeResource(this.getResources(), dotBitmapRes);
        }

        int lineColor = ta.getColor(R.styleable.app_lineColor, 0xFFFFFFFF);
        this.linePaint.setColor(lineColor);
        this.linePaint.setStyle(Paint.Style.STROKE);
        // The stroke width defaults to 1dp when the stokeWidth attribute is absent.
        this.linePaint.setStrokeWidth(ta.getDimension(R.styleable.app_stokeWidth, ViewUtil2.dpToPx(this.getContext(), 1)));

        ta.recycle();

        // Any positive itemWidth attribute switches to static mode; the choice is made once, here.
        if(itemWidth > 0) {
            mode = DisplayMode.staticMode;
        }

        if (this.isInEditMode()) {
            List<ChartItem> datas = new ArrayList<ChartItem>();
            for (int n = 0; n < this.pointCount; n++) {
                ChartItem chartItem = new ChartItem();
                chartItem.amount = (float) (120 + Math.random() * 5);
                chartItem.value = (float) (30 + Math.random() * 1);
                datas.add(chartItem);
            }
            this.setDatas(datas);
        }
    }

    public void setItemMinHeight(int itemMinHeight) {
        this.itemMinHeight = itemMinHeight;
    }

    public void setListener(OnDrawnListener listener) {
        this.listener = listener;
    }

    public void setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public void setDatas(List<ChartItem> datas) {
        this.datas.clear();
        this.minValue = Float.MAX_VALUE;
        this.maxValue = -Float.MAX_VALUE;
        if (datas != null) {
            for (ChartItem d : datas) {
                this.datas.add(d);
                this.minValue = Math.min(d.value, this.minValue);
                this.maxValue = Math.max(d.value, this.maxValue);
            }
        }
        this.pointCount = datas != null ? datas.size() : 0;
        this.listenerNotified = false;
        // In static mode the measured width depends on the item count, so a new layout pass is
        // needed. In auto mode a redraw is enough, because onDraw recomputes itemWidth.
        if(mode == DisplayMode.autoFixMode) {
            this.postInvalidate();
        } else {
            this.requestLayout();
        }
    }

    /**
     * Returns the internal list itself, not a copy, so changes made through it skip the min/max
     * update in setDatas.
     */
    public List<ChartItem> getDatas() {
        return datas;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than two points, or an empty or all-negative data set (maxValue below zero), draws
        // nothing.
        if (this.datas.size() < 2 || this.pointCount < 2 || this.maxValue < 0) {
            return;
        }

        this.chartWidth = this.getWidth();
        this.chartHeight = this.getHeight();

        if(mode == DisplayMode.autoFixMode) {
            // In auto mode the step spreads pointCount - 1 gaps across the width inside the
            // padding; for example, width 340, padding 20 on each side and 11 points give 30 px.
            // In static mode itemWidth keeps its attribute value.
            itemWidth = (chartWidth - this.getPaddingLeft() - this.getPaddingRight()) / (pointCount - 1);
        }

        this.linePaint.setAntiAlias(true);
        this.linePaint.setDither(false);

        this.fillPath.reset();
        this.linePath.reset();

        // After the loop these hold the last point, where the dot bitmap is centered; the two-item
        // guard above ensures the loop sets them.
        float prevX = 0, prevY = 0;

        for (int n = 0; n < this.datas.size(); n++) {
            this.computePoint(n, point);
            float x0 = point[0];
            float y0 = point[1];

            ChartItem data = this.datas.get(n);
            data.screenX = x0;
            data.screenY = y0;

            if (n >= this.datas.size() - 1) {
                break;
            }
            this.computePoint(n + 1, point);
            float x1 = point[0], y1 = point[1];
            prevX = x1;
            prevY = y1;

            if (n == 0) {
                this.fillPath.moveTo(x0, y0);
                this.linePath.moveTo(x0, y0);
            }
            // Each step adds the same straight segment to both paths, so the stroke follows the
            // top edge of the fill exactly.
            this.fillPath.lineTo(x1, y1);
            this.linePath.lineTo(x1, y1);
        }

        this.computePoint(this.datas.size() - 1, point);
        // The fill is closed on the padding-bottom line rather than the view edge, keeping the
        // bottom padding empty.
        this.fillPath.lineTo(point[0], chartHeight - this.getPaddingBottom());

        this.computePoint(0, point);
        this.fillPath.lineTo(point[0], chartHeight - this.getPaddingBottom());

        this.fillPath.close();

        canvas.save();
        canvas.clipPath(this.fillPath);
        bgDrawable.setBounds(0, 0, this.getWidth(), this.getHeight());
        bgDrawable.draw(canvas);
        canvas.restore();

        if(this.linePaint != null) {
            canvas.drawPath(linePath, linePaint);
        }

        if(this.dotBitmap != null) {
            // Halving the bitmap size with >> 1 centers the dot on the last data point.
            canvas.drawBitmap(dotBitmap, prevX - (dotBitmap.getWidth() >> 1), prevY - (dotBitmap.getHeight() >> 1), null);
        }

        if (!listenerNotified && listener != null) {
            listener.onDrawn(this);
        }
        listenerNotified = true;

    }

    /**
     * x starts at the left padding. y maps minValue to chartHeight - paddingBottom - itemMinHeight
     * and maxValue to paddingTop, because the span also excludes the top padding. For example,
     * with height 200, padding 10 top and bottom and itemMinHeight 14, the base is 176 and the
     * span 166, so the maximum lands at 10. Equal values all sit on the base line.
     */
    public void computePoint(int n, float[] point) {
        ChartItem data = this.datas.get(n);
        float x = getPaddingLeft() + itemWidth * n;
        float y = 0;
        if (this.maxValue == this.minValue) {
            y = this.chartHeight - this.getPaddingBottom() - this.itemMinHeight;
        } else {
            y = (this.chartHeight - this.getPaddingBottom() - itemMinHeight) - (this.chartHeight - this.getPaddingBottom() - getPaddingTop() - this.itemMinHeight) * (data.value - this.minValue) / (this.maxValue - this.minValue);
        }
        point[0] = x;
        point[1] = y;
    }

    /**
     * The mode is chosen in init from the itemWidth attribute, and setDatas and onMeasure read it.
     */
    enum DisplayMode {
        autoFixMode, staticMode;
    }

}
