package com.prilenor.tv.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilenor.tv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FocusHighlighterTest {

    private FrameLayout focusLayout;
    private View shadow;
    private ImageView mirror;
    private View first;
    private View second;
    private TextView hidden;
    private FocusHighlighter highlighter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the overlay as a TV screen holds it: focus layout with its mirror, and the shadow, in one frame
        FrameLayout root = new FrameLayout(activity);
        // Items sit at fixed pixel margins: first at (20, 30) sized 100x60, and second at (160,
        // 30) sized 120x80.
        first = item(activity, root, 20, 30, 100, 60);
        second = item(activity, root, 160, 30, 120, 80);
        hidden = new TextView(activity);
        // The highlighter finds the hidden label by R.id.hide_textview inside the selected view.
        hidden.setId(R.id.hide_textview);
        hidden.setVisibility(View.INVISIBLE);
        ((FrameLayout) first).addView(hidden);
        shadow = new View(activity);
        // Shadow and frame start at 10x10 px, so a width of 10 later means the highlighter left
        // them untouched.
        root.addView(shadow, new FrameLayout.LayoutParams(10, 10));
        focusLayout = new FrameLayout(activity);
        mirror = new ImageView(activity);
        focusLayout.addView(mirror);
        root.addView(focusLayout, new FrameLayout.LayoutParams(10, 10));
        activity.setContentView(root);
        // Running the looper lays the items out, so they have measured sizes and screen positions
        // before the highlighter reads them.
        shadowOf(Looper.getMainLooper()).idle();

        highlighter = new FocusHighlighter(activity, focusLayout, shadow, mirror);
    }

    private static View item(Activity activity, FrameLayout root, int x, int y, int w, int h) {
        FrameLayout v = new FrameLayout(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.leftMargin = x;
        lp.topMargin = y;
        root.addView(v, lp);
        return v;
    }

    @Test
    public void frameFollowsTheSelectedViewWithItsSnapshot() {
        highlighter.setEnabled(true);
        highlighter.startSelectViewFocus(first);
        assertFrameOn(first);
        assertEquals(View.VISIBLE, shadow.getVisibility());
        // the shadow keeps the frame's centre: 28dp and 30dp wider on each side
        float density = first.getResources().getDisplayMetrics().density;
        // The cast truncates before doubling: at density 1.0 the width is 100 + 2 * 28 = 156, and
        // at 1.5 it is 100 + 2 * 42 = 184.
        assertEquals(100 + 2 * (int) (28 * density), shadow.getLayoutParams().width);
        // The shadow's top sits 30 dp above the frame, which is 30 px at density 1.0.
        assertEquals(focusLayout.getY() - (int) (30 * density), shadow.getY(), 0f);
        // the hidden label is drawn into the snapshot only
        assertEquals(View.INVISIBLE, hidden.getVisibility());

        // A Float tag on the view sets the scale the frame animates to. After 300 ms it reaches
        // 1.5.
        second.setTag(1.5f);
        highlighter.startSelectViewFocus(second);
        assertFrameOn(second);
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(1.5f, focusLayout.getScaleX(), 0.001f);

        highlighter.clearFocus();
        assertEquals(View.GONE, focusLayout.getVisibility());
        assertEquals(View.GONE, shadow.getVisibility());
        assertFalse(focusLayout.isSelected());
    }

    @Test
    public void focusWithFlagShowsNoShadowAndDisabledOrUnmeasuredViewsMoveNothing() {
        // While disabled, focus moves nothing: the width stays 10 and the frame stays unselected.
        highlighter.focus(first, true);
        assertEquals(10, focusLayout.getLayoutParams().width);
        assertFalse(focusLayout.isSelected());

        highlighter.setEnabled(true);
        // Passing true keeps the shadow hidden while the frame still moves.
        highlighter.focus(first, true);
        assertFrameOn(first);
        assertEquals(View.GONE, shadow.getVisibility());

        // A detached view has no measured size, so the frame is hidden instead of moved onto it.
        highlighter.startSelectViewFocus(new View(first.getContext()));
        assertEquals(View.GONE, focusLayout.getVisibility());
    }

    /**
     * The frame must match the view's screen position and measured size, and the mirror must hold
     * a snapshot of exactly that size.
     */
    private void assertFrameOn(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        assertEquals(xy[0], focusLayout.getX(), 0f);
        assertEquals(xy[1], focusLayout.getY(), 0f);
        assertEquals(v.getMeasuredWidth(), focusLayout.getLayoutParams().width);
        assertEquals(v.getMeasuredHeight(), focusLayout.getLayoutParams().height);
        assertEquals(View.VISIBLE, focusLayout.getVisibility());
        assertTrue(focusLayout.isSelected());
        BitmapDrawable snapshot = (BitmapDrawable) mirror.getDrawable();
        assertEquals(v.getMeasuredWidth(), snapshot.getBitmap().getWidth());
        assertEquals(v.getMeasuredHeight(), snapshot.getBitmap().getHeight());
    }
}
