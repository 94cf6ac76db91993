/*
 * Row of page dots inside a horizontal scroll view, inflated from a layout into this LinearLayout.
 * setPageSize adds dot views as needed but never removes any. setCurrentItem records the index,
 * recolours the dots through updateIndicators and, after layout, scrolls the chosen dot into
 * sight. Gravity is kept in one field and pushed to the root, the dot container and this view
 * alike. All touches are swallowed, so the strip moves only when code changes the page.
 */
package com.talrizo.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.talrizo.core.R;
import com.talrizo.core.util.ViewUtil2;

public class PageIndicator extends LinearLayout {

    private int pageSize;

    private HorizontalScrollView scrollView;

    private LinearLayout pageContainer;

    private int currentIndex;

    int indicatorResId;

    LinearLayout rootLayout;

    /**
     * Null until setGravity runs; init uses it to decide whether CENTER still has to be applied.
     */
    Integer gravity;

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        indicatorResId = R.drawable.page_indicator;

        init(context, attrs);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        indicatorResId = R.drawable.page_indicator;

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.app);
            indicatorResId = a.getResourceId(R.styleable.app_indicatorResId, R.drawable.page_indicator);
            a.recycle();
        }


        // CENTER is used unless setGravity has already stored a value.
        int g = Gravity.CENTER;

        if (gravity != null) {
            g = gravity;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        this.rootLayout = (LinearLayout) inflater.inflate(R.layout.page_indicator, this, false);
        this.rootLayout.setGravity(g);

        addView(this.rootLayout);

        this.pageContainer = (LinearLayout) this.rootLayout.findViewById(R.id.pageIndicatorContent);
        this.pageContainer.setGravity(g);
        this.scrollView = (HorizontalScrollView) this.rootLayout.findViewById(R.id.pageIndicatorScrollView);

        // Gravity was never set, so store CENTER through setGravity, which also applies it to all
        // three layouts.
        if(gravity==null){
            setGravity(Gravity.CENTER);
        }

    }

    @Override
    public void setGravity(int gravity) {
        // Only LEFT, RIGHT and CENTER are kept; any other value, such as Gravity.TOP, is replaced
        // by CENTER through the recursive call.
        switch (gravity) {
            case Gravity.LEFT:
            case Gravity.RIGHT:
            case Gravity.CENTER:
                this.gravity = gravity;
                // The null checks let this run before init has inflated the layouts.
                if(this.rootLayout!=null) this.rootLayout.setGravity(gravity);
                if(this.pageContainer!=null) this.pageContainer.setGravity(gravity);
                super.setGravity(gravity);
                break;
            default:
                setGravity(Gravity.CENTER);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false keeps every touch from the dots and the scroll view, so the user cannot
        // scroll the strip by hand.
        return false;
    }

    /**
     * Visibility is not refreshed here; it changes on the next setCurrentItem. For example, with 5
     * dots and size 3 nothing is added, and dots 3 and 4 are hidden then.
     */
    public void setPageSize(int size) {
        this.pageSize = size;
        int count = this.pageContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View indicator = this.pageContainer.getChildAt(i);
            indicator.setBackgroundResource(indicatorResId);
        }
        if (size > count) {
            // New dots are 6dp squares with 3dp on each side.
            int indicatorSize = ViewUtil2.dpToPx(getContext(), 6.0F);
            int indicatorMargin = ViewUtil2.dpToPx(getContext(), 3.0F);

            for (int i = count; i < size; i++) {
                View indicator = new View(getContext());
                indicator.setBackgroundResource(indicatorResId);
                LayoutParams lp = new LayoutParams(indicatorSize, indicatorSize);
                lp.setMargins(indicatorMargin, 0, indicatorMargin, 0);

                this.pageContainer.addView(indicator, lp);
            }
        }
    }

    public void setCurrentItem(int index) {
        currentIndex = index;
        // An index past the last dot only updates currentIndex, with no redraw or scroll.
        if (index < this.pageContainer.getChildCount()) {
            updateIndicators();
            // Posted so the dot's left and right edges are read after layout has placed it.
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        View v = PageIndicator.this.pageContainer.getChildAt(index);
                        // Scroll only as far as needed: a dot cut off on the left is aligned to
                        // the left edge, and one cut off on the right is aligned to the right
                        // edge.
                        if (v.getLeft() < scrollView.getScrollX()) {
                            scrollView.smoothScrollTo(v.getLeft(), 0);
                        }
                        if (v.getRight() > scrollView.getScrollX() + scrollView.getWidth()) {
                            scrollView.smoothScrollTo(v.getRight() - scrollView.getWidth(), 0);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    private void updateIndicators() {
        int count = this.pageContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View dotView = this.pageContainer.getChildAt(i);
            // Dots past pageSize are hidden, and all of them are hidden when there is only one
            // page.
            if (i >= pageSize || this.pageSize == 1) {
                dotView.setVisibility(View.GONE);
                continue;
            }
            dotView.setVisibility(View.VISIBLE);
            // For example, with 4 dots and currentIndex 2, only dot 2 is selected; an index at or
            // past the dot count selects the last dot.
            dotView.setSelected(i == currentIndex || (currentIndex >= count && i == count - 1));
        }
    }
}
