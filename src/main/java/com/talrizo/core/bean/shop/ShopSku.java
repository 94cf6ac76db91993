/*
 * Bean for one sellable variant of a shop item: its option values, stock, sold count, image and
 * several prices. Static helpers match a selection of option values, build a quoted description,
 * check stock and compute a final price. The getters for amount and originalAmount fall back on
 * each other, and getAmountFixed reads through those getters, so the price it returns depends on
 * both fields.
 */
package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

public class ShopSku extends BaseBean {

	private int id;

	private Integer itemId;

	private List<String> skuValue;

	private int stock;

	private int sold;

	private String image;

	private BigDecimal amount;

	private BigDecimal originalAmount;

	private BigDecimal redeemAmount;

	private BigDecimal vipOff;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Integer getItemId() {
		return itemId;
	}

	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}

	public List<String> getSkuValue() {
		return skuValue;
	}

	public void setSkuValue(List<String> skuValue) {
		this.skuValue = skuValue;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public int getSold() {
		return sold;
	}

	public void setSold(int sold) {
		this.sold = sold;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public BigDecimal getAmount() {
		// Falls back to originalAmount when no amount is set, and returns null only if both are
		// null.
		return amount == null ? originalAmount : amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getRedeemAmount() {
		return redeemAmount;
	}

	public void setRedeemAmount(BigDecimal redeemAmount) {
		this.redeemAmount = redeemAmount;
	}

	public BigDecimal getVipOff() {
		return vipOff;
	}

	public void setVipOff(BigDecimal vipOff) {
		this.vipOff = vipOff;
	}

	public BigDecimal getOriginalAmount() {
		// Prefers originalAmount unless it is null, or it is zero while amount is set; e.g.
		// originalAmount 0 and amount 5 gives 5, while originalAmount 0 and amount null gives 0.
		return originalAmount != null && (originalAmount.compareTo(BigDecimal.ZERO) != 0 || amount == null) ? originalAmount : amount;
	}

	public void setOriginalAmount(BigDecimal originalAmount) {
		this.originalAmount = originalAmount;
	}

	// all: the selection must equal the sku values in order; otherwise each selected value must occur in them
	public static final boolean isSkuMatch(ShopSku sku, List<String> skuSelected, boolean all) {
		// A null sku, null sku values, or a null or empty selection never matches in either mode.
		if (sku != null && sku.getSkuValue() != null && skuSelected != null && skuSelected.size() > 0) {
			if (!all) {
				// In this mode duplicates and order are ignored: selection [red, red] matches
				// values [red, L].
				for (String sv : skuSelected) {
					boolean contain = false;
					for (String svv : sku.getSkuValue()) {
						contain |= sv.equals(svv);
						if (contain) {
							break;
						}
					}
					if (!contain) {
						return false;
					}
				}
				return true;
			} else {
				// Order matters here: selection [red, L] does not match values [L, red], though it
				// would with all set to false.
				if (sku.getSkuValue().size() != skuSelected.size()) {
					return false;
				}
				for (int i = 0; i < skuSelected.size(); i++) {
					if (!sku.getSkuValue().get(i).equals(skuSelected.get(i))) {
						return false;
					}
				}
				return true;
			}
		} else {
			return false;
		}
	}

	public static final String getDesc(ShopSku sku) {
		if (sku != null && sku.getSkuValue() != null && sku.getSkuValue().size() > 0) {
			return getDesc(sku.getSkuValue());
		} else {
			return "";
		}
	}

	public static final String getDesc(Collection<String> skuList) {
		if (skuList != null && skuList.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (String s : skuList) {
				// Each value is wrapped in curly quotes with a space on both sides, so two values
				// give a double space between them.
				sb.append(" “").append(s).append("” ");
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	public static final boolean isAvailable(ShopSku sku) {
		// Only stock is checked; the sold count plays no part.
		return sku != null && sku.getStock() > 0;
	}

	public static final BigDecimal getAmountFixed(ShopSku sku, boolean vipValid) {
		// A null sku, or a sku whose amount and originalAmount are both null, yields a price of 0.
		BigDecimal amount = sku != null ? (sku.getAmount() != null ? sku.getAmount() : sku.getOriginalAmount()) : null;
		if (amount == null) {
			return new BigDecimal(0);
		} else {
			BigDecimal zero = new BigDecimal(0);
			BigDecimal m = amount;
			// The VIP reduction applies only when vipValid is true and vipOff is non-null and
			// non-zero; e.g. amount 30 with vipOff 5 gives 25.
			if (vipValid && sku.getVipOff() != null && sku.getVipOff().compareTo(zero) != 0) {
				m = m.subtract(sku.getVipOff());
			}
			// The result is clamped at zero, so vipOff 40 on amount 30 gives 0 rather than -10.
			return m.compareTo(zero) > 0 ? m : zero;
		}
	}

}
