/*
 * Embeds a Weex page for the host activity's promo banner inside this fragment's root view. Each
 * time arguments are merged it records the payment channel's start time and reloads. The child
 * fragment is replaced only when the url query parameter carried in the banner link differs from
 * the one already shown.
 */
package com.prilenor.tv.module.main;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.bean.Activity2;
import com.prilenor.tv.R;
import com.prilenor.tv.app.AppConfig;
import com.prilenor.tv.module.weex.CommonWeexFragment;

public class YogaWebViewFragment extends CommonWeexFragment {

    /**
     * Url currently shown, so repeated merges do not rebuild the same page.
     */
    private String currentUrl = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_yoga_payment_webview, container, false);
    }

    @Override
    protected void mergeArguments(Bundle arguments) {
        AppConfig.getInstance().getPaymentChannel().recordStartTime();
        loadWebFragment();
    }

    protected void loadWebFragment() {
        FragmentActivity mainActivity = getActivity();
        Activity2 activity2 = null;
        // Only a YogaMainActivity host supplies a banner; with any other host nothing is loaded.
        if (mainActivity instanceof YogaMainActivity) {
            activity2 = ((YogaMainActivity) mainActivity).getPromoBanner();
            String url = null;
            if (activity2 != null && ((YogaMainActivity) mainActivity).isWeexUrl(activity2)) {
                Uri uri = Uri.parse(activity2.getUrl());
                url = uri.getQueryParameter("url");
                if (currentUrl == null || !currentUrl.equals(url)) {
                    currentUrl = url;
                    Fragment weexFragment = CommonWeexFragment.createFragment(getContext(), CommonWeexFragment.class, currentUrl, null);
                    // commitAllowingStateLoss lets the replacement go through even after the
                    // activity has saved its state.
                    getChildFragmentManager().beginTransaction().replace(R.id.fragmentRootView, weexFragment).commitAllowingStateLoss();
                }
            }
        }
    }
}
