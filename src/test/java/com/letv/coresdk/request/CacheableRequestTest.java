package com.letv.coresdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.letv.coresdk.http.bean.LetvBaseBean;
import com.letv.coresdk.http.cache.CacheTrimmer;
import com.letv.coresdk.http.impl.HttpRequest;
import com.letv.coresdk.http.impl.LetvBaseParameter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CacheableRequestTest {

    /**
     * 30 × 60 × 1000 = 1,800,000 ms. This is the freshness window for both the request cache and
     * the trimmer.
     */
    private static final long HALF_HOUR = 30 * 60 * 1000L;

    private HttpServer server;
    /**
     * Atomic because the handler runs on the server's thread while the test reads the count.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private String url;
    private final List<Integer> results = new ArrayList<Integer>();

    static class Reply extends LetvBaseBean {
        Reply(int status, String msg) {
            resultStatus = status;
            message = msg;
        }
    }

    class ProgramsRequest extends CacheableRequest {
        ProgramsRequest(Context context) {
            super(context, new ResultCallback() {
                @Override
                public void callback(int resultCode, String message, String errorCode, LetvBaseBean data) {
                    results.add(resultCode);
                }
            });
        }

        @Override
        public LetvBaseBean parseResponse(String responseData) {
            try {
                JSONObject o = new JSONObject(responseData);
                // Malformed JSON is rethrown unchecked because parseResponse declares no checked
                // exception.
                return new Reply(o.getInt("resultStatus"), o.optString("message"));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public HttpRequest createRequest(LetvBaseParameter param) {
            return new HttpRequest(url, "programs", 8194) {
                @Override
                public StringBuilder buildParams() {
                    return new StringBuilder("page=1");
                }

                // The key ignores the parameters, so every call in this test maps to the same
                // single cache file.
                @Override
                public String getCacheKey() {
                    return url + "?page=1";
                }
            };
        }

        @Override
        protected boolean isSynchronous() {
            return true;
        }
    }

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                hits.incrementAndGet();
                byte[] body = "{\"resultStatus\":1,\"message\":\"ok\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // Any path reaches the handler registered at "/".
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/programs";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Waits for the background cache write, which leaves the entry fresh. */
    private File awaitFreshEntry(File dir) throws InterruptedException {
        // 300 rounds of 10 ms, about 3 s. A back-dated entry never passes the freshness check, so
        // a match means the file was written again.
        for (int i = 0; i < 300; i++) {
            File[] files = dir.listFiles();
            if (files != null && files.length == 1
                    && System.currentTimeMillis() - files[0].lastModified() < HALF_HOUR) {
                return files[0];
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no cache entry written in " + dir);
    }

    @Test
    public void cachesTheReplyUntilItExpiresAndTrimsOldEntries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "httpcache");
        ProgramsRequest request = new ProgramsRequest(context);

        // The first call misses the cache and hits the server once.
        request.execute2(new LetvBaseParameter(), true);
        assertEquals(1, hits.get());
        File entry = awaitFreshEntry(dir);

        // fresh: answered from the cache
        request.execute2(new LetvBaseParameter(), true);
        assertEquals(1, hits.get());

        // older than the 30 minutes: fetched again, and cached anew
        entry.setLastModified(System.currentTimeMillis() - HALF_HOUR - 60000);
        request.execute2(new LetvBaseParameter(), true);
        assertEquals(2, hits.get());
        entry = awaitFreshEntry(dir);

        // without the cache flag, always fetched
        request.fetch(new LetvBaseParameter());
        // fetch always goes to the server. Four calls gave four callbacks, the cache hit included,
        // all with code 0.
        assertEquals(3, hits.get());
        assertEquals(4, results.size());
        for (int code : results) {
            assertEquals(0, code);
        }

        // the trimmer deletes entries older than its age and keeps fresh ones
        CacheTrimmer trimmer = new CacheTrimmer(dir.getPath() + "/", HALF_HOUR);
        trimmer.run();
        assertTrue(entry.exists());
        entry.setLastModified(System.currentTimeMillis() - HALF_HOUR - 60000);
        new CacheTrimmer(dir.getPath() + "/", HALF_HOUR).run();
        assertFalse(entry.exists());
    }
}
