/*
 * Keeps the device-side record of what the user has bought and drives the purchase and payment
 * requests to the server. On init it restores the purchased video, program and training-plan id
 * sets, reward items, offline play counts and plan failure times from files, dropping an id set
 * whose last sync stamp is too old; onReady then clears the program and plan state. Purchase
 * checks update the in-memory sets and pay caches and persist them. Order loading derives a
 * membership deadline, and the polling calls report only on terminal results. VIP or program
 * change events recompute the offline play counts.
 */
package com.talrizo.core.cache.purchase;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.bean.Order;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.Program;
import com.talrizo.core.bean.ProgramDaily;
import com.talrizo.core.bean.RewardItem;
import com.talrizo.core.bean.response.PayUrlResponse;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.LenovoOrderResponse;
import com.talrizo.core.bean.response.ChargingResponse;
import com.talrizo.core.bean.response.HuanOrderResponse;
import com.talrizo.core.bean.response.DeviceOrderResponse;
import com.talrizo.core.bean.response.OrderResponse;
import com.talrizo.core.bean.response.CreateOrderResponse;
import com.talrizo.core.bean.response.OrderListResponse;
import com.talrizo.core.bean.response.PayInfoResponse;
import com.talrizo.core.bean.response.PayProgram;
import com.talrizo.core.bean.response.PayResultResponse;
import com.talrizo.core.bean.response.PayStatusResponse;
import com.talrizo.core.bean.response.PayTrainingPlan;
import com.talrizo.core.bean.response.PayOrderResponse;
import com.talrizo.core.bean.response.ProgramPurchaseResponse;
import com.talrizo.core.bean.response.JimiOrderResponse;
import com.talrizo.core.bean.response.SelnolixOrderResponse;
import com.talrizo.core.bean.response.PluginOrderResponse;
import com.talrizo.core.bean.response.TrainingPlanPurchaseResponse;
import com.talrizo.core.bean.response.LetvOrderResponse;
import com.talrizo.core.api.ec.purchase.ProgramPurchaseCheck;
import com.talrizo.core.api.ec.purchase.TrainingPlanPurchaseCheck;
import com.talrizo.core.api.ec.order.DeviceOrderCreate;
import com.talrizo.core.api.ec.order.DeviceOrderFailLog;
import com.talrizo.core.api.ec.order.DeviceOrderQuery;
import com.talrizo.core.api.ec.order.PayStatusQuery;
import com.talrizo.core.api.ec.order.UnbindDeviceOrdersQuery;
import com.talrizo.core.api.ec.pay.BindUserWithDeviceRequest;
import com.talrizo.core.api.ec.pay.FinishPayVerifyRequest;
import com.talrizo.core.api.ec.pay.alipay.AlipayTvPaymentInfoQuery;
import com.talrizo.core.api.ec.pay.alipay.AlipayWebQrPaymentInfoQuery;
import com.talrizo.core.pay.bestv.BesTvPaymentInfo;
import com.talrizo.core.pay.dangbei.DangBei2PaymentInfo;
import com.talrizo.core.pay.dangbei.DangBeiPaymentInfo;
import com.talrizo.core.pay.domy.DomyPaymentInfo;
import com.talrizo.core.pay.funtv.FunTvPaymentInfo;
import com.talrizo.core.pay.hisense.HisensePaymentInfo;
import com.talrizo.core.pay.huan.HuanPaymentInfo;
import com.talrizo.core.pay.jimi.JimiPaymentInfo;
import com.talrizo.core.pay.selnolix.SelnolixPaymentInfo;
import com.talrizo.core.pay.lenovo.LenovoPaymentInfo;
import com.talrizo.core.pay.letv.LeTvPaymentInfo;
import com.talrizo.core.pay.shafa.ShafaPaymentInfo;
import com.talrizo.core.pay.wangsu.WangSuPaymentInfo;
import com.talrizo.core.pay.wechat.WeChatQrPaymentInfo;
import com.talrizo.core.pay.yueme.YuemePaymentInfo;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.a.program.TrainPlanManager;
import com.talrizo.core.data.PurchaseSource;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.request.RequestCall;
import com.talrizo.core.thread.ThreadPools;
import com.talrizo.core.util.ByteCodec;
import com.talrizo.core.util.CryptoUtil;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.JsonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. As a StartupComponent it receives onInit with a Context and then
 * onReady; as an EventBus listener it receives the two notifications registered in onInit.
 */
