/*
 * Translates server return codes and local error codes into the SDK's BusinessError values, and
 * order status strings into OrderPayStatus. mapRemoteCode turns a server string into the int held
 * in a RemoteError's j field. toBusinessError then maps that int, or a LocalError's e field, to a
 * BusinessError. Input that matches nothing falls back to an unknown value.
 */
package com.yunos.tv.apppaysdk.util;

import android.text.TextUtils;

import com.yunos.tv.apppaysdk.business.bean.BusinessError;
import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;
import com.yunos.tv.apppaysdk.net.error.LocalError;
import com.yunos.tv.apppaysdk.net.error.RemoteError;

public class ErrorMapper {

	/**
	 * Null, empty or unlisted codes give UNKNOWN_ERROR.j; for example "29" gives INVALID_APP_KEY.j
	 * and "10007" gives CP_ORDER_NUM_EXIST.j. Matching is exact string equality, so " 29" is
	 * unknown.
	 */
	public static int mapRemoteCode(String returnCode) {
		int code = RemoteError.UNKNOWN_ERROR.j;
		if (!TextUtils.isEmpty(returnCode)) {
			if ("10000".equals(returnCode))
				code = RemoteError.PAY_SERVER_ERROR.j;
			else if ("10001".equals(returnCode))
				code = RemoteError.IN_PARAMETER_ERROR.j;
			else if ("10002".equals(returnCode))
				code = RemoteError.VERIFY_SIGN_ERROR.j;
			else if ("10003".equals(returnCode))
				code = RemoteError.PAY_PROGRESS_ERROR.j;
			else if ("10007".equals(returnCode))
				code = RemoteError.CP_ORDER_NUM_EXIST.j;
			else if ("20000".equals(returnCode))
				code = RemoteError.YK_PAY_CENTER_ERROR.j;
			else if ("25".equals(returnCode))
				code = RemoteError.INVALID_SIGNATURE.j;
			else if ("29".equals(returnCode))
				code = RemoteError.INVALID_APP_KEY.j;
		}
		return code;
	}

	/**
	 * Remote codes are tested before local ones, so if a LocalError value equals a RemoteError
	 * value the remote BusinessError is returned.
	 */
	public static BusinessError toBusinessError(int code) {
		BusinessError businessError = BusinessError.UNKNOWN_ERROR;
		if (code == RemoteError.PAY_SERVER_ERROR.j) {
			businessError = BusinessError.PAY_SERVER_ERROR;
		} else if (code == RemoteError.IN_PARAMETER_ERROR.j) {
			businessError = BusinessError.IN_PARAMETER_ERROR;
		} else if (code == RemoteError.VERIFY_SIGN_ERROR.j) {
			businessError = BusinessError.VERIFY_SIGN_ERROR;
		} else if (code == RemoteError.PAY_PROGRESS_ERROR.j) {
			businessError = BusinessError.PAY_PROGRESS_ERROR;
		} else if (code == RemoteError.CP_ORDER_NUM_EXIST.j) {
			businessError = BusinessError.CP_ORDER_NUM_EXIST;
		} else if (code == RemoteError.YK_PAY_CENTER_ERROR.j) {
			businessError = BusinessError.YK_PAY_CENTER_ERROR;
		} else if (code == RemoteError.UNKNOWN_ERROR.j) {
			businessError = BusinessError.UNKNOWN_ERROR;
		} else if (code == RemoteError.INVALID_SIGNATURE.j) {
			businessError = BusinessError.INVALID_SIGNATURE;
		} else if (code == RemoteError.INVALID_APP_KEY.j) {
			businessError = BusinessError.INVALID_APP_KEY;
		} else if (code == LocalError.SDK_UN_INIT_ERROR.e) {
			businessError = BusinessError.SDK_UN_INIT_ERROR;
		} else if (code == LocalError.ORDER_NO_NOT_MATCH_ERROR.e) {
			businessError = BusinessError.ORDER_NO_NOT_MATCH_ERROR;
		} else if (code == LocalError.JSON_PARSE_ERROR.e) {
			businessError = BusinessError.JSON_PARSE_ERROR;
		} else if (code == LocalError.UNKNOWN_NET_ERROR.e) {
			businessError = BusinessError.UNKNOWN_NET_ERROR;
		}

		// Codes matching no branch, such as an int from neither enum, become UNKNOWN_ERROR.
		return businessError;
	}

	/**
	 * Compares against each status's orderStatus string with case-sensitive equals; null, empty or
	 * unmatched text gives UNKNOWN.
	 */
	public static OrderPayStatus toOrderStatus(String orderStatus){
		OrderPayStatus status = OrderPayStatus.UNKNOWN;
		if (!TextUtils.isEmpty(orderStatus)) {
			// The first status whose string matches wins, so branch order decides between two
			// statuses that share a string.
			if (OrderPayStatus.CREATED.orderStatus.equals(orderStatus)) {
				status = OrderPayStatus.CREATED;
			} else if (OrderPayStatus.WAITING_FOR_PAY.orderStatus.equals(orderStatus)) {
				status = OrderPayStatus.WAITING_FOR_PAY;
			} else if (OrderPayStatus.PAID.orderStatus.equals(orderStatus)) {
				status = OrderPayStatus.PAID;
			} else if (OrderPayStatus.PAY_FAILED.orderStatus.equals(orderStatus)) {
				status = OrderPayStatus.PAY_FAILED;
			} else if (OrderPayStatus.CLOSED.orderStatus.equals(orderStatus)) {
				status = OrderPayStatus.CLOSED;
			} else if (OrderPayStatus.REFUNDING.orderStatus.equals(orderStatus)) {
				status = OrderPayStatus.REFUNDING;
			} else if (OrderPayStatus.REFUNDED.orderStatus.equals(orderStatus)) {
				status = OrderPayStatus.REFUNDED;
			} else if (OrderPayStatus.PAY_TIME_OUT.orderStatus.equals(orderStatus)) {
				status = OrderPayStatus.PAY_TIME_OUT;
			}
		}
		return status;
	}
}
