/*
 * Obtains a user's authentication data and reports it to a callback. Each startAuth call runs its
 * work on a new thread. Unless AuthenConfig.isBestvForceOpen is true, it first queries a content
 * provider, and a row with all four user values ends the run with success. Otherwise, if a user id
 * and AAA address are both cached, it sends a login request; if either is missing, it sends an
 * open request, saves the returned values and then logs in. Progress, success and failure are
 * posted through mUiHandler to handleMessage, which passes them to the weakly held callback on the
 * main thread.
 */
package com.lanvezo.ott.auth.thirdparty;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvezo.ott.auth.thirdparty.utils.HttpUtil;
import com.lanvezo.ott.auth.thirdparty.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * \brief 接入门户获取鉴权信息的类.
 * <p>
 * 使用方法:
 * 1.使用之前,先调用getIntance(context)方法获取实例.
 * 2.使用startAuth(authenCallBack)方法,用以获取鉴权信息.
 * 3.通过结果回调获取相关信息，回调的信息中的userId等数据已经通过AuthenConfig存储.
 */
public class AuthenManager implements Handler.Callback {
    private static final String TAG = AuthenManager.class.getSimpleName();
    /**
     * Set by getIntance and returned by every later call to it.
     */
    private static AuthenManager INSTANCE = null;

    /**
     * Held weakly so the singleton does not keep the caller's listener alive; once it is
     * collected, results are dropped.
     */
    private WeakReference<IAuthenCallBack> mIAuthenCallBackRef = null;
    /**
     * Built on the main looper with this class as its Callback, so handleMessage runs on the main
     * thread whichever worker posts.
     */
    private Handler mUiHandler = null;
    private Context mContext = null;
    private boolean isInit = false;

    public AuthenManager(Context context) {
        this.mContext = context;
        // A non-Application context is replaced by its application context, so the singleton does
        // not hold the given context for the life of the process.
        if (!(context instanceof Application)) {
            this.mContext = context.getApplicationContext();
        }
        mUiHandler = new Handler(Looper.getMainLooper(), this);
        // Uses the context argument rather than mContext, and saves three empty strings as user
        // info on each construction.
        AuthenConfig.saveUserInfo(context, "", "", "");
        isInit = true;
    }

    /**
     * The unlocked check skips locking once the instance exists, and the locked check keeps two
     * threads that both saw null from both constructing; contexts passed after the first are
     * ignored.
     */
    public static AuthenManager getIntance(Context context) {
        if (INSTANCE == null) {
            synchronized (AuthenManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AuthenManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 判断AuthenManager 是否初始化
     */
    public boolean isInit(){
        return isInit;
    }

    /**
     * 开始3A认证
     * 认证过程在新线程中执行，认证结果在主线程回调.
     */
    public void startAuth(IAuthenCallBack iAuthenCallBack) {
        // A null argument keeps the callback from an earlier call, so results then go to that
        // older listener if it is still reachable.
        if (iAuthenCallBack != null) {
            this.mIAuthenCallBackRef = new WeakReference<IAuthenCallBack>(iAuthenCallBack);
        }

        // Calls are not coordinated: two calls start two threads, and each posts its own messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utils.d(TAG, "开始3A开户/登录操作.");

                // The do-while(false) block lets the break skip the network path once the provider
                // has supplied the data.
                do {
                    if (!AuthenConfig.isBestvForceOpen(mContext)) {
                        if (loadByProvider()) {
                            break;
                        }
                    }

                    String userId = AuthenConfig.getUserId(mContext);
                    String aaaServAddress = AuthenConfig.getSaveAAAservAddress(mContext);

                    Utils.d(TAG, "缓存userId=" + userId + ", aaaServAddress=" + aaaServAddress);

                    // Either value missing triggers an open request, and doOpenTask then continues
                    // into login with the values it received.
                    if (Utils.isEmpty(userId) || Utils.isEmpty(aaaServAddress)) {
                        doOpenTask();  //开户操作
                    } else {
                        doLoginTask(userId, aaaServAddress);  //登录操作
                    }

                } while(false);
            }
        }).start();
    }

