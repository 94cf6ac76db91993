/*
 * Acts as a process-wide singleton front end for an Android ad SDK. It stores device and app
 * identity values both in static Constants fields and in ShareConfig, builds a user-agent string
 * from them, and passes requests to HuanAdsManager or to the ad view classes. For boot ads,
 * refreshBootAd asks the manager to fetch material. getBootAdPath then lists the files in a
 * type-specific folder and either reports exposures at once or queues them in the upload-info
 * table, which upLoadHistoryAdInfo later replays and clears. init must run first: most methods
 * read mContext, setters do nothing while it is null, and combinationUA returns an empty user
 * agent.
 */
package tv.huan.ad.sdk;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javaTEA.tea;

import tv.huan.ad.bean.AdBootInfo;
import tv.huan.ad.bean.AdUploadInfo;
import tv.huan.ad.bean.Constants;
import tv.huan.ad.boot.download.BootDownloadRunnable;
import tv.huan.ad.db.manager.AdDBManagerImpl;
import tv.huan.ad.net.AdsCallBack;
import tv.huan.ad.net.HuanAdsManager;
import tv.huan.ad.util.AppUtils;
import tv.huan.ad.util.FileUtils;
import tv.huan.ad.util.Futils;
import tv.huan.ad.util.Log;
import tv.huan.ad.util.NetworkUtil;
import tv.huan.ad.util.ShareConfig;
import tv.huan.ad.util.StorageUtils;
import tv.huan.ad.util.StringUtils;
import tv.huan.ad.view.AdCornerView;
import tv.huan.ad.view.AdView;
import tv.huan.ad.view.AdWelcomeView;
import tv.huan.ad.view.AppStartADListener;
import tv.huan.ad.view.CornerADListener;
import tv.huan.ad.view.ViewListener;

public class HuanAD {

	/**
	 * Assigned only in init, as its last step. The null checks in setters, the view factories,
	 * exposureAd and combinationUA all test this field, and every ShareConfig read in the getters
	 * goes through it.
	 */
	private Context mContext;

	private static HuanAD instance = null;
	private static final String TAG = HuanAD.class.getSimpleName();

	private HuanAD() {
		super();
	}

	/**
	 * Creates the single instance lazily. The second null test inside the lock stops two threads
	 * that both saw null from each building an object.
	 */
	public static HuanAD getInstance() {
		if (instance == null) {
			synchronized (HuanAD.class) {
				if (instance == null) {
					instance = new HuanAD();
				}
			}
		}
		return instance;
	}

	/**
	 *  联网获取开机广告物料
	 * @param context
	 */
    public void refreshBootAd(Context context){
		// Any exception from the manager is only logged, and nothing is returned. The downloaded
		// material is what getBootAdPath later finds on disk.
		try {
			if (AppUtils.isNetworkAvailable(context)) {
				Log.d(TAG, "开机广告检测开始!!!");
				// Model, app id, C1 and C2 come from the ShareConfig-backed getters, not from
				// Constants, so they must have been stored through init or the setters beforehand.
				HuanAdsManager.getInstance(context,combinationUA(context)).loadBootAd(getModel(), getAppId(),
						getClassificationID(), getContentId(), Constants.CT, "Boot",getMediaNum());
			} else {
				Log.d(TAG, "can't load boot ad because the network is unavailable");
			}
		}catch (Exception e){
			Log.d(TAG,e.toString());
		}
	}
	/**获取开机广告物料的位置
	 *
	 * @param context
	 * @return 物料路径
     */
	public String[] getBootAdPath(Context context,boolean isFirstRequest) {
		try{
			Log.d(TAG, "读取开机广告物料的位置");
			// The type stored in the first boot record picks the subfolder. When there are no
			// records the type is "" and getDir falls back to path_other.
			String srcPath = getDir(getBootAdType(context), context);
			String[] filenames = getBootFileNames(srcPath);//获取图片或者视频路径
			if(filenames!=null&&filenames.length>0){
				// On a first request exposures are sent now, or queued if offline. Otherwise they
				// are only queued, so a later upLoadHistoryAdInfo sends them. Null is returned for
				// a missing or empty folder and on any exception.
				if(isFirstRequest){
					getUploadBootAdInfo(context);
				}else {
					saveAdUploadInfo(context);
				}
				return filenames;
			}
		}catch (Exception e){
			Log.d(TAG,e.toString());
		}
		return null;
	}

