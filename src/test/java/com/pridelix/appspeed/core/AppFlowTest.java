package com.pridelix.appspeed.core;

import android.os.Build;

import com.pridelix.appspeed.model.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    @Test
    public void autoStartChecksItsParametersThenFailsCleanlyWithoutTheNativeProxy() throws Exception {
        // an empty app key fails the parameter check
        assertEquals(-6, AppFlow.autoStart(RuntimeEnvironment.getApplication(), " "));

        // every check passes; libwsld is not there, so the proxy core cannot start
        int code = AppFlow.autoStart(RuntimeEnvironment.getApplication(), "YOUR_APPSPEED_APP_ID");
        // The ABI is printed with the result because the -9 depends on whether the native library
        // loads on this host.
        System.out.println("CPU_ABI=" + Build.CPU_ABI + " autoStart=" + code);
        assertEquals(-9, code);
        // A failed start must leave the flow not started and the lifecycle state UNKNOWN.
        assertFalse(AppFlow.isStarted());
        assertEquals(AppState.LifecycleState.UNKNOWN, AppState.getInstance().getLifecycleState());
    }
}
