package com.talrizo.core.a.program;

import android.content.Context;

import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.bean.DailyPlayStat;
import com.talrizo.core.bean.UserRoles;
import com.talrizo.core.bean.response.ProgramListResponse;
import com.talrizo.core.bean.response.ProgramStatResponse;
import com.talrizo.core.bean.response.StatListResponse;
import com.talrizo.core.bean.response.TrainingStatResponse;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Programs and their stats, and a finished lesson that a later stats fetch returns.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainPlanManagerTest {

	private BackendServer backend;
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Each test starts its own backend on the configured port, which is also the port the
		// request layer calls.
		backend = BackendServer.start(BackendServer.configuredPort());
		context = CoreTestEnv.start();
		UserSession.getInstance().start(context);
	}

	@After
	public void tearDown() {
		UserSession.getInstance().onReady();
		backend.stop();
	}

	@Test
	public void fetchesProgramsAndTheirStats() throws Exception {
		// The callback runs on the main looper while waitFor drives it; null means no answer yet.
		final AtomicReference<ProgramListResponse> list = new AtomicReference<ProgramListResponse>();
		TrainPlanManager.getInstance().refreshPrograms(context, new ApiTask.TypedCallback<ProgramListResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProgramListResponse r) {
				list.set(r);
			}
		});
		CoreTestEnv.waitFor(() -> list.get() != null);
		assertTrue(list.get().isSuccess());
		// refreshPrograms keeps the programs in the manager, so getProgram reads 1001 without
		// another request.
		assertNotNull(TrainPlanManager.getInstance().getProgram(1001));
		assertEquals(3, TrainPlanManager.getInstance().getProgram(1001).getProgramDailyList().size());

		final AtomicReference<ProgramStatResponse> stat = new AtomicReference<ProgramStatResponse>();
		TrainPlanManager.getInstance().fetchProgramStat(context, 1001, new ApiTask.TypedCallback<ProgramStatResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProgramStatResponse r) {
				stat.set(r);
			}
		});
		CoreTestEnv.waitFor(() -> stat.get() != null);
		assertEquals(1001, stat.get().getProgramStat().getProgramId());
	}

	@Test
	public void aFinishedLessonComesBackInThePlayStats() throws Exception {
		UserRoles user = new UserRoles();
		user.setId(10001);
		user.setToken("tk-10001-5d2f8a");
		// Token and current user are both set on the session before the requests, so the finish
		// and the stats fetch go out as user 10001.
		UserSession.getInstance().setToken(user.getToken());
		UserSession.getInstance().setCurrentUser(user);

		final AtomicReference<TrainingStatResponse> finished = new AtomicReference<TrainingStatResponse>();
		TrainPlanManager.getInstance().submitDailyFinish(context, 1001, 100102, null, null, new ApiTask.TypedCallback<TrainingStatResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, TrainingStatResponse r) {
				finished.set(r);
			}
		});
		CoreTestEnv.waitFor(() -> finished.get() != null);
		assertTrue(finished.get().isSuccess());

		final AtomicReference<StatListResponse> stats = new AtomicReference<StatListResponse>();
		TrainPlanManager.getInstance().fetchDailyPlayStats(context, new ApiTask.TypedCallback<StatListResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, StatListResponse r) {
				stats.set(r);
			}
		});
		CoreTestEnv.waitFor(() -> stats.get() != null);
		// The loop keeps the last stat whose daily id is 100102; none leaves it null and fails the
		// assert below.
		DailyPlayStat played = null;
		for (DailyPlayStat s : stats.get().getStats()) {
			if (s.getProgramDailyId() == 100102) {
				played = s;
			}
		}
		assertNotNull(played);
		// A count of exactly 1 depends on setUp starting a fresh backend for this test; a backend
		// that outlived other tests could count earlier finishes.
		assertEquals(1, played.getCount());
		assertEquals(502, played.getVideoId());
	}
}
