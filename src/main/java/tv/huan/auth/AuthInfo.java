package tv.huan.auth;

/**
 * Device authentication data of a Huan TV: device number, keys, tokens, and where they came from.
 */
public class AuthInfo {
    /**
     * Plain holder: no field is checked or defaulted, so every getter returns null until its
     * setter is called. Values are stored as given, with no trimming or validation.
     */
    private String dnum;
    private String activeKey;
    private String didToken;
    private String token;
    private String deviceModel;
    private String huanId;
    private String source;

    public String getDnum() {
        return dnum;
    }

    public void setDnum(String dnum) {
        this.dnum = dnum;
    }

    public String getActiveKey() {
        return activeKey;
    }

    public void setActiveKey(String activeKey) {
        this.activeKey = activeKey;
    }

    public String getDidToken() {
        return didToken;
    }

    public void setDidToken(String didToken) {
        this.didToken = didToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getHuanId() {
        return huanId;
    }

    public void setHuanId(String huanId) {
        this.huanId = huanId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
