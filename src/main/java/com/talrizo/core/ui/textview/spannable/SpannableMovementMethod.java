/*
 * Lets a text view react to taps on clickable spans and pass other touches on. A press over a span
 * selects the span's range as a highlight and marks the view's touch as consumed. A release over a
 * span runs its onClick. A press or release elsewhere clears the selection and reports the touch
 * as unconsumed, and all other actions go to the platform's Touch handling.
 */
package com.talrizo.core.ui.textview.spannable;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method that handles clicks on {@link ClickableSpan}s and tells a
 * {@link SpannableTextView} whether the touch was consumed by a span.
 */
public class SpannableMovementMethod extends LinkMovementMethod {

    /**
     * One instance serves every view, so the per-view consumed flag lives on the view.
     */
    private static final SpannableMovementMethod instance = new SpannableMovementMethod();

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point from view coordinates to layout coordinates by removing
            // padding and adding scroll.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Spans covering the character under the finger; only the first one is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length == 0){
                Selection.removeSelection(buffer);
                if(widget instanceof SpannableTextView) {
                    ((SpannableTextView)widget).touchConsumed = false;
                }
                return false;
            } else {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                    // Reset after the click so the view's onTouchEvent returns false for the
                    // release.
                    if(widget instanceof SpannableTextView) {
                        ((SpannableTextView)widget).touchConsumed = false;
                    }
                    return true;
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    if(widget instanceof SpannableTextView) {
                        ((SpannableTextView)widget).touchConsumed = true;
                    }
                    return true;
                }
            }
        }


        // Moves and cancels reach here and go to Touch's drag-scroll handling.
        return Touch.onTouchEvent(widget, buffer, event);
    }


    public static SpannableMovementMethod getInstance() {
        return instance;
    }

}
