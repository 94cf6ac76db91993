/*
 * Provides static helpers for start-up and for moving between screens. initApp calls initCore
 * first, which starts the configuration and session singletons and installs the token-invalid
 * interceptor on ApiTask. It then starts the cache, user, video, training and meditation managers,
 * and refreshes user data only while the appActive flag is still false. The other methods build
 * explicit Intents with string-keyed extras and start them through a HostContext or Context. Some
 * of them pick the destination from cached state: the promo banner for payment, membership for
 * meditation, and recommended banners for exit. The dialog helpers build translucent full-screen
 * dialogs and swallow any exception thrown while building them.
 */
package com.prilenor.tv.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.HostContext;
import com.talrizo.core.bean.Activity2;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.ProgramDaily;
import com.talrizo.core.bean.ShareContent;
import com.talrizo.core.bean.Video;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.ProgramListResponse;
import com.talrizo.core.bean.response.ProgramStatListResponse;
import com.talrizo.core.config.SystemConfig;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.download.DownloadManager;
import com.talrizo.core.cache.info.InfoCache;
import com.talrizo.core.a.meditation.MeditationManager;
import com.talrizo.core.a.program.TrainPlanManager;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.cache.server.ServerConfigManager;
import com.talrizo.core.user.cache.UserManager;
import com.talrizo.core.video.VideoManager;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.request.ParamRequest;
import com.talrizo.core.request.TextRequest;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.CacheManager;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.TimerUtil;
import com.talrizo.core.util.ImageLoader2;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.QrCodeUtil;
import com.talrizo.core.util.ViewUtil2;
import com.prilenor.tv.R;
import com.prilenor.tv.module.billing.pay.PaymemberHelper;
import com.prilenor.tv.module.billing.pay.QrPaymentActivity;
import com.prilenor.tv.module.billing.pay.YogaPaymemberActivity;
import com.prilenor.tv.module.exit.ExitAppActivity;
import com.prilenor.tv.module.exit.ExitAppWebViewActivity;
import com.prilenor.tv.module.main.YogaMainActivity;
import com.prilenor.tv.module.meditation.detail.YogaMeditationAudioActivity;
import com.prilenor.tv.module.meditation.detail.YogaMeditationDetailActivity;
import com.prilenor.tv.module.meditation.detail.YogaMeditationPreviewActivity;
import com.prilenor.tv.module.player.video.VideoPlayerActivity;
import com.prilenor.tv.module.program.detail.YogaOneSongDetailActivity;
import com.prilenor.tv.module.program.detail.YogaProgramDescInfoActivity;
import com.prilenor.tv.module.program.detail.YogaProgramDetailActivity;
import com.prilenor.tv.module.program.detail.YogaProgramPreviewActivity;
import com.prilenor.tv.module.user.LoginActivity;
import com.prilenor.tv.module.user.MobileRegisterActivity;
import com.prilenor.tv.module.user.ProfileActivity;
import com.prilenor.tv.module.user.WeChatLoginActivity;
import com.prilenor.tv.module.video.finish.DakaActivity;
import com.prilenor.tv.module.webview.WebViewActivity;
import com.prilenor.tv.module.weex.CommonWeexActivity;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 封装跳转方法
 */
public class Navigator extends AppHelper {

	/**
	 * initCore installs this interceptor on ApiTask, so it is consulted for every request. It
	 * returns true only when a successful response body parses as a BaseResponse that reports an
	 * invalid token. In every other case, including a thrown error, it returns false.
	 */
	private static final ApiTask.Interceptor tokenInvalidInterceptor = new ApiTask.Interceptor() {

		@Override
		public boolean intercept(BaseRequest req, HttpResponse2 resp) {
			try {
				// TextRequest and ParamRequest responses are never parsed as BaseResponse JSON, so
				// they can never trigger a logout here.
				if ((req instanceof TextRequest) || (req instanceof ParamRequest)) {
					return false;
				}
				// Only responses that report success are inspected; failed ones fall through to
				// false.
				if(resp.isOk()) {
					BaseResponse baseResponse = JsonUtils.fromJson(resp.getBodyText(), BaseResponse.class);
					if (BaseResponse.isTokenInvaild(baseResponse)) {
						// Logout happens only when the top activity exists, is not finishing and
						// is a HostContext. In any other case nothing is logged out, but true is
						// still returned below.
						Activity activity = AppManager.getInstance().getTopActivity();
						if (activity != null && !activity.isFinishing() && activity instanceof HostContext) {
							AppHelper.logout(AppManager.getInstance().getAppContext());
							// hideLoading is posted through MainThread so the view call runs on
							// the main thread, whichever thread called the interceptor. A failed
							// cast or view error is ignored.
							MainThread.runOnMainThread(new Runnable() {

								@Override
								public void run() {
									try {
										((BaseActivity) activity).hideLoading();
									} catch (Exception e) {
									}
								}
							});
						}
						return true;
					}
				}
				return false;
			} catch (Throwable e) {
				return false;
			}
		}
	};



