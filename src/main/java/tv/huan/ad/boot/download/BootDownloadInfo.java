/*
 * Describes one boot-ad file to download: its source URL, media type, platform id and the ad_md5
 * that makes its local file name unique within the ad group.
 */
package tv.huan.ad.boot.download;

/**
 *  开机广告图片下载 对象
 * 
 */
public class BootDownloadInfo {
	private String downloadUrl;// 下载的网络图片地址
	private String name;// 下载到本地的图片名字
	private String downloadtype;//下载图片的类型　
	private String ad_pid = "huan_ad";//下载广告商platform名
	private String ad_md5 ;//下载广告数据库启动广告组ad_md5  代表该广告组中 该条图片的生成名字的唯一数据

    public String getAd_md5() {
		return ad_md5;
	}
	public void setAd_md5(String ad_md5) {
		this.ad_md5 = ad_md5;
	}
	public String getAd_pid() {
		return ad_pid;
	}
	public void setAd_pid(String ad_pid) {
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl; 
	}
	
	/**
	 * The name is rebuilt on every call from ad_md5 plus the URL's text after its last dot, so a
	 * value passed to setName is overwritten. For example, ad_md5 "x1" and URL ".../a.jpg" give
	 * "x1.jpg". With no dot in the URL, lastIndexOf returns -1 and the whole URL becomes the
	 * suffix. A null downloadUrl throws NullPointerException.
	 */
	public String getName() {
		setName(ad_md5+"."+downloadUrl.substring(downloadUrl.lastIndexOf('.')+1));
		return name;
	}
	public void setName(String name) {
		this.name = name;
	} 
	public String getDownloadtype() {
		return downloadtype;
	}
	public void setDownloadtype(String downloadtype) {
		this.downloadtype = downloadtype;
	}
	@Override
	public String toString() {
		return "BootDownloadInfo [downloadUrl=" + downloadUrl + ", name="
				+ name + ", downloadtype=" + downloadtype + ", ad_pid=" + ad_pid + ", ad_md5="
				+ ad_md5 + "]";
	}
 
 
	
}
