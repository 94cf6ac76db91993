package com.letv.tvos.intermodal.pay.http.parameter;

import java.io.Serializable;

/**
 * An order to pay with LeTV: created by the app (CpCreateOrderParameter) or by LeTV for one of its
 * products (LetvCreateOrderParameter).
 */
public abstract class BaseOrderParameter implements Serializable {
	/**
	 * The subclasses hold only String fields, so they serialize as they are.
	 */
	private static final long serialVersionUID = 1L;
}
