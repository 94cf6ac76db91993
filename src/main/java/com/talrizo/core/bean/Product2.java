/*
 * Holds one sellable product's catalogue data (category, base price, membership and tp durations,
 * stock) and decides which price applies at this moment. The static helpers read only limitType,
 * limitPrice and the limitCouponStart/limitCouponEnd window. isLimit checks the limited offer
 * against the clock, and getPriceFixed uses it to return limitPrice while that offer is active and
 * price otherwise. isRecommend checks only the type flag. categoryId is meant to hold one of the
 * CATEGORY_ID_* values below.
 */
package com.talrizo.core.bean;

import java.math.BigDecimal;

/**
 * 商品
 *
 */
public class Product2 extends BaseBean {


    /**
     * Category id values that categoryId is compared with; they are not in group order, e.g.
     * member is 1 and program is 2.
     */
    public static Long CATEGORY_ID_TV_MEMBER = 3L;
    /**
     * 小米tv会员
     */
    public static Long CATEGORY_ID_MI_TV_MEMBER = 4L;
    public static Long CATEGORY_ID_QIANXUN_TV_MEMBER = 5L;
    public static Long CATEGORY_ID_TPS = 10L;
    /**
     * 亚马逊会员
     */
    public static Long CATEGORY_ID_AMAZON_MEMBER = 15L;
    public static Long CATEGORY_ID_JFTV_MEMBER = 50L;
    /**
     * 教学包
     */
    public static Long CATEGORY_ID_PROGRAM = 2L;
    /**
     * 会员
     */
    public static Long CATEGORY_ID_MEMBER = 1L;
    public static Long CATEGORY_ID_DOUBLE_11_TV_MEMBER = 14L;
    public static Long CATEGORY_ID_JSDX_TV_MEMBER = 12L;
    /**
     * 海信会员
     */
    public static Long CATEGORY_ID_HAIXIN_TV_MEMBER = 13L;

    /**
     * 推荐类型
     */
    public static final int LIMIT_TYPE_RECOMMEND = 1;
    /**
     * 限时购买
     */
    public static final int LIMIT_TYPE_LIMIT = 2;

    /**
     * ID
     */
    private long id;


    /**
     * 名字
     */
    private String name;

    /**
     * 产品包ID
     * 会员
     * 教学包
     * 其他详见 CATEGORY_ID_*
     */
    private long categoryId;

    /**
     * 价格
     */
    private BigDecimal price;


    /**
     * AppleProductId
     */
    private String appleProductId;


    private String letvPayImg;

    private String qianXunProductId;

    /**
     * 状态
     */
    private int status;

    /**
     * 添加会员时间(月)
     */
    private int addMemberTimeMonth;

    /**
     * 添加会员时间(天)
     */
    private int addMemberTimeDay;

    /**
     * tp有效天数
     */
    private int addTpTimeDay;

    /**
     * tp有效月份
     */
    private int addTpTimeMonth;

    /**
     * Boxed month count kept separately from the int addMemberTimeMonth, so it can be null;
     * nothing in this class derives one from the other.
     */
    private Integer addMemberTimeMonth4Cal;

    /**
     * 教学计划ID
     */
    private Integer programId;

    /**
     * 类型 1 - 推荐价格，2 - 限时价格
     */
    private int limitType;

    /**
     * 限时价格
     */
    private BigDecimal limitPrice;

    /**
     * 限时价格结束时间
     */
    private long limitCouponEnd;

    /**
     * 限时价格开始时间
     */
    private long limitCouponStart;

    /**
     * Boxed, so it may be null; callers must check before unboxing.
     */
    private Integer sold;

    /**
     * Boxed like sold; it may be null, and nothing here changes it when sold changes.
     */
    private Integer stock;

    private String giveaway;

    private String promotionDesc;

    /**
     * Boxed id that may be null, unlike the int tp durations above.
     */
    private Integer tpId;

    /**
     * 扩展字段
     */
    private String extra;

    /**
     * 亚马逊商品id
     */
    private String amazonProductId;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getAppleProductId() {
        return appleProductId;
    }

