package com.letv.core.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class TimeProviderTest {

    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free loopback port. The URL is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Length -1 sends no body, only the status and headers, which include the Date
                // header that HttpServer adds.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Object[] sync() throws InterruptedException {
        // Slot 0 holds the error code and slot 1 the clock. The error code doubles as the done
        // flag, so it must always be delivered.
        final Object[] result = new Object[2];
        new TimeProvider(url).syncTime(new TimeCallback() {
            @Override
            public void onResult(int errorCode, SyncClock clock) {
                result[0] = errorCode;
                result[1] = clock;
            }
        });
        // 500 rounds of 10 ms bound the wait at about 5 s, idling the main looper in case the
        // result is posted there.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    public void takesTheTimeFromTheServersDateHeader() throws Exception {
        Object[] result = sync();
        assertEquals(TimeErrorCode.TIME_ERROR_OK, result[0]);
        SyncClock clock = (SyncClock) result[1];
        assertTrue(clock.isValid());
        // the Date header has whole seconds
        assertTrue(Math.abs(clock.currentTimeMillis() - System.currentTimeMillis()) < 3000);
    }

    @Test
    public void failsWhenTheServerDoesNotAnswer() throws Exception {
        // Stopping the server first makes the fetch fail. The callback still gets a clock object,
        // but an invalid one.
        server.stop(0);
        Object[] result = sync();
        assertEquals(TimeErrorCode.TIME_ERROR_FETCH_ERROR, result[0]);
        assertFalse(((SyncClock) result[1]).isValid());
    }
}