	/**上报开机广告的曝光信息
	 *
	 * @param context
	 */
	public void getUploadBootAdInfo(Context context) {
		try{
			//只有有网络的时候才将上报信息拿出来,否则存储到数据库中
			if(AppUtils.isNetworkAvailable(context)){
				Log.d(TAG, "see 上报当次信息");
				// Sends the current records' pvtpm URLs, then their pvm URLs, then replays the
				// queued history. The current records are not queued on this path, so they are not
				// sent twice.
				expourePvtpm(context);//上报pvtptm
				expourePvm(context);//上报pvm
				upLoadHistoryAdInfo(context);//上报历史广告的pvm和pvtpm
			}else{
				Log.d(TAG,"由于网络原因，此次上报需要先存储到本地数据库中，当下次网络连接好后再上报！！！！");
				saveAdUploadInfo(context);
			}
		}catch (Exception e){
			Log.d(TAG,e.toString());
		}
	}
	/**
	 * @param context
	 * @return  开机广告类型
     */
	public String getBootAdType(Context context){
		// Only element 0 of the stored list is consulted. For example, records typed first as a
		// video and then as an image yield the video type. A null ad_type is turned into "", so
		// callers never get null.
		String ad_type = "";
		if(context==null){
			return ad_type;
		}
		try {
			List<AdBootInfo> bootAdInfo = AdDBManagerImpl.getInstance(context).getListBootAdInfo();
			if(bootAdInfo!=null&&bootAdInfo.size()>0){
				ad_type = bootAdInfo.get(0).getAd_type();
			}
			if(ad_type!=null){
				return ad_type;
			}else {
				return "";
			}
		}catch (Exception e){
			Log.d(TAG,e.toString());
		}
		return ad_type;
	}
	/**
	 * @return  APPStart广告类型 I
	 */
	public String getAppStartAdType(){
		// Returns the fixed type "I" once init has run and "" before. The value drives the
		// StorageUtils lookups and the deletion in getAppStartADView.
		String ad_type = "";
		if(mContext==null){
			return ad_type;
		}
		ad_type = "I";
		return ad_type;
	}

	/**
	 * Builds the path as FileUtils.getDir plus "/huan_ad/" plus the folder for the type, so an
	 * image type gives that base followed by path_image. A null adType throws in equals, which is
	 * caught, and then "" is returned.
	 */
	private String getDir(String adType,Context context) {
		String src = "";
		try{
			src = FileUtils.getDir(context) + "/huan_ad/";
			if(adType.equals(BootDownloadRunnable.AD_IMAGE)){
				src+=BootDownloadRunnable.path_image;
			}else if(adType.equals(BootDownloadRunnable.AD_SOUND)){
				src+=BootDownloadRunnable.path_sound;
			}else if(adType.equals(BootDownloadRunnable.AD_VIDEO)){
				src+=BootDownloadRunnable.path_video;
			}else {
				src+=BootDownloadRunnable.path_other;
			}
		}catch (Exception e){
			Log.d(TAG, e.toString());
			src = "";
		}
		return src;
	}
	/**
	 * Returns the absolute path of every direct entry in src, subfolders included, in the order
	 * File.listFiles gives, which is not sorted. Returns null when the path is missing, is not a
	 * folder, or is empty.
	 */
	private String[] getBootFileNames(String src) {
		Log.d(TAG,"see the getBootFileNames="+"=src="+src);
		try {
			String[] filenames = null;
			File file = new File(src);
			if (!file.exists()) {
				return null;
			}
			if (!file.isDirectory()) {
				return null;
			}
			Log.d(TAG, "see the getBootFileNames=" + "=is files length==" + file.listFiles().length);
			if (file.listFiles().length > 0) {
				filenames = new String[file.listFiles().length];
				int i = 0;
				for (File mfile : file.listFiles()) {
					filenames[i] = mfile.getAbsolutePath();//获取图片路径
					Log.d(TAG, "see the filenames=src" + "==i=" + i + "==" + filenames[i]);
					i++;
				}
				return filenames;
			}
		}catch (Exception e){
			Log.d(TAG,e.toString());
		}
		return null;
	}

	/**上报pvtpm
	 *
	 * @param context
     */
	private void expourePvtpm(Context context){
		try{
			//由于pvtptm 字段可能有多个地址需要上报，这里要循环上报
			List<AdBootInfo> bootAdInfo  = AdDBManagerImpl.getInstance(context).getListBootAdInfo();
			if(bootAdInfo!=null&&bootAdInfo.size()>0){
				for(int i =0;i<bootAdInfo.size();i++){
					String[] pvtptmurls = bootAdInfo.get(i).getPvtpm().split(";");//多个pvtptm用分号隔开
					for(int j = 0;j<pvtptmurls.length;j++){
						Log.d(TAG,"%%%%%%%曝光pvtpm====j="+j+", url="+pvtptmurls[j]+", cookiekey=="+bootAdInfo.get(i).getCookie_key());
						exposureAd(bootAdInfo.get(i).getCookie_key(),pvtptmurls[j]);
					}
				}
			}
		}catch (Exception e){
			Log.d(TAG,e.toString());
		}
	}
	/**
	 * Unlike pvtpm, each record's pvm is sent as one URL without splitting, paired with that
	 * record's cookie key.
	 */
	private void expourePvm(Context context){
		try{
			List<AdBootInfo> bootAdInfo = AdDBManagerImpl.getInstance(context).getListBootAdInfo();
			if(bootAdInfo!=null&&bootAdInfo.size()>0){
				int pvmNum = bootAdInfo.size();
				for(int i=0;i<pvmNum;i++){
					String pvm = bootAdInfo.get(i).getPvm();
					String cookiekey = bootAdInfo.get(i).getCookie_key();
					Log.d(TAG,"%%%%%%%%see the getPvm=pvm=i="+i+"=="+pvm+", the cookiekey="+cookiekey);
					exposureAd(cookiekey,pvm);
				}
			}
		}catch (Exception e){
			Log.d(TAG,e.toString());
		}
	}

