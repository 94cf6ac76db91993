/*
 * Lets the user pan and pinch-zoom the picture, holds it against the view edges, and eases it back
 * after a gesture when it is zoomed less than 1.1 times its fitted scale. dispatchTouchEvent runs
 * its own long-press timer and then hands each event to handleTouch. On the first touch,
 * handleTouch switches to MATRIX and records the fitted matrix as baseMatrix. Moves edit
 * imageMatrix, getFixedDx and getFixedDy clamp it, and animateToBounds animates the release.
 * setImageDrawable, and onLayout before that first touch, choose FIT_CENTER or CENTER_CROP from
 * the aspect ratios. The quick-tap UP is passed on so click listeners still fire.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PhotoImageView extends LazyLoadingImageView {

    /**
     * Static, so every instance shares it, and each initView overwrites it with the scaled slop
     * for its context. It is the long-press movement limit, the tap tolerance and the minimum
     * pinch spacing.
     */
    private static int touchSlop = 10;

    /**
     * 0 means idle (reset on UP/CANCEL), 1 a one-finger drag (set on DOWN), 2 a pinch (set when a
     * second finger lands more than touchSlop away).
     */
    private int touchMode = 0;
    /**
     * Sign of the last non-zero horizontal step since DOWN: -1 left, 1 right, 0 none yet. It is
     * compared with fixedDx to decide whether the parent may intercept.
     */
    private int scrollDirection = 0;

    private PointF lastTouchPoint = new PointF();
    /**
     * Drawn image rectangle in content coordinates, refreshed from the image matrix after each
     * change and read by getFixedDx and getFixedDy.
     */
    private RectF imageRect = new RectF();
    /**
     * Fitted matrix captured when the scale type becomes MATRIX; animateToBounds returns the scale
     * to this matrix's scale.
     */
    private Matrix baseMatrix;
    private Matrix imageMatrix = new Matrix();
    private PointF midPoint = new PointF();
    private long touchStartTime;
    private float touchStartX;
    private float touchStartY;
    /**
     * Sum of |dy| since DOWN; vertical panning stays off until it reaches 3 × touchSlop.
     */
    private float verticalMoveDistance;
    /**
     * Set when a big vertical step, an unclamped horizontal drag or a pinch locks the gesture
     * inside this view. While set, edge drags no longer hand the gesture to the parent.
     */
    private boolean interceptDisallowed;
    /**
     * Finger spacing at the previous pinch step; each move scales by newSpacing / lastSpacing, so
     * the zoom follows the fingers step by step.
     */
    private float lastSpacing = 1;
    @Deprecated
    private boolean fillHeight = false;
    /**
     * True when the image's height/width ratio exceeds the content's. updateScaleType sets it, and
     * it chooses both CENTER_CROP and the animated axis.
     */
    private boolean imageOverflows;

    private View.OnLongClickListener onLongClickListener;
    /**
     * Path length since DOWN, summed segment by segment in dispatchTouchEvent.
     */
    float moveDistance;
    float downX;
    float downY;
    /**
     * The one pending long-press runnable allowed to fire; replacing or nulling this field disarms
     * older ones.
     */
    Runnable longPressRunnable;
    /**
     * Set by a consuming long-press listener, by lifting one pinch finger, or by a touch during an
     * animation. Until UP/CANCEL, the gesture's moves then skip handleTouch, and the click wrapper
     * drops the click.
     */
    private boolean longPressTriggered = false;
    private boolean cropMode = false;

    public PhotoImageView(Context context) {
        super(context);
        initView();
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PhotoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * FIT_CENTER is set through super. This baseMatrix is only a starting value; handleTouch
     * replaces it when it switches to MATRIX.
     */
    private void initView() {
        super.setScaleType(ScaleType.FIT_CENTER);
        this.baseMatrix = new Matrix(getImageMatrix());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Only called with at least two pointers: exactly two in POINTER_DOWN, more than one in MOVE.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint of pointers 0 and 1 into the given point. It becomes the pinch pivot and
     * the pTmp used by animateToBounds.
     */
    private void midPointOf(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);

        point.set(x / 2, y / 2);
    }

    /**
     * Takes effect the next time updateScaleType runs; it does not rerun the scale choice itself.
     */
    public void setCropMode(boolean cropMode) {
        this.cropMode = cropMode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Long-press bookkeeping runs for every event before handleTouch. Example with touchSlop
        // 8: steps of 3 px and 4 px sum to 7, so the timer stays armed. A further 2 px brings the
        // sum to 9 and cancels it.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                longPressTriggered = false;
                downX = event.getX();
                downY = event.getY();
                moveDistance = 0;
                startLongPressCheck();
                break;
            case MotionEvent.ACTION_MOVE:
                final float mx = event.getX();
                final float my = event.getY();

                moveDistance += Math.sqrt((mx - downX) * (mx - downX) + (my - downY) * (my - downY));
                downX = mx;
                downY = my;
                if(moveDistance >= touchSlop) {
                    cancelLongPress();
                }
                break;
            default:
                // Any other action (UP, CANCEL, a second finger down or up) disarms the long
                // press.
                cancelLongPress();
        }
        int action = event.getActionMasked();
        // After a long press or a pinch-finger lift, moves are swallowed without touching the
        // matrix. UP/CANCEL still reach handleTouch so the image animates back and the mode
        // resets.
        boolean handled = (longPressTriggered && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL)
                || handleTouch(event);
        // A handled DOWN is also given to super so its pressed state and click tracking start. The
        // return below then short-circuits, so super sees the DOWN only once.
        if (handled && action == MotionEvent.ACTION_DOWN) {
            super.dispatchTouchEvent(event);
        } else if (handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // A handled UP/CANCEL reaches super only as a CANCEL copy, so super fires no click
            // after a drag, pinch or long press. The copy from obtain is recycled here.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        // Unhandled events (no image, or the UP of a tap) go to super unchanged.
        return handled || super.dispatchTouchEvent(event);
    }

    /**
     * Returns false when there is no image, or at the UP/CANCEL of a tap: under touchSlop on both
     * axes and within the tap timeout. That lets super deliver the click; every other case returns
     * true.
     */
    public boolean handleTouch(MotionEvent event) {

        if (getDrawable() == null
                || (getDrawable() instanceof BitmapDrawable && (((BitmapDrawable) getDrawable()).getBitmap()) == null)) {
            return false;
        }

        // While a snap-back animation runs, the event is consumed and the gesture marked, so its
        // remaining moves are ignored.
        if (getAnimation() != null) {
            longPressTriggered = true;
            return true;
        }

        // First touch after a drawable change: switch to MATRIX and freeze the current fitted
        // matrix as the base for snap-back.
        if (this.getScaleType() != ScaleType.MATRIX) {
            super.setScaleType(ScaleType.MATRIX);
            this.baseMatrix = new Matrix(getImageMatrix());
        }
        float x = event.getX();
        float y = event.getY();
        int pointerCount = event.getPointerCount();
        // Edits a copy of the current matrix, written back after the move and again after
        // clamping.
        this.imageMatrix.set(getImageMatrix());

        float dx = 0, dy = 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchPoint.set(x, y);
                this.imageRect.set(getImageRectF());
                this.touchMode = 1;
                this.scrollDirection = 0;
                this.touchStartX = x;
                this.touchStartY = y;
                this.verticalMoveDistance = 0;
                this.touchStartTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only with exactly two fingers spread wider than touchSlop;
                // otherwise the mode stays 1 and the first finger keeps panning.
                if (event.getPointerCount() == 2) {
                    this.lastSpacing = spacing(event);
                    if (this.lastSpacing > touchSlop) {
                        midPointOf(this.midPoint, event);
                        this.touchMode = 2;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dx = x - this.lastTouchPoint.x;
                dy = y - this.lastTouchPoint.y;

                if (this.touchMode == 1) {
                    this.verticalMoveDistance += Math.abs(dy);
                    // Example with touchSlop 8: vertical steps of 10 and 10 px sum to 20, under
                    // 24, so both dy are zeroed and the image slides sideways only. A further 6 px
                    // step reaches 26 and vertical panning starts.
                    if(this.verticalMoveDistance < (3 * touchSlop)) {
                        dy = 0;
                    }
                    this.imageMatrix.postTranslate(dx, dy);
                } else if (this.touchMode == 2 && pointerCount > 1) {
                    float spacing = spacing(event);
                    // Spacing 200 followed by 220 scales by 1.1 around the midpoint captured at
                    // pointer down.
                    if (spacing > touchSlop) {
                        float scale = spacing / this.lastSpacing;
                        this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        this.lastSpacing = spacing;
                    }
                }

                this.lastTouchPoint.set(x, y);
                this.setImageMatrix(this.imageMatrix);
                this.imageRect = getImageRectF();

                // dx stays 0 outside MOVE, so only moves change the direction.
                if (dx < 0) {
                    this.scrollDirection = -1;
                } else if (dx > 0) {
                    this.scrollDirection = 1;
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one pinch finger snaps back at once. longPressTriggered then makes the
                // remaining finger's moves ignored and blocks the click.
                this.animateToBounds(true);
                longPressTriggered = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.animateToBounds(false);
                this.touchMode = 0;
                break;
            default:
                break;
        }

        // Clamping runs on every event, DOWN and UP included, using imageRect as it stands after
        // the move.
        float fixedDx = getFixedDx();
        float fixedDy = getFixedDy();

        this.imageMatrix.postTranslate(fixedDx, fixedDy);
        setImageMatrix(this.imageMatrix);

        this.imageRect = getImageRectF();

        // The parent is blocked on DOWN, and a vertical step of 3 × touchSlop locks it out. A
        // horizontal step of the system touch slop lets the parent intercept only if the clamp
        // moved the image and fixedDx and scrollDirection have opposite signs, and nothing locked
        // the gesture. A horizontal step that needed no clamp locks the gesture instead.
        if (this.touchMode == 1) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(Math.abs(dy) >= touchSlop * 3) {
                        this.interceptDisallowed = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else if(Math.abs(dx) >= ViewConfiguration.getTouchSlop()) {
                        if(fixedDx > 0) {
                            if(!this.interceptDisallowed && this.scrollDirection == -1) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else if(fixedDx < 0) {
                            if(!this.interceptDisallowed && this.scrollDirection == 1) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else {
                            this.interceptDisallowed = true;
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (Math.abs(this.touchStartX - x) < touchSlop
                            && Math.abs(this.touchStartY - y) < touchSlop
                            && (System.currentTimeMillis() - this.touchStartTime) < ViewConfiguration.getTapTimeout()) {
                        return false;
                    } else {
                        this.interceptDisallowed = false;
                    }
                    break;
            }
        } else if (this.touchMode == 2) {
            // A pinch always keeps the parent from intercepting.
            this.interceptDisallowed = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (this.touchMode == 0
                && (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            // touchMode is reset to 0 above for UP and CANCEL, so releases are decided here.
            if (Math.abs(this.touchStartX - x) < touchSlop
                    && Math.abs(this.touchStartY - y) < touchSlop
                    && (System.currentTimeMillis() - this.touchStartTime) < ViewConfiguration.getTapTimeout()) {
                return false;
            } else {
                this.interceptDisallowed = false;
            }
        }
        return true;
    }

    /**
     * Maps the drawable bounds through the matrix's translation and scale, ignoring skew. Both
     * sides use MSCALE_X, which equals MSCALE_Y for the uniform scales applied here. Example:
     * bounds 400×300, scale 2, translate (10, 20) gives (10, 20, 810, 620). If anything throws,
     * such as when there is no drawable, an empty rect at the origin is returned.
     */
    private RectF getImageRectF() {
        RectF rect;
        try {
            Rect imageBoundsWrap = getDrawable().getBounds();
            float[] f = new float[9];
            getImageMatrix().getValues(f);
            float left = f[Matrix.MTRANS_X];
            float top = f[Matrix.MTRANS_Y];
            float right = f[Matrix.MTRANS_X] + imageBoundsWrap.width() * f[Matrix.MSCALE_X];
            float bottom = f[Matrix.MTRANS_Y] + imageBoundsWrap.height() * f[Matrix.MSCALE_X];
            rect = new RectF(left, top, right, bottom);

        } catch (Exception e) {
            rect = new RectF(0f, 0f, 0f, 0f);
        }
        return rect;
    }

    /**
     * Example with content width 1000: an image 600 wide with left -30 gets +30. An image 1200
     * wide with left 50 gets -50, and one with left -300 and right 900 gets +100.
     */
    private float getFixedDx() {
        float fixedDx = 0;
        int drawableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (this.imageRect.right - this.imageRect.left < drawableWidth) { // keep inside the view
            if (this.imageRect.left < 0) {
                fixedDx = -this.imageRect.left;
            } else if (this.imageRect.right > drawableWidth) {
                fixedDx = drawableWidth - this.imageRect.right;
            }
        } else { // halt at edges
            if (this.imageRect.left > 0) {
                fixedDx = -this.imageRect.left;
            } else if (this.imageRect.right < drawableWidth) {
                fixedDx = drawableWidth - this.imageRect.right;
            }
        }
        return fixedDx;
    }

    /**
     * Same rules as getFixedDx, vertically against the content height.
     */
    private float getFixedDy() {
        float fixedDy = 0;
        int drawableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (this.imageRect.bottom - this.imageRect.top < drawableHeight) { // keep inside the view
            if (this.imageRect.top < 0) {
                fixedDy = -this.imageRect.top;
            } else if (this.imageRect.bottom > drawableHeight) {
                fixedDy = drawableHeight - this.imageRect.bottom;
            }
        } else { // halt at edges
            if (this.imageRect.top > 0) {
                fixedDy = -this.imageRect.top;
            } else if (this.imageRect.bottom < drawableHeight) {
                fixedDy = drawableHeight - this.imageRect.bottom;
            }
        }
        return fixedDy;
    }

    private void animateToBounds(final boolean pointerUp) {
        // Any running animation is cancelled even when the checks below then return. With base
        // scale 0.5, a current scale of 0.6 gives 1.2 and the image stays zoomed, while 0.54 gives
        // 1.08 and it animates back over 200 ms.
        Animation animation = getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        final Matrix fromMatrix = new Matrix(this.imageMatrix);
        final float[] values = new float[9];
        fromMatrix.getValues(values);
        final float fromScale = values[Matrix.MSCALE_X];

        final float[] baseValues = new float[9];
        this.baseMatrix.getValues(baseValues);

        if (baseValues[Matrix.MSCALE_X] == 0) {
            return;
        }
        float fS = fromScale / baseValues[Matrix.MSCALE_X];
        if (fS >= 1.1) {
            return;
        }

        final float deltaScale = baseValues[Matrix.MSCALE_X] - fromScale;
        final float deltaTransX = baseValues[Matrix.MTRANS_X] - values[Matrix.MTRANS_X];
        final float deltaTransY = baseValues[Matrix.MTRANS_Y] - values[Matrix.MTRANS_Y];

        // For an overflowing image, X returns to the base translation and Y moves by translateY;
        // otherwise Y returns to base and X moves by translateX.
        if (this.imageOverflows && !this.fillHeight) {
            final PointF pTmp = new PointF(this.midPoint.x, this.midPoint.y);
            Animation animationX = new Animation() {
                float translateY;

                @Override
                public void initialize(int width, int height, int parentWidth, int parentHeight) {
                    super.initialize(width, height, parentWidth, parentHeight);
                    if (pointerUp) {
                        try {
                            // get translateY when point contacts with image edge vertically
                            this.translateY = -(values[Matrix.MTRANS_X] * (pTmp.y - values[Matrix.MTRANS_Y]) / (pTmp.x - values[Matrix.MTRANS_X]));
                            // translateY is added to the starting translation. The clamp puts the
                            // final top between contentHeight − base-scaled image height and 0, so
                            // the base-scaled image covers the content vertically.
                            float minValue = -(values[Matrix.MTRANS_Y]);
                            float maxValue = values[Matrix.MTRANS_Y] + getDrawable().getBounds().height() * baseValues[Matrix.MSCALE_X] - (getHeight() - getPaddingTop() - getPaddingBottom());
                            maxValue = -maxValue;
                            this.translateY = Math.min(minValue, Math.max(this.translateY, maxValue));
                        } catch (Exception e) {
                            // Fallback when the computation throws, for example with no drawable.
                            this.translateY = Math.min(0, -imageRect.top);
                        }
                    } else {
                        // On a full release, the offset is the edge correction for imageRect as it
                        // is when the animation initializes.
                        this.translateY = getFixedDy();
                    }
                }

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Each frame replaces the whole matrix with a pure scale-plus-translate built
                    // from the interpolated values.
                    float afterScale = fromScale + deltaScale * interpolatedTime;
                    float afterX = values[Matrix.MTRANS_X] + deltaTransX * interpolatedTime;
                    float afterY = values[Matrix.MTRANS_Y] + this.translateY * interpolatedTime;

                    float[] toValues = new float[]{afterScale, 0, afterX, 0, afterScale, afterY, 0, 0, 1};
                    Matrix animationMatrix = new Matrix();
                    animationMatrix.setValues(toValues);
                    setImageMatrix(animationMatrix);
                }
            };
            animationX.setInterpolator(new AccelerateDecelerateInterpolator());
            animationX.setDuration(200);
            startAnimation(animationX);
        } else {
            final PointF pTmp = new PointF(this.midPoint.x, this.midPoint.y);
            Animation animationY = new Animation() {
                float translateX;

                @Override
                public void initialize(int width, int height, int parentWidth, int parentHeight) {
                    super.initialize(width, height, parentWidth, parentHeight);
                    if (pointerUp) {
                        try {
                            // get translateX when point contacts with image edge horizontally
                            this.translateX = -(values[Matrix.MTRANS_Y] * (pTmp.x - values[Matrix.MTRANS_X]) / (pTmp.y - values[Matrix.MTRANS_Y]));
                            // Mirror of the vertical case: the final left lands between
                            // contentWidth − base-scaled image width and 0.
                            float minValue = -(values[Matrix.MTRANS_X]);
                            float maxValue = values[Matrix.MTRANS_X] + getDrawable().getBounds().width() * baseValues[Matrix.MSCALE_X] - (getWidth() - getPaddingLeft() - getPaddingRight());
                            maxValue = -maxValue;
                            this.translateX = Math.min(minValue, Math.max(this.translateX, maxValue));

                        } catch (Exception e) {
                            this.translateX = Math.min(0, -imageRect.left);
                        }
                    } else {
                        this.translateX = getFixedDx();
                    }
                }

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    float afterScale = fromScale + deltaScale * interpolatedTime;
                    float afterX = values[Matrix.MTRANS_X] + this.translateX * interpolatedTime;
                    float afterY = values[Matrix.MTRANS_Y] + deltaTransY * interpolatedTime;

                    float[] toValues = new float[]{afterScale, 0, afterX, 0, afterScale, afterY, 0, 0, 1};
                    Matrix animationMatrix = new Matrix();
                    animationMatrix.setValues(toValues);
                    setImageMatrix(animationMatrix);
                }
            };
            animationY.setInterpolator(new AccelerateDecelerateInterpolator());
            animationY.setDuration(200);
            startAnimation(animationY);
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        int width = 0, height = 0;

        if(drawable != null){
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
            } else {
                if(drawable.getBounds() != null && (drawable.getBounds().width() > 0 && drawable.getBounds().height() > 0)) {
                    width = drawable.getBounds().width();
                    height = drawable.getBounds().height();
                }
            }

            if (width > 0 && height > 0) {
                updateScaleType(width, height);
            }
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        try {
            // Runs only while the scale type is not MATRIX; any exception is ignored.
            if (changed && this.getScaleType() != ScaleType.MATRIX) {
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    Rect rect = drawable.getBounds();
                    int width = Math.abs(rect.right - rect.left);
                    int height = Math.abs(rect.bottom - rect.top);
                    updateScaleType(width, height);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Example: image 1000×3000 has ratio 3.0 and content 1080×1920 about 1.78, so 1.69 > 1 marks
     * it overflowing and it is CENTER_CROP-filled by width. An image 1920×1080 does not overflow
     * and gets FIT_CENTER. A zero width counts as ratio 1.
     */
    private void updateScaleType(int width , int height){
        Runnable scaleTypeUpdateRunnable = new Runnable() {
            @Override
            public void run() {

                float imageResolution;
                float viewResolution;
                if (width == 0) {
                    imageResolution = 1;
                } else {
                    imageResolution = (float) height / width;
                }
                int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                if (viewWidth == 0) {
                    viewResolution = 1;
                } else {
                    viewResolution = (float) viewHeight / viewWidth;
                }
                if (viewResolution == 0) {
                    imageOverflows = false;
                } else {
                    imageOverflows = (imageResolution / viewResolution) > 1;
                }

                if (cropMode) {
                    setScaleType(ScaleType.CENTER_CROP);
                } else {
                    // (图片高/宽) / (屏幕高/宽)> 1时显示宽度
                    if (!imageOverflows || fillHeight) {
                        setScaleType(ScaleType.FIT_CENTER);
                    } else {
                        setScaleType(ScaleType.CENTER_CROP);
                    }
                }
            }
        };
        // view can not get its width or height during the initial phase
        if(getWidth() == 0 || getHeight() == 0) {
            post(scaleTypeUpdateRunnable);
        } else {
            scaleTypeUpdateRunnable.run();
        }
    }

    @Deprecated
    public void setFillHeight(boolean fillHeight) {
        this.fillHeight = fillHeight;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        this.onLongClickListener = l;
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longPressTriggered && l != null) {
                    l.onClick(v);
                }
            }
        });
    }

    /**
     * Each DOWN posts a new runnable 500 ms ahead. A runnable calls the listener only if it is
     * still the current one, so a newer DOWN or cancelLongPress disarms it. The listener's return
     * value becomes longPressTriggered.
     */
    private void startLongPressCheck() {

        PhotoImageView.this.longPressRunnable = new Runnable() {
            @Override
            public void run() {
                if (PhotoImageView.this.longPressRunnable == this) {
                    OnLongClickListener onLongClickListener = PhotoImageView.this.onLongClickListener;
                    if (onLongClickListener != null) {
                        PhotoImageView.this.longPressTriggered = onLongClickListener.onLongClick(PhotoImageView.this);
                    }
                }
            }
        };
        postDelayed(PhotoImageView.this.longPressRunnable, 500);
    }

    @Override
    public void cancelLongPress() {
        PhotoImageView.this.longPressRunnable = null;
    }
}
