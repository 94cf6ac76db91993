/*
 * Base screen for the app: it binds annotated views, clicks and controllers, builds a page model
 * whose updates re-render the screen through onDataReady on the main thread, and tracks whether
 * the whole app is active. In onCreate the steps are: object binding, preCreate and lockPortrait,
 * super.onCreate, postCreate, registration with AppManager, merging the launch extras, reading the
 * pay context, creating the page model, inflating the annotated root view, and finally initPage.
 * The static isAppActive and deactiveTimer are shared by every BaseActivity, so going active or
 * inactive happens once for the whole app, not once per screen. Lifecycle, back-press and
 * activity-result calls are passed on to the bound controllers in set order.
 */
package com.talrizo.core.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.R;
import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.data.OrderedSet;
import com.talrizo.core.data.PurchaseSource;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.net.CacheManager;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.thread.ThreadPools;
import com.talrizo.core.util.ImageLoader2;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.PermissionDispatcher;
import com.talrizo.core.util.TimerUtil;
import com.talrizo.core.util.ViewUtil2;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.TimerTask;

public abstract class BaseActivity<T extends ModelNotifier> extends AppCompatActivity implements HostContext, ModelNotifier.ModelListener {

    /**
     * Looked up lazily by getView and set back to null in onDestroy.
     */
    private View rootView;

    /**
     * Built on first use, reused for every later show, and dismissed in onDestroy.
     */
    private Dialog loadingDialog;

    /**
     * Set in onCreate from createPageData; this activity registers itself as the model's listener.
     */
    protected T pageData;

    /**
     * Static, so it holds the time of the last switch from inactive to active across all screens,
     * not per instance.
     */
    private static long activeStartTime;

    private long lastStartTime;

    /**
     * Static and shared: at most one background-timeout task is pending at a time, and it is
     * cancelled when the app becomes active again.
     */
    static TimerTask deactiveTimer;

    /**
     * Becomes true on the first onStart after the app was inactive; becomes false in an onStop
     * that finds the process no longer in the foreground.
     */
    protected static boolean isAppActive = false;

    protected boolean pendingFlag = false;

    /**
     * Read by the background timeout task on the top activity, so it must follow onResume and
     * onPause exactly.
     */
    protected boolean resumed = false;

    protected boolean started = false;

    /**
     * Starts as an empty PurchaseSource and is replaced in onCreate only when the launch extras
     * carry a parsable one.
     */
    private PurchaseSource payContext = new PurchaseSource();

    protected abstract void onDataReady(T bindViewModel);

    @Override
    public Activity getActivity() {
        return getSelf();
    }

    public BaseActivity getSelf() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    public HostContext asPageContext() {
        return this;
    }

    @Override
    public View getView() {
        if (this.rootView == null){
            // android.R.id.content is the frame that holds the layout set by setContentView.
            this.rootView = findViewById(android.R.id.content);
        }
        return this.rootView;
    }

    public PurchaseSource getPayContext() {
        return payContext;
    }

    protected Bundle launchExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AnnotationUtil.bindObj(this);

        // These hooks run before super.onCreate; any error they throw is swallowed so that
        // creation still goes on.
        try {
            preCreate();
            lockPortrait();
        } catch (Throwable th) {
        }

        super.onCreate(savedInstanceState);

        postCreate();

        AppManager.getInstance().addActivity(this);

        if (getActionBar() != null){
            hideProgressBar();
        }

        // Saved-state keys override intent extras that have the same name, so a recreated screen
        // sees its saved values.
        launchExtras = mergeExtras(savedInstanceState);

        PurchaseSource payContext = JsonUtils.fromJson(this.launchExtras.getString("KEY_O_PAY_CONTEXT"), PurchaseSource.class);
        // A null result leaves the default pay context in place.
        if(payContext != null){
            this.payContext = payContext;
        }

        this.pageData = createPageData(this.launchExtras);
        // If an override returns null, no listener is added and onDataReady later receives null.
        if (this.pageData != null) {
            this.pageData.addListener(this);
        }

        View rootView = AnnotationUtil.inflateRootView(this, this, null);
        // When no annotated layout exists, the subclass must set its own content view in initPage;
        // every setContentView override below runs the view, click and controller binding.
        if (rootView != null){
            setContentView(rootView);
        }