	//把pvtpm的多个地址逐条拆成ContentValues，结果不返回
	private List<ContentValues> getPvtpm(Context context){
		List<ContentValues> contentValuesList = null;
		try{
			List<AdBootInfo> bootAdInfo = AdDBManagerImpl.getInstance(context).getListBootAdInfo();
			if(bootAdInfo!=null&&bootAdInfo.size()>0){
				 contentValuesList = new ArrayList<ContentValues>();
				for(int i=0;i<bootAdInfo.size();i++){
					String[] pvtpm = bootAdInfo.get(i).getPvtpm().split(";");
					for(int j =0;j<pvtpm.length;j++){
						ContentValues contentValues = new ContentValues();
						contentValues.put("cookiekey",bootAdInfo.get(i).getCookie_key());
						contentValues.put("url",pvtpm[j]);
					}
				}
			}
		}catch (Exception e){
			Log.d(TAG,e.toString());
		}
		return null;
	}

	//保存上报信息到历史上报列表中
	private void saveAdUploadInfo(Context context){
		List<AdUploadInfo> adUploadInfoList = new ArrayList<AdUploadInfo>();
		List<AdBootInfo> adBootInfoList = AdDBManagerImpl.getInstance(context).getListBootAdInfo();
		if(adBootInfoList!=null&&adBootInfoList.size()>0){
			for(int i=0;i<adBootInfoList.size();i++){
				AdUploadInfo adUploadInfo = new AdUploadInfo();
				AdBootInfo adBootInfo = adBootInfoList.get(i);
				adUploadInfo.setPvm(adBootInfo.getPvm());
				adUploadInfo.setPvtpm(adBootInfo.getPvtpm());
				adUploadInfo.setAd_title(adBootInfo.getAd_title());
				adUploadInfo.setAd_cookie(adBootInfo.getCookie_key());
				adUploadInfoList.add(adUploadInfo);
			}
		}

		// Nothing is written when there are no boot records.
		if(adUploadInfoList!=null&&adUploadInfoList.size()>0){
			AdDBManagerImpl.getInstance(context).saveListAdUploadInfo(adUploadInfoList);
		}
	}
	/**
	 * 收集历史上报失败的信息第二次重新上报
	 */
	public void upLoadHistoryAdInfo(Context context) {
		try {
			//只有有网络连接的时候才去上报
			if(AppUtils.isNetworkAvailable(context)){
				List<AdUploadInfo> list = AdDBManagerImpl.getInstance(context).getListAdUploadInfo();
				//判断是否有未上报或者上报失败的，需要重新上报
				if(list!=null&&list.size()>0){
					Log.d(TAG, "see 上报历史信息");
					for(int i =0;i<list.size();i++){
						Log.d(TAG,"see the history list.get(i).getPvm() =="+list.get(i).getPvm());
						String cookie = list.get(i).getAd_cookie();
						exposureAd(cookie, list.get(i).getPvm());
						String[] pvtpmurl = list.get(i).getPvtpm().split(";");
						for(int j =0;j<pvtpmurl.length;j++){
							Log.d(TAG,"see the history list.get(i).getPvtpm() =="+pvtpmurl[j]);
							exposureAd(cookie, pvtpmurl[j]);
						}
					}
					AdDBManagerImpl.getInstance(context).removeAllAdUploadInfo();//移除存储的上报信息
				}else{
					Log.d(TAG, "see 无历史信息上报");
				}
			}

		}catch (Exception e){
			Log.d(TAG,e.toString());
		}
	}


	/*************************上报error的广告信息***************************/

	/**
	 * 收集上报失败的信息重新上报
	 */
	public void upLoadErrorAdInfo(Context context) {
		try {
			//只有有网络连接的时候才去上报
			if(AppUtils.isNetworkAvailable(context)){
				// Rows use the keys "cookiekey" and "url". Each row goes to exposureAdError
				// without the suffix that exposureAd appends. The stored rows are not removed
				// here.
				List<ContentValues> list = AdDBManagerImpl.getInstance(context).getListAdUploadErrorInfo();
				if(list!=null&&list.size()>0){
					Log.d(TAG, "see 上报历史失败信息");
					for(int j=0;j<list.size();j++){
						String cookie = list.get(j).getAsString("cookiekey");
						String history_error_Url = list.get(j).getAsString("url");
						Log.d(TAG,"see  the history error uploadinfo cookie=="+cookie+", url="+history_error_Url);
						exposureAdError(cookie,history_error_Url);
					}
				}else{
					Log.d(TAG, "see 暂无失败的上报信息");
				}
			}
		}catch (Exception e){
			Log.d(TAG,e.toString());
		}
	}


	/**
	 * 获取开机广告的Pid
	 * @param context
	 * @return
     */
	public String getBootAdPid(Context context) {
		// Returns the title of the first stored boot record. It returns "" when there are no
		// records, when the title is null, or on an exception.
		String adPid = "";
		try {
			List<AdBootInfo> list = AdDBManagerImpl.getInstance(context).getListBootAdInfo();
			if(list!=null&&list.size()>0){
				if(list.get(0).getAd_title()!=null)
				adPid = list.get(0).getAd_title();
			}
		}catch (Exception e){
			Log.d(TAG,e.toString());
		}
		return adPid;
	}

