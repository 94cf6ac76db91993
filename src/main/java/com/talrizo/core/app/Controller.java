/*
 * A view-scoped piece of a screen that binds annotated members to a container view and forwards
 * calls to its hosting activity. attach stores the view and arguments, binds views, clicks,
 * objects and child controllers, then calls onViewAttached and onInitData. detach undoes these in
 * reverse and clears the view, and while detached getActivity, getContext and
 * getApplicationContext return null. The host forwards lifecycle calls, and it must pass activity
 * results to dispatchActivityResult, which only lets through request codes this controller
 * started.
 */
package com.talrizo.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.data.OrderedSet;
import com.talrizo.core.data.PurchaseSource;
import com.talrizo.core.thread.MainThread;

import java.util.HashSet;
import java.util.Set;

public abstract class Controller implements HostContext {
    View view;
    Bundle args;
    /**
     * Request codes started through this controller. They are never removed, so a code stays
     * accepted after its result arrives.
     */
    Set<Integer> pendingRequestCodes = new HashSet<Integer>();
    boolean started;
    /**
     * Each controller gets its own PurchaseSource.
     */
    PurchaseSource dataCenter = new PurchaseSource();

    public abstract void onInitData(Bundle bundle);
    protected abstract void onRefresh();

    public void setVisibility(int visibility) {
        if (view == null) {
            return;
        }

        view.setVisibility(visibility);
    }

    /**
     * The view and arguments are set before binding so bound members can use getView. onInitData
     * runs last and sees the bound views.
     */
    public void attach(View container, Bundle data) {
        this.view = container;
        this.args = data;
        AnnotationUtil.bindView(this, container);
        AnnotationUtil.bindClick(this, container);
        AnnotationUtil.bindObj(this);

        controllers.addAll(AnnotationUtil.bindController(this));

        onViewAttached(view);

        onInitData(data);
    }

    protected void onViewAttached(View view) {}

    protected void onViewDetached(View view) {}

    public void detach() {
        // Called before unbinding, so bound views are still available.
        onViewDetached(view);

        AnnotationUtil.unbindView(this);
        AnnotationUtil.unbindClick(this, view);
        AnnotationUtil.unbindObj(this);
        AnnotationUtil.unbindController(this);

        controllers.clear();

        this.view = null;
    }

    /**
     * onRefresh runs on the main thread, and only while attached.
     */
    public final void refresh() {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                View view = getView();
                if(view!=null) {
                    onRefresh();
                }
            }
        });
    }

    OrderedSet<Controller> controllers = new OrderedSet<Controller>();

    public void onResume() { }

    public void onPause() { }

    /**
     * The first start skips onRestart, and every later start calls it.
     */
    public void onStart() {
        if (started) {
            onRestart();
        }
        started = true;
    }

    public void onStop() { }

    public void onRestart() { }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Activity.RESULT_CANCELED (0) and RESULT_OK (-1) are not tracked. For example, code 100
        // is recorded and code 0 is not, but the activity is started in both cases.
        if (requestCode != Activity.RESULT_CANCELED && requestCode != Activity.RESULT_OK) {
            pendingRequestCodes.add(requestCode);
        }
        Activity activity = getActivity();
        if (activity != null) {
            // The result goes to the activity, so it reaches onActivityResult only through
            // dispatchActivityResult.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingRequestCodes.contains(requestCode)) {
            onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public Activity getActivity() {
        // Null while detached.
        if (this.view == null) {
            return null;
        }

        Context context = this.view.getContext();
        // unwrap context wrappers until the hosting activity is found
        while (!(context instanceof Activity)) {
            // A context that is neither an Activity nor a wrapper cannot lead to one.
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public Context getApplicationContext() {
        return this.view == null ? null : this.view.getContext().getApplicationContext();
    }

    @Override
    public View getView() {
        return this.view;
    }

    @Override
    public Bundle getLaunchBundle() {
        return this.args;
    }

    public void showProgress() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading();
        }
    }

    public void hideProgress() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading();
        }
    }

    /**
     * Returns false by default, meaning the controller does not handle the back press.
     */
    public boolean consumeBackPressed() {
        return false;
    }

}
