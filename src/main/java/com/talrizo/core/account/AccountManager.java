/*
 * Handles account sign-in, registration, verification codes and phone binding through one app-wide
 * instance. Each public method builds a request, sends it through ApiTask or RequestCall, and on
 * success writes the user and token into UserSession. Successful logins go through onLoginSuccess,
 * and the two register requests go through onRegisterSuccess; both persist the session and post a
 * bus notification, and onLoginSuccess also starts background fetches. Control then passes to
 * refreshUserData, which reloads program data and only afterwards hands the original response to
 * the caller's callback. Most ApiTask-based failures reach the callback at once, while the two
 * RequestCall-based logins return false without calling it.
 */
package com.talrizo.core.account;

import android.content.Context;

import com.talrizo.core.app.EventBus;
import com.talrizo.core.bean.UserRoles;
import com.talrizo.core.bean.response.AccountCheckResponse;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.ProgramListResponse;
import com.talrizo.core.bean.response.RecommendedListResponse;
import com.talrizo.core.bean.response.TvQrCodeResponse;
import com.talrizo.core.bean.response.UserProgramListResponse;
import com.talrizo.core.bean.response.UserResponse;
import com.talrizo.core.bean.training2.TrainingSchedule;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.cache.StoneCache;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.a.message.MessageManager;
import com.talrizo.core.movement.TrainingManager;
import com.talrizo.core.a.program.TrainPlanManager;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.stats.TrainRecommendCache;
import com.talrizo.core.data.LoginRecord;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.request.RequestCall;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.api.ec.pay.BindUserWithDeviceRequest;
import com.talrizo.core.net.user.account2.BindMobileRequest;
import com.talrizo.core.net.user.account2.ChangePasswordRequest;
import com.talrizo.core.net.user.account2.EmailRegisterRequest;
import com.talrizo.core.net.user.account2.GetVerifyCodeRequest;
import com.talrizo.core.net.user.account2.MobileLoginRequest;
import com.talrizo.core.net.user.account2.MobileRegisterOrLoginRequest;
import com.talrizo.core.net.user.account2.MobileRegisterRequest;
import com.talrizo.core.net.user.account2.UidLoginRequest;
import com.talrizo.core.net.user.account2.WxCheckUserLoginRequest;
import com.talrizo.core.net.user.account2.WxRequestLoginQRRequest;
import com.talrizo.core.net.user.account2.WxygCheckUserLoginRequest;
import com.talrizo.core.net.user.account2.WxygRequestLoginQRRequest;
import com.talrizo.core.util.EventUtils;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.StringUtils;
import com.talrizo.core.util.TimerUtil;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Startup component whose isInitialized always reports true, so its only startup work is onInit
 * restoring the saved login record.
 */
public class AccountManager extends StartupComponent {

    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    private boolean loggedIn = false;

    /**
     * Set by refreshUserData from the current session user; when true, the user-program and
     * training-schedule fetches are skipped.
     */
    private boolean firstLogin = false;

    /**
     * Starts as an empty record and is replaced in onInit only when the cache yields one.
     */
    LoginRecord loginRecord = new LoginRecord();

    @Override
    protected boolean isInitialized() {
        return true;
    }

    @Override
    protected void onInit(Context context) {

        // Reads the JSON stored under this cache key; when fromJson gives null, the empty record
        // from the field initializer stays in place.
        LoginRecord loginRecord = JsonUtils.fromJson(StoneCache.getInstance().getString("KETST_O_LOGIN_RECORD"), LoginRecord.class);

        if (loginRecord != null) {
            this.loginRecord = loginRecord;
        }

    }

    public void sendVerifyCode(final Context context,
                               final String mobile,
                               boolean needToDoPirce,
                               final ApiTask.TypedCallback<BaseResponse> callback){
        // An email address goes into the third constructor slot and any other value into the
        // second, so exactly one of the two is non-null in the request.
        if(StringUtils.isEmail(mobile)) {
            ApiTask.sendTyped(new GetVerifyCodeRequest(context, null, mobile, null, needToDoPirce), BaseResponse.class, new ApiTask.TypedCallback<BaseResponse>() {
                @Override
                public void onTypedResponse(final BaseRequest request, HttpResponse2 requestResponse, final BaseResponse result) {
                    // The response is only forwarded, and a null callback simply drops it.
                    if(callback != null){
                        callback.onTypedResponse(request, requestResponse, result);
                    }
                }
            });
        }else {
            ApiTask.sendTyped(new GetVerifyCodeRequest(context, mobile, null, null, needToDoPirce), BaseResponse.class, new ApiTask.TypedCallback<BaseResponse>() {
                @Override
                public void onTypedResponse(final BaseRequest request, HttpResponse2 requestResponse, final BaseResponse result) {
                    if(callback != null){
                        callback.onTypedResponse(request, requestResponse, result);
                    }
                }
            });
        }
    }

