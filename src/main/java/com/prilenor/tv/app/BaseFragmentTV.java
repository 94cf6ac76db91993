/*
 * Base for TV fragments that adds shared page chrome and member product loading. Once the activity
 * is created, it shows or hides the environment watermark and loads the default background into
 * main_bg. Membership and TV-type checks are delegated to the hosting activity, which must be a
 * BaseActivityTV. loadMemberInfoOptional fetches the member product list through ProductCache,
 * picks the category from member state and app config, and relays the response to the caller's
 * callback.
 */
package com.prilenor.tv.app;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseFragment;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.ProductListResponse;
import com.talrizo.core.member.MemberActivityManager;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.a.product.ProductCache;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.prilenor.tv.R;

import java.util.List;

public abstract class BaseFragmentTV<T extends ModelNotifier> extends BaseFragment<T> {

    @Override
    protected void onPreCreate() {
        try {
            // A failure while initializing Navigator is ignored so that fragment creation
            // continues.
            Navigator.initApp(AppManager.getInstance().getAppContext());
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            View view = findView(R.id.appWaterMark);
            if (view != null) {
                // the watermark is only shown in environments 2 and 3
                boolean isMark = !AppManager.getInstance().getEnvName().equals(AppInfo.environments[2]) && !AppManager.getInstance().getEnvName().equals(AppInfo.environments[3]);
                view.setVisibility(isMark ? View.GONE : View.VISIBLE);
            }
        } catch (Exception e) {
        }

        // Runs even when the watermark step fails, since that step's exceptions are swallowed.
        loadBackground();
    }

    public void hideRootView() {
        View rootView = findView(R.id.fragmentRootView);
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void showRootView() {
        View rootView = findView(R.id.fragmentRootView);
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    protected void loadBackground() {
        View main_bg = findView(R.id.main_bg);
        // Only a LazyLoadingImageView can load the image; any other view under main_bg, or no
        // view, is left alone.
        if (main_bg instanceof LazyLoadingImageView) {
            LazyLoadingImageView main_bg_ = (LazyLoadingImageView) main_bg;
            main_bg_.loadImageDefault("ft-info/tv_main_bg_2210.jpg", "");
        }
    }

    public boolean isMember() {
        // The membership flag is whatever the host activity's dismissLoadingDialog call returns.
        return ((BaseActivityTV) getActivity()).dismissLoadingDialog();
    }


    @Deprecated
    public boolean isMiLightTV() {
        return ((BaseActivityTV) getActivity()).isMiLightTV();
    }

    public void loadMemberInfo(final ApiTask.TypedCallback<ProductListResponse> callback) {
        loadMemberInfoOptional(callback, true);
    }

    public void loadMemberInfoOptional(final ApiTask.TypedCallback<ProductListResponse> callback, boolean showProgress) {
        List<Product2> productList = ProductCache.getInstance().getSortedProducts();
        // The load runs only when the cache has no sorted products. With a filled cache, it
        // reloads only for an active member activity; otherwise nothing is fetched and the
        // callback is never called.
        if (productList == null || productList.size() <= 0) {
            if (showProgress) {
                showProgress();
            }

            // An active member activity's category overrides every other choice. Otherwise a
            // member keeps the TV member category, and a non-member uses the JSDX or Qianxun
            // category when the config says so, falling back to the TV member category. For
            // example, a non-member with isJsdxMember true and no member activity loads
            // CATEGORY_ID_JSDX_TV_MEMBER.
            long cat = Product2.CATEGORY_ID_TV_MEMBER;
            if (isMember()) {
                cat = Product2.CATEGORY_ID_TV_MEMBER;
            } else {
                if (AppConfig.getInstance().isJsdxMember()) {
                    cat = Product2.CATEGORY_ID_JSDX_TV_MEMBER;
                } else if (AppConfig.getInstance().isQianxunMember()) {
                    cat = Product2.CATEGORY_ID_QIANXUN_TV_MEMBER;
                }
            }


            long cat_ = MemberActivityManager.getInstance().isMember() ? MemberActivityManager.getInstance().getMemberCat() : cat;
            ProductCache.getInstance().loadProductByProgramId(this.getContext(), cat_, new ApiTask.TypedCallback<ProductListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 http, ProductListResponse resp) {
                    // Progress is hidden on every response, successful or not, and the callback
                    // receives the response unchanged.
                    hideProgress();
                    if (BaseResponse.isSuccess(resp)) {
                    }
                    if (callback != null) {
                        callback.onTypedResponse(request, http, resp);
                    }
                }
            });

        } else {
            if (MemberActivityManager.getInstance().isMember()) {
                // This reload shows progress regardless of the showProgress flag.
                showProgress();
                long cat = MemberActivityManager.getInstance().getMemberCat();
                ProductCache.getInstance().loadProductByProgramId(this.getContext(), cat, new ApiTask.TypedCallback<ProductListResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 http, ProductListResponse resp) {
                        hideProgress();
                        if (BaseResponse.isSuccess(resp)) {
                        }
                        if (callback != null) {
                            callback.onTypedResponse(request, http, resp);
                        }
                    }
                });
            }
        }
    }


}
