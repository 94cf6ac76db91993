package com.talrizo.core.ui.listview.pinnedheader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.util.ViewUtil2;

/**
 * Use SectionedBaseAdapter with this class
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * An {@link android.widget.AdapterView.OnItemClickListener
	 * AdapterView.OnItemClickListener} for use with a {@link SectionAdapter}
	 * 
	 */
	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {
	}

	public interface SectionAdapter {
		/**
		 * @param position
		 * @param parent
		 * @return whether the item at position n is the first in a new section
		 */
		boolean isSectionHeader(int position, ListView parent, boolean pullToRefresh);

		/**
		 * @param section
		 * @param convertView
		 * @param parent
		 * @return the section view
		 */
		View getSectionHeaderView2(int section, View convertView, ViewGroup parent, boolean pullToRefresh);

		int getCount();

		int getSectionForPosition(int position, ListView parent, boolean pullToRefresh);

		int getPositionForSection(int section);
	}

	private int currentHeaderPosition = 0;
	private View pinnedHeaderView;
	private float headerTop;
	private float headerOffset;
	private SectionAdapter adapter;
	private int widthMode;
	private int heightMode;
	private boolean pinHeaders = true;
	private ViewConfiguration viewConfig;

	private int currentSection = 0;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode())
			return;

		init(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (isInEditMode())
			return;

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Pull-to-refresh is turned off here, and this view registers itself as the scroll
		// listener so onScroll sees every scroll.
		setPullToRefreshEnable(false);
		super.setOnScrollListener(this);
		viewConfig = ViewConfiguration.get(getContext());
	}

	/**
	 * @param pin
	 *            should the headers be pinned?
	 */
	public void setPinHeaders(boolean pin) {
		pinHeaders = pin;
	}

	@Override
	@Deprecated
	public void setAdapter(ListAdapter adapter) {
		pinnedHeaderView = null;

		// Only a SectionAdapter gets pinned headers; otherwise adapter keeps its earlier value.
		if (adapter instanceof SectionAdapter) {
			this.adapter = (SectionAdapter) adapter;
			super.setAdapter(adapter);
		} else {
			try {
				super.setAdapter(adapter);
			} catch (Exception exception) {
			}
		}
	}

	public void setPinAdapter(SectionedBaseAdapter adapter) {
		pinnedHeaderView = null;
		this.adapter = adapter;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (isInEditMode())
			return;
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		// With no adapter, no items or pinning off, no header is drawn.
		if (adapter == null || adapter.getCount() == 0 || !pinHeaders) {
			pinnedHeaderView = null;
			headerOffset = this.headerTop;

			return;
		}

		// While list header views are on screen, no pinned header is shown if one reaches
		// headerTop, or if headerTop is 0 or less.
		if (firstVisibleItem < getHeaderViewsCount()) {
			if (headerTop > 0) {
				boolean headerEncountered = false;

				for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount && i < getHeaderViewsCount(); i++) {
					View header = getChildAt(i - firstVisibleItem);

					if (header.getBottom() >= headerTop) {
						headerEncountered = true;
						break;
					}
				}

				if (headerEncountered) {
					pinnedHeaderView = null;
					headerOffset = this.headerTop;

					return;
				}
			} else {
				pinnedHeaderView = null;
				headerOffset = this.headerTop;

				return;
			}
		}

		int section;

		int sectionPosition = firstVisibleItem;

		// With a positive headerTop, the section comes from the first item whose bottom is below
		// that line rather than from the first visible item.
		if (headerTop > 0) {
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				View item = getChildAt(i - firstVisibleItem);

				if (item.getBottom() > headerTop) {
					sectionPosition = i;

					break;
				}
			}
		}

		// Find the section of the first item below the header top
		section = adapter.getSectionForPosition(sectionPosition, this, true);
		int position = adapter.getPositionForSection(section);

		// check if there is a new pinnedHeaderView, if so (re)create the View
		View oldPinnedHeaderView = currentHeaderPosition != position ? null : pinnedHeaderView;
		pinnedHeaderView = getSectionHeaderView(section, oldPinnedHeaderView);
		layoutHeader(pinnedHeaderView);
		currentHeaderPosition = position;

		headerOffset = this.headerTop;

		// Push the pinned header up while the next section header reaches it
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			if (adapter.isSectionHeader(i, this, true)) {
				View firstItem = getChildAt(i - firstVisibleItem);
				float bottom = firstItem.getTop();
				float itemHeight = pinnedHeaderView.getMeasuredHeight();
				if (bottom <= headerTop + itemHeight && bottom >= headerTop) {
					headerOffset = bottom - itemHeight;
				}

				break;
			}
		}

		invalidate();
	}

	@SuppressLint("NewApi")
	private View getSectionHeaderView(int section, View oldPinnedHeader) {
		boolean shouldLayout = section != currentSection || oldPinnedHeader == null;

		View view = adapter.getSectionHeaderView2(section, oldPinnedHeader, this, true);

		if (shouldLayout) {
			// a new section, thus a new header. We should lay it out again
			layoutHeader(view);
			currentSection = section;
		}

		return view;
	}

	private void layoutHeader(View view) {
		// Layout is skipped unless the view has asked for it, so an unchanged header is not
		// re-measured on every scroll.
		if (!view.isLayoutRequested()) {
			return;
		}

		int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), widthMode);
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		int heightSpec;

		// A fixed positive height in the layout params is used exactly; otherwise the header
		// measures at its own natural height.
		if (layoutParams != null && layoutParams.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		view.measure(widthSpec, heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (isInEditMode())
			return;

		if (adapter != null && pinHeaders && pinnedHeaderView != null) {
			int saveCount = canvas.save();
			// Clipping to the header band keeps a pushed-up header from drawing above headerTop.
			canvas.clipRect(0, headerTop, getWidth(), headerTop + pinnedHeaderView.getMeasuredHeight());// needed to cut off Views when scrolling
			canvas.translate(0, headerOffset);
			pinnedHeaderView.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}

	boolean pinnedTouch;

	long lastTouchTime;

	float lastTouchY;

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isInEditMode())
            return false;

        if (pinnedHeaderView != null) {
            // 按下位置落在固定头部内时，后续事件都转交给pinnedHeaderView处理

            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastTouchTime = System.currentTimeMillis();
                // Pinned touch starts only if the down lands inside the drawn header band. While
                // it is true, every event goes to the header and the list itself never sees the
                // gesture.
                pinnedTouch = (ev.getY() >= headerTop) && (ev.getY() <= (headerOffset + pinnedHeaderView.getHeight()));

                MotionEvent e = MotionEvent.obtain(ev);
                // The event is shifted into the header's own coordinates, which are drawn at
                // headerOffset.
                e.setLocation(e.getX(), e.getY() - headerOffset);
                pinnedHeaderView.dispatchTouchEvent(e);
            } else {
                if (pinnedTouch) {
                    MotionEvent e = MotionEvent.obtain(ev);
                    e.setLocation(e.getX(), e.getY() - headerOffset);
                    pinnedHeaderView.dispatchTouchEvent(e);
                }
            }
            if (pinnedTouch) {
                postInvalidate();
            }
        } else {
            pinnedTouch = false;
        }

        lastTouchY = ev.getY();
        return pinnedTouch || super.dispatchTouchEvent(ev);
    }

	/*
	 * Do all measuring as in super.onMeasure(), but save the width and height
	 * measure modes to use later
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (isInEditMode())
			return;

		// The width mode is saved so layoutHeader can measure the header with the same width
		// constraint as the list.
		widthMode = MeasureSpec.getMode(widthMeasureSpec);
		heightMode = MeasureSpec.getMode(heightMeasureSpec);
	}

	/**
	 * @param listener
	 *            The listener passed on to the list view.
	 * 
	 * @see {@link android.widget.AdapterView#setOnItemClickListener(OnItemClickListener)
	 *      AdapterView.setOnItemClickListener}
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		super.setOnItemClickListener(listener);
	}

	/**
	 * Sets the location of where the pinned header should be positioned.
	 * 
	 * @param dp
	 */
	public void setHeaderStaticTop(float dp) {
		// headerTop is kept in pixels; this overload converts from dp.
		headerTop = ViewUtil2.dpToPx(this.getContext(), dp);
	}

	public void setHeaderStaticTopPx(float px) {
		headerTop = px;
	}

}