    public void loginByAccount(final Context context,
                               final String account,
                               final String password,
                               final String msgCode,
                               final ApiTask.TypedCallback<UserResponse> callback){
        // The password is passed through StringUtils.encryptPassword before it is put into either
        // request.
        String encryptedPassword = StringUtils.encryptPassword(password);
        // Email accounts send EmailRegisterRequest and all other accounts send
        // MobileRegisterRequest, each with the encrypted password and the message code.
        if(StringUtils.isEmail(account)) {
            ApiTask.sendTyped(new EmailRegisterRequest(context, account, encryptedPassword, msgCode), UserResponse.class, new ApiTask.TypedCallback<UserResponse>() {
                @Override
                public void onTypedResponse(final BaseRequest request, HttpResponse2 requestResponse, final UserResponse result) {
                    // On success the account is stored through onRegisterSuccess, then
                    // refreshUserData runs with isRegist true. The caller's callback is held in
                    // the Runnable, so it fires only after the refresh counter runs out.
                    if (BaseResponse.isSuccess(result)) {
                        onRegisterSuccess(context, result.getUser(), result.getUser().getToken());
                        refreshUserData(context, true, new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onTypedResponse(request, requestResponse, result);
                                }
                            }
                        });
                    } else {
                        // Failed or null responses skip the session update and reach the caller at
                        // once.
                        if (callback != null) {
                            callback.onTypedResponse(request, requestResponse, result);
                        }
                    }
                }
            });
        }else {
            ApiTask.sendTyped(new MobileRegisterRequest(context, account, encryptedPassword, msgCode), UserResponse.class, new ApiTask.TypedCallback<UserResponse>() {
                @Override
                public void onTypedResponse(final BaseRequest request, HttpResponse2 requestResponse, final UserResponse result) {
                    if (BaseResponse.isSuccess(result)) {
                        onRegisterSuccess(context, result.getUser(), result.getUser().getToken());
                        refreshUserData(context, true, new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onTypedResponse(request, requestResponse, result);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.onTypedResponse(request, requestResponse, result);
                        }
                    }
                }
            });
        }
    }

    public void registerByMobile(final Context context,
                                 final String mobile,
                                 final String email,
                                 final String password,
                                 final String msgCode,
                                 final ApiTask.TypedCallback<BaseResponse> callback){
        String encryptedPassword = StringUtils.encryptPassword(password);
        // Sends a ChangePasswordRequest carrying both mobile and email. When called from
        // loginByMobile, at most one of them is non-null.
        ApiTask.sendTyped(new ChangePasswordRequest(context, mobile, email, encryptedPassword, msgCode), BaseResponse.class, new ApiTask.TypedCallback<BaseResponse>() {
            @Override
            public void onTypedResponse(final BaseRequest request, HttpResponse2 requestResponse, final BaseResponse result) {
                if(callback != null){
                    callback.onTypedResponse(request, requestResponse, result);
                }
            }
        });
    }

    public void bindMobile(final Context context,
                                 final String mobile,
                                 final String msgCode,
                                 final Long activityId,
                                 final String password,
                                 final ApiTask.TypedCallback<BaseResponse> callback){
        // A null password stays null, so the bind request is built without one.
        String encryptedPassword = null;
        if (password != null) {
            encryptedPassword = StringUtils.encryptPassword(password);
        }
        ApiTask.sendTyped(new BindMobileRequest(context, mobile, msgCode, activityId, encryptedPassword), BaseResponse.class, new ApiTask.TypedCallback<BaseResponse>() {
            @Override
            public void onTypedResponse(final BaseRequest request, HttpResponse2 requestResponse, final BaseResponse result) {
                // Only a successful response updates the cached user's mobile, saves the session
                // and posts the state-update notification. This happens before the callback, so
                // listeners and the caller already see the new number.
                if (requestResponse.isOk() && result != null && result.isSuccess()) {
                    UserSession.getInstance().getCurrentUser().setMobile(mobile);
                    UserSession.getInstance().saveUser(context);
                    EventBus.getInstance().post("NOTIFICATION_BIND_MOBILE_STATE_UPDATE", null);
                }

                if (callback != null) {
                    callback.onTypedResponse(request, requestResponse, result);
                }
            }
        });
    }

    public void loginByThirdParty(final Context context,
                                 final String source,
                                 final String openId,
                                 final String userName,
                                 final Long activityId,
                                 final ApiTask.TypedCallback<UserResponse> callback){
        // The openId is encrypted like a password and sent in the password position, together with
        // the source and user name.
        String encryptedPassword = StringUtils.encryptPassword(openId);
        ApiTask.sendTyped(new MobileRegisterOrLoginRequest(context, source, encryptedPassword, userName, activityId), UserResponse.class, new ApiTask.TypedCallback<UserResponse>() {
            @Override
            public void onTypedResponse(final BaseRequest request, HttpResponse2 requestResponse, final UserResponse result) {
                if (BaseResponse.isSuccess(result)) {
                    onLoginSuccess(context, result.getUser(), result.getUser().getToken());
                    // This analytics event is logged only on the third-party login path.
                    EventUtils.logEventSafe("0__2009_1");
                    refreshUserData(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onTypedResponse(request, requestResponse, result);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onTypedResponse(request, requestResponse, result);
                    }
                }
            }
        });
    }

    public void loginByUsername(final Context context,
                                final String username,
                                final String password,
                                final ApiTask.TypedCallback<UserResponse> callback) {
        String encryptedPassword = StringUtils.encryptPassword(password);
        ApiTask.sendTyped(new MobileLoginRequest(context, username, encryptedPassword), UserResponse.class, new ApiTask.TypedCallback<UserResponse>() {
            @Override
            public void onTypedResponse(final BaseRequest request,
                                           HttpResponse2 requestResponse,
                                           final UserResponse result) {
                // This check is stricter than BaseResponse.isSuccess: it also requires an OK HTTP
                // response and a non-null user.
                if (requestResponse.isOk() && result != null && result.isSuccess() && result.getUser() != null) {
                    // The token is stored before fetchBaseInfo runs. The full login
                    // (onLoginSuccess and refreshUserData) is committed only if that fetch also
                    // succeeds.
                    UserSession.getInstance().setToken(result.getUser().getToken());
                    PurchaseManager.getInstance().fetchBaseInfo(context, new ApiTask.TypedCallback<BaseResponse>() {
                        @Override
                        public void onTypedResponse(final BaseRequest request,
                                                       HttpResponse2 requestResponse,
                                                       final BaseResponse result2) {
                            if (BaseResponse.isSuccess(result2)) {
                                onLoginSuccess(context, result.getUser(), result.getUser().getToken());
                                refreshUserData(context, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            // The inner request and requestResponse shadow the
                                            // outer ones, so the caller receives the base-info
                                            // request and HTTP response paired with the login
                                            // UserResponse.
                                            callback.onTypedResponse(request, requestResponse, result);
                                        }
                                    }
                                });
                            } else {
                                if (callback != null) {
                                    // In this branch result2 is never a success, so the
                                    // conditional always yields null and the caller gets a null
                                    // result.
                                    callback.onTypedResponse(request, requestResponse, BaseResponse.isSuccess(result2) ? result : null);
                                }
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onTypedResponse(request, requestResponse, result);
                    }
                }
            }
        });
    }

    public void loginByMobile(final 		Context						context,
                                        final 		String						username,
                                        final 		String						password,
                                        final       String                      code,
                                        final 		ApiTask.TypedCallback<BaseResponse> callback){
        // Splits one input into the mobile or email slot. For example, an email-shaped value goes
        // to the email slot with mobile null, and a value that is neither leaves both null.
        registerByMobile(context, StringUtils.isMobile(username) ? username : null, StringUtils.isEmail(username) ? username : null, password, code, callback);
    }

    @Deprecated
    public void requestLoginByUid(final Context context,
                                final String uid,
                                final ApiTask.TypedCallback<UserResponse> callback){
        // Same success path as the other logins: onLoginSuccess, then refreshUserData, then the
        // callback. Failures reach the callback directly.
        ApiTask.sendTyped(new UidLoginRequest(context, uid), UserResponse.class, new ApiTask.TypedCallback<UserResponse>(){
            @Override
            public void onTypedResponse(final BaseRequest request, HttpResponse2 rr, final UserResponse result) {
                if(rr.isOk() && result != null && result.isSuccess()) {
                    onLoginSuccess(context, result.getUser(), result.getUser().getToken());
                    refreshUserData(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null)callback.onTypedResponse(request, rr, result);
                        }
                    });
                }else{
                    if(callback != null)callback.onTypedResponse(request, rr, result);
                }
            }
        });
    }

    public RequestCall loginByToken(final Context context,
                               final String token,
                               final ApiTask.TypedCallback<TvQrCodeResponse> callback){
        // Returns the started RequestCall to the caller. onResult returns true only on a
        // successful response with a user, and only then is the caller's callback invoked.
        return RequestCall.startTyped(new WxygCheckUserLoginRequest(context, token), TvQrCodeResponse.class, new RequestCall.TypedCallback<TvQrCodeResponse>() {

            @Override
            public boolean onResult(final BaseRequest request, HttpResponse2 rr, final TvQrCodeResponse result) {
                if(BaseResponse.isSuccess(result) && result.getUser() != null){
                    // The token is stored before binding so that it is already in the session when
                    // the bind requests are sent.
                    UserSession.getInstance().setToken(result.getUser().getToken());

                    // bind the user to this device, retrying until it succeeds or the attempts run out
                    for(int count = 5; count >= 0; count--) {
                        // count runs from 5 down to 0, which allows at most six attempts and stops
                        // at the first OK response. sendSync returns each response directly. If
                        // every attempt fails, the login still goes ahead below.
                        HttpResponse2 resp = ApiTask.sendSync(new BindUserWithDeviceRequest(context));
                        if(resp != null && resp.isOk()){
                            break;
                        }
                    }

                    // Binding is finished or has given up before the session is committed and the
                    // refresh starts.
                    onLoginSuccess(context, result.getUser(), result.getUser().getToken());
                    refreshUserData(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onTypedResponse(request, rr, result);
                            }
                        }
                    });
                    return true;
                }else {
                    return false;
                }
            }
        });
    }

    public void checkRegistration(final Context context, final String key, final ApiTask.TypedCallback<AccountCheckResponse> callback) {
        // The response is forwarded unchanged whether or not it succeeded, and no session state is
        // touched.
        ApiTask.sendTyped(new WxRequestLoginQRRequest(context, key), AccountCheckResponse.class, new ApiTask.TypedCallback<AccountCheckResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 rr, AccountCheckResponse response) {
                if (BaseResponse.isSuccess(response)) {
                }

                if (callback != null) {
                    callback.onTypedResponse(request, rr, response);
                }
            }
        });
    }

    public RequestCall loginByCookie(final Context context, final String uuid, final ApiTask.TypedCallback<TvQrCodeResponse> callback) {
        // Same flow as loginByToken, but polling WxCheckUserLoginRequest keyed by uuid: set the
        // token, try the device binding up to six times, then log in and refresh.
        return RequestCall.startTyped(new WxCheckUserLoginRequest(context, uuid), TvQrCodeResponse.class, new RequestCall.TypedCallback<TvQrCodeResponse>() {
            @Override
            public boolean onResult(final BaseRequest request, HttpResponse2 rr, final TvQrCodeResponse result) {
                if(BaseResponse.isSuccess(result) && result.getUser() != null){
                    UserSession.getInstance().setToken(result.getUser().getToken());

                    // bind the user to this device, retrying until it succeeds or the attempts run out
                    for(int count = 5; count >= 0; count--) {
                        HttpResponse2 resp = ApiTask.sendSync(new BindUserWithDeviceRequest(context));
                        if(resp != null && resp.isOk()){
                            break;
                        }
                    }

                    onLoginSuccess(context, result.getUser(), result.getUser().getToken());
                    refreshUserData(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onTypedResponse(request, rr, result);
                            }
                        }
                    });
                    return true;
                }else {
                    return false;
                }
            }
        });
    }

    public void checkWxygRegistration(final Context context, final String key, final ApiTask.TypedCallback<AccountCheckResponse> callback) {
        // Like checkRegistration, but sends WxygRequestLoginQRRequest; the response is passed
        // straight to the callback.
        ApiTask.sendTyped(new WxygRequestLoginQRRequest(context, key), AccountCheckResponse.class, new ApiTask.TypedCallback<AccountCheckResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 rr, AccountCheckResponse response) {
                if (BaseResponse.isSuccess(response)) {
                }

                if (callback != null) {
                    callback.onTypedResponse(request, rr, response);
                }
            }
        });
    }

    public void onRegisterSuccess(Context context, final UserRoles user, final String token) {
        // Both success paths clear AppHelper.appActive before the session is replaced.
        AppHelper.appActive = false;

        UserSession.getInstance().setToken(token);
        UserSession.getInstance().setCurrentUser(user);
        // Token and user are set and then saved, so the saved session holds the new pair.
        UserSession.getInstance().saveUser(context);

        // The register path requests home data with false, while onLoginSuccess passes true.
        // Neither path waits for the result, since the callbacks are null.
        UserSession.getInstance().fetchPayMember(context, null);
        UserSession.getInstance().fetchHomeData(context, false, null);
        // Records the registration moment in epoch milliseconds and saves the cache
        // asynchronously.
        SimpleCache.getInstance().putLong("KEYSC_L_REGIST_TIME", System.currentTimeMillis());
        SimpleCache.getInstance().saveAsync();
        EventBus.getInstance().post("NOTIFICATION_REGIST", null);
    }

    public void onLoginSuccess(final Context context, final UserRoles user, final String token) {
        AppHelper.appActive = false;

        UserSession.getInstance().setToken(token);
        UserSession.getInstance().setCurrentUser(user);
        UserSession.getInstance().saveUser(context);

        // Two delayed jobs: the weak-rank fetch fires after 3000 ms, and the play stats and
        // new-message fetches after 5000 ms. Both are scheduled on TimerUtil, so this method
        // returns without waiting for them.
        TimerUtil.schedule(new TimerTask() {
            @Override
            public void run() {
                TrainPlanManager.getInstance().fetchVideoPlayStats(context, null);
                TrainPlanManager.getInstance().fetchDailyPlayStats(context, null);
                MessageManager.getInstance().fetchNewMessages(context);
            }
        }, 5000L);

        TimerUtil.schedule(new TimerTask() {
            @Override
            public void run() {
                TrainPlanManager.getInstance().fetchWeakRank(context, null);
            }
        }, 3000L);

        // These session fetches start immediately with null callbacks, and nothing here waits for
        // their responses.
        UserSession.getInstance().uploadPushClientId(context);
        UserSession.getInstance().fetchUserState(context, null);
        UserSession.getInstance().fetchUserInfo(context, null);
        UserSession.getInstance().fetchPayMember(context, null);
        UserSession.getInstance().fetchHomeData(context, true, null);

        // The login notification is posted right after those requests start, before any of them
        // has answered.
        EventBus.getInstance().post("NOTIFICATION_LOGIN", null);
    }

    public void refreshUserData(final Context context, boolean isRegist, final Runnable callback) {
        try {
            // Decided from the session user that onLoginSuccess or onRegisterSuccess has just
            // stored.
            firstLogin = UserRoles.isFirstLogin(UserSession.getInstance().getCurrentUser());

            // counts outstanding requests; the callback runs once all of them have finished
            final AtomicInteger atomicInteger = new AtomicInteger();

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (atomicInteger.decrementAndGet() <= 0) {
                        if (callback != null) {
                            callback.run();
                        }
                    }
                }
            };

            // The first increment covers the programs-then-recommends chain. The second is
            // released by the final runnable.run(), so the count cannot reach zero while the
            // optional requests below are still being added.
            atomicInteger.incrementAndGet();
            atomicInteger.incrementAndGet();

            TrainPlanManager.getInstance().refreshPrograms(context, new ApiTask.TypedCallback<ProgramListResponse>() {
                @Override
                public void onTypedResponse(final BaseRequest request,
                                               HttpResponse2 requestResponse,
                                               final ProgramListResponse result) {
                    // Recommendations are fetched only after the program list answers, whatever
                    // its result, so the whole chain releases a single count.
                    TrainRecommendCache.getInstance().fetchRecommends(context, new ApiTask.TypedCallback<RecommendedListResponse>() {
                        @Override
                        public void onTypedResponse(final BaseRequest request,
                                                       HttpResponse2 requestResponse,
                                                       final RecommendedListResponse result) {
                            runnable.run();
                        }
                    });
                }
            });

            // For a returning user two more requests are counted. The counter reaches 4, and the
            // callback fires only after all four releases: three responses plus the final call.
            // For a first login it stays at 2.
            if (!firstLogin) {
                atomicInteger.incrementAndGet();
                TrainPlanManager.getInstance().fetchUserPrograms(context, new ApiTask.TypedCallback<UserProgramListResponse>() {
                    @Override
                    public void onTypedResponse(final BaseRequest request,
                                                   HttpResponse2 requestResponse,
                                                   final UserProgramListResponse response) {
                        runnable.run();
                    }
                });

                atomicInteger.incrementAndGet();
                TrainingManager.getInstance().loadMyTrains(context, new ApiTask.TypedCallback<TrainingSchedule>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 rr, TrainingSchedule r) {
                        runnable.run();
                    }
                });
            }

            // Releases the hold taken at the start. If every response has already arrived, this
            // call is the one that runs the callback.
            runnable.run();
        } catch (Exception eee) {
            // An exception while starting the requests makes the callback run immediately, so the
            // login flow still completes.
            if (callback != null) {
                callback.run();
            }
        }

    }

}
