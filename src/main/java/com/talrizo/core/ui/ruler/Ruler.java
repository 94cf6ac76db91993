/*
 * Draws a horizontal ruler whose scroll offset is the selected value. At scrollX 0, fromValue sits
 * under the centre indicator, and each further whole unit adds unitDx pixels of scroll. Drags
 * scroll the view through a GestureDetector, and flings run on a Scroller that computeScroll
 * advances. Once motion stops, snapToTick aligns the centre to a sub-tick, a half unit or a whole
 * unit depending on selectMode. onDraw paints only the ticks near the visible area, records the
 * centre position that snapToTick reads, and notifies the listener when the value differs from the
 * previous draw.
 */
package com.talrizo.core.ui.ruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.talrizo.core.R;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.ViewUtil2;

import java.lang.reflect.Field;

public class Ruler extends View implements GestureDetector.OnGestureListener {
    GestureDetector gestureDetector;
    Scroller scroller;
    /**
     * Content x of the centre indicator as of the last draw. snapToTick measures alignment from
     * this value rather than from the live scroll offset.
     */
    int scrollCenter;

    /**
     * True from onDown until the gesture ends. computeScroll does not snap while it is set.
     */
    boolean touching;
    boolean hasDrawn;

    /**
     * Sentinel stored in lastValue on the first draw after a programmatic change, so that draw and
     * the next one raise no callback.
     */
    final float unsetValue = -Float.MAX_VALUE;
    float lastValue = Float.NaN;

    public interface OnValueChangeListener {
        void onValueChanged(float oldValue, float newValue);
    }
    OnValueChangeListener valueChangeListener;


    Paint largeTickPaint = new Paint();
    Paint mediumTickPaint = new Paint();
    Paint smallTickPaint = new Paint();
    Paint labelPaint = new Paint();
    Paint indicatorPaint = new Paint();

    int labelGap = 10;

    int largeTickHeight = 50;
    int mediumTickHeight = 25;
    int smallTickHeight = 10;

    int fromValue = 0;
    int toValue = 10;

    int unitDx = 200;
    int unitParts = 10;

    int indicatorHeight = 300;

    SelectMode selectMode = SelectMode.M;


    public enum SelectMode {
        None, S, M, L
    }

    public Ruler(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public Ruler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public void applyAttributes(Context context, AttributeSet attrs) {
        this.scroller = new Scroller(context);

        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.app);

        this.setTickHeights(
                (int) a.getDimension(R.styleable.app_rulerLHeight, ViewUtil2.dpToPx(context, 48)),
                (int) a.getDimension(R.styleable.app_rulerMHeight, ViewUtil2.dpToPx(context, 24)),
                (int) a.getDimension(R.styleable.app_rulerSHeight, ViewUtil2.dpToPx(context, 24))
        );
        this.setTickColors(
                a.getColor(R.styleable.app_rulerLColor, 0xffcccccc),
                a.getColor(R.styleable.app_rulerMColor, 0xffcccccc),
                a.getColor(R.styleable.app_rulerSColor, 0xffcccccc)
        );
        this.setLabelStyle(
                (int) a.getDimension(R.styleable.app_rulerTextSize, ViewUtil2.dpToPx(context, 12)),
                a.getColor(R.styleable.app_rulerLColor, 0xcc333333),
                (int) a.getDimension(R.styleable.app_rulerTextPadding, ViewUtil2.dpToPx(context, 10))
        );
        this.setUnitDx(
                (int) a.getDimension(R.styleable.app_rulerUnitDx, ViewUtil2.dpToPx(context, 48))
        );
        this.setUnitParts(
                a.getInt(R.styleable.app_rulerUnitParts, 10)
        );
        this.setIndicatorHeight(
                (int) a.getDimension(R.styleable.app_rulerIndicatorHeight, ViewUtil2.dpToPx(context, 48))
        );
        this.setIndicatorColor(
                a.getColor(R.styleable.app_rulerIndicatorColor, 0xcc333333)
        );
        // An absent attribute reads as 0, which means None. The field's default M survives only if
        // the attribute holds a number outside 0 to 3.
        switch (a.getInt(R.styleable.app_rulerSelectMode, 0)) {
            case 0:
                this.selectMode = SelectMode.None;
                break;
            case 1:
                this.selectMode = SelectMode.S;
                break;
            case 2:
                this.selectMode = SelectMode.M;
                break;
            case 3:
                this.selectMode = SelectMode.L;
                break;
        }
        // The range is applied before the value because setValue converts a value to a scroll
        // offset using fromValue.
        this.setRange(a.getInt(R.styleable.app_rulerFrom, 0), a.getInt(R.styleable.app_rulerTo, 100));
        this.setValue(a.getInt(R.styleable.app_rulerValue, 50));

        a.recycle();
    }