public class PurchaseManager extends StartupComponent implements EventBus.EventListener{

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private final static PurchaseManager instance = new PurchaseManager();

	public static PurchaseManager getInstance() {
		return instance;
	}

	/**
	 * Reported by isInitialized and set true as the first step of onInit.
	 */
	boolean initialized3;
	
	/**
	 * The single in-flight payment verification started by submitPayment; a new submit or
	 * cancelPending cancels it before it is replaced or nulled.
	 */
	private RequestCall payTask;
	
	@Override
	protected boolean isInitialized() {
		return initialized3;
	}

	/**
	 * Purchased-id sets for videos, programs and training plans. onInit fills each one from its
	 * file only if its last sync is recent enough.
	 */
	private Set<Integer> purchasedVideoIds = new HashSet<Integer>();
	private Set<Integer> purchasedProgramIds = new HashSet<Integer>();
	private Set<Integer> purchasedTpIds = new HashSet<Integer>();

	private Map<Integer, Object> placeholders = new ConcurrentHashMap<Integer, Object>();
	/**
	 * Pay details from the latest successful check for each program or plan id, stored only when
	 * the response carries them; onReady clears both maps.
	 */
	private Map<Integer, PayProgram> payPrograms = new ConcurrentHashMap<Integer, PayProgram>();
	private Map<Integer, PayTrainingPlan> payTrainingPlans = new ConcurrentHashMap<Integer, PayTrainingPlan>();
	/**
	 * Each successful loadOrders call appends the returned orders here.
	 */
	private List<Order> orders = new ArrayList<Order>();
	/**
	 * Loaded once in onInit from the reward-items file.
	 */
	private List<RewardItem> rewardItems;
	/**
	 * Maps a video id to its remaining offline plays. refreshOfflineVideoCounts rebuilds it for
	 * VIP users, and it is written to file after each refresh.
	 */
	private Map<Integer, Integer> videoLeftCountOffline = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * Maps a plan id to the failure time from that plan's pay info. loadPayTrainingPlan stores it
	 * for purchased plans, removes it otherwise, and saves the map to file.
	 */
	private Map<Integer, Long> planFailureTimes = new ConcurrentHashMap<Integer, Long>();
	
