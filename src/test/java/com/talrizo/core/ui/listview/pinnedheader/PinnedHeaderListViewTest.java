package com.talrizo.core.ui.listview.pinnedheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;

import com.talrizo.core.ui.listview.overscroll.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class PinnedHeaderListViewTest {

    /** A section adapter of its own, not a SectionedBaseAdapter: every item heads its section. */
    static class Sections extends ArrayAdapter<String> implements PinnedHeaderListView.SectionAdapter {
        Sections() {
            super(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new String[]{"A", "B"});
        }

        public boolean isSectionHeader(int position, ListView parent, boolean pullToRefresh) {
            return true;
        }

        public View getSectionHeaderView2(int section, View convertView, ViewGroup parent, boolean pullToRefresh) {
            return getView(section, convertView, parent);
        }

        public int getSectionForPosition(int position, ListView parent, boolean pullToRefresh) {
            return position;
        }

        public int getPositionForSection(int section) {
            return section;
        }
    }

    @Test
    public void anySectionAdapterIsTaken() {
        PinnedHeaderListView list = new PinnedHeaderListView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        Sections sections = new Sections();
        list.setAdapter(sections);
        assertSame(sections, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
    }
}
