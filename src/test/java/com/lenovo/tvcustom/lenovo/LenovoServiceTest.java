package com.lenovo.tvcustom.lenovo;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.lenovo.device.DeviceProviders;
import com.lenovo.leos.push.PsAuthenServiceL;
import com.lenovo.leos.push.PsPushUserData;
import com.lenovo.tvcustom.data.TVUserData;
import com.prilenor.tv.server.BackendServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LenovoServiceTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DeviceProviders.PushSetting.class, DeviceProviders.PushSetting.AUTHORITY);
        Robolectric.setupContentProvider(DeviceProviders.TvUserDb.class, DeviceProviders.TvUserDb.AUTHORITY);
    }

    @Test
    public void theLenovoUserSignInIsRefused() throws Exception {
        // the TV's push settings name this machine as the account server
        BackendServer backend = BackendServer.start(BackendServer.configuredPort());
        Time now = new Time();
        now.setToNow();
        PsPushUserData.setValue(context, PsPushUserData.SID_URL, "ussurl", "http://127.0.0.1:" + backend.getPort() + "/");
        PsPushUserData.setValue(context, PsPushUserData.SID_URL, "usstime", String.valueOf(now.toMillis(false) / 1000));
        PsPushUserData.setValue(context, PsPushUserData.SID_URL, "ussttl", "3600");
        try {
            String result = LenovoService.loginUser(context, "13800000000", "secret", null);
            assertEquals("USS-0404", result);
        } finally {
            backend.stop();
        }
        assertEquals(PsAuthenServiceL.LENOVOUSER_LOGOUT, PsAuthenServiceL.getStatus(context));
        assertNull(LenovoService.getLenovoUserCache(context));
    }

    @Test
    public void logoutForgetsTheUserAndItsWeiboAndVodData() {
        PsPushUserData.setValue(context, "LenovoUser", "IsLogon", "1");
        PsPushUserData.setValue(context, "LenovoUser", "UserName", "13800000000");
        TVUserData.setValue(context, TVUserData.TYPE_VOD, TVUserData.NAME_VODTOKEN, "vod-token");
        TVUserData.setValue(context, TVUserData.TYPE_WEIBO, TVUserData.NAME_WBACCESSTOKEN, "weibo-token");

        assertEquals(0, LenovoService.logout(context));

        assertEquals(PsAuthenServiceL.LENOVOUSER_LOGOUT, PsAuthenServiceL.getStatus(context));
        assertEquals("", TVUserData.getValue(context, TVUserData.TYPE_VOD, TVUserData.NAME_VODTOKEN));
        assertEquals("", TVUserData.getValue(context, TVUserData.TYPE_WEIBO, TVUserData.NAME_WBACCESSTOKEN));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("android.intent.action.lenovouser.logout", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void aValueStoredAsNullIsReplacedByTheNextOne() {
        TVUserData.setValue(context, TVUserData.TYPE_VOD, TVUserData.NAME_VODTOKEN, null);
        TVUserData.setValue(context, TVUserData.TYPE_VOD, TVUserData.NAME_VODTOKEN, "vod-token");
        assertEquals("vod-token", TVUserData.getValue(context, TVUserData.TYPE_VOD, TVUserData.NAME_VODTOKEN));
    }
}
