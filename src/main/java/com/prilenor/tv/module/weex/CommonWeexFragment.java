/*
 * Fragment form of the Weex page host: it records the payment channel's start time, then renders
 * the bundle's "url" entry.
 */
package com.prilenor.tv.module.weex;

import android.os.Bundle;

import com.prilenor.tv.app.AppConfig;
import com.prilenor.tv.app.BaseFragmentTvWeex;

public class CommonWeexFragment extends BaseFragmentTvWeex {

    @Override
    protected void mergeArguments(Bundle savedInstanceState) {
        AppConfig.getInstance().getPaymentChannel().recordStartTime();
        renderUrl(savedInstanceState.getString("url"));
    }
}
