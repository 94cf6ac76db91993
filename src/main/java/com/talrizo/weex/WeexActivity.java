/*
 * Abstract base activity that owns one WXSDKInstance, forwards resume, pause, stop and destroy to
 * it, and fires global "resume" and "pause" events that page scripts can listen for. Subclasses
 * implement onDelayedStart, which runs one second after each onStart, and receive render callbacks
 * as the registered listener.
 */
package com.talrizo.weex;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;

@Deprecated
public abstract class WeexActivity extends AppCompatActivity implements IWXRenderListener {
    
    WXSDKInstance weexInstance;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weex_root);
        weexInstance = new WXSDKInstance(this);
        weexInstance.registerRenderListener(this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // The Handler is created on the main thread here, so onDelayedStart runs on the UI thread;
        // each start posts a new call, so it runs again after every restart of the activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onDelayedStart();
            }
        }, 1000);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(weexInstance!=null) {
            weexInstance.onActivityResume();
            weexInstance.fireGlobalEventCallback("resume", null);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if(weexInstance!=null) {
            weexInstance.onActivityPause();
            weexInstance.fireGlobalEventCallback("pause", null);
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if(weexInstance!=null) {
            weexInstance.onActivityStop();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(weexInstance!=null) {
            weexInstance.onActivityDestroy();
        }
    }
    
    protected abstract void onDelayedStart();
}
