package com.lenovo.leos.push;

import android.content.Context;
import android.text.format.Time;

import com.lenovo.device.DeviceProviders;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PsAuthenServiceLTest {

    private static final String RID = "appstore.lps.lenovo.com";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DeviceProviders.PushSetting.class, DeviceProviders.PushSetting.AUTHORITY);
    }

    /** A Lenovo user logged in with a service ticket saved secondsAgo with the given TTL. */
    private void loggedInWithTicket(long secondsAgo, long ttl) {
        Time now = new Time();
        now.setToNow();
        PsPushUserData.setValue(context, "LenovoUser", "IsLogon", "1");
        PsPushUserData.setValue(context, "LenovoUser", RID + "st", "ST-1");
        PsPushUserData.setValue(context, "LenovoUser", RID + "time", String.valueOf(now.toMillis(false) / 1000 - secondsAgo));
        PsPushUserData.setValue(context, "LenovoUser", RID + "ttl", String.valueOf(ttl));
    }

    @Test
    public void theRegisteredPushAccountComesBackWithThePasswordItWasRegisteredWith() throws Exception {
        final String[] posted = new String[1];
        HttpServer uss = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        uss.createContext("/", exchange -> {
            posted[0] = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] body = "pid=P-77".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        uss.start();
        try {
            Time now = new Time();
            now.setToNow();
            PsPushUserData.setValue(context, PsPushUserData.SID_URL, "ussurl", "http://127.0.0.1:" + uss.getAddress().getPort() + "/");
            PsPushUserData.setValue(context, PsPushUserData.SID_URL, "usstime", String.valueOf(now.toMillis(false) / 1000));
            PsPushUserData.setValue(context, PsPushUserData.SID_URL, "ussttl", "3600");

            String reply = PsUserServerRequest.registerAccount(context);
            String password = posted[0].substring("password=".length(), posted[0].indexOf('&'));
            assertEquals("pid=P-77&password=" + password, reply);
        } finally {
            uss.stop(0);
        }
    }

    @Test
    public void aTicketIsReusedUntilAnHourBeforeItsTtlEnds() {
        assertNull(PsAuthenServiceL.getStData(context, RID, false));
        assertEquals("USS-0202", PsAuthenServiceL.getLastErrorString()); // nobody logged in

        loggedInWithTicket(0, 3 * 3600);
        assertEquals(PsAuthenServiceL.LENOVOUSER_LOGON, PsAuthenServiceL.getStatus(context));
        assertEquals("ST-1", PsAuthenServiceL.getStData(context, RID, false));
        assertEquals("", PsAuthenServiceL.getLastErrorString());
        loggedInWithTicket(2 * 3600 - 10, 3 * 3600);
        assertEquals("ST-1", PsAuthenServiceL.getStData(context, RID, false));

        // within the last hour of its TTL the ticket is asked for anew, and no login ticket is left
        loggedInWithTicket(2 * 3600 + 10, 3 * 3600);
        assertNull(PsAuthenServiceL.getStData(context, RID, false));
        assertEquals("USS-0202", PsAuthenServiceL.getLastErrorString());
        // renewing never takes the cached ticket
        loggedInWithTicket(0, 3 * 3600);
        assertNull(PsAuthenServiceL.getStData(context, RID, true));
    }
}
