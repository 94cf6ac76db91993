/*
 * Draws the loaded image through a mask bitmap: the parent view draws the image first, then the
 * mask is stretched over the padded content area with DST_IN, so the image only stays where the
 * mask is opaque. The mask comes from an XML attribute or from the setters and can be replaced at
 * any time.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.R;

public class MaskImageView extends LazyLoadingImageView {

	public MaskImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public MaskImageView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	/**
	 * Reused on every draw so onDraw does not allocate rectangles.
	 */
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();

	private Bitmap maskBitmap;
	private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PorterDuffXfermode xfermode = new PorterDuffXfermode(
			PorterDuff.Mode.DST_IN);

	private void readAttributes(final AttributeSet attrs) {
		// Drawing into the view's own hardware layer makes the DST_IN mask combine with this
		// view's pixels rather than with whatever lies behind it.
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		if(attrs!=null) {
			TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.app, 0, 0);
			try {
				// A missing attribute yields resource id 0; any exception from reading or decoding
				// is swallowed.
				this.setMaskImageResource(a.getResourceId(R.styleable.app_maskImageResource, 0));
			} catch (Exception e) {

			}
			a.recycle();
		}
	}

	public void setMaskImageResource(final int id) {
		try {
			// If decoding throws, the current mask is kept; a returned bitmap, or null, replaces
			// it.
			setMaskImageBitmap(BitmapFactory.decodeResource(getResources(), id));
		} catch (Exception e) {
		}
	}

	public void setMaskImageBitmap(final Bitmap bitmap) {
		this.maskBitmap = bitmap;
	}

	/**
	 * With no mask, this draws exactly what LazyLoadingImageView draws.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {

		// 清除默认Image的显示.
		if (maskBitmap != null) {
			canvas.drawColor(Color.TRANSPARENT);
		}

		// The image, and any corner rounding from the parent, is drawn first so the mask has
		// pixels to combine with.
		super.onDraw(canvas);

		// 重绘Image，按照Mask Image渲染.
		if (maskBitmap != null) {

			// The whole mask is the source; for a 100x100 view with padding 10, the target below
			// is (10,10,90,90), so the mask is scaled into that 80x80 area.
			srcRect.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
			// The right and bottom are edge coordinates, so the mask covers the whole content area.
			dstRect.set(getPaddingLeft(), getPaddingTop(), getWidth()
					- getPaddingRight(), getHeight()
					- getPaddingBottom());

			// Reset clears state from any earlier draw before the flags and the mode are set
			// again.
			maskPaint.reset();
			maskPaint.setAntiAlias(true);
			maskPaint.setFilterBitmap(true);
			maskPaint.setDither(true);
			maskPaint.setXfermode(xfermode);
			canvas.drawBitmap(maskBitmap, srcRect, dstRect, maskPaint);
			// Clearing the mode keeps the reused Paint from carrying DST_IN into a later use.
			maskPaint.setXfermode(null);
		}
	}
}
