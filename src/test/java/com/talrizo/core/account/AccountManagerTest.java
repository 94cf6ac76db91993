package com.talrizo.core.account;

import android.content.Context;

import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.bean.response.UserResponse;
import com.talrizo.core.config.UserSession;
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
import static org.junit.Assert.assertTrue;

/**
 * Log in by phone and password against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

	private BackendServer backend;
	private Context context;

	@Before
	public void setUp() throws Exception {
		backend = BackendServer.start(BackendServer.configuredPort());
		context = CoreTestEnv.start();
		UserSession.getInstance().start(context);
	}

	@After
	public void tearDown() {
		UserSession.getInstance().onReady();
		backend.stop();
	}

	/**
	 * Logs in and blocks until the callback has run, driving the main looper meanwhile.
	 */
	private UserResponse login(String mobile, String password) throws Exception {
		final AtomicReference<UserResponse> result = new AtomicReference<UserResponse>();
		// A separate flag marks that the callback ran, because a failed answer can arrive with a
		// null bean and result alone could not tell that from no answer.
		final AtomicReference<Boolean> answered = new AtomicReference<Boolean>(false);
		AccountManager.getInstance().loginByUsername(context, mobile, password, new ApiTask.TypedCallback<UserResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, UserResponse r) {
				result.set(r);
				answered.set(true);
			}
		});
		CoreTestEnv.waitFor(answered::get);
		return result.get();
	}

	@Test
	public void logsInByPhoneAndPassword() throws Exception {
		UserResponse r = login("13800000001", "yoga1234");
		assertTrue(r.isSuccess());
		assertTrue(UserSession.getInstance().isLoggedIn());
		// Id and token come from the backend's account for this phone number.
		assertEquals(10001L, UserSession.getInstance().getCurrentUser().getId());
		assertEquals("tk-10001-5d2f8a", UserSession.getInstance().getToken());
	}

	@Test
	public void wrongPasswordLeavesTheUserLoggedOut() throws Exception {
		UserResponse r = login("13800000001", "wrong");
		assertFalse(r.isSuccess());
		// A rejected password must not leave a user or token behind in the session.
		assertFalse(UserSession.getInstance().isLoggedIn());
	}
}