    public void setTypeface(Typeface f) {
        this.labelPaint.setTypeface(f);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // A zero unit width would cause a division by zero in the modulo and index steps below.
        if(unitDx==0) {
            return;
        }

        int W = getWidth();
        int cc = W >> 1;
        int scrollX = getScrollX();

        int paddingTop = getPaddingTop();

        canvas.save();
        canvas.translate(0, paddingTop);

        int A = unitDx;
        int B = unitDx >> 1;

        float _p = unitDx / (float) unitParts;
        int sx = getScrollX();

        // First whole-unit tick at or left of the visible area; value fromValue + k sits at
        // content x cc + k*unitDx. Example: width 400 (cc 200), unitDx 100, scrollX 250. In Java
        // (200-250)%100 is -50, so from is 100 and index is (100-200)/100 = -1, one unit before
        // fromValue.
        int from = -A + (cc - sx) % A + sx;
        int to = getScrollX() + W + A;
        int index = (from-cc)/A;
        for (float x = from; x < to; x += A) {
            // Ticks left of fromValue are skipped, so nothing is drawn before the start of the
            // range.
            if(index>=0) {
                canvas.drawLine(x, 0, x, largeTickHeight, largeTickPaint);
                // Ascent is negative, so descent minus ascent is the text height, and the baseline
                // sits one full line below the gap.
                canvas.drawText(String.valueOf(fromValue + index), x, largeTickHeight + labelGap + labelPaint.getFontMetrics().descent - labelPaint.getFontMetrics().ascent, labelPaint);
                // The tick for toValue is the last one drawn, and no minor ticks follow it.
                if (index >= this.toValue - this.fromValue) {
                    break;
                }
                float xx = x + B;
                float x2 = x + A;
                float x1 = x + _p;
                for (float _x = x1; _x < x2; _x += _p) {
                    // A medium tick appears only where a sub-tick lands exactly on the half unit.
                    // For example, unitDx 200 with 10 parts puts sub-ticks every 20 and matches at
                    // 100; an odd part count never matches.
                    if (_x == xx) {
                        canvas.drawLine(_x, 0, _x, mediumTickHeight, mediumTickPaint);
                    } else {
                        canvas.drawLine(_x, 0, _x, smallTickHeight, smallTickPaint);
                    }
                }
            }
            index++;
        }

        this.scrollCenter = getScrollX() + (W >> 1);

        canvas.drawLine(scrollCenter, 0, scrollCenter, indicatorHeight, indicatorPaint);

        canvas.restore();

        // The first draw after a reset stores the sentinel, and the second only records the value.
        // After that, each draw whose value differs from the previous one posts a change to the
        // listener on the main thread.
        if (this.hasDrawn) {
            final float value = this.getValue();
            if (value != lastValue && this.lastValue!=this.unsetValue) {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        OnValueChangeListener l = Ruler.this.valueChangeListener;
                        if (l != null) {
                            l.onValueChanged(lastValue, value);
                        }
                    }
                });
            }
            lastValue = value;
        } else {
            lastValue = this.unsetValue;
        }
        this.hasDrawn = true;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Height is fixed to the padding plus large tick, gap, label text and one pixel, whatever
        // the parent's height spec.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(
                getPaddingTop() + getPaddingBottom() + (int) (largeTickHeight + labelGap + (labelPaint.getFontMetrics().descent - labelPaint.getFontMetrics().ascent) + 1),
                MeasureSpec.EXACTLY));
    }





    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ok = true;
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), this);
            // Sets GestureDetector's private touch slop to zero so onScroll starts with the first
            // movement. If the field cannot be set, the default slop stays.
            try {
                // mTouchSlopSquare=0
                Field f = Class.forName(GestureDetector.class.getName()).getDeclaredField("mTouchSlopSquare");
                f.setAccessible(true);
                f.setInt(gestureDetector, 0);
            } catch (Exception ignored) {
            }
        }
        // Up, cancel and outside events that the detector does not consume end the gesture here. A
        // handled fling snaps on its own in onFling.
        if (!gestureDetector.onTouchEvent(event)) {
            int actionMasked = event.getActionMasked();
            switch (actionMasked) {
                case 1:
                case 3:
                case 4:
                    ok = this.handleTouchEnd(event);
                default:
            }
        }
        return ok;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        this.touching = true;
        this.scroller.abortAnimation();
        // Stops a scrolling parent from taking over the drag; handleTouchEnd lets it intercept
        // again.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        boolean ok = false;
        return ok;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // At this offset toValue's tick is under the centre; for example, range 0 to 100 with
        // unitDx 48 gives 4800.
        int maxScrollX = (this.toValue - this.fromValue) * unitDx; // maxScrollX
        // distanceX is positive when the finger moves left, which scrolls toward larger values.
        int x = (int) (this.getScrollX() + distanceX);
        if(x<0) {
            x = 0;
        }
        if(x>maxScrollX) {
            x = maxScrollX;
        }
        if (x!=this.getScrollX()) {
            this.scrollBy(x-this.getScrollX(), 0);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        this.touching = false;

        scroller.abortAnimation();
        // Flings slower than 1500 pixels per second just snap at the current position.
        if (Math.abs(velocityX) < 1500) {
            this.snapToTick(true);
            return true;
        }

        int maxScrollX = (this.toValue - this.fromValue) * unitDx; // maxScrollX

        // Velocity is negated because the scroll offset grows as the finger moves left.
        scroller.fling(
            getScrollX(),
            0,
            -(int) velocityX,
            0,
                0,
            maxScrollX, // maxScrollX
            0, 0
        );

        final int finalX = scroller.getFinalX();

        // The fling's end point moves to the nearest stop for the mode, capped at the range end.
        // In M mode with unitDx 48, stops are every 24: an end of 100 is 4 past 96 and stays at
        // 96, while 110 is 14 past, over 12, and goes to 120.
        switch (selectMode) {
            case None:
                break;
            case S:
                int aa = finalX / unitDx;
                int xx = aa * unitDx;
                float dx = unitDx / (float) unitParts;
                float ddx = ((int)((finalX - xx)/dx)) * dx;

                // Rounds within the unit to the nearest sub-tick, which is unitDx/unitParts wide.
                if(finalX -(xx+ddx)>dx/2) {
                    scroller.setFinalX(Math.min((int)(xx+ddx+dx), maxScrollX));
                } else {
                    scroller.setFinalX((int)(xx+ddx));
                }
                break;
            case M:
                int unitDx2 = unitDx >> 1;
                int yy = finalX / unitDx2;
                int zz = yy * unitDx2;
                if (finalX - zz > unitDx2>>1) {
                    scroller.setFinalX(Math.min(unitDx2 + zz, maxScrollX));
                } else {
                    scroller.setFinalX(zz);
                }
                break;
            case L:
                int a = finalX / unitDx;
                int x = a * unitDx;
                if (finalX - x > unitDx>>1) {
                    scroller.setFinalX(Math.min(x + unitDx, maxScrollX));
                } else {
                    scroller.setFinalX(x);
                }
                break;
        }
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }





    /**
     * Clears the touch flag before snapping so computeScroll may snap again later, then lets the
     * parent intercept touches again. Always reports the event as handled.
     */
    public boolean handleTouchEnd(MotionEvent event) {
        touching = false;


        this.snapToTick(true);

        this.getParent().requestDisallowInterceptTouchEvent(false);

        return true;
    }

    @Override
    public void computeScroll() {
        // While a fling or snap runs, each frame moves to the scroller's position and schedules
        // the next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (!touching && this.hasDrawn) {
            if(this.snapToTick(true)) {
                return;
            }
        }
    }

    /**
     * Moves the centre to the nearest stop for selectMode, animated or as an immediate jump.
     * Returns true if it moved, and false when already aligned or in None mode.
     */
    private boolean snapToTick(boolean animate) {
        scroller.abortAnimation();

        int W = getWidth();
        int cc = W >> 1;
        int scrollX = getScrollX();
        int dx = this.scrollCenter - scrollX;
        switch (selectMode) {
            case None:
                return false;
            case S:
                // 证明是否有必要对齐
                int xx = (this.scrollCenter-cc) / unitDx * unitDx + cc;
                float dxx = unitDx / (float) unitParts;
                float dxxx = ((int)((this.scrollCenter - xx)/dxx)) * dxx;

                // Sub-tick spacing can be fractional, so a centre within one pixel of either
                // neighbouring sub-tick counts as aligned.
                if(Math.abs(this.scrollCenter-(xx+dxxx))<1) {
                    return false;
                }
                if(Math.abs(dxx-(this.scrollCenter-(xx+dxxx)))<1) {
                    return false;
                }

                if(animate) {
                    // 需要动画
                    if(this.scrollCenter-(xx+dxxx)>dxx/2) {
                        scroller.startScroll(scrollX, 0, (int) (dxx - (this.scrollCenter - (xx + dxxx))), 0);
                    } else {
                        scroller.startScroll(scrollX, 0, -(int)(this.scrollCenter - (xx + dxxx)), 0);
                    }
                    ViewCompat.postInvalidateOnAnimation(this);
                } else {
                    if(this.scrollCenter-(xx+dxxx)>dxx/2) {
                        this.scrollTo((int)(xx-cc+dxxx+dxx), 0);
                    } else {
                        this.scrollTo((int)(xx-cc+dxxx), 0);
                    }
                }

                break;
            case M:
                // 证明是否有必要对齐
                int yU2 = unitDx>>1;
                // Half-unit stop at or left of the centre. Example: cc 200, unitDx 48, centre 300
                // gives (100/24)*24+200 = 296. That is 4 past, not over 12, so the view scrolls
                // back 4.
                int yy = (this.scrollCenter-cc) / yU2 * yU2 + cc;
                if (this.scrollCenter != yy) {
                    // 需要动画
                    if(animate) {
                        if(this.scrollCenter-yy>yU2>>1) {
                            scroller.startScroll(scrollX, 0, yU2 - (this.scrollCenter - yy), 0);
                        } else {
                            scroller.startScroll(scrollX, 0, -(this.scrollCenter - yy), 0);
                        }
                        ViewCompat.postInvalidateOnAnimation(this);
                    } else {
                        if(this.scrollCenter-yy>yU2>>1) {
                            this.scrollTo(yy-cc+yU2, 0);
                        } else {
                            this.scrollTo(yy-cc, 0);
                        }
                    }
                } else {
                    return false;
                }
                break;
            case L:
                // Same rounding with whole units: more than half a unit past a tick goes forward
                // to the next one, otherwise back.
                int xx2 = (this.scrollCenter-cc) / unitDx * unitDx + cc;
                if (this.scrollCenter != xx2) {
                    // 需要动画
                    if(animate) {
                        if(this.scrollCenter-xx2>unitDx>>1) {
                            scroller.startScroll(scrollX, 0, unitDx - (this.scrollCenter - xx2), 0);
                        } else {
                            scroller.startScroll(scrollX, 0, -(this.scrollCenter - xx2), 0);
                        }
                        ViewCompat.postInvalidateOnAnimation(this);
                    } else {
                        if(this.scrollCenter-xx2>unitDx>>1) {
                            this.scrollTo(xx2-cc+unitDx, 0);
                        } else {
                            this.scrollTo(xx2-cc, 0);
                        }
                    }
                } else {
                    return false;
                }
                break;
        }
        return true;
    }

    public void setTickHeights(int large, int medium, int small) {
        this.largeTickHeight = large;
        this.mediumTickHeight = medium;
        this.smallTickHeight = small;
    }

    public void setTickColors(int large, int medium, int small) {
        this.largeTickPaint.setColor(large);
        this.mediumTickPaint.setColor(medium);
        this.smallTickPaint.setColor(small);
    }

    public void setLabelStyle(int fontSize, int color, int gap) {
        this.labelPaint.setTextSize(fontSize);
        this.labelPaint.setColor(color);
        this.labelGap = gap;
    }

    public void setUnitDx(int unitDx) {
        this.unitDx = unitDx;
    }

    public void setUnitParts(int unitParts) {
        this.unitParts = unitParts;
    }

    public void setIndicatorHeight(int h) {
        this.indicatorHeight = h;
    }

    public void setIndicatorColor(int color) {
        this.indicatorPaint.setColor(color);
    }

    /**
     * The scroll offset is kept, so the shown value shifts with fromValue. Clearing hasDrawn keeps
     * that shift from being reported.
     */
    public void setRange(int from, int to) {
        this.scroller.abortAnimation();
        this.hasDrawn = false;
        this.fromValue = from;
        this.toValue = to;
    }

    /**
     * Index counts whole units from fromValue, so 0 puts fromValue under the centre.
     */
    public void setIndex(int index) {
        this.scroller.abortAnimation();
        this.hasDrawn = false;
        scrollTo(unitDx*index, 0);
    }

    /**
     * With fromValue 0 and unitDx 48, a value of 2.5 scrolls to 120. Fractions of a pixel are
     * truncated.
     */
    public void setValue(float v) {
        this.scroller.abortAnimation();
        this.hasDrawn = false;
        scrollTo(
                (int)((v - this.fromValue) * this.unitDx),
                0);
    }

    public int getIntValue() {
        return getScrollX() / unitDx + fromValue;
    }

    /**
     * Returns the sub-tick index within the current unit. Example: scrollX 120, unitDx 48, 10
     * parts gives 24 / 4.8 = 5.
     */
    public int getFloatValue() {
        return (int) (getScrollX() % unitDx / ((float) unitDx / unitParts));
    }

    /**
     * Rounds to tenths whatever unitParts is. Example: scrollX 120 with unitDx 48 is 2.5 units, so
     * the result is fromValue + 2.5.
     */
    public float getValue() {
        return fromValue + Math.round(((float)getScrollX()/unitDx) * 10) / 10f;
    }

    public void setOnValueChangeListener(OnValueChangeListener l) {
        this.valueChangeListener = l;
    }

    /**
     * The redraw runs computeScroll, which snaps to the new mode's stops when the view is idle.
     */
    public void setSelectMode(SelectMode selectMode) {
        this.selectMode = selectMode;
        postInvalidate();
    }

}
