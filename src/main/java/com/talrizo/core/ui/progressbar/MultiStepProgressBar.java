/*
 * Splits the width into steps sized in proportion to their values and draws a divider at each
 * inner boundary. It fills from the left up to the end of the first progressStep steps plus
 * progressOffset, capped at the total. setStepMax stores the steps and their sum, totalMax, which
 * every position is divided by.
 */
package com.talrizo.core.ui.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.R;
import com.talrizo.core.util.ViewUtil2;

import java.util.ArrayList;
import java.util.List;

public class MultiStepProgressBar extends View {

	List<Long> stepSizes = new ArrayList<Long>();
	float totalMax;
	int progressStep;
	long progressOffset;
	int dividerWidth = 1;

	Paint dividerPaint = new Paint();
	Paint progressPaint = new Paint();

	public MultiStepProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public MultiStepProgressBar(Context context, AttributeSet attrs) {

		super(context, attrs);
		readAttributes(context, attrs);
	}

	public void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.app);
			setProgressColor(array.getColor(R.styleable.app_multiStepProgressColor, 0xffefc94c));
			setDividerColor(array.getColor(R.styleable.app_multiStepDividerColor, 0xff696a6d));
			setDividerWidth((int) array.getDimension(R.styleable.app_multiStepDividerWidth, ViewUtil2.dpToPx(context, 1)));
			array.recycle();
		}
	}

	/**
	 * Copies the elements, so later edits to the caller's list do not change the bar; null clears
	 * all steps.
	 */
	public void setStepMax(List<Long> maxes) {
		this.stepSizes.clear();
		if (maxes != null)
			this.stepSizes.addAll(maxes);
		totalMax = 0;
		for (Long n : stepSizes)
			totalMax += n;

		postInvalidate();
	}

	public void setDividerColor(int color) {
		dividerPaint.setColor(color);
		postInvalidate();
	}

	public void setProgressColor(int color) {
		progressPaint.setColor(color);
		postInvalidate();
	}

	public void setDividerWidth(int width) {
		this.dividerWidth = width;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();

		// Half the divider width goes on each side of the boundary: a width of 3 gives an offset
		// of 1, so the divider spans x-1..x+1.
		int dividerOff = dividerWidth >> 1;

		int total = 0;
		int progress = 0;

		for (int i = 0; i < stepSizes.size(); i++) {
			long max = stepSizes.get(i);

			total += max;

			if (i < progressStep)
				progress += max;

			// No divider is drawn after the last step, since its end is the right edge.
			if (i == stepSizes.size() - 1)
				break;

			// Steps [10, 30, 60] across a width of 200 put dividers at 20 and 80.
			int x = (int) ((total / totalMax) * w);

			canvas.drawRect(x - dividerOff, 0, x + dividerOff, getHeight(), dividerPaint);
		}
		// With those steps, progressStep 2 and progressOffset 15 give 55, filled to 110 px;
		// capping at totalMax keeps the fill within the width.
		float progress_ = (int) Math.min((int) (progress + progressOffset), totalMax);

		progress_ = (progress_ / totalMax) * w;

		canvas.drawRect(0, 0, progress_, getHeight(), progressPaint);

	}
}
