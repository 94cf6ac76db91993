// Stand-in for the Fun (obrilor) SDK's TV tab row: one focusable tab per adapter item (its title
// in R.id.tab_title); moving the focus to another tab selects it.
package com.obrilor.sdk.internal.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.sdk.account.R;

public class TvTabIndicator extends LinearLayout {

    public interface OnItemSelectedListener {
        void onTabSelected(View oldView, int oldTabIndex, int newTabIndex);
    }

    private OnItemSelectedListener listener;
    private int selected = 0;

    public TvTabIndicator(Context context) {
        this(context, null);
    }

    public TvTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setAdapter(TabAdapter adapter) {
        removeAllViews();
        selected = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(createTab(adapter.getItem(i), i));
        }
    }

    private View createTab(TabItem item, final int index) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setFocusable(true);
        tab.setBackgroundResource(R.drawable.selector_number_bg);
        TextView title = new TextView(getContext());
        title.setId(R.id.tab_title);
        title.setText(item.getTitle());
        title.setTextColor(getResources().getColorStateList(R.drawable.selector_btn_color));
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, item.getIcon(), null);
        tab.addView(title);
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_012px);
        tab.setPadding(padding * 2, padding, padding * 2, padding);
        tab.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && index != selected) {
                    int old = selected;
                    selected = index;
                    if (listener != null) {
                        listener.onTabSelected(getTabView(old), old, index);
                    }
                }
            }
        });
        return tab;
    }

    public View getTabView(int index) {
        return getChildAt(index);
    }

    public void requestTabFocus() {
        View tab = getTabView(selected);
        if (tab != null) {
            tab.requestFocus();
        }
    }

    public void clearTabFocus() {
        View focused = findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }
}