	/**
	 * Runs with a Context: it starts the loader, restores the persisted state, and registers for
	 * events only after the restore steps.
	 */
	@Override
	protected void onInit(final Context context) {

		initialized3 = true;

		// PurchaseLoader is started with the same context before the cached sets are read here.
		PurchaseLoader.getInstance().start(context);

		// cached purchases are dropped once the last sync is older than 10 days (30 for training plans)
		Set<Integer> vids = JsonUtils.setFromJson(ByteCodec.decode(FileUtils2.readBytes(context, "KEY_FILE_PURCHASHED_VIDEOS")), Integer.class);
		// When parsing yields null, the step is skipped, the set stays empty and the file is left
		// alone.
		if (vids != null) {
		    // A missing sync stamp defaults to 0, so the age equals the whole epoch time and the
		    // cached ids are discarded.
		    long t = SimpleCache.getInstance().getLong("KEYSC_L_VIDEO_PURCHARSE_LASY_SYNC_TIME", 0l);
            // Ten days is 864,000,000 ms; an age of 9 days keeps the ids, while 11 days clears the
            // file.
            if(System.currentTimeMillis()-t < 1000l*60*60*24*10){
                purchasedVideoIds.addAll(vids);
            }else{
                // On a stale cache the file is overwritten with null instead of being loaded.
                FileUtils2.saveBytes(context, "KEY_FILE_PURCHASHED_VIDEOS", null);
            }
		}
		Set<Integer> pids = JsonUtils.setFromJson(ByteCodec.decode(FileUtils2.readBytes(context, "KEY_FILE_PURCHASHED_PROGRAMS")), Integer.class);
		if (pids != null) {
			long t = SimpleCache.getInstance().getLong("KEYSC_L_PROGRAM_PURCHARSE_LASY_SYNC_TIME", 0l);
			if(System.currentTimeMillis()-t < 1000l*60*60*24*10){
                purchasedProgramIds.addAll(pids);
			}else{
                FileUtils2.saveBytes(context, "KEY_FILE_PURCHASHED_PROGRAMS", null);
			}
		}
		Set<Integer> tids = JsonUtils.setFromJson(ByteCodec.decode(FileUtils2.readBytes(context, "KEY_FILE_PURCHASHED_TPS")), Integer.class);
		if (tids != null) {
			// The same check with a 30-day window, 2,592,000,000 ms, against the stamp that
			// setTpPurchased writes.
			if(System.currentTimeMillis()-SimpleCache.getInstance().getLong("KEYSC_L_TP_PURCHARSE_LASY_SYNC_TIME", 0l) < 1000l*60*60*24*30){
                purchasedTpIds.addAll(tids);
			}else{
                FileUtils2.saveBytes(context, "KEY_FILE_PURCHASHED_TPS", null);
			}
		}

        rewardItems = FileUtils2.readList(context,"KEY_FILE_REWARD_ITEMS", RewardItem.class);

        // Offline counts and plan failure times are merged into the existing concurrent maps with
        // putAll, and only when the read returns a map.
        Map<Integer, Integer> com = FileUtils2.readMap(context, "KEY_FILE_VIDEO_PLAY_LEFT_COUNT_OFFLINE", Integer.class, Integer.class);
        if(com!=null){
            this.videoLeftCountOffline.putAll(com);
        }

        Map<Integer, Long> pft = FileUtils2.readMap(context, "KEY_FILE_SYLLABUS_PLAN_FAILURE_TIME", Integer.class, Long.class);
        if(pft!=null){
            this.planFailureTimes.putAll(pft);
        }
        

        // Either notification makes onEvent call refreshOfflineVideoCounts.
        EventBus.getInstance().register(this, "NOTIFICATION_PROGRAM_UPDATE");
        EventBus.getInstance().register(this, "NOTIFICATION_USER_VIP_UPDATE");
		
	}
	
	/**
	 * Resets per-user state: program and plan purchases and their pay caches are cleared, and any
	 * pending payment verification is cancelled. Video ids, orders and offline counts are kept.
	 */
	@Override
	public void onReady() {
		super.onReady();

        purchasedProgramIds.clear();
		purchasedTpIds.clear();
		payPrograms.clear();
		payTrainingPlans.clear();
		
		cancelPending();
	}

	/**
	 * Cancels the current submitPayment request, if any, and drops the reference so a later submit
	 * starts from nothing; with nothing pending it does nothing.
	 */
	public void cancelPending() {
		if (payTask != null) {
			payTask.cancel();
		}
		payTask = null;
	}

