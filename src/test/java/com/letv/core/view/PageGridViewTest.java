package com.letv.core.view;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.letv.core.activity.ContentPageInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fixed 1920x1080 mdpi screen keeps the grid's layout, and so its cells per page, independent of
 * the default device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class PageGridViewTest {

    private final List<String> pages = new ArrayList<String>();

    /**
     * Lets ms of the clock pass a frame at a time: the grid's scroll steps re-post themselves
     * without delay, so the looper is run a bounded number of tasks per frame.
     */
    private static void idle(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Frames of 16 ms: 100 ms runs 7 frames (0 to 96), and 3000 ms runs 188.
        for (long t = 0; t < ms; t += 16) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int i = 0; i < 20 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }

    @Test
    public void pagesOfFifteenCellsTurnWithTheFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageGridView grid = new PageGridView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(grid);
        // Records each page change as "index/count", so the last entry is the latest page.
        grid.setListener(new PageGridView.PageChangeListener() {
            public void onPageIndexChanged(int pageIndex, int pageCount) {
                pages.add(pageIndex + "/" + pageCount);
            }
        });
        grid.setAdapter(new BaseAdapter() {
            // 40 items at 15 a page: 15 + 15 + 10, so the last page is only partly filled.
            public int getCount() { return 40; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                v.setFocusable(true);
                v.setText("item " + position);
                return v;
            }
        });
        idle(100);
        // five columns and three rows a page: 40 items make 3 pages
        assertEquals(3, grid.getPageCount());
        assertEquals(0, grid.getCurrentPageIndex());

        // Position 20 falls in 15–29, the second page, so the page index follows the selection.
        grid.selectPosition(20, true);
        idle(100);
        assertEquals(1, grid.getCurrentPageIndex());
        assertTrue(grid.getViewAtPosition(20).isFocused());

        // After each turn the focus lands on the new page's first cell: 30 going right, 15 going
        // back left.
        grid.turnPage(ContentPageInterface.PageDirect.PAGE_DIRECT_RIGHT);
        // 3000 ms leaves room for the whole scroll to settle before page and focus are read.
        idle(3000);
        assertEquals(2, grid.getCurrentPageIndex());
        assertTrue(grid.getViewAtPosition(30).isFocused());
        assertEquals("2/3", pages.get(pages.size() - 1));

        grid.turnPage(ContentPageInterface.PageDirect.PAGE_DIRECT_LEFT);
        idle(3000);
        assertEquals(1, grid.getCurrentPageIndex());
        assertTrue(grid.getViewAtPosition(15).isFocused());
    }
}
