package com.lenovo.leos.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the LePay account service answers a call: the business name
 * and key it was made with, and the JSON result (or an LPW-xxxx code).
 */
public interface ILepayRPCObserver extends IInterface {
	void getResult(String business_Name, String key_Object, String resultString) throws RemoteException;

	abstract class Stub extends Binder implements ILepayRPCObserver {
		private static final String DESCRIPTOR = "com.lenovo.leos.pay.ILepayRPCObserver";
		/**
		 * Codes start at FIRST_CALL_TRANSACTION because lower codes belong to the binder
		 * framework. Stub and Proxy must agree on this value.
		 */
		static final int TRANSACTION_getResult = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ILepayRPCObserver asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ILepayRPCObserver) {
				return (ILepayRPCObserver) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_getResult) {
				// Throws SecurityException when the parcel was written with another interface
				// token.
				data.enforceInterface(DESCRIPTOR);
				// Read in the order the Proxy writes them: business name, key, result.
				getResult(data.readString(), data.readString(), data.readString());
				reply.writeNoException();
				return true;
			}
			// Unknown codes go to Binder, which answers framework codes such as
			// INTERFACE_TRANSACTION.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ILepayRPCObserver {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void getResult(String business_Name, String key_Object, String resultString) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(business_Name);
					data.writeString(key_Object);
					data.writeString(resultString);
					mRemote.transact(TRANSACTION_getResult, data, reply, 0);
					// Rethrows here any exception the remote side wrote into the reply.
					reply.readException();
				} finally {
					// Both parcels come from a pool and are returned to it on every path.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
