package com.letv.tvos.intermodal.pay.http.parameter;

/**
 * An order the app created itself, signed by the app (LetvPaymentChannel.sign).
 */
public class CpCreateOrderParameter extends BaseOrderParameter {
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is kept as the given text; nothing here converts the price.
	 */
	private final String externalProductId;
	private final String productName;
	private final String price;
	private final String externalOrderId;
	/**
	 * The app computes sign over the order; this class never checks it.
	 */
	private final String sign;

	public CpCreateOrderParameter(String externalProductId, String productName, String price,
			String externalOrderId, String sign) {
		this.externalProductId = externalProductId;
		this.productName = productName;
		this.price = price;
		this.externalOrderId = externalOrderId;
		this.sign = sign;
	}
}
