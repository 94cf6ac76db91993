package com.talrizo.tool.check;

import android.content.Context;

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
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void speedTestMeasuresEachCdnLineOfTheBackendAndTheReportIsPosted() throws Exception {
        Context context = CoreTestEnv.start();
        final AtomicReference<Boolean> configured = new AtomicReference<Boolean>();
        SystemConfig.getInstance().fetchConfig(context, configured::set);
        CoreTestEnv.waitFor(() -> configured.get() != null);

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
}
