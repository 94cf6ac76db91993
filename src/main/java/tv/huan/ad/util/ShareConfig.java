/*
 * Keeps the ad SDK's device, identity and ad-config values in one private SharedPreferences file
 * named by Constants.SHARED_PREFERENCE_NAME. A single lazily created instance wraps that file, and
 * each setter writes one key and calls commit(), so the value is on disk before the setter
 * returns. Getters read the same keys back and fall back to a fixed default when a key was never
 * written. Some pairs use different method names for the same key, so a maintainer must match
 * keys, not names.
 */
package tv.huan.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import tv.huan.ad.bean.Constants;

public class ShareConfig {
	private SharedPreferences pref;

	private static ShareConfig instance;

	/**
	 * Builds the instance on the first call only; later calls return that same object and ignore
	 * the context passed in.
	 */
	public static ShareConfig getInstance(Context context) {
		if (instance == null) {
			synchronized (ShareConfig.class) {
				instance = new ShareConfig(context);
			}
		}
		return instance;
	}

	/**
	 * MODE_PRIVATE keeps the file readable only by this app's user id.
	 */
	private ShareConfig(Context context) {
		pref = context.getSharedPreferences(
				Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 存储lid
	 */
	public void setLid(String lid) {
		// commit() writes synchronously and blocks the calling thread until the write finishes;
		// every setter here follows the same edit, put, commit pattern.
		Editor editor = pref.edit();
		editor.putString("lid", lid);
		editor.commit();
	}
	
	public String getLid() {
		// Returns "" when no lid was stored, so callers cannot tell an unset value from one saved
		// as empty.
		return pref.getString("lid", "");
	}
	
	public void setBrand(String brand) {
		Editor editor = pref.edit();
		editor.putString("brand", brand);
		editor.commit();
	}
	
	public void setAppStartTime(int time){
		Editor editor = pref.edit();
		editor.putInt("appStartTime", time);
		editor.commit();
	}
	
	public int getAppStartTime(){
		// Unlike the other numeric keys, this default is 5 rather than 0.
		return pref.getInt("appStartTime", 5);
	}
	
	public void setCornerTime(int time){
		Editor editor = pref.edit();
		editor.putInt("cornerTime", time);
		editor.commit();
	}
	
	public int getCornerTime(){
		// Also defaults to 5 when never set.
		return pref.getInt("cornerTime", 5);
	}

	public void setMac(String mac) {
		Editor editor = pref.edit();
		editor.putString("mac", mac);
		editor.commit();
	}
	
	/**
	 * Read back by getSaveTime, not a getCurrentTime method; both use the key "currentTime".
	 */
	public void setCurrentTime(String time) {
		Editor editor = pref.edit();
		editor.putString("currentTime", time);
		editor.commit();
	}
	
	public String getSaveTime() {
		return pref.getString("currentTime", "");
	}
	
	public String getBrand() {
		return pref.getString("brand", "");
	}

	public String getMac() {
		return pref.getString("mac", "");
	}
	
	public void setModel(String model) {
		Editor editor = pref.edit();
		editor.putString("model", model);
		editor.commit();
	}

	public String getModel() {
		return pref.getString("model", "");
	}
	
	
	public void setDnum(String str){
		Editor editor = pref.edit();
		editor.putString("dnum", str);
		editor.commit();
	}
	
	
	public String getDnum(){
		return pref.getString("dnum", "");
	}
	
	public void setAppId(String appid){
		Editor editor = pref.edit();
		editor.putString("appid", appid);
		editor.commit();
	}
	
	public String getAppId(){
		return pref.getString("appid", "");
	}
	
	/**
	 * Stored under "c1" and read by getClassFicationId.
	 */
	public void setClassificationID(String id){
		Editor editor = pref.edit();
		editor.putString("c1", id);
		editor.commit();
	}
	
	public String getClassFicationId(){
		return pref.getString("c1", "");
	}
	
	/**
	 * Stored under "c2" and read by getContentId.
	 */
	public void setContentID(String id){
		Editor editor = pref.edit();
		editor.putString("c2", id);
		editor.commit();
	}
	
	public String getContentId(){
		return pref.getString("c2", "");
	}
	
	/**
	 * Stored under "ct" and read by getCt.
	 */
	public void setC(String c){
		Editor editor = pref.edit();
		editor.putString("ct", c);
		editor.commit();
	}
	
	public String getCt(){
		return pref.getString("ct", "");
	}
	
	public void setFr(int r){
		Editor editor = pref.edit();
		editor.putInt("fr", r);
		editor.commit();
	}
	public int getFr(){
		// Defaults to 0 when never set, as do viewh and vieww.
		return pref.getInt("fr", 0);
	}
	
	public void setAdt(String adt){
		Editor editor = pref.edit();
		editor.putString("adt", adt);
		editor.commit();
	}
	public String getAdt(){
		return pref.getString("adt", "");
	}
	
	public void setViewH(int h){
		Editor editor = pref.edit();
		editor.putInt("viewh", h);
		editor.commit();
	}
	
	public int getViewH(){
		return pref.getInt("viewh", 0);
	}
	
	public void setViewW(int w){
		Editor editor = pref.edit();
		editor.putInt("vieww", w);
		editor.commit();
	}
	
	public int getViewW(){
		return pref.getInt("vieww", 0);
	}
	
	public void setMediaN(String mediaN){
		Editor editor = pref.edit();
		editor.putString("mn", mediaN);
		editor.commit();
	}
	
	public String getMediaN(){
		return pref.getString("mn", "");
	}
	
	public void setDidToken(String token){
		Editor editor = pref.edit();
		editor.putString("didtoken", token);
		editor.commit();
	}
	
	public String getDidToken(){
		return pref.getString("didtoken", "");
	}
	
	public void setDid(String did){
		Editor editor = pref.edit();
		editor.putString("did", did);
		editor.commit();
	}
	
	public String getDid(){
		return pref.getString("did", "");
	}
	
	public void setHuanId(String id){
		Editor editor = pref.edit();
		editor.putString("huanid", id);
		editor.commit();
	}
	
	public String getHuanId(){
		return pref.getString("huanid", "");
	}
	
	public void setToken(String token){
		Editor editor = pref.edit();
		editor.putString("token", token);
		editor.commit();
	}
	
	public String getToken(){
		return pref.getString("token", "");
	}
	
	/**
	 * The stored key is the caller's key with a fixed suffix, e.g. key "boot" becomes "bootadcf".
	 * Writing the same key twice overwrites the earlier value. The adsdf, adpuv, adsuv, adcduv,
	 * adcuv and admzid methods below follow the same scheme.
	 */
	public void setAdCf(String key,String surl){
		Editor editor = pref.edit();
		editor.putString(key+"adcf", surl);
		editor.commit();
	}
	
	public String getAdCf(String key){
		return pref.getString(key+"adcf", "");
	}
	
	public void setAdSdf(String key,String surl){
		Editor editor = pref.edit();
		editor.putString(key+"adsdf", surl);
		editor.commit();
	}
	
	public String getAdSdf(String key){
		return pref.getString(key+"adsdf", "");
	}
	
	public void setAdPuv(String key,String surl){
		Editor editor = pref.edit();
		editor.putString(key+"adpuv", surl);
		editor.commit();
	}
	
	public String getAdPuv(String key){
		return pref.getString(key+"adpuv", "");
	}
	
	public void setAdSuv(String key,String surl){
		Editor editor = pref.edit();
		editor.putString(key+"adsuv", surl);
		editor.commit();
	}
	
	public String getAdSuv(String key){
		return pref.getString(key+"adsuv", "");
	}
	
	
	public void setAdCduv(String key,String surl){
		Editor editor = pref.edit();
		editor.putString(key+"adcduv", surl);
		editor.commit();
	}
	
	public String getAdCduv(String key){
		return pref.getString(key+"adcduv", "");
	}
	
	public void setAdCuv(String key,String surl){
		Editor editor = pref.edit();
		editor.putString(key+"adcuv", surl);
		editor.commit();
	}
	
	public String getAdCuv(String key){
		return pref.getString(key+"adcuv", "");
	}
	
	public void setAdMzid(String key,String surl){
		Editor editor = pref.edit();
		editor.putString(key+"admzid", surl);
		editor.commit();
	}
	
	public String getAdMzid(String key){
		return pref.getString(key+"admzid", "");
	}
	
	/**
	 * Stored under "clent_server" and read back by isFormalServer.
	 */
	public void setServerState(boolean b){
		Editor editor = pref.edit();
		editor.putBoolean("clent_server", b);
		editor.commit();
	}
	
	public boolean isFormalServer(){
		// Returns false until setServerState(true) has been committed.
		return pref.getBoolean("clent_server", false);
	}
	
	
	public void saveClientMac(String mac){
		Editor editor = pref.edit();
		editor.putString("clientmac", mac);
		editor.commit();
	}
	
	/**
	 * Stored under "clientmac", separate from the "mac" key used by setMac and getMac.
	 */
	public String getClientMac(){
		return pref.getString("clientmac", "");
	}
}