    public void setAppleProductId(String appleProductId) {
        this.appleProductId = appleProductId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAddMemberTimeMonth() {
        return addMemberTimeMonth;
    }

    public void setAddMemberTimeMonth(int addMemberTimeMonth) {
        this.addMemberTimeMonth = addMemberTimeMonth;
    }

    public int getAddMemberTimeDay() {
        return addMemberTimeDay;
    }

    public void setAddMemberTimeDay(int addMemberTimeDay) {
        this.addMemberTimeDay = addMemberTimeDay;
    }

    public Integer getProgramId() {
        return programId;
    }

    public void setProgramId(Integer programId) {
        this.programId = programId;
    }

    public int getLimitType() {
        return limitType;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public BigDecimal getLimitPrice() {
        return limitPrice;
    }

    public void setLimitPrice(BigDecimal limitPrice) {
        this.limitPrice = limitPrice;
    }

    public long getLimitCouponEnd() {
        return limitCouponEnd;
    }

    public void setLimitCouponEnd(long limitCouponEnd) {
        this.limitCouponEnd = limitCouponEnd;
    }

    public long getLimitCouponStart() {
        return limitCouponStart;
    }

    public void setLimitCouponStart(long limitCouponStart) {
        this.limitCouponStart = limitCouponStart;
    }

    /**
     * Example: limitType 2 with limitPrice 9.9 and a window that covers now gives 9.9; the same
     * product after limitCouponEnd gives price. p must be non-null, because the fallback reads
     * p.getPrice().
     */
    public static final BigDecimal getPriceFixed(Product2 p) {
        return isLimit(p) ? p.getLimitPrice() : p.getPrice();
    }

    /**
     * Only the type flag is checked; no price or time window is read, and a null product gives
     * false.
     */
    public static final boolean isRecommend(Product2 p) {
        return p != null && p.getLimitType() == LIMIT_TYPE_RECOMMEND;
    }

    public static final boolean isLimit(Product2 p) {
        // All three checks must pass before the clock is read. Because a null limitPrice fails
        // here, getPriceFixed never takes the limited branch with a null price.
        if (p == null || p.getLimitType() != LIMIT_TYPE_LIMIT || p.getLimitPrice() == null) {
            return false;
        }
        // One clock reading is used for both bounds, so the start and end checks see the same
        // instant.
        long currentTimeMillis = System.currentTimeMillis();
        // Bounds are epoch milliseconds and both compare inclusively; 0 leaves that side open.
        // Example: start 0 and end 1000 is active until the clock passes 1000; start 5000 and end
        // 0 is active from 5000 on with no end.
        return (p.getLimitCouponStart() == 0 || p.getLimitCouponStart() <= currentTimeMillis) &&
                (p.getLimitCouponEnd() == 0 || p.getLimitCouponEnd() >= currentTimeMillis);
    }

    public String getLetvPayImg() {
        return letvPayImg;
    }

    public void setLetvPayImg(String letvPayImg) {
        this.letvPayImg = letvPayImg;
    }

    public String getQianXunProductId() {
        return qianXunProductId;
    }

    public void setQianXunProductId(String qianXunProductId) {
        this.qianXunProductId = qianXunProductId;
    }

    public Integer getSold() {
        return sold;
    }

    public void setSold(Integer sold) {
        this.sold = sold;
    }

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public String getGiveaway() {
        return giveaway;
    }

    public void setGiveaway(String giveaway) {
        this.giveaway = giveaway;
    }

    public Integer getAddMemberTimeMonth4Cal() {
        return addMemberTimeMonth4Cal;
    }

    public void setAddMemberTimeMonth4Cal(Integer addMemberTimeMonth4Cal) {
        this.addMemberTimeMonth4Cal = addMemberTimeMonth4Cal;
    }

    public int getAddTpTimeMonth() {
        return addTpTimeMonth;
    }

    public void setAddTpTimeMonth(int addTpTimeMonth) {
        this.addTpTimeMonth = addTpTimeMonth;
    }

    public int getAddTpTimeDay() {
        return addTpTimeDay;
    }

    public void setAddTpTimeDay(int addTpTimeDay) {
        this.addTpTimeDay = addTpTimeDay;
    }

    public Integer getTpId() {
        return tpId;
    }

    public void setTpId(Integer tpId) {
        this.tpId = tpId;
    }

    public String getPromotionDesc() {
        return promotionDesc;
    }

    public void setPromotionDesc(String promotionDesc) {
        this.promotionDesc = promotionDesc;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getAmazonProductId() {
        return amazonProductId;
    }

    public void setAmazonProductId(String amazonProductId) {
        this.amazonProductId = amazonProductId;
    }
}