	/**
	 * Collects each record's pvm in stored order, or returns null when there are none or a read
	 * fails.
	 */
	private String[] getPvm(Context context) {
		try {
			List<AdBootInfo> list = AdDBManagerImpl.getInstance(context).getListBootAdInfo();
			if(list!=null&&list.size()>0){
				int pvmNum = list.size();
				String[] pvm = new String[pvmNum];
				for(int i=0;i<pvmNum;i++){
					pvm[i] = list.get(i).getPvm();
					Log.d(TAG,"see the getPvm=pvm=i="+i+"=="+pvm[i]);
				}
				return pvm;
			}
		}catch (Exception e){
			Log.d(TAG,e.toString());
		}
		return null;
	}

	/**
	 * 初始化，品牌和型号会统一处理后保存
	 * 
	 * @param brand
	 * @param model
	 * @param did
	 * @param context
	 */
	public void init(String brand, String model, String did, Context context) {
		// The empty-parameter check only logs, and the method goes on to store what it was given.
		// Brand and model are normalized with the same StringUtils helpers that setBrand and
		// setModel use.
		if(TextUtils.isEmpty(brand)||TextUtils.isEmpty(model)||TextUtils.isEmpty(did)||context==null){
			Log.d(TAG,"the Parameter or the context can not be empty ");
		}
		Log.d(TAG, "ad sdk the init before brand:" + brand + ",model:" + model);
		String real_brand = StringUtils.parseStringBrand(brand);
		String real_model = StringUtils.parseStringModel(model);
		Log.d(TAG, "ad sdk the init after brand:" + real_brand + ",model:" + real_model);
		Constants.BRAND = real_brand;
		Constants.MODEL = real_model;
		ShareConfig.getInstance(context).setBrand(real_brand);
		ShareConfig.getInstance(context).setModel(real_model);
		Constants.DID = did;
		ShareConfig.getInstance(context).setDid(did);
		// Set last, so the ShareConfig writes above use the passed context directly rather than
		// this field.
		mContext = context;
	}

	/**
	 * The checks use the passed context, but combinationUA also needs mContext and yields ""
	 * before init.
	 */
	public void getPreDramaAd(Context context, AdsCallBack callBack){
		if (context == null) {
			callBack.requestFail(new Exception("Context is null"));
			return;
		}
		if(!NetworkUtil.isNetworkAvailable(context)){
			callBack.requestFail(new Exception("network is unavailable"));
			return;
		}

		String userAgent = combinationUA(context);
		String packageName = AppUtils.getPackageName(context);
		String brand = ShareConfig.getInstance(context).getBrand();
		// A stored brand "abc" becomes "LEXUE-ABC", and an empty one becomes "LEXUE-QITA".
		// toUpperCase here uses the default locale.
		brand = TextUtils.isEmpty(brand) ? "QITA" : brand;
		brand = "LEXUE-" + brand.toUpperCase();
		HuanAdsManager.getInstance(context, userAgent).loadThirdAd(brand,packageName, Constants.C1, Constants.C2, Constants.CT, "App",callBack);

	}

	/**
	 * 获取广告View
	 * @param LID 项目lid
	 * @param APP 项目app
	 * @param context 调用者activity
	 * @param listener 触摸监听
	 * @return AdView
     */
	public AdView getAddView(String LID, String APP, Context context, ViewListener listener) {
		// The listener is called on failure only when one is given, so a null listener with a
		// null context or no network just returns null.
		if(context==null){
			if (listener != null)
				listener.onLoadFailure();
			return null;
		}
		if(!NetworkUtil.isNetworkAvailable(context)){
			if (listener != null)
				listener.onLoadFailure();
			return null;
		}
		// LID and APP are written into static Constants, so later requests from any view reuse
		// them. This overload passes 0 for both size arguments.
		Constants.LID = LID;
		Constants.APP = APP;
		String userAgent = combinationUA(context);
		Log.e("tag", " *******ua is ===" + userAgent);
		AdView view = new AdView(userAgent, LID, APP, Constants.C1, Constants.C2, Constants.CT, Constants.ADT, "", context, 0, 0);
		if (listener != null)
			view.setViewListener(listener);
		// The listener is attached before startLoad, so it is in place when loading begins.
		view.startLoad(userAgent, LID, APP, Constants.C1, Constants.C2, Constants.CT, Constants.ADT, "");
		return view;
	}
	/**
	 * 获取动态尺寸的广告View
	 * @param LID 项目lid
	 * @param APP 项目app
	 * @param context 调用者activity
	 * @param wdth 广告view的最大宽度 单位：像素
	 * @param height 广告view的最大高度 单位：像素
	 * @param listener 触摸监听
	 * @return AdView
	 */
	public AdView getAddView(String LID, String APP, Context context, int wdth, int height, ViewListener listener) {

		if(context==null){
			listener.onLoadFailure();
			return null;
		}
		if(!NetworkUtil.isNetworkAvailable(context)){
			listener.onLoadFailure();
			return null;
		}
		Constants.LID = LID;
		Constants.APP = APP;
		String userAgent = combinationUA(context);
		Log.e(TAG, " *******ua is ===" + userAgent);
		// wdth and height are handed to the view as the maximum size in pixels, as the method
		// documentation states.
		AdView view = new AdView(userAgent, LID, APP, Constants.C1, Constants.C2, Constants.CT, Constants.ADT, "", context, wdth, height);
		if (listener != null)
			view.setViewListener(listener);
		view.startLoad(userAgent, LID, APP, Constants.C1, Constants.C2, Constants.CT, Constants.ADT, "");
		return view;
	}

