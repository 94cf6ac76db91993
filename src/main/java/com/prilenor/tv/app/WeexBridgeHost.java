/*
 * Adapts the Weex JS bridge to app-wide singletons, keeping no state of its own, so each call
 * reads current global state. Routing, launch time and the loading indicator act only when the top
 * activity is a BaseActivityTV; otherwise they return false or 0L, or do nothing. User and member
 * data come from UserSession and are turned into string maps by JsonUtils. Events go to EventBus
 * or EventUtils, and device and build facts come from AppManager and DeviceUtil.
 */
package com.prilenor.tv.app;

import android.app.Activity;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.util.DeviceUtil;
import com.talrizo.core.util.EventUtils;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.weex.module.WXJSBridge;

import java.util.Map;

public abstract class WeexBridgeHost implements WXJSBridge.Adapter {
   @Override
   public boolean canParseUrl(String url) {
      // The top activity is looked up on every call rather than cached, so routing targets
      // whichever screen is in front now.
      Activity act = AppManager.getInstance().getTopActivity();
      if(act instanceof BaseActivityTV) {
         BaseActivityTV ba = (BaseActivityTV)act;
         return SchemeRouter.open(ba, url);
      } else {
         // A null top activity also fails the instanceof check and lands here.
         return false;
      }
   }

   @Override
   public void sendNotification2(String eventId) {
      // Listeners receive only the event id, since the payload is null.
      EventBus.getInstance().post(eventId, null);
   }

   @Override
   public long getFirstLaunchTime2() {
      Activity act = AppManager.getInstance().getTopActivity();
      // Returns 0L when no BaseActivityTV is on top.
      return act instanceof BaseActivityTV?((BaseActivityTV)act).getFirstLaunchTime():0L;
   }

   @Override
   public Map<String, String> getCurrentUser2() {
      return JsonUtils.toStringMap(UserSession.getInstance().getCurrentUser());
   }

   @Override
   public String getToken2() {
      return UserSession.getInstance().getToken();
   }

   @Override
   public boolean isVip2() {
      return UserSession.getInstance().isVip();
   }

   @Override
   public Map<String, String> getPayMember2() {
      return JsonUtils.toStringMap(UserSession.getInstance().getPayMember());
   }

   @Override
   public String getDeviceId() {
      return DeviceUtil.getDeviceId(AppManager.getInstance().getAppContext());
   }

   @Override
   public String getProjectId() {
      // The bridge's project id is the app variant.
      return AppManager.getInstance().getVariant();
   }

   @Override
   public String getChannel() {
      return AppManager.getInstance().getChannel();
   }

   @Override
   public String getClientVersion() {
      return AppManager.getInstance().getVersionName();
   }

   @Override
   public void showLoading2() {
      Activity act = AppManager.getInstance().getTopActivity();
      // The request is silently dropped if another kind of activity is in front; hideLoading2
      // behaves the same.
      if(act instanceof BaseActivityTV) {
         ((BaseActivityTV)act).showLoading();
      }

   }

   @Override
   public void hideLoading2() {
      Activity act = AppManager.getInstance().getTopActivity();
      if(act instanceof BaseActivityTV) {
         ((BaseActivityTV)act).hideLoading();
      }

   }

   @Override
   public void logEvent2(String eventKey) {
      EventUtils.logEventSafe(eventKey);
   }
}
