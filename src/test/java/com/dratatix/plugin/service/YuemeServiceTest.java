package com.dratatix.plugin.service;

import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class YuemeServiceTest {

    @Test
    public void pluginCallsCrossTheBinderAndTheStandInRefuses() throws Exception {
        IBinder binder = Robolectric.buildService(PluginService.class).create().get()
                .onBind(new Intent("com.dratatix.plugin.service.IMyService"));
        // For a binder from the same process, asInterface returns the local stub, so the calls run
        // in-process.
        MyService service = MyService.Stub.asInterface(binder);

        JSONObject user = new JSONObject(service.sendRequest1("{\"SPID\":\"sp1\",\"SN\":\"\",\"STBID\":\"\"}"));
        // RESULT 1 is the refusal expected from each request, the empty SN and STBID included.
        assertEquals(1, user.getInt("RESULT"));
        JSONObject order = new JSONObject(service.sendRequest11("{\"SPID\":\"sp1\",\"FEE\":1990}"));
        assertEquals(1, order.getInt("RESULT"));
        assertEquals(1, service.sendRequest13("a", "b", "c"));
    }
}
