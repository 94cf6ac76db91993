package com.talrizo.core.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;

/** A page as the app's screens write them: layout, view and click bound by name. */
@BindLayout(name = "common_loading_view")
public class TestPageActivity extends BaseActivity<ModelNotifier> {

    /**
     * Resolved by resource name in common_loading_view, so renaming that id breaks the binding
     * without a compile error.
     */
    @BindView(name = "text")
    TextView text;

    int clicks;
    int dataReady;

    @BindClick(name = "text")
    public void onTextClicked(View view) {
        clicks++;
    }

    /**
     * Nothing to load; the page exists only to exercise binding and notifications.
     */
    @Override
    protected void initPage(Bundle extras) {
    }

    @Override
    protected void onDataReady(ModelNotifier model) {
        dataReady++;
    }
}