	/**
	 *获取角标广告View
	 * @param LID 项目lid
	 * @param APP 项目app
	 * @param listener 回调监听
	 * @param FullScreen 是否全屏
	 * @return  AdCornerView 角标广告View
     */
	public AdCornerView getCornerView(String LID, String APP,
			CornerADListener listener, boolean FullScreen) {
		// Unlike getAddView, this uses mContext, so init must have run. The window size comes from
		// AppUtils.getWindowInfo.
		if(mContext==null){
			listener.onLoadFailure();
			return null;
		}
		if(!NetworkUtil.isNetworkAvailable(mContext)){
			listener.onLoadFailure();
			return null;
		}
		Constants.LID = LID;
		Constants.APP = APP;
		String userAgent = combinationUA(mContext);
		Log.e(TAG, " *******ua is ===" + userAgent);
		int window_w = (int) AppUtils.getWindowInfo(mContext, 1010);
		int window_h = (int) AppUtils.getWindowInfo(mContext, 1020);
		AdCornerView view = new AdCornerView(userAgent, LID, APP, Constants.C1, Constants.C2, Constants.CT, "App", "", mContext, window_w, window_h,FullScreen);
		if (listener != null)
			view.setCornerViewListener(listener);
		view.startLoad(userAgent, LID, APP, Constants.C1, Constants.C2, Constants.CT, Constants.ADT, "");
		return view;
	}

	/**
	 *获取APP开机广告View
	 * @param LID 项目lid
	 * @param APP 项目app
	 * @param listener 回调监听
	 * @param FullScreen 是否全屏
	 * @return  AdWelcomeView 开机广告APP WelcomeView
	 */
	public AdWelcomeView getAppStartADView(String LID, String APP,
								AppStartADListener  listener, boolean FullScreen) {
		// Builds the view from locally cached files of type "I", asks for fresh material if
		// online, then decides whether to return it. If there is no local material it returns
		// null. A stored time above 0 attaches the listener and returns the view. A time of 0
		// deletes the cache folder and returns null. A negative time returns null and keeps the
		// files.
		if(mContext==null){
			listener.onLoadFailure();
			return null;
		}
		Constants.LID = LID;
		Constants.APP = APP;
		String adType = getAppStartAdType();
		String[] srcFiles = StorageUtils.getAdFiles(mContext, adType);
		Log.e(TAG, " *****sdk——APPstart-ulistsrc ===" + srcFiles);
		String userAgent = combinationUA(mContext);
		Log.e(TAG, " *******ua is ===" + userAgent);
		int window_w = (int) AppUtils.getWindowInfo(mContext, 1010);
		int window_h = (int) AppUtils.getWindowInfo(mContext, 1020);

		AdWelcomeView view = new AdWelcomeView(userAgent, LID, APP, Constants.C1, Constants.C2, Constants.CT, "App", "", mContext, window_w, window_h,adType,srcFiles,FullScreen);
		//有网络的时候去拉请求广告接口、拉去最新的物料
		try {
			// An exception from startLoad is only logged, so the local-material decision below
			// still runs.
			if(NetworkUtil.isNetworkAvailable(mContext)){
				view.startLoad(userAgent, LID, APP, Constants.C1, Constants.C2, Constants.CT, "App", "");
			}
		}catch (Exception e){
			Log.d(TAG,"see the density ==="+e.toString());
		}

		// startLoad has already been called at this point, so a refresh is requested even when the
		// method ends up returning null.
		if(!StorageUtils.hasADLocalmaterial(mContext,getAppStartAdType())){//判断sd卡中APPstart广告物料是否存在，没有返回false
			Log.e(TAG, " *******see the hasADLocalmaterial is ==本地没有物料=");

			view = null;
		}else{
			//显示时间大于0时设置监听，否则不显示；显示时间为0时删除物料
			Log.e(TAG, " *******see the getAppStartADTime() is ===" + getAppStartADTime());
			// For example, a time of 5 returns the view with the listener, 0 deletes the cached
			// folder, and -1 returns null without deleting.
			if(getAppStartADTime()>0){
				if (listener != null){
					view.setAppStartADListener(listener);
				}
			}else{
				Log.e(TAG, " *******see the delete 1.0==");
				if(getAppStartADTime()==0){
					Log.e(TAG, " *******see the delete 1.1==");
					FileUtils.deleteDirectory(StorageUtils.getDir(mContext,getAppStartAdType()));
				}

				view = null;
			}
		}
		return view;
	}

	/**
	 * 设置品牌
	 * 
	 * @param brand
	 * @return
	 */
	public HuanAD setBrand(String brand) {
		// Normalizes the brand the same way init does, so values from either path match in the
		// user agent.
		if(mContext==null){
			return HuanAD.getInstance();
		}
		String tempBrand = StringUtils.parseStringBrand(brand);
		Constants.BRAND = tempBrand;
		ShareConfig.getInstance(mContext).setBrand(tempBrand);
		return HuanAD.getInstance();
	}

