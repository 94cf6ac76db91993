package com.lenovo.leos.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the store's pay service reports a result code (SCU-xxxx,
 * LPW-xxxx, PAY_xxxx) or a result body.
 */
public interface IPayObserver extends IInterface {
	void payResult(String result) throws RemoteException;

	abstract class Stub extends Binder implements IPayObserver {
		private static final String DESCRIPTOR = "com.lenovo.leos.pay.IPayObserver";
		/**
		 * The only code this interface accepts; Stub and Proxy must use the same value.
		 */
		static final int TRANSACTION_payResult = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPayObserver asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IPayObserver) {
				return (IPayObserver) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_payResult) {
				// Throws SecurityException when the parcel carries another interface token.
				data.enforceInterface(DESCRIPTOR);
				payResult(data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IPayObserver {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void payResult(String result) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(result);
					// Synchronous call; blocks the calling thread until the remote payResult
					// returns.
					mRemote.transact(TRANSACTION_payResult, data, reply, 0);
					// Rethrows any exception the remote side wrote into the reply.
					reply.readException();
				} finally {
					// Pooled parcels are recycled even when transact throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
