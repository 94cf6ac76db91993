/*
 * Plain holder for the operating system name and version, model, brand and device identifier, set
 * and read through accessors.
 */
package com.pridelix.appspeed.model;

/**
 * Device Information.
 */
public class DeviceInfo {
    private String osName;

    private String osVersion;

    private String model; // model name

    private String brand;

    private String deviceId;

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Joins the OS name and version with a slash, so "Android" and "10" give "Android/10"; a field
     * that was never set appears as the text "null".
     */
    public String getSystemTag() {
        StringBuffer sb = new StringBuffer();
        sb.append(osName).append("/").append(osVersion);
        return sb.toString();
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
