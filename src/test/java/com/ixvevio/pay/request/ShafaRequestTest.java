package com.ixvevio.pay.request;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShafaRequestTest {

    private HttpServer server;
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; run reads the real one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply("/paid", "{\"success\":true,\"data\":\"11\"}");
        reply("/unpaid", "{\"success\":false,\"msg\":\"not paid\"}");
        server.start();
        // AsyncTask work now waits in executor until runAll, so each run is step by step and
        // repeatable.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void reply(String path, final String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // The length is the UTF-8 byte count, not the char count, so the body is sent whole.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Test
    public void signsTheQuerySortedByKeyIgnoringCase() {
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("A", "1");
        // md5("A=1&b=2" + secret)
        assertEquals("A=1&b=2&sign=4b494380087b6a88ed15df75521e8847", UrlSigner.buildSignedQuery(params, "s"));
    }

    @Test
    public void jsonTaskHandsOnTheDataOrTheServersRefusal() {
        final Object[] got = new Object[3];
        AsyncJsonTask.Callback2 callback = new AsyncJsonTask.Callback2() {
            @Override
            public void onSuccess(Object res) {
                got[0] = res;
            }

            @Override
            public void onError(int code, String msg, Throwable error) {
                got[1] = code;
                got[2] = msg;
            }
        };
        run("/paid", callback);
        // parseData turned the "11" in data into the Integer 11.
        assertEquals(11, got[0]);

        got[0] = null;
        run("/unpaid", callback);
        assertNull(got[0]);
        // The HTTP status 200 is passed as the code even though the server refused.
        assertEquals(200, got[1]);
        assertEquals("not paid", got[2]);
    }

    private void run(String path, AsyncJsonTask.Callback2 callback) {
        new AsyncJsonTask("http://127.0.0.1:" + server.getAddress().getPort() + path, callback) {
            @Override
            protected Object parseData(String data) {
                return Integer.parseInt(data);
            }
        }.execute();
        // runAll performs the request; idle then delivers the callback that was posted to the main
        // thread.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
