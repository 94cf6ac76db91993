/*
 * Shows text cut to a line threshold with "..." appended, while getText keeps returning the full
 * text. setText stores the source and marks the status UNKOWN. The next onMeasure then shortens
 * the text to fit if needed, reports line counts to the listener and marks the status FIXED, so
 * later measures reuse the result.
 */
package com.talrizo.core.ui.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

import com.talrizo.core.R;
import com.talrizo.core.ui.textview.spannable.SpannableTextView;

public class EllipsizeTextView extends SpannableTextView {

    public interface TextMeasureListener {
        public void onTextMeasure(int textLines, int displayLines);
    }

    public enum Status {UNKOWN, FIXED}

    private final int unlimitedLines = Integer.MAX_VALUE;

    Status status = Status.UNKOWN;
    private int thresholdLines = 3;
    private CharSequence sourceText;

    private BufferType bufferType = BufferType.NORMAL;

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupMovementMethod(context, attrs);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setupMovementMethod(context, attrs);
    }

    private void setupMovementMethod(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.app);
            try {
                // The threshold comes from ellipsizeMaxLines; if reading it throws, the default of
                // 3 stays.
                this.thresholdLines = a.getInt(R.styleable.app_ellipsizeMaxLines, 3);
            } catch (Exception ex) {
            }
            a.recycle();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The shortened text is shown through super.setText, so it never overwrites sourceText or
        // this reset.
        this.bufferType = type;
        this.sourceText = text;
        status = Status.UNKOWN;
        super.setText(text, type);
    }

    @Override
    public CharSequence getText() {
        // Callers get the full source text, not the shortened text on screen.
        return this.sourceText != null ? this.sourceText : super.getText();
    }

    public void setThresholdLines(int thresholdLines) {
        this.thresholdLines = thresholdLines;
        // Re-applying the source text resets the status, so the next measure uses the new
        // threshold.
        this.setText(this.sourceText);
        this.requestLayout();
    }

    TextMeasureListener measureListener;

    public void setOnTextMeasureListener(TextMeasureListener listener) {
        this.measureListener = listener;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tmpThreshold = this.thresholdLines;
        int textLineCount;
        if (status == Status.UNKOWN) {
            this.setMaxLines(unlimitedLines);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            textLineCount = this.getLineCount();
            if (this.getLineCount() > tmpThreshold) {
                this.setMaxLines(tmpThreshold);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Offset just past the last character on the threshold line; for example, 3 lines
                // ending at offset 120 keep the first 120 source characters.
                int lastEnd = this.getLayout().getLineEnd(tmpThreshold - 1);
                CharSequence text = this.sourceText.subSequence(0, lastEnd);

                // Drops trailing whitespace so "..." never follows a space or line break.
                while (text != null && text.length() > 0
                        && text.subSequence(text.length() - 1, text.length()).toString().trim().length() == 0) {
                    text = text.subSequence(0, text.length() - 1);
                }
                int trimmedCharacterCount = 0;
                final CharSequence baseText = text;
                // Cut characters off the end and append "..." until the text fits the threshold
                do {
                    CharSequence testCurrentText = baseText.subSequence(0, baseText.length() - trimmedCharacterCount);

                    // Spanned text is copied into a SpannableStringBuilder so its spans survive
                    // the append; plain text becomes a String.
                    if (testCurrentText instanceof Spanned) {
                        SpannableStringBuilder sb = new SpannableStringBuilder(testCurrentText);
                        text = sb;
                        sb.append("...");
                    } else {
                        text = testCurrentText.toString() + "...";
                    }

                    super.setText(text, this.bufferType);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    // Each pass removes one more character: a 119-character base first tries 119
                    // plus "...", then 118 plus "...", until it fits within the threshold or every
                    // character is gone.
                    trimmedCharacterCount++;
                } while (this.getLineCount() > tmpThreshold && trimmedCharacterCount < baseText.length());

            }
            if(measureListener!=null) {
                // For example, 5 natural lines with threshold 3 report (5, 3), and 2 lines report
                // (2, 2).
                this.measureListener.onTextMeasure(textLineCount, Math.min(tmpThreshold, textLineCount));
            }
            this.status = Status.FIXED;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