    /**
     * Returns true only when the first row has a non-empty user id, both groups and a token; by
     * then the user id is saved and success is posted. A null cursor, an empty value or any
     * exception returns false, and the caller falls back to the network.
     */
    private boolean loadByProvider() {
        Utils.d(TAG, "尝试从userprofile获取数据.");
        Cursor c = null;
        try {
            String[] selectionArgs = new String[]{"1"};
            Uri uri = Uri.parse("content://com.lanvezo.ott.provider.user/userprofile");
            c = mContext.getContentResolver().query(uri, null, null, selectionArgs, null);
            if (c != null) {
                c.moveToFirst();
                AuthenResult authenResult = AuthenResult.getAuthenResult(c);
                if (!Utils.isEmpty(authenResult.getUserID())
                        && !Utils.isEmpty(authenResult.getUserGroup())
                        && !Utils.isEmpty(authenResult.getUserGroup2())
                        && !Utils.isEmpty(authenResult.getUserToken())) {
                    Utils.d(TAG, "通过userprofile获取到了userId等数据.");
                    // 成功获取了用户信息，向第三方系统返回结果
                    AuthenConfig.saveUserId(mContext, authenResult.getUserID());
                    setIAuthenCallBackResult(authenResult);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return true, so the cursor is always closed.
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * 执行开户操作.
     */
    private void doOpenTask() {
        Utils.d(TAG, "开户请求.");
        // The open request sits between STEP_USER_OPEN and STEP_USER_OPEN_DONE, and the second is
        // posted whether or not the request succeeded.
        setIAuthenStep(IAuthenCallBack.STEP_USER_OPEN);
        // A null user id is passed because the account is not opened yet.
        String openRs = getOpenServerResult(build(null));
        AuthenResult authenResult = AuthenResult.getAuthenResult(openRs);
        authenResult.parse();
        setIAuthenStep(IAuthenCallBack.STEP_USER_OPEN_DONE);

        // An RC of zero or more means success; a negative RC is passed with RM to onAuthenFailed.
        if (authenResult.getRC() >= 0) {
            String userId = authenResult.getUserID();
            String aaaServAddress = authenResult.getAAASrvAddress();
            // Saving these lets a later startAuth skip opening and log in directly with the cached
            // values.
            AuthenConfig.saveAAAservAddress(mContext, authenResult.getAAASrvAddress());
            AuthenConfig.saveUserId(mContext, userId);
            Utils.d(TAG, "开户成功, userId=" + userId + ",aaaServAddress=" + aaaServAddress);
            doLoginTask(userId, aaaServAddress);
        } else {
            Utils.d(TAG, "开户失败: " + authenResult.getRM());
            setIAuthenFailed(authenResult.getRC(), authenResult.getRM());
        }
    }

    /**
     * 执行登录操作.
     */
    private void doLoginTask(String userId, String aaaServAddress) {
        Utils.d(TAG, "登录请求.");
        setIAuthenStep(IAuthenCallBack.STEP_USER_LOGIN);
        String loginRs = getLoginServerResult(build(userId), aaaServAddress);
        // Unlike the open response, the login response is parsed with the extra keys UserGroup2
        // and UserToken.
        AuthenResult authenResult = AuthenResult.getAuthenResult(loginRs, "UserGroup2", "UserToken");
        authenResult.parse();
        setIAuthenStep(IAuthenCallBack.STEP_USER_LOGIN_DONE);

        if (authenResult.getRC() >= 0) {
            Utils.d(TAG, "登录成功，已获取userId等数据!!!");
            setIAuthenCallBackResult(authenResult);
        } else {
            Utils.d(TAG, "登录失败，获取userId等数据失败: " + authenResult.getRM());
            setIAuthenFailed(authenResult.getRC(), authenResult.getRM());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // With no callback registered, or one that has been collected, the message is still
        // consumed but has no effect.
        if (mIAuthenCallBackRef == null) return true;

        IAuthenCallBack iAuthenCallBack = mIAuthenCallBackRef.get();
        if (iAuthenCallBack == null) return true;

        switch (msg.what) {
            case MESSAGE_STEP: {
                // obj is the Integer boxed by setIAuthenStep.
                int step = (int) msg.obj;
                if (iAuthenCallBack != null)
                    iAuthenCallBack.onAuthenProgress(step);
            }
            break;

            case MESSAGE_SUCCESS: {
                AuthenResult authenResult = null;
                try {
                    // If obj is not an AuthenResult, the cast error is caught and no success is
                    // delivered.
                    authenResult = (AuthenResult) msg.obj;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (authenResult != null && iAuthenCallBack != null)
                    iAuthenCallBack.onAuthenSuccess(authenResult);

            }
            break;

            case MSG_FAILED: {
                // Reads the array that setIAuthenFailed packs as {rc, rm}; the length check keeps
                // a shorter array from being indexed.
                Object[] objs = (Object[]) msg.obj;
                if (iAuthenCallBack != null && objs != null && objs.length >= 2)
                    iAuthenCallBack.onAuthenFailed((int) objs[0], (String) objs[1]);
            }
            break;
        }

        return true;
    }

    /**
     * 返回当前鉴权的进度
     */
    private void setIAuthenStep(int step) {
        // Called from the worker thread; sendToTarget queues the message for the main-thread
        // handler.
        mUiHandler.obtainMessage(MESSAGE_STEP, step).sendToTarget();
    }

    /**
     * 成功
     */
    private void setIAuthenCallBackResult(AuthenResult authenResult) {
        // Saved on the worker thread before posting, so AuthenConfig already holds these values
        // when onAuthenSuccess runs.
        AuthenConfig.saveUserInfo(mContext, authenResult.getUserGroup(), authenResult.getUserGroup2(), authenResult.getUserToken());
        mUiHandler.obtainMessage(MESSAGE_SUCCESS, authenResult).sendToTarget();
    }

    /**
     * 失败原因
     */
    private void setIAuthenFailed(int rc, String rm) {
        // Index 0 holds rc and index 1 holds rm, the order handleMessage reads them back in.
        mUiHandler.obtainMessage(MSG_FAILED, new Object[]{rc, rm}).sendToTarget();
    }

    /**
     * 开户服务返回结果
     */
    private String getOpenServerResult(String parmas) {
        String url = null;
        String result = null;
        // URLs are tried in order and the loop stops at the first non-empty response. For example,
        // if the first returns empty and the second returns a body, a third is never tried. If
        // every URL fails, the last response is returned.
        String[] openUrls = AuthenConfig.getOpenUrls(mContext);
        for (String openUrl : openUrls) {
            url = openUrl;
            Utils.d(TAG, "url=" + url + "\nparams=" + parmas);
            result = HttpUtil.httpPost(url, parmas);
            if (!Utils.isEmpty(result)) {
                break;
            }
        }
        Utils.d(TAG, "result=" + result);
        return result;
    }

    /**
     * 获取登录结果
     */
    public String getLoginServerResult(String parmas, String aaaServerAddress) {
       	// Sends a single request to the address built from the AAA address, with no fallback.
       	String url = AuthenConfig.getLoginAddress(aaaServerAddress);
        Utils.d(TAG, "url=" + url + "\nparams=" + parmas);
        String result = HttpUtil.httpPost(url, parmas);
        Utils.d(TAG, "result=" + result);
        return result;
    }

    /**
     * 传递参数
     */
    private String build(String userId) {
        HashMap<String, String> groups = new HashMap<String, String>();
        try {
            // An exception here is swallowed, so any entries added before it are still serialized,
            // and an empty map is possible.
            AuthenConfig.initAuthParams(mContext, groups, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Utils.buildParams(groups);
    }

    /**
     * Message codes used by the three posting methods and by handleMessage.
     */
    private static final int MESSAGE_STEP = 0;
    private static final int MESSAGE_SUCCESS = 1;
    private static final int MSG_FAILED = 2;

    /**
     * \brief 接入门户获取鉴权信息类的回调接口
     */
    public interface IAuthenCallBack {
        /**
         * Steps arrive as 0, 1, 2, 3 when an account is opened, as 2, 3 when cached values allow a
         * direct login, and not at all on the provider path.
         */
        public static final int STEP_USER_OPEN = 0;
        public static final int STEP_USER_OPEN_DONE = 1;
        public static final int STEP_USER_LOGIN = 2;
        public static final int STEP_USER_LOGIN_DONE = 3;

        /**
         * 开户或则登录过程中进度返回
         */
        public void onAuthenProgress(int step);

        /**
         * 成功返回的结果
         */
        public void onAuthenSuccess(AuthenResult authenResult);

        /**
         * 错误返回的原因
         */
        public void onAuthenFailed(int rc, String rm);

    }
}
