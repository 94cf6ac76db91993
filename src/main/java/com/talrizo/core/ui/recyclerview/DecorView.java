package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The row view that HeaderFooterAdapter hands to RecyclerView: it wraps the view of the inner
 * holder, so the same header and footer containers can be put into a new row.
 */
public class DecorView extends RelativeLayout {

    public DecorView(Context context, View content) {
        super(context);
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        // Only width and height carry over; margins and other fields of the inner params are
        // dropped. No params gives wrap content.
        addView(content, lp == null
                ? new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                : new RelativeLayout.LayoutParams(lp.width, lp.height));
    }
}
