package com.pelraren.pay;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PelrarenQrTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each data field is a JSON string inside the reply. The tasks must hand on that inner
        // string as it stands.
        reply("/trade/code", "{\"code\":200,\"data\":\"{\\\"url\\\":\\\"http://127.0.0.1/q\\\",\\\"key\\\":\\\"K1\\\"}\"}");
        reply("/paid", "{\"code\":200,\"data\":\"{\\\"state\\\":1,\\\"is_callback\\\":1}\"}");
        reply("/paid-no-callback", "{\"code\":200,\"data\":\"{\\\"state\\\":1,\\\"is_callback\\\":0}\"}");
        reply("/refused", "{\"code\":40001,\"msg\":\"sign error\"}");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void reply(String path, final String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // The declared length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static class Recorder implements OnHttpCallback {
        String data;
        int code;
        String msg;

        @Override
        public void onSuccess(String data) {
            this.data = data;
        }

        @Override
        public void onError(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    @Test
    public void qrCodeRequestHandsOnTheQrData() {
        Recorder recorder = new Recorder();
        // run() is called directly, so the request finishes on the test thread before the
        // assertion.
        new QrCodeTask(url("/trade/code"), new SafeHttpCallback(recorder)).run();
        assertEquals("{\"url\":\"http://127.0.0.1/q\",\"key\":\"K1\"}", recorder.data);
    }

    @Test
    public void scanPollingSucceedsOnlyOncePaidAndCalledBack() {
        Recorder paid = new Recorder();
        // Success needs both state 1 and is_callback 1.
        new ScanRunner(url("/paid"), paid).poll();
        assertEquals("{\"state\":1,\"is_callback\":1}", paid.data);

        // paid but the merchant callback never completes: one more poll, then 201759
        Recorder noCallback = new Recorder();
        new ScanRunner(url("/paid-no-callback"), noCallback).poll();
        assertEquals(null, noCallback.data);
        assertEquals(201759, noCallback.code);

        Recorder refused = new Recorder();
        // A non-200 code and its msg must reach onError unchanged.
        new ScanRunner(url("/refused"), refused).poll();
        assertEquals(40001, refused.code);
        assertEquals("sign error", refused.msg);
    }
}
