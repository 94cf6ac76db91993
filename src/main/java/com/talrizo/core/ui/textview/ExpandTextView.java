/*
 * Decides once per text whether to collapse it to a threshold of lines, and reports the result.
 * setText, setThresholdLines and construction reset the status to UNKOWN with no line limit. The
 * next onMeasure then either caps the lines at the threshold with status SHRINK or leaves them
 * with status ENOUGH, telling the listener either way.
 */
package com.talrizo.core.ui.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.talrizo.core.R;
import com.talrizo.core.ui.textview.spannable.SpannableTextView;

public class ExpandTextView  extends SpannableTextView {

    public interface ExpandListener{
        public void onStatusChanged(Status status);
    }
    public enum Status{UNKOWN, EXPAND, ENOUGH, SHRINK}

    private final int unlimitedLines = Integer.MAX_VALUE;
    Status status = Status.UNKOWN;

    private int thresholdLines = 3;

    private int currentMaxLines;

    private ExpandListener listener;

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupMovementMethod(context, attrs);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setupMovementMethod(context, attrs);
    }

    public void setListener(ExpandListener listener) {
        this.listener = listener;
    }

    public void setThresholdLines(int thresholdLines) {
        this.thresholdLines = thresholdLines;
        this.reset();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        this.reset();
    }

    private void reset() {
        this.status = Status.UNKOWN;
        this.setMaxLines(unlimitedLines);
    }

    private void setupMovementMethod(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.app);

            try {
                // The threshold comes from expandMaxLines; the default is 3 if it can't be read.
                this.thresholdLines = a.getInt(R.styleable.app_expandMaxLines, 3);
            }catch (Exception ex){

            }
            a.recycle();
        }

        reset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Detection runs only while the limit is still unlimited, so a max-lines value a caller
        // sets (tracked by the setMaxLines override) is left alone.
        if (status == Status.UNKOWN && currentMaxLines == unlimitedLines) {
            int lines = this.getLineCount();
            // A zero count, as before any layout, leaves the status UNKOWN so a later measure
            // tries again.
            if (lines > 0) {
                if (lines > thresholdLines) {
                    this.setMaxLines(thresholdLines);
                    // Measures again so the reported size matches the capped lines.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    status = Status.SHRINK;
                    if (this.listener != null) {
                        this.listener.onStatusChanged(status);
                    }
                } else {
                    this.status = Status.ENOUGH;
                    if (this.listener != null) {
                        this.listener.onStatusChanged(status);
                    }
                }
            }
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        // Recorded because onMeasure must know whether the current limit is unlimited.
        this.currentMaxLines = maxLines;
        super.setMaxLines(maxLines);
    }

}