	/**
	 * 设置APPStartAd显示时间
	 *
	 * @param  m
	 * @return
     */
	public HuanAD setAppStartADTime(int m) {
		if(mContext==null)
			return HuanAD.getInstance();
		// getAppStartADView reads this value. Storing 0 makes its next call delete the cached
		// start material.
		ShareConfig.getInstance(mContext).setAppStartTime(m);
		return HuanAD.getInstance();
	}

	public int  getAppStartADTime() {
		// Before init this returns 0. getAppStartADView never reaches it in that state, because it
		// returns early when mContext is null.
		if(mContext==null)
			return 0;
		return ShareConfig.getInstance(mContext).getAppStartTime();
	}
	/**
	 * 获取品牌，sdk内部设置的值，非客户传入的值
	 * 
	 * @return
	 */
	public String getBrand() {
		// Unlike the setters, the getters have no mContext null guard and pass the field straight
		// to ShareConfig.getInstance.
		return ShareConfig.getInstance(mContext).getBrand();
	}

	/**
	 * 设置型号
	 * 
	 * @param model
	 * @return
	 */
	public HuanAD setModel(String model) {
		if(mContext==null){
			return HuanAD.getInstance();
		}
		String tempModel = StringUtils.parseStringModel(model);
		Constants.MODEL = tempModel;
		ShareConfig.getInstance(mContext).setModel(tempModel);
		return HuanAD.getInstance();
	}

	/**
	 * 获取型号
	 * 
	 * @return
	 */
	public String getModel() {
		return ShareConfig.getInstance(mContext).getModel();
	}

	/**
	 * 关闭日志打印
	 */
	public void closeLog() {
		// Log.DEBUG is a static flag, so this affects logging across the whole SDK process.
		Log.DEBUG = false;
	}

	/**
	 * 开启日志打印
	 */
	public void openLog() {
		Log.DEBUG = true;
	}

	/**
	 * 设置是否是正式环境
	 * 
	 * @param state
	 * @return
	 */
	public HuanAD setFormalServer(boolean state) {
		// Before init this returns null, unlike the other setters, which return the instance.
		// Chained calls therefore need init first.
		if(mContext==null){
			return null;
		}
		//正式环境使用正式上报地址
		if(state){
			Constants.API_URl = "http://ads.sdk.example/a.gif";
		}
		ShareConfig.getInstance(mContext).setServerState(state);
		return HuanAD.getInstance();
	}
	/**
	 *
	 * @return 获取服务器状态
     */
	public boolean isFormalServer() {
		return ShareConfig.getInstance(mContext).isFormalServer();
	}


	/**
	 * Each setter here follows one pattern: write the static Constants field for the running
	 * process and the same value to ShareConfig. The paired getter reads only ShareConfig.
	 */
	public HuanAD setDnum(String mDnum) {
		if(mContext==null){
			return HuanAD.getInstance();
		}
		Constants.DNUM = mDnum;
		ShareConfig.getInstance(mContext).setDnum(mDnum);
		return HuanAD.getInstance();
	}

	public String getDnum() {
		return ShareConfig.getInstance(mContext).getDnum();
	}

	public HuanAD setLid(String LID) {
		if(mContext==null){
			return HuanAD.getInstance();
		}
		Constants.LID = LID;
		ShareConfig.getInstance(mContext).setLid(LID);
		return HuanAD.getInstance();
	}

	public String getLid() {
		return ShareConfig.getInstance(mContext).getLid();
	}

	public HuanAD setAppId(String APP) {
		if(mContext==null){
			return HuanAD.getInstance();
		}
		Constants.APP = APP;
		ShareConfig.getInstance(mContext).setAppId(APP);
		return HuanAD.getInstance();
	}

	public String getAppId() {
		return ShareConfig.getInstance(mContext).getAppId();

	}

	/**
	 * View factories read C1 from Constants, while refreshBootAd reads it through
	 * getClassificationID from ShareConfig.
	 */
	public HuanAD setClassificationID(String C1) {
		if(mContext==null){
			return HuanAD.getInstance();
		}
		Constants.C1 = C1;
		ShareConfig.getInstance(mContext).setClassificationID(C1);
		return HuanAD.getInstance();
	}

	public String getClassificationID() {
		return ShareConfig.getInstance(mContext).getClassFicationId();

	}

	public HuanAD setContentID(String C2) {
		if(mContext==null){
			return HuanAD.getInstance();
		}
		Constants.C2 = C2;
		ShareConfig.getInstance(mContext).setContentID(C2);
		return HuanAD.getInstance();
	}

	public String getContentId() {
		return ShareConfig.getInstance(mContext).getContentId();

	}

	/**
	 * 设置fr
	 * 
	 * @param fr
	 * @return
	 */
	public HuanAD setFr(int fr) {
		if(mContext==null){
			return HuanAD.getInstance();
		}
		Constants.Fr = fr;
		ShareConfig.getInstance(mContext).setFr(fr);
		return HuanAD.getInstance();
	}

	public int getFr() {
		return ShareConfig.getInstance(mContext).getFr();
	}

