/*
 * Keeps a width-to-height ratio by rewriting one measure spec before FrameLayout measures. With
 * widthPrefer the height becomes width / whRatio, otherwise the width becomes height * whRatio, in
 * both cases as an EXACTLY spec.
 */
package com.talrizo.core.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talrizo.core.R;

public class RatioLayout extends FrameLayout {

    /**
     * A ratio of 0 makes the view square. From XML the ratio defaults to 0, while a view made in
     * code starts at 1.
     */
    private float whRatio = 1;
    private boolean widthPrefer = true;

    public RatioLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs){
        if(attrs!=null){
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.app);
            try {
                whRatio = ta.getFloat(R.styleable.app_whRatio, 0);
                widthPrefer = ta.getBoolean(R.styleable.app_widthPrefer, true);
            }catch (Exception e){}
            ta.recycle();
        }
    }

    public void setWhRatio(float whRatio) {
        if(this.whRatio != whRatio){
            this.whRatio = whRatio;
            requestLayout();
        }
    }

    public float getWhRatio() {
        return whRatio;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the preferred spec is used, not its mode, and the result is rounded up.
        // For example, width 301 with ratio 1.5 gives ceil(200.67) = 201.
        if(widthPrefer){
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(whRatio != 0 ? (int)Math.ceil(MeasureSpec.getSize(widthMeasureSpec) / whRatio) : MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
        }else{
            super.onMeasure(MeasureSpec.makeMeasureSpec(whRatio != 0 ? (int)Math.ceil(MeasureSpec.getSize(heightMeasureSpec) * whRatio) : MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
