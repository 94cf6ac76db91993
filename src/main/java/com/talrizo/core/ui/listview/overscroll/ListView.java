/*
 * A ListView on the pull-to-refresh base that shows a header with a progress bar and a tip text,
 * driven by overscroll callbacks. The header and its PullRefreshController are built once, on
 * attach or on the first setAdapter, and the controller passes each release to the
 * SimpleRefreshListener the caller set. Construction turns pull-to-refresh off and strips the
 * selector, divider and edge-glow drawables. A touch cancels any pending PositionScrollTask;
 * otherwise the task keeps smooth-scrolling until its target row fits inside the list.
 */
package com.talrizo.core.ui.listview.overscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;

public class ListView extends PullToRefreshImpl {

	/**
	 * Header sizes come from 16dp: at density 3 the height is 48px and the margin is 48>>3 = 6px.
	 * The progress bar starts hidden and is shown only while refreshing.
	 */
	class RefreshHeaderView extends LinearLayout {

		ProgressBar progressBar;
		TextView tipText;
		
		public RefreshHeaderView(Context context) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER);
			int height = animateOverscrollBack(16);
			int mmar = height >> 3;
			progressBar = new ProgressBar(context);
			progressBar.setMinimumWidth(height);
			progressBar.setMinimumHeight(height);
			progressBar.setVisibility(View.GONE);
			LayoutParams llp = new LayoutParams(height, height);
			llp.rightMargin = mmar;
			addView(progressBar, llp);
			
			tipText = new TextView(context);
			// The alpha is 255*60/100 = 153, about 60% opacity.
			tipText.setTextColor(Color.argb(255*60/100, 58, 60, 72));
			tipText.setTextSize(14);
			tipText.setGravity(Gravity.CENTER);
			tipText.setPadding(mmar, mmar, mmar, mmar);
			addView(tipText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		
	}
	
	/**
	 * Links the overscroll base class to the header UI and to the simple listener. The trigger
	 * height is 50dp, for example 100px at density 2 (50*2+0.5 truncated).
	 */
	class PullRefreshController implements OverscrollCallback {

		private RefreshHeaderView header;
		private int triggerHeight;
		
		PullRefreshController(RefreshHeaderView header) {
			this.header = header;
			triggerHeight = animateOverscrollBack(50);
		}

		@Override
		public int getOverscrollOffset() {
			return triggerHeight;
		}

		@Override
		public void release() {
			// Nothing happens on release when no simple listener has been set.
			if(simpleListener != null ) {
				simpleListener.onRefresh();
			}
		}

		@Override
		public void onOverscroll(OverscrollContainer container, final int offset, final boolean refreshing, final boolean released ) {
			// The header changes are posted so they run on the view's UI thread. The offset,
			// refreshing and released values are captured as finals.
			post(new Runnable(){

				@Override
				public void run() {
					// The header stays visible while dragging or refreshing. It is hidden only
					// after a release when no refresh is running.
					if(!released || refreshing) {
						header.setVisibility(View.VISIBLE);
						if(refreshing) {
							header.progressBar.setVisibility(View.VISIBLE);
							header.tipText.setText("正在加载...");
							header.tipText.requestLayout();
						} else {
							header.progressBar.setVisibility(View.GONE);
							// An offset at or past the trigger shows the release tip, for example
							// 120px against 100px. Anything below the trigger shows the pull tip.
							if ( offset>=getOverscrollOffset() ) {
								header.tipText.setText("松手刷新");
							} else {
								header.tipText.setText("下拉刷新");
							}
						}
					} else {
						header.setVisibility(View.INVISIBLE);
					}
				}
				
			});
		}
		
	}
	
	public static interface SimpleRefreshListener {
		void onRefresh();
	}
	
	public ListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Turning refresh off sets the touch scale to 4. The next call then sets it back to 2, so
		// a new view has refresh off with scale 2.
		setPullToRefreshEnable(false);
		isOverscrolled();

		setOverscrollHeaderTouchScale(2);
		
