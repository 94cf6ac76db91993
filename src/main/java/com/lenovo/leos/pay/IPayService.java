package com.lenovo.leos.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The pay service of the Lenovo store apps (com.lenovo.leos.payment or pushengine), bound with
 * this interface's name as the action: pays an order given as a parameter string and reports to
 * the observer.
 */
public interface IPayService extends IInterface {
	void pay(String paramString, IPayObserver observer) throws RemoteException;

	abstract class Stub extends Binder implements IPayService {
		private static final String DESCRIPTOR = "com.lenovo.leos.pay.IPayService";
		/**
		 * Shared by Stub and Proxy; changing it breaks calls between existing peers.
		 */
		static final int TRANSACTION_pay = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPayService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IPayService) {
				return (IPayService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_pay) {
				data.enforceInterface(DESCRIPTOR);
				// The parameter string is read before the observer binder, matching the Proxy's
				// write order. A null binder yields a null observer.
				pay(data.readString(), IPayObserver.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IPayService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void pay(String paramString, IPayObserver observer) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(paramString);
					// A null observer goes over as a null binder.
					data.writeStrongBinder(observer != null ? observer.asBinder() : null);
					// Synchronous call; blocks the calling thread until the remote pay() returns,
					// while the result arrives later through the observer.
					mRemote.transact(TRANSACTION_pay, data, reply, 0);
					reply.readException();
				} finally {
					// Pooled parcels are recycled on every path.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
