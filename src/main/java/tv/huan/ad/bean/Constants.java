/*
 * Holds process-wide ad request settings as mutable statics, along with fixed provider,
 * record-count and key constants. getApiUrl picks the ad endpoint at run time from a server flag
 * stored in ShareConfig.
 */
package tv.huan.ad.bean;

import android.content.Context;

import tv.huan.ad.util.ShareConfig;

/**
 * 获取配置
 *
 */
public final class Constants {
    /**
     * Read only by getApiUrl, and only when it is called without a Context.
     */
    public static String API_URl = "http://ads-staging.example/a.gif";
    // 请求广告参数
    public static String SHARED_PREFERENCE_NAME = "huand_ad_sdk";

    public static String BRAND = "";
    public static String MODEL = "";
    public static String DNUM = "";
    /**
     * 用户hy里面的id
     */
    public static String LID = "";
    // 日志产品的id
    public static String APP = "";
    public static String C1 = "";
    public static String C2 = "";
    public static String CT = "";
    public static int Fr = 0;
    public static String VER = "3.0";
    /**** 广告的类型 */
    public static String ADT = "";
    public static int W = 0;
    public static int H = 0;
    public static String MN = "I_1";

    public static String DIDTOKEN = "";
    public static String DID = "";
    // 用户 id
    public static String HUANID = "";
    public static String TOKEN = "";

    /**
     * ContentProvider 的 authority
     */
    public static final String AUTHORITY = "tv.huan.ad.provider";

    /**
     * 数据库里面广告数量（16个条数）
     */
    public static final int ADENUMBER = 16;
    /**
     * 数据库存取方式时需要有个加密key
     */
    public static final String ADENCRPTKEY = "YOUR_AD_ENC_KEY_";


    /**
     * With a null Context this returns API_URl. Otherwise the formal-server flag alone picks the
     * production or staging endpoint, so changing API_URl has no effect on that path.
     */
    public static String getApiUrl(Context context){
        if(context == null)
            return API_URl;

        return ShareConfig.getInstance(context).isFormalServer()
                ?"http://ads.example/a.gif"
                :"http://ads-staging.example/a.gif";
    }

}
