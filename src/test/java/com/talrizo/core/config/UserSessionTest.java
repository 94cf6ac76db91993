package com.talrizo.core.config;

import android.content.Context;

import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.cache.ValueCallback;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.CoreTestEnv;
import com.talrizo.core.net.HttpResponse2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Home data (/startup) and the system config, as the splash screen fetches them.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

	private BackendServer backend;
	private Context context;

	@Before
	public void setUp() throws Exception {
		backend = BackendServer.start(BackendServer.configuredPort());
		context = CoreTestEnv.start();
		UserSession.getInstance().start(context);
		SystemConfig.getInstance().start(context);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void fetchesHomeDataAndConfig() throws Exception {
		final AtomicReference<BaseResponse> home = new AtomicReference<BaseResponse>();
		// Both requests are sent before waiting, so they run at the same time and the wait covers
		// both.
		UserSession.getInstance().fetchHomeData(context, false, new ApiTask.TypedCallback<BaseResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, BaseResponse r) {
				home.set(r);
			}
		});
		final AtomicReference<Boolean> configOk = new AtomicReference<Boolean>();
		SystemConfig.getInstance().fetchConfig(context, new ValueCallback<Boolean>() {
			@Override
			public void accept(Boolean ok) {
				configOk.set(ok);
			}
		});
		CoreTestEnv.waitFor(() -> home.get() != null && configOk.get() != null);

		assertTrue(home.get().isSuccess());
		// fetchHomeData keeps the parsed home data on the session, where getHomeData reads it.
		assertNotNull(UserSession.getInstance().getHomeData());
		assertNotNull(UserSession.getInstance().getHomeData().getBillboard().getImage());
		assertTrue(configOk.get());
		// The program version and the CDN list come from the backend's system config, not from
		// local defaults.
		assertEquals("1", SystemConfig.getInstance().getProgramVersion());
		assertFalse(SystemConfig.getInstance().getCdnList().isEmpty());
	}
}