	public HuanAD setADT(String ADT) {
		if(mContext==null){
			return HuanAD.getInstance();
		}
		Constants.ADT = ADT;
		ShareConfig.getInstance(mContext).setAdt(ADT);
		return HuanAD.getInstance();
	}

	public String getADT() {
		return ShareConfig.getInstance(mContext).getAdt();
	}

	/**
	 * 设置广告View宽度
	 * 
	 * @param w
	 * @return
	 */
	public HuanAD setViewW(int w) {
		if(mContext==null){
			return HuanAD.getInstance();
		}
		Constants.W = w;
		ShareConfig.getInstance(mContext).setViewW(w);
		return HuanAD.getInstance();
	}

	/**
	 * 获取广告View宽度
	 * 
	 * @return
	 */
	public int getViewW() {
		return ShareConfig.getInstance(mContext).getViewW();
	}

	/**
	 * 高度
	 * 
	 * @param h
	 * @return
	 */
	public HuanAD setViewH(int h) {
		if(mContext==null){
			return HuanAD.getInstance();
		}
		Constants.H = h;
		ShareConfig.getInstance(mContext).setViewH(h);
		return HuanAD.getInstance();
	}

	public int getViewH() {
		return ShareConfig.getInstance(mContext).getViewH();
	}

	public HuanAD setMediaNum(String MN) {
		if(mContext==null){
			return HuanAD.getInstance();
		}
		Constants.MN = MN;
		ShareConfig.getInstance(mContext).setMediaN(MN);
		return HuanAD.getInstance();
	}

	public String getMediaNum() {
		return ShareConfig.getInstance(mContext).getMediaN();
	}

	/**
	 * DIDTOKEN is stored, but combinationUA in this class does not include it.
	 */
	public HuanAD setDidtoken(String token) {
		if(mContext==null){
			return HuanAD.getInstance();
		}
		Constants.DIDTOKEN = token;
		ShareConfig.getInstance(mContext).setDidToken(token);
		return HuanAD.getInstance();
	}

	public String getDidtoken() {
		return ShareConfig.getInstance(mContext).getDidToken();
	}

	public HuanAD setDid(String did) {
		if(mContext==null){
			return HuanAD.getInstance();
		}
		Constants.DID = did;
		ShareConfig.getInstance(mContext).setDid(did);
		return HuanAD.getInstance();
	}

	public String getDid() {
		return ShareConfig.getInstance(mContext).getDid();
	}

	public HuanAD setHuanID(String huanid) {
		if(mContext==null){
			return HuanAD.getInstance();
		}
		Constants.HUANID = huanid;
		ShareConfig.getInstance(mContext).setHuanId(huanid);
		return HuanAD.getInstance();
	}

	public String getHuanId() {
		return ShareConfig.getInstance(mContext).getHuanId();
	}

	/**
	 * combinationUA places this TOKEN value twice in its identity bracket.
	 */
	public HuanAD setToken(String token) {
		if(mContext==null){
			return HuanAD.getInstance();
		}
		Constants.TOKEN = token;
		ShareConfig.getInstance(mContext).setToken(token);
		return HuanAD.getInstance();
	}

	public String getToken() {
		return ShareConfig.getInstance(mContext).getToken();
	}

