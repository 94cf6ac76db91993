/*
 * Hosts a Weex page whose URL is read from the bundle, recording the payment channel's start time
 * before rendering and refreshing user status on every resume.
 */
package com.prilenor.tv.module.weex;

import android.os.Bundle;

import com.prilenor.tv.app.AppConfig;
import com.prilenor.tv.app.BaseActivityTvWeex;

public class CommonWeexActivity extends BaseActivityTvWeex {

    @Override
    protected void initWeexPage(Bundle savedInstanceState) {
        AppConfig.getInstance().getPaymentChannel().recordStartTime();
        // savedInstanceState must be non-null here, or getString throws.
        renderUrl(savedInstanceState.getString("url"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUserStatus();
    }
}
