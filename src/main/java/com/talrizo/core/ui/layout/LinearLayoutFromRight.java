/*
 * Lays visible children out in one row from right to left: the first child touches the right edge,
 * each later child sits to its left, and each is centred vertically. onMeasure sizes the view to
 * the sum of child widths and margins and to the tallest child when a size is not fixed. The
 * view's own padding is used in neither pass.
 */
package com.talrizo.core.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutFromRight extends ViewGroup {
    /**
     * Only CENTER_VERTICAL is handled, and with any other value onLayout places nothing.
     */
    int gravity = Gravity.CENTER_VERTICAL;
    public LinearLayoutFromRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutFromRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(gravity == Gravity.CENTER_VERTICAL){
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            int currentRight = 0;
            for(int i = 0 ; i<getChildCount(); i++){
                View view = getChildAt(i);
                if(view.getVisibility() ==View.GONE ) continue;

                int lMargin = 0;
                int rMargin = 0;

                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if(lp instanceof MarginLayoutParams) {
                    rMargin = ((MarginLayoutParams)lp).rightMargin;
                    lMargin = ((MarginLayoutParams)lp).leftMargin;
                }

                // currentRight is the width already used on the right. The gap between two
                // children is the left margin of the earlier one plus the right margin of the
                // later one.
                int right = w - currentRight - rMargin;
                // This halves the free height, so a 100-high view with a 41-high child gives top
                // 29.
                int top = (h- view.getMeasuredHeight()) >> 1 ;
                int left = right - view.getMeasuredWidth();
                int bottom = top + view.getMeasuredHeight();
                view.layout(left, top, right, bottom);
                currentRight += lMargin + rMargin + view.getMeasuredWidth();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int currentWidth = 0;
        int currentHeight = 0;

        for(int i = 0 ; i<getChildCount(); i++){
            View view = getChildAt(i);
            if(view.getVisibility() ==View.GONE ) continue;
            measureChild(view, widthMeasureSpec, heightMeasureSpec);

            currentWidth += view.getMeasuredWidth();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if(lp instanceof MarginLayoutParams) {
                currentWidth += ((MarginLayoutParams) lp).rightMargin;
                currentWidth += ((MarginLayoutParams) lp).leftMargin;
            }

            // The height uses measured heights only, so vertical margins are not counted.
            currentHeight = Math.max(currentHeight, view.getMeasuredHeight());
        }

        // A non-EXACTLY spec is replaced by an EXACTLY spec of the content size, which
        // super.onMeasure reports unchanged, so an AT_MOST limit is not applied.
        super.onMeasure(
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(currentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // All three factories give MarginLayoutParams. Wrapping other params this way keeps their
        // width and height with zero margins.
        return new MarginLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

}
