/*
 * Draws a filled area chart whose top edge is a smooth curve through a list of ChartItem values.
 * setDatas copies the items, finds their minimum and maximum value, sets the point count and asks
 * for a redraw. onDraw then maps each item to a point with computePoint and joins the points with
 * cubic curves. It closes the shape along the bottom edge and paints the background drawable
 * clipped to that shape. Each item's screen position is written back into it, and the listener is
 * called once after the first draw that follows each setDatas.
 */
package com.talrizo.core.ui.chart;

import android.content.Context;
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

public class ChartView extends View {

    public static interface OnDrawnListener {
        public void onDrawn(ChartView view);
    }

    /**
     * The view keeps its own list: setDatas copies the references into it, so later changes to the
     * caller's list do not change the chart.
     */
    List<ChartItem> datas = new ArrayList<ChartItem>();

    Path linePath = new Path();
    Paint fillPaint = new Paint();
    Paint textPaint = new Paint();
    Paint highlightPaint = new Paint();

    float chartWidth;
    float chartHeight;

    Drawable bgDrawable;

    int itemMinHeight;

    float itemWidth;

    /**
     * These start as opposite extremes so that the first item in setDatas sets both; with no items
     * they stay unchanged, and maxValue below zero makes onDraw draw nothing.
     */
    float minValue = Float.MAX_VALUE;
    float maxValue = -Float.MAX_VALUE;

    /**
     * Eleven is used only for the edit-mode sample data; setDatas replaces it with the list size,
     * and setPointCount can set it apart from the data.
     */
    int pointCount = 11;
    OnDrawnListener listener;
    /**
     * setDatas resets this, so onDrawn fires once per data set rather than once per frame.
     */
    boolean  listenerNotified = false;


    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // The lowest value is drawn this far (7dp) above the bottom edge, so the fill under it
        // never shrinks to a zero-height sliver.
        this.itemMinHeight = ViewUtil2.dpToPx(context, 7);
        this.fillPaint.setColor(0xFFFFFFFF);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(0xFF000000);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(ViewUtil2.dpToPx(this.getContext(), 16));
        this.highlightPaint.setColor(0xFF0000FF);
        this.bgDrawable = this.getResources().getDrawable(R.drawable.chart_bg0);
        // The layout preview gets random sample values, since no caller can supply data there.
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
        // A null list gives zero points, which onDraw treats as nothing to draw.
        this.pointCount = datas != null ? datas.size() : 0;
        this.listenerNotified = false;
        this.postInvalidate();
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFFFFFFF);
        // A curve needs at least two points. maxValue is still -Float.MAX_VALUE after an empty
        // setDatas and is below zero if every value is negative; both cases are skipped.
        if(this.datas.size() < 2 || this.pointCount < 2 || this.maxValue < 0) {
            return;
        }

        this.chartWidth = this.getWidth();
        this.chartHeight = this.getHeight();

        // The horizontal step divides the full width into pointCount - 1 gaps, so the first point
        // is at x = 0 and point pointCount - 1 is at the right edge; for example, a width of 500
        // and 11 points give 50 px. If pointCount differs from datas.size(), the points no longer
        // span the width exactly.
        itemWidth = chartWidth / (pointCount - 1);

        fillPaint.reset();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(false);

        this.linePath.reset();

        for(int n = 0 ; n < this.datas.size(); n++) {
            this.computePoint(n, point);
            float x0 = point[0];
            float y0 = point[1];

            ChartItem data = this.datas.get(n);
            // Screen coordinates are stored on the shared ChartItem objects, so callers can read
            // them after drawing, for example in onDrawn.
            data.screenX = x0;
            data.screenY = y0;

            // The last item only gets its coordinates stored, because there is no next point to
            // draw a segment to.
            if(n >= this.datas.size() - 1) {
                break;
            }
            this.computePoint(n + 1, point);
            float x1 = point[0], y1 = point[1];

            float dx = x1 - x0, dy = y1 - y0;
            // The control points sit at one third and two thirds of the horizontal gap, at the
            // start and end heights respectively. Each segment therefore leaves and enters its
            // points flat, which keeps the joined curve smooth at every data point.
            float adx0 = dx / 3, ady0 = 0, adx1=dx * 2 / 3;

            if(n == 0) {
                this.linePath.moveTo(x0, y0);
            }
            this.linePath.cubicTo(x0 + adx0, y0 + ady0, x0 + adx1, y1, x1, y1);
        }

        // The outline is closed by dropping from the last point to the bottom edge and going back
        // to below the first point, which turns the curve into a fillable area.
        this.computePoint(this.datas.size() - 1, point);
        this.linePath.lineTo(point[0], chartHeight);

        this.computePoint(0, point);
        this.linePath.lineTo(point[0], chartHeight);

        this.linePath.close();

        canvas.save();
        // The background is drawn over the whole view but clipped to the closed outline, so it
        // shows only under the curve. save and restore keep the clip from affecting anything drawn
        // later.
        canvas.clipPath(this.linePath);
        bgDrawable.setBounds(0, 0, this.getWidth(), this.getHeight());
        bgDrawable.draw(canvas);
        canvas.restore();

        if(!listenerNotified && listener != null) {
            listener.onDrawn(this);
        }
        listenerNotified = true;

    }

    /**
     * The y coordinate puts minValue at chartHeight - itemMinHeight and maxValue at 0, with linear
     * steps in between. For example, with a height of 200, itemMinHeight 14, a range of 10 to 20
     * and a value of 15, y = 186 - 186 * 0.5 = 93. When every value is equal, all points sit on
     * the lower line, which avoids dividing by zero.
     */
    public void  computePoint(int n, float[] point) {
        ChartItem data = this.datas.get(n);
        float x = itemWidth * n;
        float y = 0;
        if(this.maxValue == this.minValue) {
            y = this.chartHeight - this.itemMinHeight;
        } else {
            y = (this.chartHeight - this.itemMinHeight) - (this.chartHeight - this.itemMinHeight) * (data.value - this.minValue) / (this.maxValue - this.minValue);
        }
        point[0] = x;
        point[1] = y;
    }

    /**
     * Scratch buffer that computePoint fills and onDraw reads straight away, reused for every
     * point.
     */
    float[] point = new float[2];
}
