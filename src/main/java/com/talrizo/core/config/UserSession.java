/*
 * Holds the signed-in user's session as a single process-wide instance: the user and token, stats,
 * training level, notification settings, paid membership, home data and medals. onInit restores
 * these from files saved with FileUtils2 and SimpleCache. The fetch methods call the API, replace
 * the matching field on success, write it back to file and post EventBus notifications for
 * listeners. onReady clears the in-memory state and sets the loaded flag to false. After that,
 * getCurrentUser falls back to a placeholder user until a real one is set.
 */
package com.talrizo.core.config;

import android.content.Context;
import android.graphics.Bitmap;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.bean.LevelQuota;
import com.talrizo.core.bean.Medal;
import com.talrizo.core.bean.NotificationSettings;
import com.talrizo.core.bean.PayMember;
import com.talrizo.core.bean.UserRoles;
import com.talrizo.core.bean.UserStat;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.HomeInfoResponse;
import com.talrizo.core.bean.response.PayMemberResponse;
import com.talrizo.core.bean.response.SingleUserStatResponse;
import com.talrizo.core.bean.response.UserStatListResponse;
import com.talrizo.core.bean.response.UserStatResponse;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.cache.ValueCallback;
import com.talrizo.core.schedule.SyllabusManager;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.api.ec.purchase.PayMemberQuery;
import com.talrizo.core.net.sns.userstat.GetUserStatByIdsRequest;
import com.talrizo.core.c.g.devicetoken.UpdateDeviceTokenRequest;
import com.talrizo.core.c.g.profile.LoadMyProfileRequest;
import com.talrizo.core.c.g.startup.StartupRequest;
import com.talrizo.core.thread.ThreadPools;
import com.talrizo.core.util.AppHelper;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.ImageLoader2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserSession extends StartupComponent {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }


    private HomeInfoResponse homeData;
    private UserRoles currentUser;
    private String token;
    private UserStat userState;
    private LevelQuota trainState;
    private NotificationSettings userConfig;
    private PayMember payMember;

    private ArrayList<Object> extras = null;

    /**
     * isInitialized reports this flag. onInit sets it to true and onReady sets it back to false.
     */
    private boolean loaded = false;


    @Override
    protected boolean isInitialized() {
        return loaded;
    }

    @Override
    protected void onInit(Context context) {
        loaded = true;



        // The user file may be absent, which leaves currentUser null. getCurrentUser covers that
        // case by handing out a placeholder.
        currentUser = FileUtils2.readObject(context, "KEY_FILE_CURRENT_USER", UserRoles.class);
        token = FileUtils2.readString(context, "KEY_FILE_TOKEN");
        pushClientId = SimpleCache.getInstance().getString("KEYSC_S_PUSH_CLIENT_ID");

        {
            // The field is replaced only when a stored value exists, so a missing file does not
            // wipe a value already held in memory. The training level below follows the same rule.
            UserStat userState = FileUtils2.readObject(context, "KEY_FILE_USER_STATE", UserStat.class);
            if (userState != null) {
                this.userState = userState;
            }
        }


        {
            LevelQuota trainState = FileUtils2.readObject(context, "KEY_FILE_USER_TRAIN_STATE", LevelQuota.class);
            if (trainState != null) {
                this.trainState = trainState;
            }
        }


        this.userConfig = FileUtils2.readObject(context, "KEY_FILE_USER_CONFIG", NotificationSettings.class);

        // 会员信息过期则删除本地缓存
        PayMember payMember = FileUtils2.readObject(context, "KEY_FILE_CURRENT_USER_PAY_MEMBER", PayMember.class);
        // The membership is kept only while its failure time is still in the future. A membership
        // expiring in an hour is kept. An expired one, or one with no failure time, is dropped and
        // its file deleted.
        if (payMember != null && payMember.getFailureTime() != null && payMember.getFailureTime().getTime() > System.currentTimeMillis()) {
            this.payMember = payMember;
        }else{
            FileUtils2.deleteFiles(context, new String[]{ "KEY_FILE_CURRENT_USER_PAY_MEMBER" });
        }

        // Medals are read on a serial background thread and only when none are loaded yet. Right
        // after onInit returns, the medal lists may still be empty. Each list is replaced only if
        // its file was read.
        if (allMedals.size() == 0) {
            ThreadPools.executeSerially(new Runnable() {
                @Override
                public void run() {
                    List<Medal> allMedals = FileUtils2.readList(context, "KEY_FILE_ALL_MEDAlS", Medal.class);
                    List<Medal> myMedals = FileUtils2.readList(context, "KEY_FILE_MY_MEDAlS", Medal.class);
                    if (allMedals != null)
                        UserSession.this.allMedals = allMedals;
                    if (myMedals != null)
                        UserSession.this.myMedals = myMedals;
                }
            });
        }

        Set<Integer> unreadMedalIds = FileUtils2.readSet(context, "KEY_FILE_MEDAL_UNREAD_IDS", Integer.class);
        if (unreadMedalIds != null) {
            this.unreadMedalIds = unreadMedalIds;
        }

    }


    public String getToken() {
        return token;
    }

    public UserRoles getCurrentUser() {
        // Never returns null. When no user is set, a new placeholder with id Long.MAX_VALUE and
        // the fake flag is built on every call.
        return currentUser == null ? createFakeUser() : currentUser;
    }

    public boolean isVip() {
        // Counts as VIP only when a membership is held and its vip field equals 1.
        return payMember!=null && payMember.vip==1;
    }

    public long getCurrentUserId() {
        return AppHelper.mixValue(getCurrentUser().getId());
    }

    /**
     * Posts NOTIFICATION_USER_UPDATE on every call, including when the user is set to null as
     * onReady does.
     */
    public synchronized void setCurrentUser(UserRoles currentUser) {
        this.currentUser = currentUser;
        EventBus.getInstance().post("NOTIFICATION_USER_UPDATE", null);
    }

    public synchronized void resetCurrentUser() {
        // Unlike setCurrentUser, this posts no update notification.
        this.currentUser = createFakeUser();
    }

    // 未登录时使用的占位用户
    private UserRoles createFakeUser() {
        UserRoles u = new UserRoles();
        u.setId(Long.MAX_VALUE);
        u.setFake(true);
        return u;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void saveUser(Context context) {
        FileUtils2.saveObject(context, "KEY_FILE_CURRENT_USER", currentUser);
        FileUtils2.saveObject(context, "KEY_FILE_TOKEN", token);
    }

    public boolean isLoggedIn() {
        // The placeholder user fails the isFake check, even though its id is non-zero. An id of 0
        // also counts as not logged in.
        return currentUser != null && !currentUser.isFake() && currentUser.getId() != 0;
    }


    /**
     * Holds the last client id the server accepted. It lets uploadPushClientId skip sending the
     * same id again, and onReady clears it so the id is sent again later.
     */
    String uploadedPushClientId;
    private String pushClientId;

    /**
     * Sends only when logged in, when the id is not blank, and when the id differs from the last
     * accepted one. The id is captured before the call so that the success handler records the
     * value that was actually sent.
     */
    public void uploadPushClientId(Context context) {

        if (isLoggedIn()) {
            if (pushClientId != null && pushClientId.trim().length() > 0) {
                final String clientId = pushClientId;
                if (!clientId.equals(uploadedPushClientId)) {
                    ApiTask.send(new UpdateDeviceTokenRequest(context, pushClientId), new ApiTask.Callback2() {
                        @Override
                        public void onResponse(BaseRequest request, HttpResponse2 response) {
                            if (response != null && response.isOk()) {
                                uploadedPushClientId = clientId;
                            }
                        }
                    });
                }
            }
        }

    }

    public UserStat getUserState() {
        return userState;
    }

    public void fetchUserState(final Context context, final ApiTask.TypedCallback<SingleUserStatResponse> callback) {
        // Asks for the stats of the current user's id alone and uses the first entry of the
        // response.
        ApiTask.sendTyped(new GetUserStatByIdsRequest(context, Arrays.asList(new Long[]{getCurrentUser().getId()})), UserStatListResponse.class, new ApiTask.TypedCallback<UserStatListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, UserStatListResponse data) {
                // The callback always receives a result. The stat is filled in only on success,
                // while status and message are copied whenever the response body is present.
                SingleUserStatResponse result = new SingleUserStatResponse();
                if (response.isOk() && data != null && data.isSuccess() && data.getUserStats() != null && data.getUserStats().size() > 0) {
                    userState = data.getUserStats().get(0);
                    saveUserState(context);
                    result.setUserStat(userState);
                    EventBus.getInstance().post("NOTIFICATION_USER_STATE_UPDATE", null);
                }
                if (data != null) {
                    result.setMessage(data.getMessage());
                    result.setStatus(data.getStatus());
                }
                if ( callback != null ) {
                    callback.onTypedResponse(request, response, result);
                }
            }
        });
    }

    private boolean payMemberValid = true;
    public void fetchPayMember(final Context context, final ApiTask.TypedCallback<BaseResponse> callback) {
        ApiTask.sendTyped(new PayMemberQuery(context, getCurrentUser().getId()), PayMemberResponse.class, new ApiTask.TypedCallback<PayMemberResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, PayMemberResponse data) {
                // On success, the membership is replaced with whatever the response holds, saved,
                // and announced to listeners through both the state and VIP notifications. The
                // callback receives the raw response in every case.
                if (BaseResponse.isSuccess(data)) {
                    payMember = data.getPayMember();
                    savePayMember(context);
                    EventBus.getInstance().post("NOTIFICATION_USER_STATE_UPDATE", null);
                    EventBus.getInstance().post("NOTIFICATION_USER_VIP_UPDATE", null);
                }else{
                    payMemberValid = false;
                }
                if ( callback != null ) callback.onTypedResponse(request, response, data);
            }
        });
    }

    public PayMember getPayMember(){
        return payMember;
    }

    private void savePayMember(Context context){
        FileUtils2.saveObject(context, "KEY_FILE_CURRENT_USER_PAY_MEMBER", payMember);
    }

    public void saveUserState(Context context) {
        FileUtils2.saveObject(context, "KEY_FILE_USER_STATE", userState);
    }

    public void setTrainState(LevelQuota trainState) {
        this.trainState = trainState;
        // The field changes at once, but the file write and the notification run later on a
        // scheduled thread. The write uses the current top activity as its context.
        ThreadPools.executeScheduled(new Runnable() {
            @Override
            public void run() {
                saveTrainState(AppManager.getInstance().getTopActivity());
                EventBus.getInstance().post("NOTIFICATION_USER_STATE_UPDATE", null);
            }
        });
    }

    public void fetchUserInfo(final Context context, final ApiTask.TypedCallback<UserStatResponse> callback) {
        ApiTask.sendTyped(new LoadMyProfileRequest(context), UserStatResponse.class, new ApiTask.TypedCallback<UserStatResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, UserStatResponse data) {
                // The user and the training stat are each applied only when the response carries
                // them, so a response with just one of them updates just that one.
                if (BaseResponse.isSuccess(data)) {
                    if (data.getUser() != null ) {
                        setCurrentUser(data.getUser());
                        saveUser(context);
                    }
                    if (data.getStat() != null) {
                        trainState = data.getStat();
                        saveTrainState(context);
                        EventBus.getInstance().post("NOTIFICATION_USER_STATE_UPDATE", null);
                    }
                }
                if ( callback != null ) callback.onTypedResponse(request, response, data);
            }
        });
    }


    public void saveTrainState(Context context) {
        FileUtils2.saveObject(context, "KEY_FILE_USER_TRAIN_STATE", trainState);
    }

    public boolean isHdVideoEnabled() {
        // HD video is off by default, and the default player (below) is on by default. Both
        // setters write to SimpleCache and then save it asynchronously.
        return SimpleCache.getInstance().getBoolean("KEYSC_B_USE_HD_VIDEO", false);
    }

    public void setHdVideoEnabled(boolean hdVideoEnabled) {
        SimpleCache.getInstance().putBoolean("KEYSC_B_USE_HD_VIDEO",hdVideoEnabled);
        SimpleCache.getInstance().saveAsync();
    }

    public boolean isDefaultPlayerEnabled() {
        return SimpleCache.getInstance().getBoolean("KEYSC_B_USE_DEFAULT_PLAYER", true);
    }

    public void setDefaultPlayerEnabled(boolean defaultPlayerEnabled) {
        SimpleCache.getInstance().putBoolean("KEYSC_B_USE_DEFAULT_PLAYER", defaultPlayerEnabled);
        SimpleCache.getInstance().saveAsync();
    }

    public HomeInfoResponse getHomeData() {
        return homeData;
    }

    public void fetchHomeData(final Context context, boolean autoRetry, final ApiTask.TypedCallback<BaseResponse> callback) {
        // The autoRetry flag is passed to the startup request.
        ApiTask.sendTyped(new StartupRequest(context).setAutoRetry(autoRetry), HomeInfoResponse.class, new ApiTask.TypedCallback<HomeInfoResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, HomeInfoResponse data) {
                if (BaseResponse.isSuccess(data)) {
                    homeData = data;

                    if (data.getYiLiBao() != null ) {
                        EventBus.getInstance().post("NOTIFICATION_YILIBAO_UPDATE", null);
                    }

                    if (data.getBillboard() != null) {
                        // The billboard notification is posted only after the image loader calls
                        // back.
                        ImageLoader2.loadImage(AppManager.getInstance().getTopActivity(), data.getBillboard().getImage(), new ValueCallback<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) {
                                EventBus.getInstance().post("NOTIFICATION_BILL_BOARD_UPDATE", null);
                            }
                        });
                    }

                    // When the home data lists plan ids, the user's plan is fetched. Otherwise the
                    // syllabus is reset, saved, and NOTIFICATION_SYLLABUS_NEW is posted.
                    if ( data.getPlanIds() != null && data.getPlanIds().size() > 0) {
                        // 有训练计划时拉取用户的训练计划
                        SyllabusManager.getInstance().fetchUserPlan(context, null);
                    }else{
                        SyllabusManager.getInstance().onReady();
                        SyllabusManager.getInstance().save(context);
                        // 训练计划已重置并保存，触发此消息
                        EventBus.getInstance().post("NOTIFICATION_SYLLABUS_NEW", null);
                    }

                    // NOTIFICATION_STARTUP is posted after the branches above, and only on
                    // success.
                    EventBus.getInstance().post("NOTIFICATION_STARTUP", null);
                }
                if ( callback != null ) callback.onTypedResponse(request, response, data);
            }
        });
    }


    /**
     * Cleared together with the session in onReady.
     */
    MemoryCache memoryCache = new MemoryCache();

    private boolean checked = false;

    private List<Medal> allMedals = new ArrayList<Medal>();
    private List<Medal> myMedals = new ArrayList<Medal>();
    private Set<Integer> unreadMedalIds = new HashSet<Integer>();


    @Override
    public void onReady() {
        // unreadMedalIds is swapped for a new set, while the medal lists are cleared in place.
        unreadMedalIds = new HashSet<Integer>();
        myMedals.clear();
        allMedals.clear();
        loaded = false;
        userState = null;
        trainState = null;
        userConfig = null;
        payMember = null;
        homeData = null;
        memoryCache.clear();
        // Only in-memory state is cleared here. Setting the user to null posts
        // NOTIFICATION_USER_UPDATE, and afterwards isLoggedIn is false.
        this.setCurrentUser((UserRoles)null);
        this.setToken((String)null);

        uploadedPushClientId = null;
    }
}
