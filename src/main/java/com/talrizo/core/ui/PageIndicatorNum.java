package com.talrizo.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows the page position as centred white text, such as "1 / 5" for index 0 of 5 pages. The
 * TextView is only created outside edit mode, so in the layout preview pageText stays null.
 */
public class PageIndicatorNum extends FrameLayout {

    private int pageSize;
    private int currentPage = 0;
    private TextView pageText;

    public PageIndicatorNum(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PageIndicatorNum(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        if (!isInEditMode()) {
            pageText = new TextView(getContext());
            pageText.setGravity(Gravity.CENTER);
            pageText.setTextColor(Color.WHITE);
            pageText.setTextSize(12);
            addView(pageText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }


    /**
     * The text keeps the old total until setCurrentItem is called again.
     */
    public void setPageSize(int size) {
        this.pageSize = size;
    }

    public void setCurrentItem(int index) {
        this.currentPage = index;
        // The index is zero-based and is shown plus one.
        pageText.setText((currentPage + 1) + " / " + pageSize);
    }

    public void setTextColor(int color) {
        pageText.setTextColor(color);
    }

    public void setTextSize(float sp) {
        pageText.setTextSize(sp);
    }
}