	/**
	 * 初始化核心组件
     */
	public static void initCore(Context ctx) {

		// initApp calls this before any manager is started. The configuration and session
		// singletons are therefore running, and the interceptor is installed, before those
		// managers issue requests.
		ServerConfigManager.getInstance().start(ctx);
		SystemConfig.getInstance().start(ctx);
		UserSession.getInstance().start(ctx);
		TimerUtil.init();

		ApiTask.setInterceptor(tokenInvalidInterceptor); //token失效拦截器

	}

	/**
	 * Each call re-runs initCore and restarts every manager listed below. Only the network refresh
	 * of user data is limited to the first call.
	 */
	public static void initApp(Context ctx) {
		initCore(ctx);

		//初始化缓存
		CacheManager.getInstance().init(ctx);

		//初始化用户系统
		UserManager.getInstance().start(ctx);

		//VIDEO
		VideoManager.getInstance().start(ctx);

		//初始化训练管理器
		TrainPlanManager.getInstance().start(ctx);

		//初始化冥想管理器
		MeditationManager.getInstance().start(ctx);

		// appActive is set true after the first call, so later calls skip refreshUserData.
		if (!appActive) {
			refreshUserData(ctx);
		}
		appActive = true;
	}

	/**
	 * 刷新用户数据
     */
	public static void refreshUserData(final Context ctx) {
		// The user's own programs are fetched only for a logged-in session. The general program
		// list and the video list below are requested either way.
		if (UserSession.getInstance().isLoggedIn()) { //登录状态
			TrainPlanManager.getInstance().fetchUserPrograms(ctx, null);
		}

		// This is a two-step chain. Stats are requested only after the program list refresh
		// succeeds, and the stats-update event is posted only when the stats request also
		// succeeds. A failure at either step posts nothing.
		TrainPlanManager.getInstance().refreshPrograms(ctx, new ApiTask.TypedCallback<ProgramListResponse>() {

			@Override
			public void onTypedResponse(BaseRequest req, HttpResponse2 resp, ProgramListResponse r) {
				if (BaseResponse.isSuccess(r)) {
					TrainPlanManager.getInstance().fetchProgramStats(ctx, null, new ApiTask.TypedCallback<ProgramStatListResponse>() {

						@Override
						public void onTypedResponse(BaseRequest req, HttpResponse2 resp, ProgramStatListResponse r) {
							if (ProgramStatListResponse.isSuccess(r)) {
								//课程统计数据更新后发出通知
								EventBus.getInstance().post("NOTIFICATION_TV_PROGRAM_STATS_UPDATE", null);
							}
						}
					});
				}
			}
		});
		// This request is sent at once, without waiting for the program callbacks above.
		VideoManager.getInstance().fetchVideoList(ctx, null);
	}

	public static void loadStartupData(final Context ctx) {

		List<RecommendBean> recommendList = InfoCache.getInstance().getRecommendList();
		// A null or empty recommend list counts as having no recommendations, and in that case the
		// cached TV bonus data is cleared.
		if(recommendList == null || recommendList.size()==0) {
			InfoCache.getInstance().clearTvBonus(ctx);
		}

		DownloadManager.getInstance().flattenDownloadDirs();

		PurchaseManager.getInstance().cancelPending();

		// An empty class array is passed, so no activity class is named to be kept.
		AppManager.getInstance().finishActivitiesExcept(new Class[0]);
	}

