package com.lenovo.leos.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The in-app order service of the Lenovo store apps, bound with this interface's name as the
 * action. ServiceConnectionUtil only waits for it to be bound (no method of it is called here).
 */
public interface IInternalPayService extends IInterface {

	abstract class Stub extends Binder implements IInternalPayService {
		private static final String DESCRIPTOR = "com.lenovo.leos.pay.IInternalPayService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInternalPayService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Within the same process the Stub itself is returned and calls skip parceling; across
			// processes a Proxy wraps the binder.
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInternalPayService) {
				return (IInternalPayService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Carries only the remote binder; the interface has no methods to forward.
		 */
		private static class Proxy implements IInternalPayService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}
		}
	}
}
