package com.talrizo.core.cache.purchase;

import android.content.Context;

import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.bean.Order;
import com.talrizo.core.bean.response.DeviceOrderResponse;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.CoreTestEnv;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.request.RequestCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A device order is created on the server and its status poll never reports it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

	private BackendServer backend;
	private Context context;

	@Before
	public void setUp() throws Exception {
		backend = BackendServer.start(BackendServer.configuredPort());
		context = CoreTestEnv.start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void aDeviceOrderStaysUnpaid() throws Exception {
		final AtomicReference<DeviceOrderResponse> created = new AtomicReference<DeviceOrderResponse>();
		// The order is created on the server; the answer carries its id and status.
		PurchaseManager.getInstance().loadPurchaseInfo(context, null, 3003, 13, new ApiTask.TypedCallback<DeviceOrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, DeviceOrderResponse r) {
				created.set(r);
			}
		});
		CoreTestEnv.waitFor(() -> created.get() != null);
		assertTrue(created.get().isSuccess());
		Order order = created.get().getDeviceOrder();
		assertTrue(order.getId() > 0);
		// Statuses 8 and 9 are the ones this test counts as paid; a freshly created order must be
		// neither.
		assertFalse(order.getStatus() == 8 || order.getStatus() == 9);

		final AtomicReference<DeviceOrderResponse> paid = new AtomicReference<DeviceOrderResponse>();
		RequestCall poll = PurchaseManager.getInstance().loadDeviceOrder(context, order.getId(), new ApiTask.TypedCallback<DeviceOrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, DeviceOrderResponse r) {
				paid.set(r);
			}
		}).setTimings(20, 20, 0);
		Thread.sleep(300);
		assertFalse(poll.isFinished());
		// Cancelling ends the poll without calling the callback, so paid stays null.
		poll.cancel();
		CoreTestEnv.waitFor(poll::isFinished);
		assertNull(paid.get());
	}
}