	/**
	 * Asks the server whether a program is purchased. On success it caches the pay details and
	 * updates purchasedProgramIds, then forwards the response to the caller whether or not it
	 * succeeded.
	 */
	public void loadPayProgram(final Context context, final int programId, final ApiTask.TypedCallback<ProgramPurchaseResponse> callback) {
		ApiTask.sendTyped(new ProgramPurchaseCheck(context, programId), ProgramPurchaseResponse.class, new ApiTask.TypedCallback<ProgramPurchaseResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, ProgramPurchaseResponse data) {
				if (BaseResponse.isSuccess(data)) {
					if (data.getPayProgram() != null) {
						payPrograms.put(programId, data.getPayProgram());
					}
					// setProgramPurchased also stamps the program sync time and schedules the file
					// write.
					PurchaseManager.this.setProgramPurchased(context, programId, ProgramPurchaseResponse.isPurchased(data));
				}
				// The caller's callback is optional and also receives failed responses.
				if (callback != null) callback.onTypedResponse(request, response, data);
			}
		});
	}
	
	/**
	 * Follows the same flow as loadPayProgram for a training plan, and also maintains
	 * planFailureTimes.
	 */
	public void loadPayTrainingPlan(final Context context, final int planId, final ApiTask.TypedCallback<TrainingPlanPurchaseResponse> callback) {
		ApiTask.sendTyped(new TrainingPlanPurchaseCheck(context, planId), TrainingPlanPurchaseResponse.class, new ApiTask.TypedCallback<TrainingPlanPurchaseResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, TrainingPlanPurchaseResponse data) {
				if (BaseResponse.isSuccess(data)) {
					if (data.getPayTrainingPlan() != null) {
						payTrainingPlans.put(planId, data.getPayTrainingPlan());
					}
					PurchaseManager.this.setTpPurchased(context, planId, TrainingPlanPurchaseResponse.isPurchased(data));
                    // A purchased plan records the failure time from its pay details, an
                    // unpurchased one loses its entry, and the map is saved in both cases.
                    if(TrainingPlanPurchaseResponse.isPurchased(data)){
                        PayTrainingPlan ptp = data.getPayTrainingPlan();
                        planFailureTimes.put(planId, ptp.getFailureTime());
                    }else{
                        planFailureTimes.remove(planId);
                    }
                    savePlanFailureTimes();
				}
				if (callback != null) callback.onTypedResponse(request, response, data);
			}
		});
	}

	/**
	 * Loads the orders not yet bound to the device, appends them to orders, and derives a
	 * membership deadline stored under KEYSC_L_PAYMEMBER_DEADLINE before calling back.
	 */
	public void loadOrders(final Context context, final ApiTask.TypedCallback<OrderListResponse> callback) {
		ApiTask.sendTyped(new UnbindDeviceOrdersQuery(context), OrderListResponse.class, new ApiTask.TypedCallback<OrderListResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, OrderListResponse data) {
				if (BaseResponse.isSuccess(data)) {
					if (data.getOrders().size() > 0) {
						orders.addAll(data.getOrders());
						List<Order> os = data.getOrders();
						if(os!=null && os.size()>0){
                            // chain the member time of overlapping orders to get the membership deadline
                            long m = 0l;
                            // Orders are walked in list order, and m is the running deadline of
                            // the current chain, 0 before any chain starts. Example: order A at
                            // day 0 adds 30 days, so m is day 30. Order B at day 10 starts before
                            // m, so its 30 days stack onto m, giving day 60. Order C at day 90
                            // starts after m, so m resets and becomes day 90 plus C's time.
                            for(Order o : os){
                                Date d = o.getCreateTime();
                                if(m > 0){
                                    // An order created after the running deadline ends the chain;
                                    // falling through starts a new chain from that order's own
                                    // create time.
                                    if(m < d.getTime()){
                                        m = 0;
                                    }else{
                                        // An order created on or before the deadline extends the
                                        // deadline instead of starting from its own time, then
                                        // skips the new-chain step.
                                        m = addMemberTimeFromOrder(m, o);
                                        continue;
                                    }
                                }
                                // n is the order's own end time. It is used only when no chain is
                                // running, so m ends as the deadline of the last chain.
                                long n = PurchaseManager.addMemberTimeFromOrder(d.getTime(), o);
                                if(m==0){
                                    m = n;
                                }
                            }
                            // The deadline is stored whenever the list is non-empty, and the cache
                            // save runs asynchronously.
                            SimpleCache.getInstance().putLong("KEYSC_L_PAYMEMBER_DEADLINE", m);
                            SimpleCache.getInstance().saveAsync();
                        }
					}
				}
				if (callback != null) callback.onTypedResponse(request, response, data);
			}
		});
	}
	
	/**
	 * Queries one device order and returns the RequestCall so the caller can cancel it. The
	 * callback fires only when the returned order has the requested id and status 8 or 9;
	 * otherwise onResult returns false.
	 */
	public RequestCall loadDeviceOrder(final Context context, final long deviceOrderId, final ApiTask.TypedCallback<DeviceOrderResponse> callback) {
		return RequestCall.startTyped(new DeviceOrderQuery(context, deviceOrderId), DeviceOrderResponse.class, new RequestCall.TypedCallback<DeviceOrderResponse>() {
			@Override
			public boolean onResult(BaseRequest request, HttpResponse2 response, DeviceOrderResponse data) {
				if(data != null){
			        Order o = data.getDeviceOrder();
			        if(o!=null && o.getId()==deviceOrderId && (o.getStatus()==8 || o.getStatus()==9)){
			        	if (callback != null) callback.onTypedResponse(request, response, data);
			        	return true;
			        }
				}
				return false;
			}
		});
	}
	
	/**
	 * Checks a payment's status from the raw response body rather than the typed data. The JSON
	 * retCode must be "200", and its data field is Base64 text that is decrypted with tmpPaySecret
	 * into JSON whose status is read. The callback fires and onResult returns true only for status
	 * success or failed; anything else, including parse or decrypt errors, returns false.
	 */
	public RequestCall queryPayStatus(final Context context, final String transactionId, final String leLoginToken, final String tmpPaySecret, final ApiTask.TypedCallback<BaseResponse> callback) {
		return RequestCall.startTyped(new PayStatusQuery(context, transactionId, leLoginToken), BaseResponse.class, new RequestCall.TypedCallback<BaseResponse>() {
			@Override
			public boolean onResult(BaseRequest request, HttpResponse2 response, BaseResponse data) {
				if(response != null && response.isOk()){
	                String advpgData = response.getBodyText();
	            	String b = null;
	            	String retCode = null, s64 = null, status = null;
	            	try {
						JSONObject obj = new JSONObject(advpgData);
						// optString with a null fallback leaves retCode or s64 null when the field
						// is absent.
						retCode = obj.optString("retCode", null);
						s64 = obj.optString("data", null);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
	            	if("200".equals(retCode)){
	            		// the "data" field is encrypted with the temporary pay secret
	            		try {
	            			b = new String(CryptoUtil.decrypt(CryptoUtil.fromBase64(s64), tmpPaySecret));
	            			JSONObject obj = new JSONObject(b);
	            			status = obj.optString("status", null);
						} catch (Exception e) {
							e.printStackTrace();
						}
	            	}
	                if("success".equals(status) || "failed".equals(status)){
	                	if (callback != null) callback.onTypedResponse(request, response, data);
	                	return true;
	                }
				}
				return false;
			}
		});
	}

	/**
	 * Sends the bind-user-with-device request and passes its response straight to the optional
	 * callback.
	 */
	public void fetchBaseInfo(final Context context, final ApiTask.TypedCallback<BaseResponse> callback) {
		ApiTask.sendTyped(new BindUserWithDeviceRequest(context), BaseResponse.class, new ApiTask.TypedCallback<BaseResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, BaseResponse data) {
				if (callback != null) callback.onTypedResponse(request, response, data);
			}
		});
	}
	
	/**
	 * Starts payment verification for a device order, first cancelling any previous verification
	 * so only one payTask is live. The callback fires, and onResult returns true, only when the
	 * HTTP response is ok.
	 */
	public void submitPayment(final Context context, long deviceOrderId, BigDecimal paymentAmount, String paymentTransactionId, String extraData, final ApiTask.TypedCallback<BaseResponse> callback) {
        if(payTask!=null){
        	payTask.cancel();
        }
        payTask = RequestCall.startTyped(new FinishPayVerifyRequest(context, deviceOrderId, paymentAmount, paymentTransactionId, extraData), BaseResponse.class, new RequestCall.TypedCallback<BaseResponse>() {
			@Override
			public boolean onResult(BaseRequest request, HttpResponse2 response, BaseResponse data) {
                if(response.isOk()){
                	if (callback != null) callback.onTypedResponse(request, response, data);
                	return true;
                }
                return false;
			}
		});
	}

	/**
	 * Creates a device order for the given purchase source, source id and product id; the response
	 * goes unchanged to the optional callback.
	 */
	public void loadPurchaseInfo(final Context context, PurchaseSource purchaseSource, Integer sourceId, Integer productId, final ApiTask.TypedCallback<DeviceOrderResponse> callback) {
		ApiTask.sendTyped(new DeviceOrderCreate(context, purchaseSource, sourceId, productId), DeviceOrderResponse.class, new ApiTask.TypedCallback<DeviceOrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, DeviceOrderResponse data) {
				if (callback != null) callback.onTypedResponse(request, response, data);
			}
		});
	}

	/**
	 * This method and the load methods after it each send one provider-specific payment-info
	 * request built from the given id. Each passes the typed response to callback, which must be
	 * non-null because it is called without a check.
	 */
	public void loadOrderDetail(final Context context, long payHfYear, final ApiTask.TypedCallback<CreateOrderResponse> callback) {
		ApiTask.sendTyped(new AlipayTvPaymentInfoQuery(context, payHfYear, null), CreateOrderResponse.class, new ApiTask.TypedCallback<CreateOrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, CreateOrderResponse data) {
				if (BaseResponse.isSuccess(data)) {
				}
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	public void loadUserStatus(final Context context, long payHfYear, final ApiTask.TypedCallback<LetvOrderResponse> callback) {
		ApiTask.sendTyped(new LeTvPaymentInfo(context, payHfYear, null), LetvOrderResponse.class, new ApiTask.TypedCallback<LetvOrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, LetvOrderResponse data) {
				if (BaseResponse.isSuccess(data)) {
				}
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	/**
	 * Passes option boxed as an Integer along with the order id, amount and extra text.
	 */
	public void loadAlipayWebQrPaymentInfo(final Context context, long deviceOrderId, BigDecimal amount, String extra, int option, final ApiTask.TypedCallback<PayUrlResponse> callback) {
		ApiTask.sendTyped(new AlipayWebQrPaymentInfoQuery(context, deviceOrderId, amount, extra, Integer.valueOf(option)), PayUrlResponse.class, new ApiTask.TypedCallback<PayUrlResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, PayUrlResponse data) {
				if (BaseResponse.isSuccess(data)) {
				}
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	public void loadVideoStatus(final Context context, long payHfYear, final ApiTask.TypedCallback<PayStatusResponse> callback) {
		ApiTask.sendTyped(new DangBeiPaymentInfo(context, payHfYear), PayStatusResponse.class, new ApiTask.TypedCallback<PayStatusResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, PayStatusResponse data) {
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	public void loadProgramStatus(final Context context, long payHfYear, final ApiTask.TypedCallback<PayStatusResponse> callback) {
		ApiTask.sendTyped(new DangBei2PaymentInfo(context, payHfYear), PayStatusResponse.class, new ApiTask.TypedCallback<PayStatusResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, PayStatusResponse data) {
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	public void loadUserCoupon(final Context context, long payHfYear, final ApiTask.TypedCallback<HuanOrderResponse> callback) {
		ApiTask.sendTyped(new HuanPaymentInfo(context, payHfYear), HuanOrderResponse.class, new ApiTask.TypedCallback<HuanOrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, HuanOrderResponse data) {
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	public void loadReward(final Context context, long payHfYear, final ApiTask.TypedCallback<SelnolixOrderResponse> callback) {
		ApiTask.sendTyped(new SelnolixPaymentInfo(context, payHfYear), SelnolixOrderResponse.class, new ApiTask.TypedCallback<SelnolixOrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, SelnolixOrderResponse data) {
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	public void loadMemberInfo(final Context context, long payHfYear, final ApiTask.TypedCallback<OrderResponse> callback) {
		ApiTask.sendTyped(new ShafaPaymentInfo(context, payHfYear), OrderResponse.class, new ApiTask.TypedCallback<OrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, OrderResponse data) {
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	public void loadSchedule(final Context context, long payHfYear, final ApiTask.TypedCallback<PluginOrderResponse> callback) {
		ApiTask.sendTyped(new YuemePaymentInfo(context, payHfYear), PluginOrderResponse.class, new ApiTask.TypedCallback<PluginOrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, PluginOrderResponse data) {
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	public void loadTraining(final Context context, long payHfYear, final ApiTask.TypedCallback<PayOrderResponse> callback) {
		ApiTask.sendTyped(new WangSuPaymentInfo(context, payHfYear), PayOrderResponse.class, new ApiTask.TypedCallback<PayOrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, PayOrderResponse data) {
				if (BaseResponse.isSuccess(data)) {
				}
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	public void loadLesson(final Context context, long payHfYear, final ApiTask.TypedCallback<OrderResponse> callback) {
		ApiTask.sendTyped(new FunTvPaymentInfo(context, payHfYear), OrderResponse.class, new ApiTask.TypedCallback<OrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, OrderResponse data) {
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	public void loadComment(final Context context, long payHfYear, final ApiTask.TypedCallback<LenovoOrderResponse> callback) {
		ApiTask.sendTyped(new LenovoPaymentInfo(context, payHfYear), LenovoOrderResponse.class, new ApiTask.TypedCallback<LenovoOrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, LenovoOrderResponse data) {
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	public void loadFavorite(final Context context, long payHfYear, final ApiTask.TypedCallback<PayResultResponse> callback) {
		ApiTask.sendTyped(new BesTvPaymentInfo(context, payHfYear), PayResultResponse.class, new ApiTask.TypedCallback<PayResultResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, PayResultResponse data) {
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	public void loadRecord(final Context context, long payHfYear, final ApiTask.TypedCallback<JimiOrderResponse> callback) {
		ApiTask.sendTyped(new JimiPaymentInfo(context, payHfYear), JimiOrderResponse.class, new ApiTask.TypedCallback<JimiOrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, JimiOrderResponse data) {
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	/**
	 * Requests QR payment info for a device order from the amount and user name; the callback is
	 * required.
	 */
	public void submitRecharge(final Context context, long deviceOrderId, BigDecimal amount, String userName, final ApiTask.TypedCallback<PayInfoResponse> callback) {
		ApiTask.sendTyped(new WeChatQrPaymentInfo(context, deviceOrderId, amount, userName), PayInfoResponse.class, new ApiTask.TypedCallback<PayInfoResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, PayInfoResponse data) {
				if (BaseResponse.isSuccess(data)) {
				}
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	/**
	 * Also forwards a tag string to the request.
	 */
	public void loadCourseDetail(final Context context, long payHfYear, String tag, final ApiTask.TypedCallback<ChargingResponse> callback) {
		ApiTask.sendTyped(new DomyPaymentInfo(context, payHfYear, tag), ChargingResponse.class, new ApiTask.TypedCallback<ChargingResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, ChargingResponse data) {
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	public void loadProgramDetail(final Context context, long payHfYear, String tag, final ApiTask.TypedCallback<PayOrderResponse> callback) {
		ApiTask.sendTyped(new HisensePaymentInfo(context, payHfYear, tag), PayOrderResponse.class, new ApiTask.TypedCallback<PayOrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, PayOrderResponse data) {
				callback.onTypedResponse(request, response, data);
			}
		});
	}

	public boolean isVideoPurchased(int id) {
		return purchasedTpIds.contains(id);
	}

	/**
	 * Adds or removes the plan id and stamps the plan sync time, which restarts the 30-day window
	 * checked in onInit. It then saves the cache asynchronously and hands the file write to
	 * ThreadPools.
	 */
	public void setTpPurchased(final Context context, int id, boolean purchased) {
		if (purchased) {
			purchasedTpIds.add(id);
		} else {
			purchasedTpIds.remove(id);
		}
        SimpleCache.getInstance().putLong("KEYSC_L_TP_PURCHARSE_LASY_SYNC_TIME", System.currentTimeMillis());
        SimpleCache.getInstance().saveAsync();
        ThreadPools.executeScheduled(new Runnable() {
            @Override
            public void run() {
				saveTpPurchases(context);
            }
        });
	}


	/**
	 * Serialises the whole purchasedTpIds set to JSON, encodes it with ByteCodec, and writes it to
	 * the file that onInit reads.
	 */
	public void saveTpPurchases(Context context) {
		FileUtils2.saveBytes(context, "KEY_FILE_PURCHASHED_TPS", ByteCodec.encode(JsonUtils.toJson(purchasedTpIds)));

	}

	public boolean isProgramPurchased(int id) {
		return purchasedProgramIds.contains(id);
	}

	/**
	 * The program counterpart of setTpPurchased; it stamps the program sync time that onInit
	 * checks against the 10-day window.
	 */
	public void setProgramPurchased(final Context context, Integer id, boolean purchased) {
		if (purchased) {
			purchasedProgramIds.add(id);
		} else {
			purchasedProgramIds.remove(id);
		}
        SimpleCache.getInstance().putLong("KEYSC_L_PROGRAM_PURCHARSE_LASY_SYNC_TIME", System.currentTimeMillis());
        SimpleCache.getInstance().saveAsync();
		ThreadPools.executeScheduled(new Runnable() {
			@Override
			public void run() {
				saveProgramPurchases(context);
			}
		});
	}

	/**
	 * Mirrors saveTpPurchases for the program set.
	 */
	public void saveProgramPurchases(Context context) {
		FileUtils2.saveBytes(context, "KEY_FILE_PURCHASHED_PROGRAMS", ByteCodec.encode(JsonUtils.toJson(purchasedProgramIds)));
	}
    
	/**
	 * Rebuilds the offline play counts. For a VIP user with a known online program list, every
	 * video in every program's daily list gets 10 plays left, replacing all old entries. Otherwise
	 * the map is left as it is, and in either case it is written to file.
	 */
	public void refreshOfflineVideoCounts() {
        List<Program> ps = TrainPlanManager.getInstance().getOnlinePrograms();
        if(ps!=null){
        	if(UserSession.getInstance().isVip()){
                videoLeftCountOffline.clear();
        		for(Program plan : ps){
        			for(ProgramDaily pd: plan.getProgramDailyList()){
                        // A video that appears in several programs still ends up with a single
                        // entry of 10.
                        videoLeftCountOffline.put(pd.getVideoId(), 10);
        			}
                }
            }
        }
        saveVideoCounts();
	}

	/**
	 * Uses the application context from AppManager, because callers such as onEvent have no
	 * Context of their own.
	 */
	private void saveVideoCounts() {
		FileUtils2.saveObject(AppManager.getInstance().getAppContext(), "KEY_FILE_VIDEO_PLAY_LEFT_COUNT_OFFLINE", this.videoLeftCountOffline);
	}

	private void savePlanFailureTimes() {
		FileUtils2.saveObject(AppManager.getInstance().getAppContext(), "KEY_FILE_SYLLABUS_PLAN_FAILURE_TIME", this.planFailureTimes);
	}

	/**
	 * Returns the membership end time after adding the product's days and then its months to time,
	 * or to now when time is 0 or less; a null product gives 0. Calendar is lenient by default, so
	 * day 28 plus 5 days rolls into the next month.
	 */
	public static long addMemberTime(long time, Product2 product){
        long c = 0;
        if(product!=null){
        	Calendar calendar = Calendar.getInstance();
            if(time>0)calendar.setTimeInMillis(time);
            if(product.getAddMemberTimeDay() > 0){
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+product.getAddMemberTimeDay());
            }
            if(product.getAddMemberTimeMonth() > 0){
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)+product.getAddMemberTimeMonth());
            }
            c = calendar.getTimeInMillis();
        }
        return c;
    }

    /**
     * Works like addMemberTime but reads the order's boxed day and month counts, treating null or
     * non-positive counts as nothing to add; loadOrders chains its results.
     */
    public static long addMemberTimeFromOrder(long time, Order order){
        long c = 0;
        if(order!=null){
        	Calendar calendar = Calendar.getInstance();
            if(time>0)calendar.setTimeInMillis(time);
            if(order.getAddMemberTimeDay()!=null && order.getAddMemberTimeDay()>0){
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+order.getAddMemberTimeDay());
            }
            if(order.getAddMemberTimeMonth()!=null && order.getAddMemberTimeMonth() > 0){
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)+order.getAddMemberTimeMonth());
            }
            c = calendar.getTimeInMillis();
        }
        return c;
    }

	/**
	 * Sends a device-order fail log with no callback, so the result is ignored.
	 */
	public static void submitPayOrder(Context context, long id, int payWay, String transNo, String cuslog, int status, String payType) {
		ApiTask.sendTyped(new DeviceOrderFailLog(context, id, payWay, transNo, cuslog, status, payType), BaseResponse.class, null);
	}

	/**
	 * Only the two registered notification names trigger work; any other event is ignored.
	 */
	@Override
	public void onEvent(String event, Object data) {
		if(event.equals("NOTIFICATION_USER_VIP_UPDATE") || event.equals("NOTIFICATION_PROGRAM_UPDATE")){
	        refreshOfflineVideoCounts();
		}
	}
}