	/**
	 * 跳转到主界面
	 */
	public static void openMainActivity(HostContext activity){
		Intent intent=new Intent(activity.getContext(), YogaMainActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if the main activity is already in the task, the
		// activities above it are removed instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);

	}

	public static void openWebView(HostContext activity, String url, boolean closeable) {
		Intent intent = new Intent(activity.getContext(), WebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("web_url", url);
		// The closeable flag travels under the close_indicator key. The two-argument overload
		// below always passes false.
		intent.putExtra("close_indicator", closeable);
		activity.startActivity(intent);
	}

	public static void openWebView(HostContext activity, String url) {
		openWebView(activity, url, false);
	}

	public static void openWebView(Context ctx, String url, ShareContent content) {
		openWebView(ctx, url, null, false, false, content);
	}
	public static void openWebView(Context ctx, String url, String title, boolean needShare, boolean hideTitle,ShareContent shareContent) {
		Intent intent = new Intent(ctx, WebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("web_url", url);
		ctx.startActivity(intent);
	}
	/**
	 * The url argument is always stored under the "url" extra. Map entries from paramMap are
	 * copied as extra string extras.
	 */
	public static void openCommonWeex(Context ctx, String url, Map<String, String> paramMap) {
		Intent intent = new Intent(ctx, CommonWeexActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("url", url);

		if(paramMap!=null) {
			for(Map.Entry<String, String> entry : paramMap.entrySet()) {
				// A map entry keyed "url" is skipped so it cannot overwrite the url argument. For
				// example, {url=x, from=vip} yields url=<argument> and from=vip.
				if("url".equals(entry.getKey())) continue;
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		ctx.startActivity(intent);
	}

	public static void openQrPayment(HostContext hostContext, String price, String vipDeadline, Product2 bean) {
		Intent intent = new Intent(hostContext.getContext(), QrPaymentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("PRICE", price);
		// The product is serialized to a JSON string, so the receiving screen must parse
		// PRODUCT_BEAN back into a Product2.
		intent.putExtra("PRODUCT_BEAN", JsonUtils.toJson(bean));
		intent.putExtra("VIP_DEADLINE", vipDeadline);
		hostContext.startActivity(intent);
	}

	@Deprecated
	public static void startLoginFullScreenDialog(final HostContext hostContext) {
		// The dialog is built on the main thread. If the layout lacks a view, for example, the
		// exception is swallowed and no dialog appears.
		MainThread.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					final Dialog dialog = new Dialog(hostContext.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(R.layout.dialog_common_fullscreen);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					dialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each button starts its next screen first and then dismisses the
							// dialog. Confirm opens the login screen and cancel opens the WeChat
							// login.
							openLogin2(hostContext);
							dialog.dismiss();
						}
					});
					dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							openWeChatLogin(hostContext);
							dialog.dismiss();
						}
					});

					View dialog_bg = dialog.findViewById(R.id.dialog_bg);
					// The background image is loaded only when the layout's view is a
					// LazyLoadingImageView. Any other view keeps whatever the layout defines.
					if(dialog_bg instanceof LazyLoadingImageView){
						((LazyLoadingImageView) dialog_bg).loadImageDefault("ft-info/tv_yoga_main_bg.jpg","");
					}

					TextView titleView = (TextView) dialog.findViewById(R.id.title);
					TextView subtitleView = (TextView) dialog.findViewById(R.id.subtitle);
					titleView.setText("注册登录一首瑜伽账号");
					subtitleView.setVisibility(View.VISIBLE);
					subtitleView.setText("购买会员不丢失，同时下载一首瑜伽使用账号登录，随时随地观看课程视频");

					// These are the same two views that received click listeners above; here only
					// their labels are set.
					TextView ok = (TextView) dialog.findViewById(R.id.confirm_btn);
					TextView cancel = (TextView) dialog.findViewById(R.id.cancel_btn);
					ok.setText("登录");
					cancel.setText("注册");

					dialog.show();
				} catch (Exception ex) {
				}
			}

		});
	}

	@Deprecated
	public static void startLoginDialog(final HostContext hostContext) {
		MainThread.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					final Dialog dialog = new Dialog(hostContext.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(R.layout.dialog_common_indicator);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					dialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							openLogin2(hostContext);
							dialog.dismiss();
						}
					});
					dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							openWeChatLogin(hostContext);
							dialog.dismiss();
						}
					});

					TextView titleView = (TextView) dialog.findViewById(R.id.title);
					TextView subtitleView = (TextView) dialog.findViewById(R.id.subtitle);
					titleView.setText("注册登录一首瑜伽账号");
					subtitleView.setVisibility(View.VISIBLE);
					subtitleView.setText("购买会员不丢失，同时下载一首瑜伽使用账号登录，随时随地观看课程视频");

					TextView ok = (TextView) dialog.findViewById(R.id.confirm_btn);
					TextView cancel = (TextView) dialog.findViewById(R.id.cancel_btn);
					ok.setText("登录");
					cancel.setText("注册");

					dialog.show();
				} catch (Exception ex) {
				}
			}

		});
	}

	public static void openMemberPayment(HostContext hostContext) {
		// Both short overloads pass fromUnlockMeditation as false.
		openMemberPayment(hostContext, false, null);
	}

	public static void openMemberPayment(HostContext hostContext, Map<String,String> param) {
		openMemberPayment(hostContext, false,param);
	}

	public static void openMemberPayment(HostContext hostContext, boolean fromUnlockMeditation, Map<String, String> param) {

		// A host that is a BaseActivityTV with a weex-type promo banner can redirect payment to a
		// weex page. The banner URL's "url" query parameter gives the page, and its other query
		// parameters become the page's extras.
		if (hostContext instanceof BaseActivityTV) {
			Activity2 activity2 = ((BaseActivityTV)hostContext).getPromoBanner();
			if(((BaseActivityTV)hostContext).isWeexUrl(activity2)) {
				Uri uri = Uri.parse(activity2.getUrl());
				// An empty or missing "url" parameter abandons the redirect and falls through to
				// the native payment screen.
				String weexUrl = uri.getQueryParameter("url");

				if(!TextUtils.isEmpty(weexUrl)) {

					Set<String> set = uri.getQueryParameterNames();
					Map<String, String> paramMap = new HashMap<String, String>();
					for(String s : set) {
						// Null names and the "url" name are skipped. A value lookup that throws
						// drops only that one key.
						if(s==null) continue;
						if(s.equals("url")) continue;
						try {
							String value = uri.getQueryParameter(s);
							paramMap.put(s, value);
						} catch (Exception e) {

						}
					}
					if(param!=null) {
						// The caller's entries are added after the banner's, so they win on
						// clashes. For example, banner ?url=W&src=a with param {src=b} opens W
						// with src=b.
						paramMap.putAll(param);
					}

					Navigator.openCommonWeex(hostContext.getContext(), weexUrl, paramMap);
					return;
				}
			}
		}
		
		// This is the native payment screen. It is reached when the host is not a BaseActivityTV,
		// the banner is not weex, or the banner has no url parameter. Only this path carries
		// fromUnlockMeditation.
		Intent intent = new Intent(hostContext.getContext(), YogaPaymemberActivity.class);
		intent.putExtra("KEY_B_IS_MEDITATION", fromUnlockMeditation);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		hostContext.startActivity(intent);
	}

	public static void openLogin(HostContext hostContext) {
		Intent intent = new Intent(hostContext.getContext(), LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		hostContext.startActivity(intent);
	}

	public static void openWeChatLogin(HostContext hostContext) {
		// -1 means no product, so the login screen is started without waiting for a result.
		openWeChatLogin(hostContext, -1L);
	}
	public static void openWeChatLogin(HostContext hostContext, long productId) {
		Intent intent = new Intent(hostContext.getContext(), WeChatLoginActivity.class);

		intent.putExtra("PRODUCT_ID", productId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Only a positive product id starts the screen for a result, with request code 1002, so
		// the caller's result handler must match 1002. Zero and negative ids use a plain start.
		if (productId > 0) {
			hostContext.startActivityForResult(intent, 1002);
		} else {
			hostContext.startActivity(intent);
		}
	}

	public static void openLogin2(HostContext hostContext) {
		Intent intent = new Intent(hostContext.getContext(), LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		hostContext.startActivity(intent);
	}

	public static void openMobileRegister(HostContext hostContext) {
		Intent intent = new Intent(hostContext.getContext(), MobileRegisterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Both register helpers send flow type 1 to MobileRegisterActivity. The reset helper below
		// sends 2 to the same screen.
		intent.putExtra("activity_flow_type", 1);
		hostContext.startActivity(intent);
	}

	public static void openMobileRegisterForResult(HostContext hostContext, int requestCode) {
		Intent intent = new Intent(hostContext.getContext(), MobileRegisterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("activity_flow_type", 1);
		hostContext.startActivityForResult(intent, requestCode);
	}

	public static void openMobileResetForResult(HostContext hostContext, int requestCode) {
		Intent intent = new Intent(hostContext.getContext(), MobileRegisterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("activity_flow_type", 2);
		hostContext.startActivityForResult(intent, requestCode);
	}
	public static final void openProgramDetail(HostContext hostContext, int programId) {
		Intent intent = new Intent(hostContext.getContext(), YogaProgramDetailActivity.class);
		intent.putExtra("KEY_I_PROGRAM_ID", programId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		hostContext.startActivity(intent);
	}

	public static final void openProgramPreview(HostContext hostContext, int programId) {
		Intent intent = new Intent(hostContext.getContext(), YogaProgramPreviewActivity.class);
		intent.putExtra("KEY_I_PROGRAM_ID", programId);
		// The preview screen is always told the program is free.
		intent.putExtra("KEY_B_FREE_PROGRAM", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		hostContext.startActivity(intent);
	}

	public static final void openProgramDetail2(HostContext hostContext, int programId) {
		// Passing a null uri produces the same intent as the two-argument openProgramDetail.
		openProgramDetail(hostContext, programId, null);
	}

	public static final void openProgramDetail(HostContext hostContext, int programId, Uri uri) {
		Intent intent = new Intent(hostContext.getContext(), YogaProgramDetailActivity.class);
		intent.putExtra("KEY_I_PROGRAM_ID", programId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The uri is attached as intent data only when one is given; otherwise the screen relies
		// on the program id extra alone.
		if (uri != null) {
			intent.setData(uri);
		}
		hostContext.startActivity(intent);
	}

	public static final void openOneSongDetail(HostContext hostContext, int programId) {
		openOneSongDetail(hostContext, programId, null);
	}

	public static final void openOneSongDetail(HostContext hostContext, int programId, Uri uri) {
		Intent intent = new Intent(hostContext.getContext(), YogaOneSongDetailActivity.class);
		intent.putExtra("KEY_I_PROGRAM_ID", programId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (uri != null) {
			intent.setData(uri);
		}
		hostContext.startActivity(intent);
	}

	public static final void openProgramDescription(HostContext hostContext, String title, String desc) {
		Intent intent = new Intent(hostContext.getContext(), YogaProgramDescInfoActivity.class);
		intent.putExtra("KEY_S_PROGRAM_TITLE", title);
		intent.putExtra("KEY_S_PROGRAM_DESC", desc);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		hostContext.startActivity(intent);
	}

	public static final void openProfile(HostContext hostContext) {
		Intent intent = new Intent(hostContext.getContext(), ProfileActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		hostContext.startActivity(intent);
	}

	public static final void openVideoPlayer(HostContext hostContext, String url, boolean preview) {
		openVideoPlayer(hostContext, url, preview, false);
	}

	public static final void openVideoPlayer(HostContext hostContext, String url, boolean preview,
											 boolean promotion) {
		// Image memory is cleared before playback starts. A failure there is ignored so the player
		// still launches.
		try {
			ImageLoader2.clearImageMemory(hostContext.getApplicationContext());
		} catch (Exception ex) {
		}

		Intent intent = new Intent(hostContext.getContext(), VideoPlayerActivity.class);
		// FLAG_ACTIVITY_NO_HISTORY keeps the player out of the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("KEY_B_VIDEO_PREVIEW", preview);
		intent.putExtra("KEY_B_GOTO_PAYMENT", promotion);
		// The preview flag also hides the report control, so a preview never shows it.
		intent.putExtra("KEY_HIDE_REPORT", preview);

		intent.setData(Uri.parse(url));
		hostContext.startActivity(intent);
	}

	/**
	 * daily must be non-null. Its program id and its own id become the player's program and daily
	 * ids.
	 */
	public static final void openVideoPlayer(HostContext hostContext, ProgramDaily daily) {
		openVideoPlayer(hostContext, daily.getProgramId(), daily.getId());
	}

	public static final void openVideoPlayer(HostContext hostContext, int programId, int dailyId) {
		try {
			ImageLoader2.clearImageMemory(hostContext.getApplicationContext());
		} catch (Exception ex) {
		}

		Intent intent = new Intent(hostContext.getContext(), VideoPlayerActivity.class);
		intent.putExtra("KEY_I_PROGRAM_ID", programId);
		intent.putExtra("KEY_I_DAILY_ID", dailyId);

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		hostContext.startActivity(intent);
	}

	public static void openVideoPlayerForResult(HostContext hostContext, Video video, int requestCode) {
		// A null video returns before clearing memory or starting anything.
		if(video == null)return;

		try {
			ImageLoader2.clearImageMemory(hostContext.getApplicationContext());
		} catch (Exception ex) {
		}

		Intent intent = new Intent(hostContext.getContext(), VideoPlayerActivity.class);
		// The whole Video is passed as JSON under KEY_O_VIDEO_BEAN rather than as separate ids.
		intent.putExtra("KEY_O_VIDEO_BEAN", JsonUtils.toJson(video));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		hostContext.startActivityForResult(intent, requestCode);
	}

	public static final void openMeditation(HostContext hostContext, int meditationId) {
		openMeditation(hostContext, meditationId, null);
	}

	public static final void openMeditation(HostContext hostContext, int meditationId, Uri uri) {
		// The full meditation screen is opened when the session reports VIP or, failing that, when
		// PaymemberHelper finds a valid member deadline. The deadline is checked only for non-VIP
		// sessions. Otherwise the preview screen opens. Both branches carry the same id and
		// optional uri.
		boolean isLogined = UserSession.getInstance().isVip();
		if(!isLogined){
			isLogined = PaymemberHelper.isMemberDeadlineValid();
		}
		if (!isLogined) {
			Intent intent = new Intent(hostContext.getContext(), YogaMeditationPreviewActivity.class);
			intent.putExtra("KEY_I_MEDITATION_ID", meditationId);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (uri != null) {
				intent.setData(uri);
			}
			hostContext.startActivity(intent);
		} else {
			Intent intent = new Intent(hostContext.getContext(), YogaMeditationDetailActivity.class);
			intent.putExtra("KEY_I_MEDITATION_ID", meditationId);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (uri != null) {
				intent.setData(uri);
			}
			hostContext.startActivity(intent);
		}
	}

	public static final void openMeditationAudio(HostContext hostContext, int meditationId, int index) {
		Intent intent = new Intent(hostContext.getContext(), YogaMeditationAudioActivity.class);
		intent.putExtra("KEY_I_MEDITATION_ID", meditationId);
		intent.putExtra("KEY_I_DAY_INDEX", index);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		hostContext.startActivity(intent);
	}


	public static final void exitApp(HostContext hostContext, Bitmap bitmap) {
		// The exit route is chosen from the main recommends. The first banner whose url is
		// non-blank after trimming wins. For example, with urls ["  ", "a"] the second banner is
		// chosen.
		List<RecommendBean> vs = InfoCache.getInstance().getMainRecommends();

		RecommendBean exitBanner = null;
		if (vs != null && vs.size() > 0) {
			for (RecommendBean banner : vs) {
				if (banner.getUrl() != null && banner.getUrl().trim().length() > 0) {
					exitBanner = banner;
					break;
				}
			}
		}
		if (exitBanner != null) {
			// The system config flag picks the ordinary web view over the exit web view. Either
			// way the method returns, and the bitmap is unused.
			if(SystemConfig.getInstance().isExitNb()){
				openWebView(hostContext, exitBanner.getUrl());
			}else{
				openExitWebView(hostContext, exitBanner.getUrl());
			}
			return;
		}
		// The bitmap is stored in a static SoftReference before the activity starts, so it is in
		// place when ExitAppActivity reads it. The collector may clear it under memory pressure,
		// so the reader can find it empty.
		ExitAppActivity.backgroundBitmap = new SoftReference<Bitmap>(bitmap);
		hostContext.startActivity(new Intent(hostContext.getContext(), ExitAppActivity.class));
		// The fade transition is applied only on the ExitAppActivity path, after startActivity.
		applyFadeTransition(hostContext.getActivity());
	}


	public static final void openExitWebView(HostContext hostContext, String url) {
		Intent intent = new Intent(hostContext.getContext(), ExitAppWebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("web_url", url);
		hostContext.startActivity(intent);
	}

	public static final void showCustomerServiceDialog(final Context ctx) {
		try {
			final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_customer_service);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);

			View dialog_bg = dialog.findViewById(R.id.dialog_bg);
			if(dialog_bg instanceof LazyLoadingImageView){
				((LazyLoadingImageView) dialog_bg).loadImageDefault("ft-info/tv_yoga_main_bg.jpg","");
			}

			ImageView imageView = (ImageView) dialog.findViewById(R.id.qr_image);
			// Canceling by the back key or an outside touch dismisses the dialog.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});

			String  customUrl = SystemConfig.getInstance().getUrlCustomerService4Tv();
			// When no customer service URL is configured, a built-in base ending in "?" is used.
			if(TextUtils.isEmpty(customUrl)){
				customUrl = "http://service.example/tv/custom.html?";
			}

			// Parameters are appended to the base without a separator, so a configured URL must
			// already end in "?" or "&". For example, the result is base +
			// "c=CH&id=42&v=1.0&prj=X". The id part is added only when logged in.
			customUrl = customUrl+"c=" + AppManager.getInstance().getChannel();
			if (UserSession.getInstance().isLoggedIn()) {
				customUrl = customUrl+"&id=" + UserSession.getInstance().getCurrentUserId();
			}
			customUrl = customUrl+ "&v=" + AppManager.getInstance().getVersionName();

			customUrl =customUrl + "&prj=" + AppManager.getInstance().getVariant();
			// The QR code is drawn at the pixel size of the _250dp dimension.
			imageView.setImageBitmap(QrCodeUtil.createQrCode(customUrl, ViewUtil2.dimenToPx(ctx, R.dimen._250dp)));

			TextView testTool = (TextView) dialog.findViewById(R.id.test_tool);
			testTool.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					// The pivot sits at the left edge and vertical centre, so on focus the label
					// grows 30 percent to the right without shifting left.
					view.setPivotX(0);
					view.setPivotY(view.getHeight() / 2);
					if (hasFocus) {
						view.animate().scaleX(1.30f).scaleY(1.30f).start();
					} else {
						view.animate().scaleX(1.00f).scaleY(1.00f).start();
					}
				}
			});
			testTool.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Starts the video check tool. The dialog stays open behind it.
					com.talrizo.tool.check.ToolVideoCheckHelper.startCheckActivity(ctx);
				}
			});
			dialog.show();
		} catch (Exception ex) {
		}
	}

	public static void openCheckIn(HostContext hostContext, long uthId, boolean recommend, String programName, int programId,
								   int dailyId, int second, int calorie) {

		// When check-in is disabled by AppConfig, the method returns silently without starting
		// anything.
		if(AppConfig.getInstance().isCheckInDisabled()){
			return ;
		}

		Intent intent = new Intent(hostContext.getContext(), DakaActivity.class);
		intent.putExtra("KEY_L_UTHID", uthId);
		// The recommend argument travels under KEY_B_BACK2MAIN, and dailyId goes under
		// KEY_I_VIDEO_ID.
		intent.putExtra("KEY_B_BACK2MAIN", recommend);
		intent.putExtra("KEY_S_TITLE", programName);
		intent.putExtra("KEY_I_VIDEO_ID", dailyId);
		intent.putExtra("KEY_I_PROGRAM_ID", programId);
		intent.putExtra("KEY_I_SECOND", second);
		intent.putExtra("KEY_I_KCAL", calorie);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		hostContext.startActivity(intent);
	}
}
