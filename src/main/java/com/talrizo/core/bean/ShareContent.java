/*
 * Carries the text, image and links for one share action, with separate fields for the Sina and
 * WeChat mini program variants. Several getters substitute a fallback value instead of returning
 * the stored field. Blank titles become a tab or a space-and-tab string, the Sina description
 * falls back to content, and the mini program URL falls back to url.
 */
package com.talrizo.core.bean;

public class ShareContent extends BaseBean {
    public static final String TALRIZO_WXMINI_PROGRAMID = "YOUR_WXMINI_PROGRAM_ID";
    public static final String FITTIMELITE_WXMINI_PROGRAMID = "YOUR_LITE_WXMINI_PROGRAM_ID";

    private String title;
    private String content;
    private String image;
    private String url;
    private String sinaTitle;
    private String sinaDesc;
    private String weixinTimelineDesc;
    private String tag;
    private String timerTitle;

    private String wxMiniProgramTitle;
    private String wxMiniProgramUrl;
    private String wxMiniProgramId;
    private String wxMiniProgramPath;

    private String wxMiniProgramDesc;
    private String wxMiniProgramImage;

    private boolean needUploadImage;

    public String getWxMiniProgramTitle() {
        return wxMiniProgramTitle;
    }

    public void setWxMiniProgramTitle(String wxMiniProgramTitle) {
        this.wxMiniProgramTitle = wxMiniProgramTitle;
    }

    public String getWxMiniProgramUrl() {
        // Falls back to url when wxMiniProgramUrl is null or only whitespace, so both links stay
        // in step unless set separately.
        return (wxMiniProgramUrl==null || wxMiniProgramUrl.trim().length()==0) ? url : wxMiniProgramUrl;
    }

    public void setWxMiniProgramUrl(String wxMiniProgramUrl) {
        this.wxMiniProgramUrl = wxMiniProgramUrl;
    }

    public String getWxMiniProgramId() {
        return wxMiniProgramId;
    }

    public void setWxMiniProgramId(String wxMiniProgramId) {
        this.wxMiniProgramId = wxMiniProgramId;
    }

    public String getWxMiniProgramPath() {
        return wxMiniProgramPath;
    }

    public void setWxMiniProgramPath(String wxMiniProgramPath) {
        this.wxMiniProgramPath = wxMiniProgramPath;
    }

    public String getWxMiniProgramDesc() {
        return wxMiniProgramDesc;
    }

    public void setWxMiniProgramDesc(String wxMiniProgramDesc) {
        this.wxMiniProgramDesc = wxMiniProgramDesc;
    }

    public String getWxMiniProgramImage() {
        return wxMiniProgramImage;
    }

    public void setWxMiniProgramImage(String wxMiniProgramImage) {
        this.wxMiniProgramImage = wxMiniProgramImage;
    }

    public String getTitle() {
        // Replaces a null or empty title with a single tab, so callers never get an empty title. A
        // whitespace-only title is returned unchanged because it is not trimmed.
        return (title==null || title.length()==0) ? "\t" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSinaTitle() {
        // Only null is replaced, with a space followed by a tab. An empty string is returned as
        // is, unlike getTitle.
        return sinaTitle == null ? " \t" : sinaTitle;
    }

    public void setSinaTitle(String sinaTitle) {
        this.sinaTitle = sinaTitle;
    }

    public String getSinaDesc() {
        // Uses content when sinaDesc is null or empty and content is non-empty. Otherwise it
        // returns a space and tab for null, and sinaDesc itself when it is set. Example: an empty
        // sinaDesc with empty content returns the empty string.
        return ((sinaDesc==null || sinaDesc.length()==0) && (content!=null) && content.length()>0) ? content : sinaDesc == null ? " \t" : sinaDesc;
    }

    public void setSinaDesc(String sinaDesc) {
        this.sinaDesc = sinaDesc;
    }

    public String getWeixinTimelineDesc() {
        return weixinTimelineDesc;
    }

    public void setWeixinTimelineDesc(String weixinTimelineDesc) {
        this.weixinTimelineDesc = weixinTimelineDesc;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTimerTitle() { return timerTitle; }

    public void setTimerTitle(String timerTitle) { this.timerTitle = timerTitle; }

    public boolean isNeedUploadImage() {
        return needUploadImage;
    }

    public void setNeedUploadImage(boolean needUploadImage) {
        this.needUploadImage = needUploadImage;
    }
}
