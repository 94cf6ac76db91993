/*
 * Adapts a plain Context to HostContext, forwarding activity starts and context lookups to it and
 * finding the owning Activity by unwrapping ContextWrapper layers. The context field must be set
 * before any call, since every method except getLaunchBundle dereferences it.
 */
package com.talrizo.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.HostContext;

final class ContextHostContext implements HostContext {
    Context context;

    @Override
    public void startActivityForResult(Intent intent, int requestCode){
        if(context instanceof Activity){
            ((Activity)context).startActivityForResult(intent, requestCode);
        }else{
            // Without an Activity there is nowhere to return a result, so the intent starts
            // plainly and requestCode is dropped.
            context.startActivity(intent);
        }
    }
    @Override
    public void startActivity(Intent intent){
        context.startActivity(intent);
    }
    @Override
    public Activity getActivity(){
        if(context instanceof Activity) return (Activity)context;
        Context ctx = context;
        while(ctx instanceof ContextWrapper){
            Context newCtx = ((ContextWrapper)ctx).getBaseContext();
            // Stops when a wrapper returns itself as base, which would otherwise loop forever.
            if(newCtx==ctx)return null;
            if(newCtx instanceof Activity){
                return (Activity)newCtx;
            }
            ctx = newCtx;
        }
        return null;
    }
    @Override
    public Context getContext(){
        return context;
    }
    @Override
    public Context getApplicationContext(){
        return context.getApplicationContext();
    }
    @Override
    public Bundle getLaunchBundle(){
        return new Bundle();
    }
    @Override
    public View getView(){
        Activity activity = this.getActivity();
        return activity!=null ? activity.findViewById(android.R.id.content) : null;
    }
}
