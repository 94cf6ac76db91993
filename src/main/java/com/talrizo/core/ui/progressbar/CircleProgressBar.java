/*
 * Draws progress as an arc or pie slice centred in the view, starting at the top and sweeping
 * clockwise by progress/max of a full turn. Paint color, stroke width, fill style, max and
 * progress come from XML attributes, and setProgress and setProgressColor repaint on the UI
 * thread.
 */
package com.talrizo.core.ui.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talrizo.core.R;

public class CircleProgressBar extends View{
	RectF arcBounds = new RectF();
	Paint paint = new Paint();
	private float progress;
	private float max = 100f;
	private boolean useCenter;
	
	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(context,attrs);
		
	}
	
	public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context,attrs);
	}
	
	void readAttributes( Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.app);
			max = array.getFloat(R.styleable.app_max, 100f);
			progress = array.getFloat(R.styleable.app_progress, 0f);
			paint.setStrokeWidth(array.getDimensionPixelSize(R.styleable.app_stokeWidth, 2));
			paint.setColor(array.getColor(R.styleable.app_progressColor, Color.BLACK));
			paint.setAntiAlias(true);
			paint.setDither(true);
			// A style value of 1, which is also the default, draws only the outline; any other
			// value fills the shape.
			paint.setStyle(array.getInt(R.styleable.app_progressStyle, 1) == 1 ? Style.STROKE
					: Style.FILL);
			useCenter = array.getBoolean(R.styleable.app_useCenter, false);
			array.recycle();
		}
	}
	public void setProgressColor(int color){
		this.paint.setColor(color);
		this.invalidate();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		Log.v("devlog","progress:"+progress);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A max of zero or less draws nothing, which also avoids dividing by it below.
		if (max > 0) {
			// The radius leaves room for the stroke, which is drawn centred on the arc: a 100x80
			// view with a 4px stroke gives (80-4-1)>>1 = 37.
			int r = (int)(Math.min(getWidth(), getHeight()) - paint.getStrokeWidth() - 1) >> 1;
			int cx = getWidth() >> 1;
			int cy = getHeight() >> 1;
			arcBounds.left = cx - r;
			arcBounds.right = cx + r;
			arcBounds.top = cy - r;
			arcBounds.bottom = cy + r;
			Log.v("devlog","onDraw : progress:"+progress);
			// -90 degrees is twelve o'clock, so progress 25 of max 100 sweeps 90 degrees;
			// useCenter joins the ends to the centre as a wedge.
			canvas.drawArc(arcBounds, -90f, 360 * (progress / max), useCenter, paint);
		}
	}
}
