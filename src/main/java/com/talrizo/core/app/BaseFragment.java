/*
 * A base fragment that ties a screen to an observable model and to annotation-bound views, clicks
 * and child controllers. onCreate merges the saved state with the arguments into args, keeps or
 * creates the model and registers itself as its listener. onActivityCreated then re-merges args
 * and calls onInitData. Binding happens in onViewCreated and is undone in onDestroyView, and in
 * between the start, resume, pause and stop callbacks are forwarded to the bound controllers.
 * Model callbacks are moved to the main thread, where they call onBindModel.
 */
package com.talrizo.core.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.data.OrderedSet;
import com.talrizo.core.data.PurchaseSource;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.PermissionDispatcher;
import com.talrizo.core.util.ViewUtil2;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class BaseFragment<T extends ModelNotifier> extends Fragment implements HostContext, ModelNotifier.ModelListener {

    protected Bundle args;
    protected T model;

    protected abstract void onInitData(Bundle data);
    protected abstract void onBindModel(T model);

    /**
     * Falls back to the activity recorded in onActivityCreated, so after detaching this can still
     * return that activity until it is collected. Before onActivityCreated the result is null.
     */
    public Activity getAttachedActivity() {
        Activity a = getActivity();
        if (a == null) {
            a = this.weakActivity.get();
        }
        return a;
    }

    /**
     * Null unless the host is a BaseActivity.
     */
    public PurchaseSource getDataCenter() {
        Activity a = getAttachedActivity();
        return (a instanceof BaseActivity) ? ((BaseActivity) a).getPayContext() : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only top-level fragments are retained, because Android does not allow nested fragments
        // to be retained. A retained instance keeps its model across configuration changes.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
        onPreCreate();
        // args is merged here and merged again in onActivityCreated, so subclasses can read it in
        // onPreCreate's successors as early as createModel.
        this.args = mergeArguments(savedInstanceState);
        // An existing model is kept rather than replaced.
        this.model = this.model != null ? this.model : createModel(this.args);
        if (this.model != null) {
            // The model holds only a weak reference to this fragment.
            this.model.addListener(this);
        }
    }

    protected void onPreCreate() {

    }


    private boolean started;

    @Override
    public void onStart() {
        // The first start skips onRestart. Every later start calls it before super.onStart.
        if (started) {
            onRestart();
        }
        started = true;
        super.onStart();

        for (Controller c : controllers) {
            c.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (Controller c : controllers) {
            c.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The page is reported under its simple class name, and analytics failures are
            // ignored.
            MobclickAgent.onPageStart(getClass().getSimpleName());
        } catch (Exception e) {

        }
        for (Controller c : controllers) {
            c.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        } catch (Exception e) {

        }
        for (Controller c : controllers) {
            c.onPause();
        }
    }

    protected void onRestart() {

    }

    /**
     * Null when there is no view yet or it has been destroyed.
     */
    public View findView(int id) {
        View v = null;
        try {
            v = getView().findViewById(id);
        } catch (Exception e) {
        }
        return v;
    }

    public void showProgress() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading();
        }
    }

    public void setProgressVisible(boolean visible) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading(visible);
        }
    }

    public void hideProgress() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading();
        }
    }

    @Override
    public Context getContext() {
        // Returns the activity, so the result is null while detached.
        return getActivity();
    }

    @Override
    public Context getApplicationContext() {
        // Needs an attached activity.
        return getActivity().getApplicationContext();
    }

    public HostContext getHostContext() {
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return AnnotationUtil.inflateRootView(inflater.getContext(), this, container);
    }

    private WeakReference<Activity> weakActivity = new WeakReference<Activity>(null);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Remembered weakly for getAttachedActivity once getActivity turns null.
        weakActivity = new WeakReference<Activity>(getActivity());
        try {
            this.args = mergeArguments(savedInstanceState);
            // Errors from the subclass are logged instead of thrown, so a failing init does not
            // crash the host.
            onInitData(this.args);
        } catch (Throwable t) {
            ViewUtil2.logError("init", t);
        }

    }

    OrderedSet<Controller> controllers = new OrderedSet<Controller>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Objects, views and clicks are bound first, then the annotated controllers are collected
        // so their lifecycle calls can be forwarded.
        AnnotationUtil.bindObj(this);
        AnnotationUtil.bindView(this, view);
        AnnotationUtil.bindClick(this, view);

        controllers.addAll(AnnotationUtil.bindController(this));
    }

    @Override
    public void onDestroyView() {
        // Unbinding runs before super.onDestroyView, while getView still returns the view.
        AnnotationUtil.unbindClick(this, getView());
        AnnotationUtil.unbindView(this);
        AnnotationUtil.unbindObj(this);
        AnnotationUtil.unbindController(this);

        controllers.clear();

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The arguments are copied into the saved state, so they survive even if the framework
        // restores only outState.
        super.onSaveInstanceState(outState);
        try {
            Bundle b = getArguments();
            if (b != null) {
                outState.putAll(b);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Arguments overwrite saved keys of the same name, and the saved bundle itself is modified and
     * returned. For example, saved {page=2} plus arguments {page=1} gives page=1. With neither
     * bundle present an empty one is returned, so args is never null.
     */
    private Bundle mergeArguments(Bundle savedInstanceState) {
        Bundle localArgs = getArguments();

        if(savedInstanceState!=null && localArgs!=null) {
            savedInstanceState.putAll(localArgs);
        }

        if (savedInstanceState != null) {
            return savedInstanceState;
        } else if (localArgs != null) {
            return localArgs;
        } else {
            return new Bundle();
        }
    }

    /**
     * The cast is unchecked under erasure, so this returns a plain ModelNotifier whatever T is.
     */
    protected T createModel(Bundle args) {
        try {
            return (T) new ModelNotifier();
        }catch(Exception e) {
            return null;
        }
    }

    /**
     * Binds only while a view exists. Exceptions from onBindModel are swallowed.
     */
    public final void refreshModel() {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View v = getView();
                    if(v!=null) {
                        onBindModel(model);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onModelUpdated() {
        // Unlike refreshModel, this does not check for a view first.
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onBindModel(model);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onModelStatus(int status) {
        // The status code is ignored and handled as a plain update.
        onModelUpdated();
    }


    @Override
    public void onModelError(final BaseResponse response) {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ViewUtil2.showError(getContext(), response);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are handed to PermissionDispatcher on the main thread, after the framework call.
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PermissionDispatcher.dispatchResults(requestCode, permissions, grantResults);
            }
        });
    }


    @BindClick
    public void onBackClicked(View v) {
        try {
            // Does nothing while detached, because the failure is swallowed.
            getActivity().onBackPressed();
        } catch (Exception e) {
        }
    }

    @BindClick
    public void onBackButtonClicked(View v) {
        try {
            getActivity().onBackPressed();
        } catch (Exception e) {
        }
    }

    @BindClick
    public void onExitClicked(View v) {
    }

    @BindClick
    public void onOpClicked(View v) {

    }

    @BindClick
    public void onTitleClicked(View v) {
        // findView returns null when the fragment's view has no android.R.id.content.
        ViewUtil2.scrollToTop(findView(android.R.id.content));
    }

    @Override
    public Bundle getLaunchBundle() {
        // Null before onCreate has merged the arguments.
        return this.args;
    }
}
