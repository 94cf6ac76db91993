/*
 * Holds the app's remote configuration as a single process-wide ConfigBean and exposes typed
 * readers over its string-keyed config map. At startup, onInit loads the copy saved under
 * KEY_FILE_SYSTEM_CONFIG. If there is none, it reads the bundled defaultConfig.json asset and
 * saves that. fetchConfig later replaces the config from the server, saves it and posts an update
 * notification. Each getter reads one key, converts it, and falls back to a fixed default when the
 * config is absent, the key is missing or blank, or casting or parsing throws.
 */
package com.talrizo.core.config;

import android.content.Context;

import com.talrizo.core.R;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.bean.AppConfig;
import com.talrizo.core.bean.CdnInfo;
import com.talrizo.core.bean.ConfigBean;
import com.talrizo.core.bean.UserRoles;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.cache.ValueCallback;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.request.config.SystemConfigRequest;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemConfig extends StartupComponent {

	/**
	 * Storage key shared by the read in onInit and the write in saveConfig, so a fetched config is
	 * what the next start loads.
	 */
	static final String KEY_FILE_SYSTEM_CONFIG = "KEY_FILE_SYSTEM_CONFIG";

	private static final SystemConfig instance = new SystemConfig();

	public static final SystemConfig getInstance() {
		return instance;
	}

	/**
	 * Set before any loading so isInitialized reflects that a load was attempted; initialization
	 * also needs a non-null config.
	 */
	private boolean loaded;
	private ConfigBean config;

	private final Map<String, Object> extras = new ConcurrentHashMap<String, Object>();

	@Override
	protected boolean isInitialized() {
		// Stays false when neither the saved copy nor the asset could be loaded, even after onInit
		// has run.
		return loaded && config != null;
	}

	@Override
	protected void onInit(Context context) {
		loaded = true;

		// The saved copy takes precedence, so a config fetched earlier wins over the bundled
		// default.
		config = FileUtils2.readObject(context, KEY_FILE_SYSTEM_CONFIG, ConfigBean.class);
		if (config == null) {
			// fall back to the bundled default configuration
			try {
				// Any failure reading or parsing the asset is swallowed and leaves config null, so
				// isInitialized keeps returning false.
				byte[] data = FileUtils2.readStream(context.getAssets()
						.open("defaultConfig.json"));
				config = JsonUtils
						.fromJson(new String(data, "utf-8"), ConfigBean.class);
				if (config != null) {
					// Saving the default means the next start reads it from storage rather than
					// from the asset.
					saveConfig(context);
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Called after each successful load or fetch so the stored copy matches the one in memory.
	 */
	public void saveConfig(Context context) {
		FileUtils2.saveObject(context, KEY_FILE_SYSTEM_CONFIG, config);
	}

	/**
	 * Sends the request and handles the typed result in the callback; the optional callback
	 * receives whether the response was OK.
	 */
	public void fetchConfig(final Context context,
			final ValueCallback<Boolean> callback) {

		ApiTask.sendTyped(new SystemConfigRequest(context), ConfigBean.class,
				new ApiTask.TypedCallback<ConfigBean>() {

					@Override
					public void onTypedResponse(BaseRequest request,
							HttpResponse2 response, ConfigBean data) {
						// Only an OK response replaces config; on failure the previous config is
						// kept, nothing is saved and no event is posted.
						if (response.isOk()) {
							config = data;
							saveConfig(context);
							// Listeners should re-read the getters when this notification arrives,
							// since values may have changed.
							EventBus.getInstance().post(
									"NOTIFICATION_SYSTEM_CONFIG_UPDATE", null);
						}
						
						if (callback != null)
							callback.accept(response.isOk());
					}
				});
	}
	
	
	/**
	 * The key is the string resource appConfigVersionName, and its value is parsed as JSON into
	 * AppConfig; returns null when no config is loaded.
	 */
	public AppConfig getAppConfig(Context context) {
		AppConfig appConfig = null;
		if (config != null) {
			String versionName = context.getResources().getString(R.string.appConfigVersionName);
			appConfig = JsonUtils.fromJson((String) config.getConfigs().get(versionName), AppConfig.class);
		}
		return appConfig;
	}

	public String getQiniuDomain() {
		if (config != null) {
			// If config is loaded but lacks this key, the result is null, not the fallback domain
			// below.
			return (String) config.getConfigs().get("qiniuDomain");
		} else {
			return "http://media.example";
		}
	}

	/**
	 * Blank or whitespace-only values count as absent and give null.
	 */
	public String getVideoVersionIos() {
		if (config != null) {
			try {
				String ver = (String) config.getConfigs().get("videoVersionIos");
				if (ver != null && ver.trim().length() > 0)
					return ver;
			} catch (Exception ex) {
			}
		}
		return null;
	}

	public String getMovementVersion() {
		if (config != null) {
			try {
				String ver = (String) config.getConfigs().get("movementVersion");
				if (ver != null && ver.trim().length() > 0)
					return ver;
			} catch (Exception ex) {
			}
		}
		return null;
	}

	/**
	 * Converts seconds to milliseconds, e.g. "5" gives 5000. A null config, a missing key, a
	 * non-number, or a zero or negative value all end at the 6000 default.
	 */
	public long getAdBootTime() {
		try {
			String v = (String) config.getConfigs().get("adBootTime");
			long tm = Long.parseLong(v);
			if (tm > 0)
				return tm * 1000;
		} catch (Exception ex) {
		}

		return 6 * 1000;
	}

	/**
	 * Enabled when the value is "1" or parses as true; administrators see it enabled whatever the
	 * key holds.
	 */
	public boolean isAdSufVideo() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get("adSufVideo");
				return "1".equals(v) || Boolean.parseBoolean(v)
						|| UserRoles.isAdmin(UserSession.getInstance()
								.getCurrentUser());
			} catch (Exception ex) {
			}
		}
		return false;
	}

	public boolean isAdPreVideo() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get("adPreVideo");
				return "1".equals(v) || Boolean.parseBoolean(v)
						|| UserRoles.isAdmin(UserSession.getInstance()
								.getCurrentUser());
			} catch (Exception ex) {
			}
		}
		return false;
	}

	public boolean isAdBootTv() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get("adBootTv");
				return "1".equals(v) || Boolean.parseBoolean(v)
						|| UserRoles.isAdmin(UserSession.getInstance()
								.getCurrentUser());
			} catch (Exception ex) {
			}
		}
		return false;
	}

	/**
	 * No administrator override here, unlike the advert flags above.
	 */
	public boolean isAdNewBilli() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get("adNewBilli");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception ex) {
			}
		}
		return false;
	}

	/**
	 * Unlike the other flags, this defaults to true when no config is loaded or reading throws;
	 * with a config loaded, a missing key gives false for non-administrators.
	 */
	public boolean isAdvCheckPackageInstall() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get("advCheckPackageInstall");
				return "1".equals(v) || Boolean.parseBoolean(v)
						|| UserRoles.isAdmin(UserSession.getInstance()
								.getCurrentUser());
			} catch (Exception ex) {
			}
		}
		return true;
	}

	/**
	 * Returns an empty string rather than null when the value is absent or blank.
	 */
	public String getPosterVersion() {
		if (config != null) {
			try {
				String ver = (String) config.getConfigs().get("posterVersion");
				if (ver != null && ver.trim().length() > 0)
					return ver;
			} catch (Exception ex) {
			}
		}
		return "";
	}

	public String getPasterVersion() {
		if (config != null) {
			try {
				String ver = (String) config.getConfigs().get("pasterVersion");
				if (ver != null && ver.trim().length() > 0)
					return ver;
			} catch (Exception ex) {
			}
		}
		return "";
	}

	/**
	 * Returns the raw value without a blank check, so an empty string passes through unchanged.
	 */
	public String getProgramVersion() {

		if (config != null) {
			try {
				return (String) config.getConfigs().get("programVersion");
			} catch (Exception ex) {
			}
		}
		return null;
	}

	public String getTrVersion() {

		if (config != null) {
			try {
				return (String) config.getConfigs().get("trVersion");
			} catch (Exception ex) {
			}
		}
		return null;
	}

	public final boolean isUseSysMp() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get("useSysMP");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception ex) {
			}
		}
		return false;
	}

	/**
	 * Returns a new list, which may be empty; a missing config or key, or JSON that fails to
	 * parse, ends in the catch and gives an empty list.
	 */
	public final List<CdnInfo> getCdnList() {
		List<CdnInfo> cdnList = new ArrayList<CdnInfo>();
		try {
			String s = (String) config.getConfigs().get("cdn");
			cdnList.addAll(JsonUtils.listFromJson(s, CdnInfo.class));
		} catch (Exception ex) {
		}

		return cdnList;
	}

	public final boolean isExitNb() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get("exitNB");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception ex) {
			}
		}
		return false;
	}

	public final boolean isHideAppRecommend4Tv() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get("hideAppRecommend4Tv");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception ex) {
			}
		}
		return false;
	}

	public String getUrlCustomerService4Tv() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get("urlCustomerService4Tv");
				if (v != null && v.trim().length() > 0)
					return v;
			} catch (Exception ex) {
			}
		}
		return null;
	}

	/**
	 * Reads the key newBilliCount2. The default is 1 when the value is absent, blank or not a
	 * number.
	 */
	public int getNewBilliCount() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get("newBilliCount2");
				if (v != null && v.trim().length() > 0)
					return Integer.parseInt(v);
			} catch (Exception ex) {
			}
		}
		return 1;
	}

	/**
	 * Converts seconds to milliseconds, e.g. "60" gives 60000; the default 120000 is two minutes.
	 */
	public long getNewBilliInterval() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get("newBilliInterval");
				if (v != null && v.trim().length() > 0)
					return Long.parseLong(v) * 1000;
			} catch (Exception ex) {
			}
		}
		return 120000;
	}

	/**
	 * The default is 100 when the value is absent, blank or not a number.
	 */
	public int getNewBilliRate() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get("newBilliRate");
				if (v != null && v.trim().length() > 0)
					return Integer.parseInt(v);
			} catch (Exception ex) {
			}
		}
		return 100;
	}

	public String getFreeChannel() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get("freeChannel");
				if (v != null && v.trim().length() > 0)
					return v;
			} catch (Exception ex) {
			}
		}
		return null;
	}

	public final boolean isHideNewGiftRecommend4Tv() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get("hideNewGiftRecommend4Tv");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception ex) {
			}
		}
		return false;
	}

	public final boolean isOpenActivityAfterSplash4Tv() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get(
						"openActivityAfterSplash4Tv");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception ex) {
			}
		}
		return false;
	}
	public final boolean isHideTvSharePoster() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get(
						"hideTvSharePoster");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception ex) {
			}
		}
		return false;
	}
	
	public final boolean isHideTvChannelPayment() {
		if (config != null) {
			try {
				String v = (String) config.getConfigs().get(
						"hideTvChannelPayment");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception ex) {
			}
		}
		return false;
	}
}
