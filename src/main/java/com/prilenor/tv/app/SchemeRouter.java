package com.prilenor.tv.app;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.HostContext;
import com.talrizo.core.app.LocalUrlHelper;
import com.talrizo.core.bean.Program;
import com.talrizo.core.bean.ShareContent;
import com.talrizo.core.bean.UserStats;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.MeditationListResponse;
import com.talrizo.core.bean.response.PlanListResponse;
import com.talrizo.core.bean.response.ProgramListResponse;
import com.talrizo.core.bean.response.SingleUserStatResponse;
import com.talrizo.core.config.SystemConfig;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.a.meditation.MeditationManager;
import com.talrizo.core.a.program.TrainPlanManager;
import com.talrizo.core.user.cache.UserManager;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.request2.WebLogRequest;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.ViewUtil2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchemeRouter extends LocalUrlHelper {

    /**
     * Shorthand for `route` with no click URL and no share content, so an `rf` link falls back to
     * the `shareObject` query parameter.
     */
    public static final boolean open(final BaseActivityTV context, String url) {
        return route(context, url, null, null);
    }

    /**
     * Prefix checks run in a fixed order and the first match wins; `urlClick` is not read in this
     * method. Returns false for null, blank or unrecognised URLs so the caller can handle them
     * itself.
     */
    public static final boolean route(final BaseActivityTV context, String url, String urlClick, ShareContent shaceObject) {
        if (url == null || url.trim().length() == 0) {
            return false;
        }

        // Any URL starting with "rf" goes to `routeRfUrl`, even if it is not exactly the `rf`
        // scheme; whether it is handled is decided there by scheme and host.
        if (url.startsWith("rf")) {
            return routeRfUrl(context, url, shaceObject);
        }

        if (url.startsWith("itms-appss") || url.startsWith("http://itunes.apple.com/cn/app/")) {
            Navigator.openAppStore(context);
            return true;
        }

        if (url.startsWith("http://ext") || url.startsWith("https://ext") || url.startsWith("ext")) {
            Navigator.openBrowser(context, url);
            return true;
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            Navigator.openWebView(context, url, null);
            return true;
        }

        return false;
    }

    public static final String parsePayId(String url) {
        Uri uri = Uri.parse(url);
        if ("rf".equalsIgnoreCase(uri.getScheme()) && "local".equalsIgnoreCase(uri.getHost())) {
            String path = uri.getPath();
            if ("/pay".equals(path)) {
                return uri.getQueryParameter("pid");
            }
        }
        return null;
    }

    /**
     * Callable directly, so it repeats the blank check and the external-browser check from
     * `route`. Any exception thrown while dispatching a local path returns false.
     */
    public static final boolean routeRfUrl(final BaseActivityTV context, String url, ShareContent shareObject) {
        if (url == null || url.trim().length() == 0) {
            return false;
        }

        if (url.startsWith("http://ext") || url.startsWith("https://ext") || url.startsWith("ext")) {
            Navigator.openBrowser(context, url);
            return true;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // An explicitly passed share object wins. Otherwise it is parsed from the JSON in the
        // `shareObject` query parameter, and a missing or malformed value leaves it null.
        if (shareObject == null) {
            try {
                shareObject = JsonUtils.fromJson(uri.getQueryParameter("shareObject"), ShareContent.class);
            } catch (Exception ignored) {
            }
        }

        // Only host "local" is dispatched by path. An `rf` link with another host falls through to
        // the generic VIEW intent at the end.
        if ("rf".equalsIgnoreCase(scheme) && "local".equalsIgnoreCase(uri.getHost())) {
            try {
                String path = uri.getPath();
                if (path != null) {
                    if (path.equals("/appstore")) {
                        Navigator.openAppStore(context);
                        return true;
                    } else if (path.equals("/appstoreSelect")) {
                        // These unsupported paths show a fixed toast and return false, so the
                        // caller treats the link as not handled.
                        ViewUtil2.showToast(context, "暂不支持该功能");
                        return false;
                    } else if (path.equals("/newWebPage")) {
                        String str2 = uri.getQueryParameter("url");
                        // A missing or empty `url` opens nothing, yet still returns true and
                        // counts as handled.
                        if (str2 != null && str2.length() > 0) {
                            Navigator.openWebView(context, str2, shareObject);
                        }
                        return true;
                    } else if (path.equals("/exitAppFtFtFt")) {
                        Navigator.loadStartupData(context);
                        return true;
                    } else if (path.equals("/closeWebView")) {
                        context.finish();
                        return true;
                    } else if (path.equals("/webBrowser")) {
                        String str3 = uri.getQueryParameter("url");
                        if (str3 != null) {
                            Navigator.openBrowser(context, str3);
                        }
                        return true;
                    } else if (path.equals("/feedback")) {
                        ViewUtil2.showToast(context, "当前版本不支持，请关注下载最新版");
                        return false;
                    } else if (path.equals("/back")) {
                        context.finish();
                        return true;
                    } else if (path.equals("/partake")) {
                        ViewUtil2.showToast(context, "当前版本不支持，请关注下载最新版");
                        return false;
                    } else if (path.equals("/paymember")) {
                        Navigator.openMemberPayment((HostContext) context);
                        return true;
                    } else if (path.equals("/pay")) {
                        // A non-empty `log` value is sent as a web log request whose response is
                        // ignored; the purchase flow below does not wait for it.
                        String log = uri.getQueryParameter("log");
                        if (!TextUtils.isEmpty(log)) {
                            ApiTask.sendTyped(new WebLogRequest(context, log), BaseResponse.class, null);
                        }
                        String pid = uri.getQueryParameter("pid");
                        // -1 remains when `pid` is missing or not a number, because the parse
                        // failure is swallowed. That value is then passed on as the product id.
                        long productId = -1;
                        try {
                            productId = Long.parseLong(pid);
                        } catch (Exception e2) {
                        }
                        // When logged out, the id is stored as pending on the activity before the
                        // login screen opens, so the purchase can be resumed after login.
                        if (!UserSession.getInstance().isLoggedIn()) {
                            context.setPendingOrderId(productId);
                            Navigator.openWeChatLogin(context, productId);
                        } else {
                            context.startPurchase(productId);
                        }
                        return true;
                    } else if (path.equals("/program")) {
                        boolean isFree = false;
                        // The program counts as free when this build's channel equals the
                        // configured free channel, or when the configured value is "all".
                        String projectId = SystemConfig.getInstance().getFreeChannel();
                        if (AppManager.getInstance().getChannel().equals(projectId) || "all".equals(projectId)) {
                            isFree = true;
                        }
                        // A missing or non-numeric `id` throws here; the outer catch turns that
                        // into a false return.
                        final int programId = Integer.parseInt(uri.getQueryParameter("id"));
                        Program program = TrainPlanManager.getInstance().getProgram(programId);
                        if (program != null) {
                            // The preview opens only if the channel is free and the program's fee
                            // flag is 0; a paid program on a free channel still gets the detail
                            // screen.
                            if (isFree && program.getFlagFee() == 0) {
                                Navigator.openProgramPreview(context, programId);
                            } else {
                                Navigator.openProgramDetail2(context, programId);
                            }
                        } else {
                            // On a cache miss the method returns true right away, and navigation
                            // happens later in the callback. The loading indicator is hidden on
                            // every response, before any success check, so it does not stay up
                            // after a failed fetch.
                            context.showLoading();
                            final boolean finalIsFree = isFree;
                            TrainPlanManager.getInstance().refreshProgramsByIds(context, Arrays.asList(Integer.valueOf(programId)), new ApiTask.TypedCallback<ProgramListResponse>() {
                                @Override
                                public void onTypedResponse(BaseRequest request, HttpResponse2 httpResponse, ProgramListResponse responseObject) {
                                    context.hideLoading();
                                    if (httpResponse.isOk() && responseObject != null && responseObject.isSuccess()) {
                                        List<Program> els = responseObject.getPrograms();
                                        // An empty or missing list after a successful response
                                        // opens nothing.
                                        if (els != null && els.size() > 0) {
                                            Program program = els.get(0);
                                            if (finalIsFree && program.getFlagFee() == 0) {
                                                Navigator.openProgramPreview(context, program.getId());
                                            } else {
                                                Navigator.openProgramDetail2(context, program.getId());
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        return true;
                    } else if (path.equals("/meditation")) {
                        final int planId = Integer.parseInt(uri.getQueryParameter("id"));
                        // The cache is checked again inside the callback, not the response body,
                        // so after a successful fetch the screen opens only if the lookup now
                        // finds the plan.
                        if (MeditationManager.getInstance().getPlanById(planId) != null) {
                            Navigator.openMeditation(context, planId);
                        } else {
                            context.showLoading();
                            MeditationManager.getInstance().fetchPlans(context, new ApiTask.TypedCallback<PlanListResponse>() {
                                @Override
                                public void onTypedResponse(BaseRequest request, HttpResponse2 httpResponse, PlanListResponse response) {
                                    context.hideLoading();
                                    if (httpResponse.isOk() && response != null && response.isSuccess()) {
                                        if (MeditationManager.getInstance().getPlanById(planId) != null) {
                                            Navigator.openMeditation(context, planId);
                                        }
                                    }
                                }
                            });
                        }
                        return true;
                    } else if (path.equals("/meditationAudio")) {
                        final int meditationId = Integer.parseInt(uri.getQueryParameter("id"));
                        if (MeditationManager.getInstance().getMeditationById(meditationId) != null) {
                            // -1 is passed as the third argument to `openMeditationAudio` here and
                            // in the callback below.
                            Navigator.openMeditationAudio(context, meditationId, -1);
                        } else {
                            context.showLoading();
                            // Only the one requested id is fetched, passed as a string. As with
                            // plans, the cache lookup is repeated after a successful response
                            // before opening.
                            MeditationManager.getInstance().fetchMeditations(context, String.valueOf(meditationId), new ApiTask.TypedCallback<MeditationListResponse>() {
                                @Override
                                public void onTypedResponse(BaseRequest request, HttpResponse2 httpResponse, MeditationListResponse response) {
                                    context.hideLoading();
                                    if (httpResponse.isOk() && response != null && response.isSuccess()) {
                                        if (MeditationManager.getInstance().getMeditationById(meditationId) != null) {
                                            Navigator.openMeditationAudio(context, meditationId, -1);
                                        }
                                    }
                                }
                            });
                        }
                        return true;
                    } else if (path.equals("/weexWeb")) {
                        String urlPart = uri.getQueryParameter("url");
                        // A blank target URL is swallowed and counts as handled, without opening
                        // anything.
                        if (urlPart == null || urlPart.trim().length() == 0) {
                            return true;
                        }
                        // every query parameter except the target url is passed on to the page
                        Set<String> skSet = uri.getQueryParameterNames();
                        Map<String, String> params = new HashMap<>();
                        for (String key : skSet) {
                            if (key != null && !key.equals("url")) {
                                try {
                                    params.put(key, uri.getQueryParameter(key));
                                } catch (Exception e3) {
                                }
                            }
                        }
                        // The activity's extra parameters are added last, so they override query
                        // parameters with the same key. For example, `?url=a&x=1` with extras
                        // `{x:2}` sends `x=2`.
                        if (context.extraParams != null) {
                            params.putAll(context.extraParams);
                        }
                        Navigator.openCommonWeex(context, urlPart, params);
                        return true;
                    } else if (path.equals("/tvPaymentFlow")) {
                        // Unlike `/pay`, the id is parsed without a local catch, so a missing or
                        // bad id ends in the outer catch and returns false.
                        long orderid = Long.parseLong(uri.getQueryParameter("id"));
                        if (UserSession.getInstance().isLoggedIn()) {
                            // When logged in, the result of `startPurchase` becomes the return
                            // value, whereas `/pay` always returns true.
                            return context.startPurchase(orderid);
                        }
                        context.setPendingOrderId(orderid);
                        Navigator.openWeChatLogin(context, orderid);
                        return true;
                    } else if (path.equals("/customService")) {
                        Navigator.showCustomerServiceDialog(context.getContext());
                        return true;
                    } else if (path.equals("/timer")) {
                        ViewUtil2.showToast(context, "当前版本不支持，请关注下载最新版");
                        return false;
                    } else if (path.equals("/info")) {
                        ViewUtil2.showToast(context, "当前版本不支持，请关注下载最新版");
                        return false;
                    } else if (path.equals("/user")) {
                        ViewUtil2.showToast(context, "当前版本不支持，请关注下载最新版");
                        return false;
                    } else if (path.equals("/video")) {
                        ViewUtil2.showToast(context, "当前版本不支持，请关注下载最新版");
                        return false;
                    } else if (path.equals("/userSearch") || path.equals("/searchUser")) {
                        ViewUtil2.showToast(context, "当前版本不支持，请关注下载最新版");
                        return false;
                    } else if (path.equals("/topic")) {
                        ViewUtil2.showToast(context, "当前版本不支持，请关注下载最新版");
                        return false;
                    } else if (path.equals("/group")) {
                        ViewUtil2.showToast(context, "当前版本不支持，请关注下载最新版");
                        return false;
                    } else if (path.equals("/infoSearch")) {
                        ViewUtil2.showToast(context, "当前版本不支持，请关注下载最新版");
                        return false;
                    } else if (path.equals("/follow")) {
                        // A missing or non-numeric `id` throws here and is turned into false by
                        // the outer catch.
                        final long uid = Long.parseLong(uri.getQueryParameter("id"));
                        // The follow action is wrapped so that it runs either at once on a cache
                        // hit or after a successful stat fetch. It reads the cached stat again
                        // when it runs and does nothing if that lookup returns null.
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                UserStats targetUser = UserManager.getInstance().getUserStat(uid);
                                if (targetUser != null) {
                                    UserManager.getInstance().follow(context, targetUser, new ApiTask.TypedCallback<BaseResponse>() {
                                        @Override
                                        public void onTypedResponse(BaseRequest request, HttpResponse2 httpResponse, BaseResponse response) {
                                            // A failed follow shows the error from the response,
                                            // and a success shows a fixed toast.
                                            if (BaseResponse.isSuccess(response)) {
                                                ViewUtil2.showToast(context, "关注成功");
                                            } else {
                                                ViewUtil2.showError(context, response);
                                            }
                                        }
                                    });
                                }
                            }
                        };
                        if (UserManager.getInstance().getUserStat(uid) != null) {
                            task.run();
                        } else {
                            UserManager.getInstance().fetchUserStat(context, uid, new ApiTask.TypedCallback<SingleUserStatResponse>() {
                                @Override
                                public void onTypedResponse(BaseRequest request, HttpResponse2 httpResponse, SingleUserStatResponse response) {
                                    // A failed stat fetch shows its error, and the follow task is
                                    // not run.
                                    if (BaseResponse.isSuccess(response)) {
                                        task.run();
                                    } else {
                                        ViewUtil2.showError(context, response);
                                    }
                                }
                            });
                        }
                    } else if (path.equals("/pointsRecord")) {
                        ViewUtil2.showToast(context, "当前版本不支持，请关注下载最新版");
                        return false;
                    } else if (path.equals("/coupons")) {
                        ViewUtil2.showToast(context, "当前版本不支持，请关注下载最新版");
                        return false;
                    }
                }
                // Reached by a local path that is null or matches none of the branches above.
                return false;
            } catch (Exception e4) {
                return false;
            }
        }

        // any other custom scheme is handed to the system
        if (!url.contains("://") || url.startsWith("http")) {
            return false;
        }
        // Starting the activity can fail, for example when no installed app handles the scheme;
        // the exception is caught and returns false.
        try {
            Intent appIntent = new Intent();
            appIntent.setAction("android.intent.action.VIEW");
            appIntent.setData(uri);
            context.startActivity(appIntent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