	/**
	 * 上报广告
	 * 
	 * @param url
	 */
	public void exposureAd(String cookie,String url) {
		// Builds the report URL by appending the fixed suffix and then "^r=" plus the package
		// name. For example, url "U" with package "p" gives "U", the suffix, then "^r=p". When
		// offline the report is dropped, and nothing is stored.
		if (AppUtils.isNetworkAvailable(mContext)) {
			String userAgent = combinationUA(mContext);
			HuanAdsManager ads = HuanAdsManager.getInstance(
					mContext, userAgent);
			StringBuffer sb = new StringBuffer();
			sb.append(url);
			sb.append("^$mz^d=15");// 统计上报
			sb.append("^r=");
			sb.append(AppUtils.getPackageName(mContext));
			ads.adsExposure(sb.toString(),cookie);
		}
	}
	/**
	 *  上报数据错误的广告信息
	 */
	private void exposureAdError(String cookie,String url) {
		// Passes cookie and url through unchanged, with no suffix. When offline it does nothing.
		if (AppUtils.isNetworkAvailable(mContext)) {
			String userAgent = combinationUA(mContext);
			HuanAdsManager ads = HuanAdsManager.getInstance(
					mContext, userAgent);
			ads.adsErrorExposure(cookie,url);
		}
	}
	/**
	 * 拼接useragent信息
	 *
	 * @param context
	 *            上下文内容
	 * @return
	 */
	private String combinationUA(Context context) {
		// Produces: package#3.0#brand/model/package + VER_NAME + "_ADAP_" +
		// package/chwebkit1.02/WxH(dnum,token;did,huanid,token)(encoded mac,,). It returns "" when
		// either context or mContext is null.
		String ua = "";
		if (context == null || mContext == null) {
			return ua;
		}
		StringBuffer UA = new StringBuffer();
		UA.append(AppUtils.getPackageName(context));// 应用包名
		UA.append("#");
		UA.append("3.0");// 网络访问数据报的版本号
		UA.append("#");
		String brand = ShareConfig.getInstance(mContext).getBrand();
		String model = ShareConfig.getInstance(mContext).getModel();
		UA.append(brand + "/" + model);// 虚拟机别名/虚拟机型号,由应用方传入
		UA.append("/");
		UA.append(AppUtils.getPackageName(context) + Futils.VER_NAME + "_ADAP_" + AppUtils.getPackageName(context));// 虚拟机系统Dervers-Dervers_ADAP_虚拟机硬件,
		UA.append("/");
		UA.append("chwebkit1.02");// 使用的哪个chwebkit的版本
		UA.append("/");
		UA.append(getDisplayScreenResolution(context));// 电视机分辨率
		UA.append("(" + ShareConfig.getInstance(mContext).getDnum() + "," + ShareConfig.getInstance(mContext).getToken() + ";"
				+ ShareConfig.getInstance(mContext).getDid() + "," + ShareConfig.getInstance(mContext).getHuanId() + ","
				+ ShareConfig.getInstance(mContext).getToken() + ")");
		// The MAC is looked up once and cached in ShareConfig, so later calls reuse the saved
		// value instead of calling getMac again.
		String mac= ShareConfig.getInstance(context).getClientMac();
		if(TextUtils.isEmpty(mac)){
			mac = getMac();
			ShareConfig.getInstance(context).saveClientMac(mac);
		}
		// If the encoding is unsupported, the whole MAC bracket is left out of the user agent.
		try {
			mac = tea.hex_en(mac,"TEA_KEY_PLACEHLD",16);
			UA.append("("+ mac +",,)");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.e(TAG,"sdk ************the ua=="+UA.toString());
		return UA.toString();
	}

	/**
	 * 获取屏幕分辨率
	 * 
	 * @param context
	 * @return
	 */
	public String getDisplayScreenResolution(Context context) {

		// Returns the pixel size of the default display as "width*height", for example
		// "1920*1080".
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		int height = outMetrics.heightPixels;
		return width + "*" + height;
	}

	/**
	 * 获取内部开机广告素材文件路径
	 * @param context
	 * @return
     */
	public String[] getInnerPath(Context context) {
		// Resolves the boot material files like getBootAdPath, but sends and queues no exposure
		// reports.
		try {
			Log.d(TAG, "内部开机广告物料的位置");
			String srcPath = getDir(getBootAdType(context), context);
			String[] filenames = getBootFileNames(srcPath);//获取图片或者视频路径
			if(filenames!=null&&filenames.length>0){

				return filenames;
			}
		}catch (Exception e){
			Log.d(TAG,e.toString());
		}

		return null;
	}

	/**
	 * 获取广告内容
	 *
	 * @param category
	 * @param callBack
     */
	public void getAdvertisingContent(String category, AdsCallBack callBack) {
		if (mContext == null) {
			Log.e("adsdk", "the context is null when get ad content");
			callBack.requestFail(new Exception("context is null"));
			return;
		}
		if(!NetworkUtil.isNetworkAvailable(mContext)){
			callBack.requestFail(new Exception("network is unavailable"));
			return;
		}

		String userAgent = combinationUA(mContext);
		String packageName = AppUtils.getPackageName(mContext);
		// category fills the first loadThirdAd slot, where getPreDramaAd puts its "LEXUE-" brand
		// string.
		HuanAdsManager.getInstance(mContext, userAgent).loadThirdAd(category,packageName, Constants.C1, Constants.C2, Constants.CT, "App",callBack);
	}

	@SuppressLint("DefaultLocale")
	public String getMac() {
		// Prefers the eth0 hardware address and then AppUtils.getMacAddress. A fixed literal is
		// used only when the result is null, so an empty string from AppUtils stays empty. Colons
		// are stripped and the result lowercased, so "00:1A:2B:3C:4D:5E" becomes "001a2b3c4d5e".
		if (mContext == null) {
			return "";
		}
		String mac = getMACAddress("eth0");
		if (mac == null || "".equals(mac)) {
			mac = AppUtils.getMacAddress(mContext);
		}

		if (mac == null) {
			mac = "fffffffffff0";
		}
		mac = mac.replace(":", "");
		return mac.toLowerCase();
	}

	/**
	 * Matches interface names case-insensitively, and a null name matches every interface. A match
	 * with no hardware address returns "" at once. Each matching address overwrites result, so the
	 * last one wins.
	 */
	private String getMACAddress(String interfaceName) {
		String result = "";
		try {
			// getNetworkInterfaces can return null, and the resulting exception is caught below,
			// leaving "".
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (interfaceName != null) {
					if (!intf.getName().equalsIgnoreCase(interfaceName))
						continue;
				}
				byte[] mac = intf.getHardwareAddress();
				if (mac == null)
					return "";  
				StringBuilder buf = new StringBuilder();
				// Each byte is written as two upper-case hex digits followed by ':'. For example,
				// bytes 0x00 and 0x1A give "00:1A" once the trailing colon is removed.
				for (int idx = 0; idx < mac.length; idx++)
					buf.append(String.format("%02X:", mac[idx]));   
				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);
				result = buf.toString();
			}
			return result;
		} catch (Exception ex) {
		} // eat exceptions
		return result;
    }   


}
