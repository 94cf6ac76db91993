/*
 * Holds the data collected by one video check run, which the helper serializes to JSON for upload.
 * Device fields are read from Build when an instance is created, and the GL version is filled in
 * by the helper. The helper's factories fill either the network results from speed tests or the
 * video results from playback checks, and leave the other list null. Each nested type holds one
 * entry of those lists. VideoResult can build a one-line summary from its own fields when no
 * summary was set.
 */
package com.talrizo.tool.check;

import android.os.Build;

import com.talrizo.core.bean.BaseBean;

import java.util.List;

public class ToolVideoCheckResult  extends  BaseBean{

    String glVersion ;

    /**
     * These device fields are captured once, when the object is constructed, not when it is
     * serialized.
     */
    String brand = Build.BRAND;
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    String cpuAbi = Build.CPU_ABI;
    String cpuAbi2 = Build.CPU_ABI2;
    /**
     * SUPPORTED_ABIS exists only from API 21 on, so older devices report null here.
     */
    String[] supportedAbis = Build.VERSION.SDK_INT >= 21 ? Build.SUPPORTED_ABIS : null;

    int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Null unless set; createNetworkResult sets only this list and createVideoResult sets only
     * videoResult.
     */
    List<NetworkResult> networkResult;
    List<VideoResult> videoResult;

    public String getGlVersion() {
        return glVersion;
    }

    public void setGlVersion(String glVersion) {
        this.glVersion = glVersion;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String tag) {
        this.manufacturer = tag;
    }

    public String getCpuAbi() {
        return cpuAbi;
    }

    public void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }

    public String getCpuAbi2() {
        return cpuAbi2;
    }

    public void setCpuAbi2(String cpuAbi2) {
        this.cpuAbi2 = cpuAbi2;
    }

    public String[] getSupportedAbis() {
        return supportedAbis;
    }

    public void setSupportedAbis(String[] supportedAbis) {
        this.supportedAbis = supportedAbis;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public List<NetworkResult> getNetworkResult() {
        return networkResult;
    }

    public void setNetworkResult(List<NetworkResult> networkResult) {
        this.networkResult = networkResult;
    }

    public List<VideoResult> getVideoResult() {
        return videoResult;
    }

    public void setVideoResult(List<VideoResult> videoResult) {
        this.videoResult = videoResult;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * One speed-test entry; speedAvg and speedMax hold already formatted text such as "3.00M/s"
     * rather than raw numbers.
     */
    static class NetworkResult extends BaseBean{
        String url;
        String pingIp;
        String speedAvg;
        String speedMax;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSpeedAvg() {
            return speedAvg;
        }

        public void setSpeedAvg(String speedAvg) {
            this.speedAvg = speedAvg;
        }

        public String getSpeedMax() {
            return speedMax;
        }

        public void setSpeedMax(String speedMax) {
            this.speedMax = speedMax;
        }

        public String getPingIp() {
            return pingIp;
        }

        public void setPingIp(String pingIp) {
            this.pingIp = pingIp;
        }
    }

    /**
     * One playback check entry: the url and description shown, the buffer and playback
     * percentages, the user's three answers, and the resolved IP.
     */
    static class VideoResult extends BaseBean{
        String url;
        String description;
        int bufferedPercent;
        int playPercent;

        boolean hasImage;
        boolean hasSound;
        boolean fluency;

        String combineDesc;

        String pingIp;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isHasImage() {
            return hasImage;
        }

        public void setHasImage(boolean hasImage) {
            this.hasImage = hasImage;
        }

        public boolean isHasSound() {
            return hasSound;
        }

        public void setHasSound(boolean hasSound) {
            this.hasSound = hasSound;
        }

        public String getPingIp() {
            return pingIp;
        }

        public void setPingIp(String pingIp) {
            this.pingIp = pingIp;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public boolean isFluency() {
            return fluency;
        }

        public void setFluency(boolean fluency) {
            this.fluency = fluency;
        }

        public int getBufferedPercent() {
            return bufferedPercent;
        }

        public void setBufferedPercent(int bufferedPercent) {
            this.bufferedPercent = bufferedPercent;
        }

        public int getPlayPercent() {
            return playPercent;
        }

        public void setPlayPercent(int playPercent) {
            this.playPercent = playPercent;
        }

        /**
         * Returns the stored summary unless it is null or only whitespace; otherwise the summary
         * is rebuilt on each call and never stored.
         */
        public String getCombineDesc() {
            String result;
            if(combineDesc!= null && combineDesc.trim().length()!=0) {
                result = combineDesc;
            }
            else {
                // Build a summary from the individual check results
                result = "";
                // A null description leaves the summary starting with a comma. For example,
                // description "A" with image, no sound, fluent playback, play 80 and buffer 100
                // gives "A,有图,无声音,流畅,播放进度：80%,缓冲进度：100%".
                if (description != null) result += description;
                result += ",";
                result += hasImage ? "有图" : "无图";
                result += ",";
                result += hasSound ? "有声音" : "无声音";
                result += ",";
                result += fluency ? "流畅" : "卡顿";
                result += "," + "播放进度：" + playPercent + "%";
                result += "," + "缓冲进度：" + bufferedPercent + "%";
            }
            return result;
        }

        public void setCombineDesc(String combineDesc) {
            this.combineDesc = combineDesc;
        }
    }

}
