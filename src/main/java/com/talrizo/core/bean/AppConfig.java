package com.talrizo.core.bean;

/**
 * The upgrade offer of this build, read from the system config: the latest version, the lowest version still allowed, the download URL and the upgrade notes.
 */
public class AppConfig extends BaseBean {

	private String version;
	private String minVersion;
	private String url;
	private String content;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMinVersion() {
		return minVersion;
	}

	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Whether a newer version than the installed one is offered.
	 */
	public static boolean needUpgrade(AppConfig config, String installedVersion) {
		// A null config never asks for an upgrade.
		return config != null && compareVersions(installedVersion, config.getVersion()) < 0;
	}

	/**
	 * Whether the installed version is below the lowest version still allowed.
	 */
	public static boolean needForceUpgrade(AppConfig config, String installedVersion) {
		return config != null && compareVersions(installedVersion, config.getMinVersion()) < 0;
	}

	/**
	 * Compares dotted version names part by part as numbers ("1.10" is after "1.9"); a missing or
	 * unreadable version never asks for an upgrade.
	 */
	private static int compareVersions(String a, String b) {
		// A blank offered version returns 0, so an unset version or minVersion never triggers an
		// upgrade.
		if (a == null || b == null || b.trim().length() == 0) {
			return 0;
		}
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		try {
			// A missing part counts as 0, so "1.2" equals "1.2.0" and is before "1.2.1".
			for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
				// Cuts from the first non-digit: "2b" reads as 2, while "rc1" becomes empty,
				// throws, and makes the whole comparison 0.
				int va = i < pa.length ? Integer.parseInt(pa[i].replaceAll("\\D.*$", "")) : 0;
				int vb = i < pb.length ? Integer.parseInt(pb[i].replaceAll("\\D.*$", "")) : 0;
				if (va != vb) {
					return va < vb ? -1 : 1;
				}
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return 0;
	}

}
