package com.prilenor.tv.app;

import com.talrizo.core.app.AppManager;

/**
 * The settings of the store build that the manifest's UMENG_CHANNEL names (AppManager.getChannel()):
 * the payment channel of that store and the flags of its build. A channel name that is not listed
 * here is a plain build that pays by QR code (CHANNEL_QR).
 */
public class AppConfig {

    public static final String CHANNEL_QR = "tv_yoga_qr";
    public static final String CHANNEL_ALI = "tv_yoga_ali";
    public static final String CHANNEL_BESTV = "tv_yoga_bestv";
    public static final String CHANNEL_DANGBEI = "tv_yoga_dangbei";
    /** Dangbei's build for Ali: Dangbei ads with the "alidb" channel, Dangbei pay as "DBAL". */
    public static final String CHANNEL_ALIDB = "tv_yoga_alidb";
    public static final String CHANNEL_DOMY = "tv_yoga_domy";
    public static final String CHANNEL_FAKE = "tv_yoga_fake";
    public static final String CHANNEL_FUN = "tv_yoga_fun";
    public static final String CHANNEL_HISENSE = "tv_yoga_hisense";
    public static final String CHANNEL_HUAN = "tv_yoga_huan";
    public static final String CHANNEL_JIMI = "tv_yoga_jimi";
    public static final String CHANNEL_LENOVO = "tv_yoga_lenovo";
    public static final String CHANNEL_LETV = "tv_yoga_letv";
    public static final String CHANNEL_SELNOLIX = "tv_yoga_selnolix";
    public static final String CHANNEL_SHAFA = "tv_yoga_shafa";
    /** Wangsu: its pay SDK and its network acceleration (AppFlow). */
    public static final String CHANNEL_WANGSU = "tv_yoga_wangsu";
    public static final String CHANNEL_YUEME = "tv_yoga_yueme";
    /** Partner builds whose members buy the partner's own products (pay by QR code). */
    public static final String CHANNEL_JSDX = "tv_yoga_jsdx";
    public static final String CHANNEL_QIANXUN = "tv_yoga_qianxun";
    public static final String CHANNEL_MEMBER_H = "tv_yoga_member_h";
    public static final String CHANNEL_MEMBER_G = "tv_yoga_member_g";
    public static final String CHANNEL_MEMBER_K = "tv_yoga_member_k";
    /** The build priced in US dollars (pays by QR code). */
    public static final String CHANNEL_USD = "tv_yoga_usd";

    private static AppConfig instance;

    /**
     * The channel is read once, on first use; later changes in AppManager are not seen.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig(AppManager.getInstance().getChannel());
        }
        return instance;
    }

    private final String channel;

    private PaymentChannelBase paymentChannel;

    AppConfig(String channel) {
        // A null channel becomes empty, because a switch on a null String throws. An empty channel
        // falls to the QR default.
        this.channel = channel != null ? channel : "";
    }

    /**
     * The one payment channel of this build, created on first use.
     */
    public synchronized PaymentChannelBase getPaymentChannel() {
        // Created once; every caller gets the same instance.
        if (paymentChannel == null) {
            // Only channels with a case get their own payment. The partner, member and USD
            // channels, like any unknown name, fall to CommonQrPaymentChannel.
            switch (channel) {
                case CHANNEL_ALI: paymentChannel = new AliPaymentChannel(); break;
                case CHANNEL_BESTV: paymentChannel = new BestvPaymentChannel(); break;
                case CHANNEL_DANGBEI: paymentChannel = new DangbeiPaymentChannel(); break;
                // CHANNEL_ALIDB has its own pay class, not the one of CHANNEL_DANGBEI.
                case CHANNEL_ALIDB: paymentChannel = new Dangbei2PaymentChannel(); break;
                case CHANNEL_DOMY: paymentChannel = new DomyPaymentChannel(); break;
                case CHANNEL_FAKE: paymentChannel = new FakePaymentChannel(); break;
                case CHANNEL_FUN: paymentChannel = new FunPaymentChannel(); break;
                case CHANNEL_HISENSE: paymentChannel = new HisensePaymentChannel(); break;
                case CHANNEL_HUAN: paymentChannel = new HuanPaymentChannel(); break;
                case CHANNEL_JIMI: paymentChannel = new JimiPaymentChannel(); break;
                case CHANNEL_LENOVO: paymentChannel = new LenovoPaymentChannel(); break;
                case CHANNEL_LETV: paymentChannel = new LetvPaymentChannel(); break;
                case CHANNEL_SELNOLIX: paymentChannel = new SelnolixPaymentChannel(); break;
                case CHANNEL_SHAFA: paymentChannel = new ShafaPaymentChannel(); break;
                case CHANNEL_WANGSU: paymentChannel = new WsPaymentChannel(); break;
                case CHANNEL_YUEME: paymentChannel = new YuemePaymentChannel(); break;
                default: paymentChannel = new CommonQrPaymentChannel(); break;
            }
        }
        return paymentChannel;
    }

    public boolean isDangbeiChannel() {
        // Exact match: CHANNEL_ALIDB does not count; isDangbeiAli covers it.
        return CHANNEL_DANGBEI.equals(channel);
    }

    public boolean isDangbeiAli() {
        return CHANNEL_ALIDB.equals(channel);
    }

    public boolean isHuanChannel() {
        return CHANNEL_HUAN.equals(channel);
    }

    public boolean isLetv() {
        return CHANNEL_LETV.equals(channel);
    }

    public boolean isAppSpeed() {
        // Only the CHANNEL_WANGSU build runs the network acceleration.
        return CHANNEL_WANGSU.equals(channel);
    }

    public boolean isJsdxMember() {
        return CHANNEL_JSDX.equals(channel);
    }

    public boolean isQianxunMember() {
        return CHANNEL_QIANXUN.equals(channel);
    }

    public boolean isPartnerMemberH() {
        return CHANNEL_MEMBER_H.equals(channel);
    }

    public boolean isPartnerMemberG() {
        return CHANNEL_MEMBER_G.equals(channel);
    }

    public boolean isPartnerMemberK() {
        return CHANNEL_MEMBER_K.equals(channel);
    }

    public boolean isUsdCurrency() {
        return CHANNEL_USD.equals(channel);
    }

    /**
     * The partner builds sell their own products, whose names replace year/half-year/month.
     */
    public boolean isShowProductName() {
        // Only CHANNEL_JSDX and CHANNEL_QIANXUN; the CHANNEL_MEMBER_* builds keep the
        // year/half-year/month names.
        return isJsdxMember() || isQianxunMember();
    }

    // No build of the list above restricts the program preview, turns off the check-in, forces
    // the data init at start or skips the member activities.

    public boolean isPreviewRestricted() {
        return false;
    }

    public boolean isCheckInDisabled() {
        return false;
    }

    public boolean isForceInitData() {
        return false;
    }

    /**
     * True where MemberActivityManager.loadActivities is to skip the member activities.
     */
    public boolean isDebug() {
        // Always false, so the member activities are never skipped.
        return false;
    }
}