		setCacheColorHint(0);
		setDrawSelectorOnTop(false);
		setSelector(new ColorDrawable(0));
		setDivider(new ColorDrawable(0));
		setDividerHeight(0);
	}
	
	@Override
	public void setPullToRefreshEnable(boolean pullToRefreshEnable) {
		super.setPullToRefreshEnable(pullToRefreshEnable);
		// The touch scale is 2 when refresh is on and 4 when it is off.
		setOverscrollHeaderTouchScale(pullToRefreshEnable ? 2 : 4);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Attach and setAdapter both reach the one-time header setup. The null check on
		// overscrollListener keeps a second header from being added.
		clearPressedViews();
	}

	private SimpleRefreshListener simpleListener;
	
	public void setPullToRefreshSimpleListener(SimpleRefreshListener listener) {
		this.simpleListener = listener;
	}
	
	
	private OverscrollCallback overscrollListener;
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		clearPressedViews();
		super.setAdapter(adapter);
	}
	
	// Creates the pull-to-refresh header once and registers its controller
	private void clearPressedViews() {
		if (!isInEditMode() && overscrollListener==null) {
	    	RefreshHeaderView header = new RefreshHeaderView(getContext());
			// The header sits at the bottom of its frame at full width and is 50dp high, the same
			// as the controller's trigger height.
			headerView.setContent(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, animateOverscrollBack(50)));
	    	this.overscrollListener = new PullRefreshController(header);
	    	setPullToRefreshListener(this.overscrollListener);
		}
	}

	// Converts a dp value to pixels
	private int animateOverscrollBack(int duration) {
		return (int) (duration * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	// Hides the edge glow effects of AbsListView via reflection
	public void isOverscrolled() {
		if (!isInEditMode() ) {
			try {
				Class<?> viewClz = Class.forName(AbsListView.class.getName());
				Field edgeGlowTop = viewClz.getDeclaredField("mEdgeGlowTop");
				Field edgeGlowBottom = viewClz.getDeclaredField("mEdgeGlowBottom");
				edgeGlowTop.setAccessible(true);
				edgeGlowBottom.setAccessible(true);
				Object top = edgeGlowTop.get(this);
				Object bottom = edgeGlowBottom.get(this);
				Class<?> edgeClass = Class.forName(top.getClass().getName());
				Field glow = edgeClass.getDeclaredField("mGlow");
				glow.setAccessible(true);
				glow.set(top, new ColorDrawable(0));
				glow.set(bottom, new ColorDrawable(0));

				Field edge = edgeClass.getDeclaredField("mEdge");
				edge.setAccessible(true);
				edge.set(top, new ColorDrawable(0));
				edge.set(bottom, new ColorDrawable(0));
			} catch (Exception ex) {
			}
		}
	}
	
	PositionScrollTask scrollTask;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Any touch marks a pending scroll task as cancelled, so its next posted run returns
		// without scrolling.
		if ( scrollTask!=null ) {
			scrollTask.cancelled = true;
			scrollTask = null;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Runs again and again through postDelayed. Each pass scrolls the target row toward the top
	 * over 250ms and checks again 250ms later. It stops when cancelled, when out of retries, when
	 * there is no adapter, or once the row lies fully inside the list.
	 */
	class PositionScrollTask implements Runnable {
		ListView listView;
		int targetPosition;
		
		boolean cancelled;
		
		int remainingRetries;
		
		@Override
		public void run() {
			ListAdapter adapter = listView.getAdapter();
			if ( cancelled || remainingRetries<=0 || adapter==null || targetPosition>adapter.getCount() ) {
				return;
			}
			
			int firstVisible = listView.getFirstVisiblePosition();
			int lastVisible = listView.getLastVisiblePosition();

			// A retry is used only when the target row is on screen but clipped. A row outside the
			// visible range reschedules without using one.
			if (targetPosition >= firstVisible && targetPosition <= lastVisible) {
				View child = listView.getChildAt(targetPosition - firstVisible);
				int childTop = child.getTop();
				if (childTop >= 0 && child.getBottom() <= listView.getHeight()) {
					return;
				} else {
					remainingRetries--;
				}
			}
			
			listView.smoothScrollToPositionFromTop(targetPosition, 0, 250);
			
			listView.postDelayed(this, 250);
		}
		
	}
	
}
