/*
 * Shows the loading drawable in an ImageView and plays it only while the view is attached to a
 * window, starting it on attach and stopping it on detach.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrizo.core.R;

public class LoadingAnimationView extends ImageView {

	public LoadingAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public LoadingAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		this.setAdjustViewBounds(true);
		this.setImageResource(R.drawable.loading);
	}

	public void startAnimation() {
		// The instanceof check makes start and stop do nothing when the current drawable is not an
		// AnimationDrawable, for example after setImageResource replaced it.
		Drawable img = this.getDrawable();
		if (img instanceof AnimationDrawable) {
			((AnimationDrawable) img).start();
		}
	}

	public void stopAnimation() {
		Drawable img = this.getDrawable();
		if (img instanceof AnimationDrawable) {
			((AnimationDrawable) img).stop();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimation();
	}

}
