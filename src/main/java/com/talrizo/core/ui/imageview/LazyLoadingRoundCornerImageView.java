package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.talrizo.core.R;

/**
 * A LazyLoadingImageView whose corners are rounded by the radius
 * R.dimen.round_corner_image_radius.
 */
public class LazyLoadingRoundCornerImageView extends LazyLoadingImageView {

    public LazyLoadingRoundCornerImageView(Context context) {
        super(context);
        setRadius(getResources().getDimension(R.dimen.round_corner_image_radius));
    }

    public LazyLoadingRoundCornerImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setRadius(getResources().getDimension(R.dimen.round_corner_image_radius));
    }

    public LazyLoadingRoundCornerImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRadius(getResources().getDimension(R.dimen.round_corner_image_radius));
    }
}
