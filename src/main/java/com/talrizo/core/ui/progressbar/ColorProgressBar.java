/*
 * Fills a solid rectangle from the left edge whose width is percent of the view width, in a single
 * paint color. Percent and color come from XML attributes or from the setters, and the constructor
 * without attributes keeps the Paint's default color.
 */
package com.talrizo.core.ui.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.R;

public class ColorProgressBar extends View {
	Paint paint = new Paint();
	float percent;
	Rect rect = new Rect();

	public ColorProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	public ColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public ColorProgressBar(Context context) {
		super(context);
		readAttributes(null);
	}
	
	
	/**
	 * Read errors are swallowed, leaving the earlier values, and the array is recycled either way.
	 */
	private void readAttributes(AttributeSet attributeSet) {
		if (attributeSet != null) {
			TypedArray array = getContext().obtainStyledAttributes(attributeSet, R.styleable.app, 0, 0);
			try {
				percent = array.getInt(R.styleable.app_percent, 0);
				paint.setColor(array.getColor(R.styleable.app_foreground, 0xFF00FF00));
			} catch (Exception exception) {
			}
			array.recycle();
		}
	}
	
	public void setPercent(float p) {
		this.percent = Math.max(0, Math.min(p, 100));
		invalidate();
	}
	
	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();

		// A width of 300 at percent 12.5 gives 37.5, which is truncated to 37 px.
		rect.set(0, 0, (int)(w * percent / 100f), h);
		canvas.drawRect(rect, paint);
	}
	
}
