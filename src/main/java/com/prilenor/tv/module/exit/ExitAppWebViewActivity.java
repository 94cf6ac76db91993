/*
 * Web-page version of the exit confirmation. It reuses WebViewActivity with the exit_webview
 * layout and, after the parent's initPage, wires cancel to finish and confirm to
 * Navigator.loadStartupData. Initial focus goes to cancel.
 */
package com.prilenor.tv.module.exit;

import android.os.Bundle;
import android.view.View;

import com.prilenor.tv.R;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.module.webview.WebViewActivity;

public class ExitAppWebViewActivity extends WebViewActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.exit_webview;
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        super.initPage(savedInstanceState);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.loadStartupData(getContext());
            }
        });
        findViewById(R.id.cancel).requestFocus();
    }
}
