/*
 * Static helpers for the video check. They launch the check activity, format measured speeds, and
 * assemble a ToolVideoCheckResult from speed-test jobs or from collected video results. They also
 * upload that result as a feedback request and build the list of routes to try by rewriting the
 * url's host for each configured CDN server.
 */
package com.talrizo.tool.check;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.config.SystemConfig;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.net.user.feedback.FeedbackRequest;
import com.talrizo.core.util.DeviceUtil;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.NetUtils;
import com.talrizo.core.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ToolVideoCheckHelper {

    public static String defaultHost = null;

    public static final void startCheckActivity(Context context) {
        context.startActivity(new Intent(context, ToolVideoCheckActivity2.class));
    }

    public static final String formatSpeed(long speed) {
        // Divides by 1024 twice, so 3145728 becomes 3.0 before formatting with two digits, and
        // gets the "M/s" suffix.
        return NumberFormatUtil.formatNumber(1.0 * speed / 1024 / 1024, 2) + "M/s";
    }

    public static final ToolVideoCheckResult createNetworkResult(Context context, List<NetUtils.SpeedTestJob> jobs) {
        ToolVideoCheckResult result = new ToolVideoCheckResult();
        // The GL ES version is stored as hex; e.g. 196608 becomes "30000".
        result.setGlVersion(Integer.toHexString(DeviceUtil.getGlEsVersion(context)));

        result.setNetworkResult(new ArrayList<ToolVideoCheckResult.NetworkResult>());
        for (NetUtils.SpeedTestJob job : jobs) {
            ToolVideoCheckResult.NetworkResult nr = new ToolVideoCheckResult.NetworkResult();
            nr.setPingIp(job.getResolvedAddress());
            nr.setUrl(job.getTestUrl());
            nr.setSpeedAvg(formatSpeed(job.getStats().getAvgSpeed()));
            nr.setSpeedMax(formatSpeed(job.getStats().getPeakSpeed()));
            result.getNetworkResult().add(nr);
        }

        return result;
    }

    public static final ToolVideoCheckResult createVideoResult(Context context, List<ToolVideoCheckResult.VideoResult> videoResults) {
        ToolVideoCheckResult result = new ToolVideoCheckResult();
        result.setGlVersion(Integer.toHexString(DeviceUtil.getGlEsVersion(context)));

        result.setVideoResult(videoResults);

        return result;
    }

    public static final void uploadResult(Context context, ToolVideoCheckResult result, final ApiTask.TypedCallback<BaseResponse> callback) {
        String feedbackIp = null;
        // The IP from the first network result is sent with the feedback; it stays null when the
        // result carries only video results.
        if (result.getNetworkResult() != null && result.getNetworkResult().size() > 0) {
            feedbackIp = result.getNetworkResult().get(0).getPingIp();
        }
        BaseRequest request = new FeedbackRequest(context, JsonUtils.toJson(result), feedbackIp);
        ApiTask.sendTyped(request, BaseResponse.class, new ApiTask.TypedCallback<BaseResponse>() {
            @Override
            public void onTypedResponse(BaseRequest r, HttpResponse2 response, BaseResponse result) {
                // The caller's callback is optional; a null callback simply ignores the response.
                if (callback != null) callback.onTypedResponse(r, response, result);
            }
        });
    }

    public static final String replaceHost(String url, String host) {
        String result = url;
        if (result.startsWith("http://")) {
            result = result.replaceFirst("http://[^/]+/", "http://" + host + "/");
        } else if (result.startsWith("https://")) {
            result = result.replaceFirst("https://[^/]+/", "http://" + host + "/");
        } else if (result.indexOf("/") > 0) {
            String[] ss = result.split("/");
            if (ss.length == 2) result = "http://" + host + "/" + ss[1];
        }
        return result;
    }

    public final static List<RouteInfo> buildRoutes(String url) {
        boolean foundDefaultUrl = false;
        List<RouteInfo> routeList = new ArrayList<RouteInfo>();

        List<com.talrizo.core.bean.CdnInfo> cdnList =  SystemConfig.getInstance().getCdnList();
        if (cdnList != null) {
            for(com.talrizo.core.bean.CdnInfo cdnInfo : cdnList) {
                String route = ToolVideoCheckHelper.replaceHost(url, cdnInfo.getHost());

                RouteInfo routeInfo = new RouteInfo();
                routeInfo.url = route;
                routeInfo.server = cdnInfo;
                routeList.add(routeInfo);

                // A server whose host leaves the url unchanged is treated as the url's own route,
                // so no extra default route is needed.
                if (!foundDefaultUrl && route.equals(url)) {
                    foundDefaultUrl = true;
                }
            }

            // Routes are ordered by server name, so every configured server needs a non-null name.
            Collections.sort(routeList, new Comparator<RouteInfo>() {
                @Override
                public int compare(RouteInfo o1, RouteInfo o2) {
                    return o1.server.getName().compareTo(o2.server.getName());
                }
            });
        }

        // The original url is added as a default route when no server maps to it
        if (!foundDefaultUrl) {
            RouteInfo routeInfo = new RouteInfo();
            Uri uri = Uri.parse(url);
            routeInfo.url = url;
            routeInfo.server = new com.talrizo.core.bean.CdnInfo();
            routeInfo.server.setName("默认线路");
            routeInfo.server.setHost(uri.getPort() != -1 ? (uri.getHost() + ":" + uri.getPort()) : uri.getHost());
            routeList.add(routeInfo);
        }
        return routeList;
    }

    /**
     * Pairs a rewritten url with the server it was built for.
     */
    static final class RouteInfo {
        public String url;
        public com.talrizo.core.bean.CdnInfo server;
    }


}
