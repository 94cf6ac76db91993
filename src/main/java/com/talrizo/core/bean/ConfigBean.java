package com.talrizo.core.bean;

import java.util.Map;

/**
 * The server's system config: named values, most of them strings.
 */
public class ConfigBean extends BaseBean {

	/**
	 * Values are typed Object, so each reader must check the type before casting.
	 */
	private Map<String, Object> configs;

	public Map<String, Object> getConfigs() {
		return configs;
	}

	public void setConfigs(Map<String, Object> configs) {
		this.configs = configs;
	}

}
