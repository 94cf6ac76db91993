/*
 * Response that holds a list of Order entries; the list is null until setOrders is called.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Order;

import java.util.List;

public class OrderListResponse extends BaseResponse {

	private List<Order> orders;

	public List<Order> getOrders() {
		return orders;
	}

	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

}
