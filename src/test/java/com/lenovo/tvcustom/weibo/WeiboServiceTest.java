package com.lenovo.tvcustom.weibo;

import android.content.Context;

import com.lenovo.device.DeviceProviders;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WeiboServiceTest {

    @Test
    public void aRefusedWeiboLoginBindsNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DeviceProviders.TvUserDb.class, DeviceProviders.TvUserDb.AUTHORITY);
        // Capacity 1: a second callback would make add throw, so the listener is expected to fire
        // once.
        final BlockingQueue<String> results = new ArrayBlockingQueue<>(1);

        WeiboService.bindWeibo(context, "someone@example.com", "secret", new WeiboService.OnAuthenListener() {
            @Override
            public void onFinished(boolean result, String tag) {
                results.add(result + " " + tag);
            }
        });

        // poll waits up to 5 s because the answer may come from another thread. null here means no
        // answer at all.
        assertEquals("false " + WeiboService.USERNAME_PASSWORD_ERROR, results.poll(5, TimeUnit.SECONDS));
        // A refused login leaves no Weibo token stored.
        assertNull(WeiboService.getWeiboLocalToken(context));
    }
}
