/*
 * Static download page: it inflates main_yoga_app_download, binds no data, and on init clears the
 * host's focus highlight, so the host activity must implement FocusActivity.
 */
package com.prilenor.tv.module.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.ModelNotifier;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseFragmentTV;
import com.prilenor.tv.app.FocusActivity;

public class AppDownloadFragment extends BaseFragmentTV {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_yoga_app_download, container, false);
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        ((FocusActivity) getActivity()).clearFocus();
    }

    @Override
    protected void onBindModel(ModelNotifier modelNotifier) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