        try {
            // If initPage fails, the cache is trimmed, the error is logged, and the screen closes
            // rather than crashing.
            initPage(this.launchExtras);
        } catch (Throwable th) {
            CacheManager.getInstance().trim();
            ViewUtil2.logError("init", th);
            finish();
        }
    }

    protected abstract void initPage(Bundle paramBundle);

    @Override
    protected void onStart () {
        super.onStart();

        this.started = true;

        for(Controller controller : controllers){
            controller.onStart();
        }

        // When the app moves between its own screens, the next screen starts before the previous
        // one stops, so the flag is still true and this block runs only after a real return from
        // the background.
        if (!isAppActive){
            isAppActive = true;
            activeStartTime = System.currentTimeMillis();

            try {
                MobclickAgent.setScenarioType(AppManager.getInstance().getAppContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
            } catch (Exception e){
            }

            try {
                onAppActive();
            } catch (Throwable ex) {
                ViewUtil2.logError("onAppActive", ex);
            }
            AppManager.getInstance().setAppActive(true);
            EventBus.getInstance().post("NOTIFICATION_APP_ACTIVE", null);
        }

        lastStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();

        this.started = false;

        for(Controller controller : controllers){
            controller.onStop();
        }

        // Both checks are needed: a screen stopping while another screen of the app is in the
        // foreground must not mark the app inactive. isAppInForeground returns true when its check
        // fails, which keeps the app active.
        if (!isAppInForeground() && isAppActive ){
            isAppActive = false;
            try {
                onAppDeactive();
            } catch (Throwable ex) {
                ViewUtil2.logError("onAppDeactive", ex);
            }

            AppManager.getInstance().setAppActive(false);

            EventBus.getInstance().post("NOTIFICATION_APP_DEACTIVE", null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.resumed = true;

        // The analytics page is named after the runtime subclass, so each screen is reported on
        // its own.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());

        for(Controller controller : controllers){
            controller.onResume();
        }

        EventBus.getInstance().post("NOTIFICATION_ACTIVITY_RESUME", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);

        this.resumed = false;

        for(Controller controller : controllers){
            controller.onPause();
        }

        EventBus.getInstance().post("NOTIFICATION_ACTIVITY_PAUSE", this);
    }

    protected void onAppActive() {
        try {
            MobclickAgent.setCheckDevice(Build.VERSION.SDK_INT < 23);
        } catch (Exception ex) {
        }

        // A return within the timeout window cancels the pending background timeout.
        if (this.deactiveTimer != null) {
            this.deactiveTimer.cancel();
            this.deactiveTimer = null;
        }
        try {
            AppHelper.onAppActive(getApplicationContext());
        } catch (Throwable th) {
        }
    }

    protected void onAppDeactive() {

        // Cache flush, trim, save and image-memory release run on a background pool, each step in
        // its own try so one failure does not skip the others.
        ThreadPools.executeScheduled(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheManager.getInstance().flush();
                } catch (Exception ex) {
                }

                try {
                    CacheManager.getInstance().trim();
                } catch (Exception ex) {
                }

                try {
                    SimpleCache.getInstance().save();
                } catch (Exception ex) {
                }

                try {
                    ImageLoader2.clearImageMemory(getContext());
                } catch (Exception ex) {
                }
            }
        });

        // Any earlier timer is cancelled before a new one replaces it, so only the latest
        // background period counts.
        if (this.deactiveTimer != null) {
            this.deactiveTimer.cancel();
        }
        // runs once the app has stayed in the background for ten minutes
        this.deactiveTimer = new TimerTask() {
            @Override
            public void run() {
                Activity activity = AppManager.getInstance().getTopActivity();
                // The timeout takes effect only if the top screen is a BaseActivity that is not
                // resumed and the app is still inactive; otherwise the task does nothing.
                if ((activity != null) && ((activity instanceof BaseActivity))) {
                    BaseActivity activity2 = (BaseActivity)activity;
                    if ((!activity2.resumed) && (!BaseActivity.isAppActive)) {
                        AppManager.getInstance().onBackgroundTimeout();
                    }
                }
            }
        };
        TimerUtil.schedule(this.deactiveTimer, 600000L);
        try {
            AppHelper.onAppDeactive(getApplicationContext());
        } catch (Throwable th) {
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader2.clearImageMemory(getContext());
        CacheManager.getInstance().trim();
        System.gc();
    }

    protected void lockPortrait() {
        setRequestedOrientation(1);
    }

    protected void preCreate(){

    }

    protected void postCreate(){

    }

    @Override
    protected void onDestroy() {

        // Each cleanup stage has its own try, so a failure in unbinding or in replacing the view
        // never stops super.onDestroy or the removal from AppManager.
        try{
            AnnotationUtil.unbindClick(this, getView());
            AnnotationUtil.unbindView(this);
            AnnotationUtil.unbindObj(this);
            AnnotationUtil.unbindController(this);
        }catch(Throwable e){
            ViewUtil2.logError("onDestory::unbind", e);
        }

        try {
            // Replacing the layout with an empty view detaches the old view tree from the window.
            setContentView(new View(BaseActivity.this));
        }catch (Throwable e){
        }

        try {
            super.onDestroy();
        } catch (Throwable e){
            ViewUtil2.logError("onDestory", e);
        }

        AppManager.getInstance().removeActivity(this);
        this.rootView = null;
        try{
            if(this.loadingDialog != null) {
                this.loadingDialog.dismiss();
                this.loadingDialog = null;
            }
        }catch (Exception ex){

        }
    }

    @Override
    public void onBackPressed() {
        // The first controller that consumes the press stops it; the default back action runs only
        // when none of them does.
        for(Controller controller : controllers){
            if(controller.consumeBackPressed()){
                return;
            }
        }
        try {
            super.onBackPressed();
        }catch(Exception ex){
        }
    }

    @BindClick(name = {"back", "backButton"})
    public final void onBackClicked(View view) {
        try {
            onBackPressed();
        }catch(Exception ex){
        }
    }

    @BindClick(name = {"back", "backButton"})
    public final void onBackButtonClicked(View view) {
        try {
            onBackPressed();
        }catch(Exception ex){
        }
    }

    public void onExitClicked(View view) {
        finish();
    }

    public final void onOpClicked(View view) {
    }

    public void onTitleClicked(View view) {
        ViewUtil2.scrollToTop(findViewById(android.R.id.content));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // The home button's action view may be null; onBackClicked does not use its argument.
            onBackClicked(item.getActionView());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void showLoading() {
        showLoading(true);
    }

    /**
     * The flag is inverted into cancelable: showLoading() gives a dialog with no message that
     * cannot be dismissed by the user.
     */
    public void showLoading(boolean intercept) {
        showLoadingDialog("", !intercept);
    }

    public void showLoadingWithMessage(String message, boolean intercept) {
        showLoadingDialog(message, !intercept);
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    private void showLoadingDialog(final String message, final boolean cancelable) {
        MainThread.runOnMainThread(new Runnable()
        {
            @Override
            public void run()  {
                try {
                    // The dialog is set up once with a transparent background; later calls only
                    // update cancelability, the message and visibility.
                    if(BaseActivity.this.loadingDialog == null)
                    {
                        BaseActivity.this.loadingDialog = new Dialog(BaseActivity.this.getSelf());
                        BaseActivity.this.loadingDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);

                        BaseActivity.this.loadingDialog.getWindow().requestFeature(1);
                        BaseActivity.this.loadingDialog.setContentView(R.layout.common_loading_view);
                        BaseActivity.this.loadingDialog.setCanceledOnTouchOutside(false);
                        BaseActivity.this.loadingDialog.setCancelable(false);
                    }
                    BaseActivity.this.loadingDialog.setCanceledOnTouchOutside(cancelable);
                    BaseActivity.this.loadingDialog.setCancelable(cancelable);
                    TextView tv = (TextView)BaseActivity.this.loadingDialog.findViewById(R.id.text);
                    tv.setText(message);
                    // A null or empty message hides the text view, so the dialog shows only the
                    // loading layout.
                    tv.setVisibility(message != null && message.length() != 0 ? View.VISIBLE : View.GONE);

                    BaseActivity.this.loadingDialog.show();
                }catch (Throwable th){

                }
            }
        });
    }

    private void dismissLoadingDialog()
    {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The dialog is dismissed but kept, so the next showLoading reuses it.
                    if (BaseActivity.this.loadingDialog != null) {
                        BaseActivity.this.loadingDialog.dismiss();
                    }

                }catch (Throwable th){

                }
            }
        });
    }

    public void hideProgressBar() {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity.this.setProgressBarIndeterminateVisibility(false);
            }
        });
    }

    public boolean isAppInForeground() {
        try {
            ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            String applicationName = getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();
            // No process list means the app is treated as not in the foreground.
            if (appProcesses == null){
                return false;
            }

            // True only when some running process has this package name and foreground importance.
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(applicationName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception ex) {
            return true;
        }

        return false;
    }

    public void showResultError(final BaseResponse error) {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ViewUtil2.showError(getSelf(), error);
            }
        });
    }

    public void onBackgroundClicked(View v) {
        ViewUtil2.hideKeyboard(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            // Copies the launch extras into the saved state so mergeExtras can rebuild them after
            // recreation; any failure is ignored.
            outState.putAll(getIntent().getExtras());
        } catch (Exception ex) {

        }
    }

    protected Bundle mergeExtras(Bundle savedInstanceState) {
        Bundle resultBundle = null;
        try {
            // The result is never null: it falls back to the saved state, then to an empty Bundle,
            // when the intent extras are missing or reading them fails.
            resultBundle = getIntent().getExtras();
            if(resultBundle == null){
                resultBundle = new Bundle();
            }
            if(savedInstanceState != null){
                resultBundle.putAll(savedInstanceState);
            }
        } catch (Exception e) {
            resultBundle = savedInstanceState;
            if(resultBundle == null){
                resultBundle = new Bundle();
            }
        }
        return resultBundle;
    }

    protected T createPageData(Bundle extras){
        T q = null;
        try {
            // Because of erasure the cast is not checked here; a subclass that needs a more
            // specific model overrides this method.
            q = (T)new ModelNotifier();
        } catch (Exception ex) {
        }
        return q;
    }

    protected final void reloadData() {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Re-renders the current model on the main thread without waiting for a model
                    // event; errors from onDataReady are swallowed.
                    onDataReady(BaseActivity.this.pageData);
                }catch(Throwable ex){

                }
            }
        });
    }

    @Override
    public void onModelUpdated() {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Model updates may arrive on any thread, so rendering is always posted to the
                    // main thread.
                    BaseActivity.this.onDataReady(BaseActivity.this.pageData);
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    public void onModelStatus(int taskId) {
        // The task id is ignored; any status change triggers a full re-render.
        onModelUpdated();
    }

    @Override
    public void onModelError(final BaseResponse error) {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ViewUtil2.showError(getContext(), error);
            }
        });
    }
    
    public void applyFadeTransition() {
        overridePendingTransition(17432576, 17432577);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Results are passed to PermissionDispatcher on the main thread after the
                // framework's own handling.
                PermissionDispatcher.dispatchResults(requestCode, permissions, grantResults);
            }
        });
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        // Binding must follow super.setContentView because it needs the inflated views; each
        // content change also appends any newly bound controllers.
        AnnotationUtil.bindClick(this);
        AnnotationUtil.bindView(this);
        controllers.addAll(AnnotationUtil.bindController(this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        AnnotationUtil.bindView(this);
        AnnotationUtil.bindClick(this);

        controllers.addAll(AnnotationUtil.bindController(this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        AnnotationUtil.bindView(this);
        AnnotationUtil.bindClick(this);

        controllers.addAll(AnnotationUtil.bindController(this));
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
        AnnotationUtil.bindView(this);
        AnnotationUtil.bindClick(this);

        controllers.addAll(AnnotationUtil.bindController(this));
    }

    /**
     * Filled by each setContentView or addContentView; it receives lifecycle, back-press and
     * activity-result calls in set order.
     */
    OrderedSet<Controller> controllers = new OrderedSet<Controller>();

    public OrderedSet<Controller> getControllers(){
        return controllers;
    }

    @Override
    public Bundle getLaunchBundle(){
        return launchExtras;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for(Controller c : getControllers()){
            try{
                // An exception from one controller is logged, the other controllers still get the
                // result, and super runs last.
                c.dispatchActivityResult(requestCode, resultCode, data);
            }catch(Exception ex){
                ViewUtil2.logError("Controller, onActivityResult", ex);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
