package com.talrizo.core.net;

import android.content.Context;
import android.os.Looper;

import com.prilenor.tv.server.BackendServer;
import com.sun.net.httpserver.HttpServer;
import com.talrizo.core.app.AppInfo;
import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.ProgramListResponse;
import com.talrizo.core.c.video.program.GetProgramByIdsRequest;
import com.talrizo.core.request.TextRequest;
import com.talrizo.core.util.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of ApiTask: host and common parameters, background work with the answer on the main
 * thread, typed parsing, the interceptor, and failures. A small server on server.xml's port plays
 * the backend and answers what each test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTaskTest {

	private HttpServer server;
	/**
	 * The server's handler thread adds entries while the test thread reads them, hence a
	 * concurrent list.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * Volatile because the test thread changes these between requests while the server thread
	 * reads them. The default body is a plain success.
	 */
	private volatile int status = 200;
	private volatile String body = "{\"status\":\"1\"}";
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Binds loopback on the port the request layer calls, so no BackendServer may run
		// alongside this one.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), BackendServer.configuredPort()), 0);
		server.createContext("/", exchange -> {
			// Records raw path and query as "path?query"; a request without a query records
			// "path?null".
			requests.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// The exact length is given, so the body is sent with a fixed length.
			exchange.sendResponseHeaders(status, b.length);
			exchange.getResponseBody().write(b);
			exchange.close();
		});
		server.start();
		context = CoreTestEnv.start();
	}

	@After
	public void tearDown() {
		// The interceptor is static; resetting it keeps one test's interceptor from swallowing
		// answers in the next.
		ApiTask.setInterceptor(null);
		server.stop(0);
	}

	@Test
	public void fillsHostAndCommonParamsUnlessDisabled() throws Exception {
		BaseRequest noHost = new BaseRequest(context) {
			@Override
			public String getPath() {
				return "/probe";
			}

			@Override
			protected void fillParams(Set<KeyValue<String, String>> params) {
				putParams(params, "a", "1");
			}
		};
		assertTrue(ApiTask.sendSync(noHost).isOk());
		String q = requests.get(0);
		// q.substring(7) drops "/probe?". The leading "&" makes each key match only at the start
		// of a parameter, so "a=1" cannot match inside "aa=1".
		assertTrue(q, q.startsWith("/probe?"));
		// The application implements AppInfo here, as CoreTestEnv's cast also requires.
		AppInfo app = (AppInfo) context;
		// Device fields are checked only for presence, since their values depend on the
		// environment.
		for (String key : Arrays.asList("a=1", "client=" + app.getPlatform(), "ver=" + app.getVersionName(), "device_id=", "aid=", "brand=", "model=")) {
			assertTrue(q + " lacks " + key, ("&" + q.substring(7)).contains("&" + key));
		}

		// A full URL is sent as given: no host swap and no common parameters, which the exact
		// match below checks.
		String url = "http://127.0.0.1:" + BackendServer.configuredPort() + "/track?ad=1&ev=show";
		assertTrue(ApiTask.sendSync(new TextRequest(context, url)).isOk());
		assertEquals("/track?ad=1&ev=show", requests.get(1));
	}

	@Test
	public void answersOnTheMainThreadWithTypedBeans() throws Exception {
		// createTime arrives as epoch milliseconds and must parse into a Date holding the same
		// value.
		body = "{\"status\":\"1\",\"programs\":[{\"id\":1001,\"title\":\"Flow\",\"createTime\":1700000000000,"
				+ "\"programDailyList\":[{\"id\":100101,\"videoId\":501,\"breakAfter\":1}]}]}";
		final AtomicReference<ProgramListResponse> result = new AtomicReference<ProgramListResponse>();
		final AtomicReference<Boolean> onMain = new AtomicReference<Boolean>();
		ApiTask.sendTyped(new GetProgramByIdsRequest(context, Arrays.asList(1001)), ProgramListResponse.class,
				new ApiTask.TypedCallback<ProgramListResponse>() {
					@Override
					public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProgramListResponse r) {
						// Records whether the callback ran on the main looper, which waitFor is
						// idling.
						onMain.set(Looper.myLooper() == Looper.getMainLooper());
						result.set(r);
					}
				});
		CoreTestEnv.waitFor(() -> result.get() != null);
		assertTrue(onMain.get());
		assertTrue(requests.get(0), requests.get(0).startsWith("/getProgramByIds?") && requests.get(0).contains("id=1001"));
		ProgramListResponse r = result.get();
		assertTrue(r.isSuccess());
		assertEquals(1700000000000L, r.getPrograms().get(0).getCreateTime().getTime());
		assertEquals(501, r.getPrograms().get(0).getProgramDailyList().get(0).getVideoId());
		assertEquals(1, r.getPrograms().get(0).getProgramDailyList().get(0).getBreakAfter());
	}

	@Test
	public void interceptorSwallowsTokenInvalidAnswers() throws Exception {
		final List<String> intercepted = new CopyOnWriteArrayList<String>();
		ApiTask.setInterceptor(new ApiTask.Interceptor() {
			@Override
			public boolean intercept(BaseRequest request, HttpResponse2 response) {
				boolean invalid = BaseResponse.isTokenInvaild(JsonUtils.fromJson(response.getBodyText(), BaseResponse.class));
				if (invalid) {
					intercepted.add(request.getPath());
				}
				return invalid;
			}
		});
		final List<String> answered = new CopyOnWriteArrayList<String>();
		ApiTask.TypedCallback<BaseResponse> cb = new ApiTask.TypedCallback<BaseResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, BaseResponse r) {
				answered.add(r.getStatus());
			}
		};
		// The interceptor counts this status as token-invalid and returns true, so the callback
		// must never see this answer.
		body = "{\"status\":\"-999\"}";
		ApiTask.sendTyped(new GetProgramByIdsRequest(context, Arrays.asList(1)), BaseResponse.class, cb);
		CoreTestEnv.waitFor(() -> intercepted.size() == 1);
		body = "{\"status\":\"0\"}";
		ApiTask.sendTyped(new GetProgramByIdsRequest(context, Arrays.asList(2)), BaseResponse.class, cb);
		CoreTestEnv.waitFor(() -> answered.size() == 1);
		// Only the second answer reached the callback; the intercepted one was swallowed, not
		// delayed.
		assertEquals(Arrays.asList("0"), answered);
		assertEquals(1, intercepted.size());
	}

	@Test
	public void failuresStillReachTheCallback() throws Exception {
		// A 500 with a non-JSON body still calls the callback, with the response and a null bean.
		status = 500;
		body = "not json";
		final List<Object> results = new CopyOnWriteArrayList<Object>();
		final AtomicReference<HttpResponse2> last = new AtomicReference<HttpResponse2>();
		ApiTask.TypedCallback<BaseResponse> cb = new ApiTask.TypedCallback<BaseResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, BaseResponse r) {
				last.set(response);
				results.add(r == null ? "null" : r);
			}
		};
		ApiTask.sendTyped(new GetProgramByIdsRequest(context, Arrays.asList(1)), BaseResponse.class, cb);
		CoreTestEnv.waitFor(() -> results.size() == 1);
		assertEquals(500, last.get().getStatusCode());
		assertFalse(last.get().isOk());
		assertEquals("null", results.get(0));

		// With the server stopped the connection is refused. sendSync then returns status 0 and a
		// null body instead of throwing.
		server.stop(0);
		HttpResponse2 refused = ApiTask.sendSync(new GetProgramByIdsRequest(context, Arrays.asList(1)));
		assertEquals(0, refused.getStatusCode());
		assertNull(refused.getBodyText());
	}
}
