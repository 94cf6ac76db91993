package com.lenovo.leos.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The LePay account service of com.lenovo.leos.pushengine, bound with this interface's name as
 * the action. Each call names its business (which comes back as the key of the answer), carries
 * the parameter string, and answers through the observer.
 */
public interface ILepayService extends IInterface {
	void getBalance(String business_Name, String paramString, ILepayRPCObserver observer) throws RemoteException;

	void reCharge(String business_Name, String paramString, ILepayRPCObserver observer) throws RemoteException;

	void payment(String business_Name, String paramString, ILepayRPCObserver observer) throws RemoteException;

	void queryOrderInfo(String business_Name, String paramString, ILepayRPCObserver observer) throws RemoteException;

	abstract class Stub extends Binder implements ILepayService {
		private static final String DESCRIPTOR = "com.lenovo.leos.pay.ILepayService";
		/**
		 * The four codes are consecutive so onTransact can range-check them. Their order is the
		 * wire protocol with the service, so inserting or reordering a code breaks existing peers.
		 */
		static final int TRANSACTION_getBalance = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_reCharge = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_payment = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_queryOrderInfo = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ILepayService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ILepayService) {
				return (ILepayService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Codes outside the four calls go to Binder, which handles framework codes.
			if (code < TRANSACTION_getBalance || code > TRANSACTION_queryOrderInfo) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			// All four calls share one layout: business name, parameter string, observer binder.
			String business = data.readString();
			String params = data.readString();
			// A null binder gives a null observer, which is handed on to the method unchanged.
			ILepayRPCObserver observer = ILepayRPCObserver.Stub.asInterface(data.readStrongBinder());
			if (code == TRANSACTION_getBalance) {
				getBalance(business, params, observer);
			} else if (code == TRANSACTION_reCharge) {
				reCharge(business, params, observer);
			} else if (code == TRANSACTION_payment) {
				payment(business, params, observer);
			} else {
				queryOrderInfo(business, params, observer);
			}
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements ILepayService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Shared marshalling for all four calls; the write order must match the read order in
			 * onTransact.
			 */
			private void call(int code, String business, String params, ILepayRPCObserver observer) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(business);
					data.writeString(params);
					// A null observer goes over as a null binder.
					data.writeStrongBinder(observer != null ? observer.asBinder() : null);
					// Flags 0 make the call synchronous, so it blocks the calling thread until the
					// service returns; the answer itself comes later through the observer.
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void getBalance(String business_Name, String paramString, ILepayRPCObserver observer) throws RemoteException {
				call(TRANSACTION_getBalance, business_Name, paramString, observer);
			}

			@Override
			public void reCharge(String business_Name, String paramString, ILepayRPCObserver observer) throws RemoteException {
				call(TRANSACTION_reCharge, business_Name, paramString, observer);
			}

			@Override
			public void payment(String business_Name, String paramString, ILepayRPCObserver observer) throws RemoteException {
				call(TRANSACTION_payment, business_Name, paramString, observer);
			}

			@Override
			public void queryOrderInfo(String business_Name, String paramString, ILepayRPCObserver observer) throws RemoteException {
				call(TRANSACTION_queryOrderInfo, business_Name, paramString, observer);
			}
		}
	}
}
