package com.letv.core.roundangleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with rounded corners; the focus frame (AbsFocusView) rounds its corners alike.
 */
public class RoundAngleView extends ImageView {
    private int angleSize;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundAngleView(Context context) {
        super(context);
    }

    public RoundAngleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Corner radius in px. */
    public int getAngleSize() {
        return angleSize;
    }

    public void setAngleSize(int angleSize) {
        this.angleSize = angleSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of zero or less draws the plain image without any clip.
        if (angleSize <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The whole view, padding included, is rounded, not just the image inside the padding.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // The same radius is used for x and y: 10 gives circular 10 px corners.
        clipPath.addRoundRect(bounds, angleSize, angleSize, Path.Direction.CW);
        // Save and restore keep the clip from reaching later drawing on the same canvas.
        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
