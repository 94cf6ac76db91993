/*
 * Row of step images that shows a rating as checked and unchecked views, optionally with half
 * steps. Every setter stores its value and calls updateSteps, which adds or hides views, sets
 * their checked state and images, and rebinds the click handlers. Checked state reaches the
 * drawables through StepImageView, which adds state_checked. When editable, tapping a view sets
 * the step and tells the listener.
 */
package com.talrizo.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrizo.core.R;

public class RatingBar extends LinearLayout {

    int maxStep;
    int currentStep;

    int stepResId;

    int stepWidth;

    int stepHeight;

    int itemGap = 0;

    int stepHalfResId;
    /**
     * When true, each view stands for two steps and an odd step shows stepHalfResId on the last
     * view.
     */
    boolean halfStepMode;

    OnStepChangeListener listener;

    boolean editable = false;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        setGravity(Gravity.CENTER);

        if (attrs != null) {

            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.app);
            try {
                stepResId = ta.getResourceId(R.styleable.app_stepRes, 0);
                stepHalfResId = ta.getResourceId(R.styleable.app_stepResHalf, 0);
                halfStepMode = ta.getBoolean(R.styleable.app_stepHalfModel, false);
                int maxStep = ta.getInt(R.styleable.app_stepMax, 3);
                // Defaults are 3 steps with none filled; the setters below apply them, and any
                // failure while reading leaves the defaults.
                int currentStep = ta.getInt(R.styleable.app_stepProgress, 0);
                stepWidth = ta.getDimensionPixelSize(R.styleable.app_stepWidth, 0);
                stepHeight = ta.getDimensionPixelSize(R.styleable.app_stepHeight, 0);
                itemGap = ta.getDimensionPixelSize(R.styleable.app_itemGap, 0);
                setEditable(ta.getBoolean(R.styleable.app_stepEditable, false));
                setMax(maxStep);
                setStep(currentStep);
            } catch (Exception ignored) {
            }
            ta.recycle();
        }
    }

    public void setListener(OnStepChangeListener listener) {
        this.listener = listener;
    }

    private void updateSteps() {
        // In half-step mode every view stands for two steps
        int halfMax = maxStep;
        if (halfStepMode) {
            // For example, maxStep 5 gives (5+1)>>1 = 3 views.
            halfMax = (maxStep + 1) >> 1;
        }

        // Views are added on demand and never removed; views beyond the count in use are hidden.
        for (int i = 0; i < halfMax; i++) {
            if (i >= this.getChildCount()) {
                addStepView();
            }
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        for (int i = halfMax; i < this.getChildCount(); i++) {
            getChildAt(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < this.getChildCount(); i++) {
            StepImageView si = (StepImageView) getChildAt(i);
            if (halfStepMode) {
                // For example, step 3 checks views 0 and 1, because (3+1)>>1 = 2, and view 1 =
                // 3>>1 shows the half image.
                boolean half = (currentStep % 2) == 1 && i == (currentStep >> 1);
                boolean checked = ((currentStep + 1) >> 1) > i;
                si.setChecked(checked);
                if (half) {
                    si.setImageResource(stepHalfResId);
                } else {
                    si.setImageResource(stepResId);
                }
            } else {
                // For example, step 2 checks views 0 and 1.
                si.setChecked(currentStep > i);
                si.setImageResource(stepResId);
            }

            try {
                LayoutParams lp = (LayoutParams) si.getLayoutParams();
                // The gap goes before every view except the first.
                lp.leftMargin = i == 0 ? 0 : itemGap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Rebound on every update, since the editable flag or the child count may have changed.
        bindClickListeners();
    }

    private void bindClickListeners() {
        for (int i = 0; i < this.getChildCount(); i++) {

            View ci = getChildAt(i);
            if (this.editable) {
                // In half mode a view's full value is twice its position plus two, so view 1 maps
                // to step 4.
                final int targetStep = halfStepMode ? (i + 1) << 1 : (i + 1);
                ci.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (halfStepMode) {
                            int cc = getStep();
                            if (cc == cc - 2) {
                                setStep(targetStep + 1);
                            } else {
                                // Tapping the view whose full value equals the current step lowers
                                // the step by one view; for example, step 4 on view 1 becomes 2.
                                if (targetStep == cc) {
                                    setStep(targetStep - 2);
                                    return;
                                }
                            }
                            setStep(targetStep);
                        } else {
                            int cc = getStep();
                            // For example, at step 3 tapping view 2 gives 2, and tapping view 0
                            // gives 1.
                            if (targetStep == cc) {
                                setStep(targetStep - 1);
                            } else {
                                setStep(targetStep);
                            }
                        }
                    }
                });
                ci.setEnabled(true);
            } else {
                ci.setOnClickListener(null);
                ci.setEnabled(false);
            }
        }

    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        updateSteps();
    }

    public final void setMax(int max) {
        this.maxStep = max;
        updateSteps();
    }

    public int getStep() {
        return this.currentStep;
    }

    /**
     * No range check is made, and the listener is called on every call, even when the value is
     * unchanged.
     */
    public void setStep(int step) {
        this.currentStep = step;

        updateSteps();

        if (listener != null) {
            listener.onStepChanged(this);
        }
    }

    public void setRating(int rating) {
        setStep(rating);
    }

    private void addStepView() {
        StepImageView si = new StepImageView(getContext());
        si.setImageResource(stepResId);
        // A width or height of 0 falls back to WRAP_CONTENT.
        LayoutParams lp = new LayoutParams(stepWidth > 0 ? stepWidth : LayoutParams.WRAP_CONTENT, stepHeight > 0 ? stepHeight : LayoutParams.WRAP_CONTENT);
        addView(si, lp);
    }

    public interface OnStepChangeListener {
        void onStepChanged(RatingBar rb);
    }

    static class StepImageView extends ImageView implements Checkable {
        boolean checked = false;

        public StepImageView(Context context) {
            super(context);
            setScaleType(ScaleType.CENTER_INSIDE);
            setAdjustViewBounds(true);
            if (Build.VERSION.SDK_INT >= 16) {
                setCropToPadding(true);
            }
        }

        @Override
        public int[] onCreateDrawableState(int extraSpace) {
            // One extra slot is reserved so that state_checked can be merged in.
            int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            if (isChecked()) {
                mergeDrawableStates(drawableState, new int[]{android.R.attr.state_checked});
            }
            return drawableState;
        }

        @Override
        public void setChecked(boolean checked) {
            // The drawable state is refreshed only on a real change.
            if (this.checked != checked) {
                this.checked = checked;
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!isChecked());
        }
    }

}
