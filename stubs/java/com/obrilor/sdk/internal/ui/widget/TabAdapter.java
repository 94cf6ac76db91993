// Stand-in for the Fun (obrilor) SDK's tab adapter: the items TvTabIndicator shows.
package com.obrilor.sdk.internal.ui.widget;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter {

    private final List<TabItem> items = new ArrayList<>();

    public void setItems(List<TabItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public int getCount() {
        return items.size();
    }

    public TabItem getItem(int position) {
        return items.get(position);
    }
}
