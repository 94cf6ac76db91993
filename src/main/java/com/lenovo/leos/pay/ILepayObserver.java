package com.lenovo.leos.pay;

/**
 * The caller's callback of LepayServiceConnectionUtil: gets the parsed answer (PaymentResult,
 * AccountResult, BasePaymentModel) or an ErrorCodeResult with a PAY_xxxx code. Called in the
 * caller's own process, on the main thread for service answers.
 */
public interface ILepayObserver {
	/**
	 * The one entry point for every answer; callers tell answer kinds apart by the subclass of
	 * result.
	 */
	void getResult(BasePaymentModel result);
}
