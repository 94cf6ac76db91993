/*
 * Shows progress by drawing a bitmap scaled into the left part of the view, from zero width up to
 * the full width according to percent. The bitmap and percent come from XML attributes or from the
 * setters, which schedule a redraw from any thread.
 */
package com.talrizo.core.ui.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.R;

public class BitmapProgressBar extends View {
	Bitmap bitmap;
	int percent;
	Rect srcRect = new Rect();
	Rect dstRect = new Rect();

	public BitmapProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(attrs);
	}

	public BitmapProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(attrs);
	}

	private void loadAttributes(AttributeSet attributeSet) {
		if (attributeSet != null) {
			// Any exception while decoding or reading is dropped, and the array is still recycled
			// afterwards.
			TypedArray array = getContext().obtainStyledAttributes(attributeSet, R.styleable.app, 0, 0);
			try {
				bitmap = BitmapFactory.decodeResource(getResources(), array.getResourceId(R.styleable.app_bitmapResId, 0));
				percent = array.getInt(R.styleable.app_percent, 0);
			} catch (Exception exception) {
			}
			array.recycle();
		}
	}

	public void setPercent(int percent) {
		// Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
		this.percent = Math.max(0, Math.min(percent, 100));
		postInvalidate();
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			int w = getWidth();
			int h = getHeight();

			// The whole bitmap is scaled into the destination, not cropped: with width 200 and
			// percent 30 it is squeezed into x 0..60 at full height.
			srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			dstRect.set(0, 0, w * percent / 100, h);
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		}
	}
}
