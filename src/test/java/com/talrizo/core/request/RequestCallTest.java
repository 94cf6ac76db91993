package com.talrizo.core.request;

import android.content.Context;

import com.prilenor.tv.server.BackendServer;
import com.sun.net.httpserver.HttpServer;
import com.talrizo.core.api.ec.order.DeviceOrderQuery;
import com.talrizo.core.bean.response.DeviceOrderResponse;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.CoreTestEnv;
import com.talrizo.core.net.HttpResponse2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * How a poll ends: when onResult accepts an answer, on cancel, and on the timeout of setTimings.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestCallTest {

	/**
	 * Bound before CoreTestEnv.start so the port is taken before any request of the app can go
	 * out.
	 */
	private HttpServer server;
	private final AtomicInteger sends = new AtomicInteger();
	/** The order becomes paid (status 8) from this send on. */
	private volatile int paidFrom = Integer.MAX_VALUE;
	private Context context;

	@Before
	public void setUp() throws Exception {
		// This binds the loopback at BackendServer's configured port, the address DeviceOrderQuery
		// is sent to in these tests.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), BackendServer.configuredPort()), 0);
		server.createContext("/queryDeviceOrder", exchange -> {
			// The handler runs on the server's thread, hence the atomic counter and the volatile
			// paidFrom.
			int n = sends.incrementAndGet();
			// Send n answers status 8 once n reaches paidFrom, else 1; with paidFrom = 3, sends 1
			// and 2 answer 1.
			byte[] b = ("{\"status\":\"1\",\"deviceOrder\":{\"id\":7,\"status\":" + (n >= paidFrom ? 8 : 1) + "}}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, b.length);
			exchange.getResponseBody().write(b);
			exchange.close();
		});
		server.start();
		context = CoreTestEnv.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private RequestCall pollUntilPaid() {
		return RequestCall.startTyped(new DeviceOrderQuery(context, 7), DeviceOrderResponse.class,
				new RequestCall.TypedCallback<DeviceOrderResponse>() {
					@Override
					public boolean onResult(BaseRequest request, HttpResponse2 response, DeviceOrderResponse r) {
						// True accepts the answer and ends the poll; a null parse or any other
						// status keeps it polling.
						return r != null && r.getDeviceOrder().getStatus() == 8;
					}
				});
	}

	@Test
	public void endsWhenTheResultIsAccepted() throws Exception {
		paidFrom = 3;
		RequestCall call = pollUntilPaid().setTimings(20, 20, 0);
		CoreTestEnv.waitFor(call::isFinished);
		// The pause after finishing shows that no fourth send follows the accepted third.
		Thread.sleep(100);
		assertEquals(3, sends.get());
	}

	@Test
	public void endsOnCancelAndOnTimeout() throws Exception {
		RequestCall call = pollUntilPaid().setTimings(20, 20, 0);
		CoreTestEnv.waitFor(() -> sends.get() >= 2);
		call.cancel();
		CoreTestEnv.waitFor(call::isFinished);
		// A send already in flight at cancel is counted here, so only sends after this point would
		// show polling went on.
		int after = sends.get();
		Thread.sleep(100);
		assertEquals(after, sends.get());

		// paidFrom is still Integer.MAX_VALUE, so no answer is ever accepted and only the 300
		// timeout can finish this call.
		RequestCall timed = pollUntilPaid().setTimings(20, 40, 300);
		CoreTestEnv.waitFor(timed::isFinished);
		assertTrue(sends.get() > after);
	}
}
