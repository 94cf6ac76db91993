/*
 * The common surface of BaseFragment and Controller, so shared code can reach views, the launch
 * bundle and contexts, and start activities through either one.
 */
package com.talrizo.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface HostContext {
    Activity getActivity();
    Context getApplicationContext();
    Context getContext();
    View getView();
    Bundle getLaunchBundle();

    void startActivity(Intent intent);
    void startActivityForResult(Intent intent, int requestCode);
}
