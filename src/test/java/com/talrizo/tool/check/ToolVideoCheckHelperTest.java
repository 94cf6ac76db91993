package com.talrizo.tool.check;

import android.content.Context;
import android.widget.TextView;

import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.config.SystemConfig;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.CoreTestEnv;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.util.NetUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToolVideoCheckHelperTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(BackendServer.configuredPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app's context once the backend's config (its CDN lines) is fetched. */
    private static Context configured() throws Exception {
        Context context = CoreTestEnv.start();
        final AtomicReference<Boolean> configured = new AtomicReference<Boolean>();
        SystemConfig.getInstance().fetchConfig(context, configured::set);
        CoreTestEnv.waitFor(() -> configured.get() != null);
        return context;
    }

    @Test
    public void speedTestMeasuresEachCdnLineOfTheBackendAndTheReportIsPosted() throws Exception {
        Context context = configured();

        // one route per CDN line of the config, sorted by name, then the built-in address
        List<ToolVideoCheckHelper.RouteInfo> routes = ToolVideoCheckHelper.buildRoutes("http://cdn.example/test-video.mp4");
        assertEquals(3, routes.size());
        List<NetUtils.SpeedTestJob> jobs = new ArrayList<NetUtils.SpeedTestJob>();
        for (ToolVideoCheckHelper.RouteInfo route : routes) {
            NetUtils.SpeedTestJob job = NetUtils.createSpeedTestJob(context, route.url, 5000, null);
            job.run();
            jobs.add(job);
        }
        ToolVideoCheckResult report = ToolVideoCheckHelper.createNetworkResult(context, jobs);
        // both lines of the backend were reached and measured; the built-in host is not known here
        assertEquals("127.0.0.1", report.getNetworkResult().get(0).getPingIp());
        assertEquals("127.0.0.1", report.getNetworkResult().get(1).getPingIp());
        assertNull(report.getNetworkResult().get(2).getPingIp());
        assertEquals(1, jobs.get(0).getStats().getState());
        // the download of each backend line was timed: a speed above 0
        assertTrue(jobs.get(0).getStats().getAvgSpeed() > 0);
        assertTrue(jobs.get(1).getStats().getAvgSpeed() > 0);

        final AtomicReference<BaseResponse> answer = new AtomicReference<BaseResponse>();
        ToolVideoCheckHelper.uploadResult(context, report, new ApiTask.TypedCallback<BaseResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, BaseResponse result) {
                answer.set(result);
            }
        });
        CoreTestEnv.waitFor(() -> answer.get() != null);
        assertTrue(BaseResponse.isSuccess(answer.get()));
    }

    @Test
    public void theOlderCheckScreensReportNamesTheFastestLine() throws Exception {
        configured();
        ToolVideoCheckActivity screen = Robolectric.buildActivity(ToolVideoCheckActivity.class).setup().get();
        screen.findViewById(R.id.testNetwork).performClick();
        CoreTestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView prompt = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.prompt);
        assertEquals("tips: 本次最快的线路是 " + screen.networkController.getFastestLine().getName(), prompt.getText().toString());
    }

    @Test
    public void theCombinedCheckPlaysItsVideosFromTheFastestRoute() throws Exception {
        configured();
        ToolVideoCheckCombineActivity check = Robolectric.buildActivity(ToolVideoCheckCombineActivity.class).setup().get();
        CoreTestEnv.waitFor(() -> check.videoFragment != null);
        String host = check.networkFragment.getSelectedHost().getHost();
        assertTrue(check.videoFragment.getArguments().getString("KEY_S_URL").startsWith("http://" + host + "/"));
    }
}
