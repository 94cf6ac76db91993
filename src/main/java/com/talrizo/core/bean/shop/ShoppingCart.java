/*
 * Cart bean holding a user's list of entries, each a sku id and a quantity, plus static helpers
 * that merge, remove, update and count entries and check stock and a cart-wide cap of 99 units.
 * Three JSON-ignored maps index data by sku id: setItems fills skus and skuItems from each item's
 * skus, and setEntries fills skuEntries from the entries. hasSku and getSkuCount read only
 * skuEntries, so an entry reaches them only through setEntries or updateEntry; adding to the list
 * returned by getEntries directly leaves the index unchanged.
 */
package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ShoppingCart extends BaseBean {

	private List<CartEntry> entries;

	private Integer userId;

	private long updateTime;

	@JsonIgnore
	private Map<Integer, ShopSku> skus = new HashMap<Integer, ShopSku>();

	@JsonIgnore
	private Map<Integer, ShopItem> skuItems = new HashMap<Integer, ShopItem>();

	@JsonIgnore
	private Map<Integer, CartEntry> skuEntries = new HashMap<Integer, ShoppingCart.CartEntry>();

	private List<ShopItem> items;

	public List<ShopItem> getItems() {
		return items;
	}

	@JsonIgnore
	public Map<Integer, CartEntry> getSkuEntries() {
		return skuEntries;
	}

	@JsonIgnore
	public Map<Integer, ShopSku> getSkus() {
		return skus;
	}

	@JsonIgnore
	public Map<Integer, ShopItem> getSkuItems() {
		return skuItems;
	}

	public void setItems(List<ShopItem> items) {
		this.items = items;
		if (items != null) {
			for (ShopItem item : items) {
				if (item != null && item.getSkus() != null) {
					for (ShopSku sku : item.getSkus()) {
						if (sku != null) {
							skus.put(sku.getId(), sku);
							skuItems.put(sku.getId(), item);
						}
					}
				}
			}
		}
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public List<CartEntry> getEntries() {
		return entries;
	}

	public void setEntries(List<CartEntry> entries) {
		this.entries = entries;
		if (entries != null) {
			for (CartEntry e : entries) {
				// Each element is dereferenced here, so the list must not hold null entries.
				skuEntries.put(e.getSkuId(), e);
			}
		}
	}

	/**
	 * One cart line: a sku id and a quantity, both defaulting to 0.
	 */
	public static class CartEntry extends BaseBean {

		private int skuId;

		private int number;

		public int getSkuId() {
			return skuId;
		}

		public void setSkuId(int skuId) {
			this.skuId = skuId;
		}

		public int getNumber() {
			return number;
		}

		public void setNumber(int number) {
			this.number = number;
		}
	}

	// Merges entries of the same sku and drops those with no positive number.
	public static final void fix(ShoppingCart cart) {
		if (cart != null && cart.getEntries() != null && cart.getEntries().size() > 0) {
			// LinkedHashMap keeps skus in first-seen order, so [A:2, B:1, A:1] becomes [A:3, B:1],
			// and [A:2, B:1, A:-2] becomes [B:1] since A sums to 0.
			LinkedHashMap<Integer, List<CartEntry>> maps = new LinkedHashMap<Integer, List<CartEntry>>();

			for (CartEntry e : cart.getEntries()) {
				List<CartEntry> list = maps.get(e.getSkuId());
				if (list == null) {
					list = new ArrayList<ShoppingCart.CartEntry>();
					maps.put(e.getSkuId(), list);
				}
				list.add(e);
			}
			List<CartEntry> entries = new ArrayList<ShoppingCart.CartEntry>();
			for (Map.Entry<Integer, List<CartEntry>> ee : maps.entrySet()) {
				CartEntry entry = new CartEntry();
				entry.setSkuId(ee.getKey());
				for (CartEntry e : ee.getValue()) {
					entry.setNumber(entry.getNumber() + e.getNumber());
				}
				if (entry.getNumber() > 0) {
					entries.add(entry);
				}
			}
			cart.setEntries(entries);
		}
	}

	/**
	 * Removes every entry with this sku id, walking from the end so removal does not shift
	 * unvisited indexes; the sku is also dropped from skuEntries.
	 */
	public static final void deleteEntry(ShoppingCart cart, int skuId) {
		if (cart != null) {
			if (cart.getEntries() == null) {
				cart.setEntries(new ArrayList<CartEntry>());
			}
			cart.getSkuEntries().remove(skuId);
			try {
				// the loop ends when the index runs below zero and get() throws
				for (int i = cart.getEntries().size() - 1; true; i--) {
					if (cart.getEntries().get(i).getSkuId() == skuId) {
						cart.getEntries().remove(i);
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Sets or adds to the quantity of the first entry for the sku; e.g. an existing 2 with number
	 * 3 gives 5 when increase is true and 3 when false. No stock, cap or sign check is made here,
	 * and a quantity at or below zero stays until fix runs.
	 */
	public static final void updateEntry(ShoppingCart cart, int skuId, int number, boolean increase) {
		if (cart != null) {
			if (cart.getEntries() == null) {
				cart.setEntries(new ArrayList<CartEntry>());
			}
			CartEntry entry = null;
			for (CartEntry e : cart.getEntries()) {
				if (e.getSkuId() == skuId) {
					entry = e;
					break;
				}
			}

			// A new entry goes into the list and the skuEntries index, so hasSku and getSkuCount
			// see it at once.
			if (entry == null) {
				entry = new CartEntry();
				cart.getEntries().add(entry);
				cart.getSkuEntries().put(skuId, entry);
			}

			// Needed for a new entry, whose skuId would otherwise stay 0.
			entry.setSkuId(skuId);
			entry.setNumber(increase ? number + entry.getNumber() : number);
		}
	}

	public static final CartEntry createCartEntry(int skuId, int number) {
		CartEntry e = new CartEntry();
		e.setSkuId(skuId);
		e.setNumber(number);
		return e;
	}

	/**
	 * Cap on the summed quantity of all entries, used by isFull and enableAddToCart.
	 */
	private static final int ALL_SKU_MAX = 99;

	/**
	 * A null cart or null entry list gives 0; negative quantities reduce the sum.
	 */
	public static final long getAllSkuCount(ShoppingCart cart) {
		int sum = 0;
		if (cart != null) {
			if (cart.getEntries() != null) {
				for (CartEntry entry : cart.getEntries()) {
					sum += entry.getNumber();
				}
			}
		}
		return sum;
	}

	/**
	 * The cart counts as full at 99 units or more; a null cart is never full.
	 */
	public static final boolean isFull(ShoppingCart cart) {
		if (cart != null) {
			return getAllSkuCount(cart) >= ALL_SKU_MAX;
		} else {
			return false;
		}
	}

	/**
	 * Both limits must still hold after adding: with stock 5 and 3 of that sku in the cart, adding
	 * 2 passes but 3 fails, and with 98 units in the whole cart only 1 more fits.
	 */
	public static final boolean enableAddToCart(ShoppingCart cart, ShopSku sku, int newAddNumber) {
		if (cart != null && sku != null && (newAddNumber + getSkuCount(cart, sku.getId())) <= sku.getStock()
				&& (newAddNumber + getAllSkuCount(cart)) <= ALL_SKU_MAX) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads skuEntries rather than the list, so an indexed entry counts even when its quantity is
	 * 0.
	 */
	public static final boolean hasSku(ShoppingCart cart, int skuId) {
		return cart != null && cart.getSkuEntries() != null && cart.getSkuEntries().get(skuId) != null;
	}

	/**
	 * Returns the quantity of the single indexed entry for the sku, not a sum over duplicate
	 * entries in the list, and 0 when none is indexed.
	 */
	public static final long getSkuCount(ShoppingCart cart, int skuId) {
		long skuCount = 0;
		if (cart != null && cart.getSkuEntries() != null) {
			CartEntry entry = cart.getSkuEntries().get(skuId);
			if (entry != null) {
				skuCount += entry.getNumber();
			}
		}
		return skuCount;
	}

}
