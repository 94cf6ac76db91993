/*
 * Horizontal seek bar drawn as a vertically centred track, a fill up to progress percent, and an
 * optional thumb bitmap at the fill's end. A drag that starts on or near the thumb moves progress
 * by the horizontal distance as a share of the track length, clamped to 0..100. Each change is
 * reported to the listener on a later main-thread pass.
 */
package com.talrizo.core.ui.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrizo.core.R;
import com.talrizo.core.util.ViewUtil2;

public class SeekBar extends View {

	Bitmap thumb;
	float progress;
	int progressHeight;
	Paint progressPaint = new Paint();
	Paint bgPaint = new Paint();
	Rect thumbSrc = new Rect();
	Rect thumbDst = new Rect();
	float touchStartX;
	OnProgressChangeListener listener;
	float lastProgress;

	public SeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		bgPaint.setStyle(Style.FILL);
		progressPaint.setStyle(Style.FILL);

		if (attrs != null) {
			if (attrs != null) {
				// 读取属性
				TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.app, 0, 0);
				// -1 marks an absent thumb; a drawable that is not a BitmapDrawable is ignored,
				// leaving no thumb.
				int thumbId = array.getResourceId(R.styleable.app_seekBarThumb, -1);
				if (thumbId != -1) {
					Drawable thumb = context.getResources().getDrawable(thumbId);
					if (thumb instanceof BitmapDrawable)
						setThumb(((BitmapDrawable) thumb).getBitmap());
				}
				this.setProgressHeight((int) array.getDimension(R.styleable.app_seekBarProgressHeight, ViewUtil2.dpToPx(getContext(), 2)));
				setProgressBgColor(array.getColor(R.styleable.app_seekBarBgColor, 0xffebebec));
				setProgressColor(array.getColor(R.styleable.app_seekBarColor, 0xffffdd00));
				array.recycle();
			}
		}

		if (isInEditMode()) {
			setProgress(70);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When the parent sets no height limit, a thumb, if present, sets the view's height
		// exactly.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED && thumb != null)
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(thumb.getHeight(), MeasureSpec.EXACTLY));
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setThumb(Bitmap bmp) {
		this.thumb = bmp;
		requestLayout();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		postInvalidate();
	}

	public void setProgressColor(int color) {
		progressPaint.setColor(color);
		postInvalidate();
	}

	public void setProgressBgColor(int color) {
		bgPaint.setColor(color);
		postInvalidate();
	}

	public void setProgressHeight(int height) {
		this.progressHeight = height;
		postInvalidate();
	}

	public void setOnProgressChangeListener(OnProgressChangeListener l) {
		listener = l;
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int h = getHeight();
		if (h == 0)
			return;

		int left = getProgressLeft();
		// The track is centred vertically: h 40 with progressHeight 4 gives top 18 and bottom 22.
		int top = (h - progressHeight) >> 1;
		int right = getProgressRight();
		int bottom = (h + progressHeight) >> 1;
		// Progress is a percentage of the track: left 10, right 210 and progress 25 put the fill
		// end at 60.
		int progress_ = left + (int) (((right - left) * progress) / 100);
		canvas.drawRect(left, top, right, bottom, bgPaint);
		canvas.drawRect(left, top, progress_, bottom, progressPaint);
		if (thumb != null) {
			thumbSrc.set(0, 0, thumb.getWidth(), thumb.getHeight());
			// A thumb taller than the view is shrunk to fit, keeping its aspect ratio, and is
			// centred on the fill end; a 20x40 thumb in a 30 px view draws at 15x30.
			int height = Math.min(thumb.getHeight(), h);
			int width = (thumb.getWidth() * height) / thumb.getHeight();
			thumbDst.set(progress_ - (width >> 1), (h - height) >> 1, progress_ + (width >> 1), (h + height) >> 1);
			canvas.drawBitmap(thumb, thumbSrc, thumbDst, null);
		}
	}

	/**
	 * The track starts half a thumb width past the left padding, so at progress 0 the thumb's left
	 * edge meets the padding; getProgressRight mirrors this on the right.
	 */
	int getProgressLeft() {
		int left = getPaddingLeft();
		int thumbW = (thumb == null) ? 0 : (thumb.getWidth() >> 1);
		return left + thumbW;
	}

	int getProgressRight() {
		int right = getWidth() - getPaddingRight();
		int thumbW = (thumb == null) ? 0 : (thumb.getWidth() >> 1);
		return right - thumbW;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean touchThumb;
		switch (ev.getActionMasked()) {

		case MotionEvent.ACTION_DOWN:
			touchStartX = ev.getX();
			final int touchPadding = ViewUtil2.dpToPx(getContext(), 10);

			// Hit test against the thumb as last drawn, widened by 10 dp on each side; returning
			// false on a miss means this view receives no further events of that gesture.
			touchThumb = ev.getX() + touchPadding >= thumbDst.left && ev.getX() - touchPadding <= thumbDst.right && ev.getY() + touchPadding >= thumbDst.top && ev.getY() - touchPadding <= thumbDst.bottom;
			if (touchThumb)
				return true;
			return false;

		case MotionEvent.ACTION_MOVE:

			float deltaX = ev.getX() - touchStartX;
			// Math.round returns an int, so dividing by 100 keeps only whole percents: on a 200 px
			// track a 3 px move adds 150/100 = 1, while a 1 px move adds 0.
			progress += Math.round(deltaX / (getProgressRight() - getProgressLeft()) * 100 * 100) / 100;

			if (progress < 0)
				progress = 0;
			if (progress > 100)
				progress = 100;

			// touchStartX moves only when progress has changed, so moves smaller than one percent
			// add up until they reach a whole percent.
			if (lastProgress != progress) {
				invalidate();
				touchStartX = ev.getX();
				// The listener runs on a later main-thread pass and reads progress at that time,
				// not the value when it was posted.
				post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onProgressChanged(progress);
						}
					}
				});
			}
			lastProgress = progress;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnProgressChangeListener {
		void onProgressChanged(float progress);
	}
}
