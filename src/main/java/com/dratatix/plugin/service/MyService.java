/*
 * Defines an Android Binder interface of eighteen request calls, with both ends of it. Stub is
 * subclassed by the serving side: it unpacks each incoming transaction and calls the matching
 * method. Proxy2 packs each call into a Parcel and sends it through an IBinder. Each call has a
 * transaction code from 1 to 18 equal to the method's number, and every request Parcel starts with
 * the same interface token string, which both sides must write and check identically. Seventeen
 * calls take one string and return a string, while sendRequest13 takes three strings and returns
 * an int.
 */
package com.dratatix.plugin.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method may throw RemoteException because, through Proxy2, the call crosses into another
 * process. A null argument is allowed, since Parcel carries null strings and the other side reads
 * them back as null.
 */
public interface MyService extends IInterface {
	String sendRequest1(String info) throws RemoteException;
	String sendRequest2(String info) throws RemoteException;
	String sendRequest3(String info) throws RemoteException;
	String sendRequest4(String info) throws RemoteException;
	String sendRequest5(String info) throws RemoteException;
	
	String sendRequest6(String info) throws RemoteException;
	String sendRequest7(String info) throws RemoteException;
	String sendRequest8(String info) throws RemoteException;
	String sendRequest9(String info) throws RemoteException;
	String sendRequest10(String info) throws RemoteException;
	
	String sendRequest11(String info) throws RemoteException;
	String sendRequest12(String info) throws RemoteException;
	/**
	 * This is the only call with three arguments and a non-string result. Its argument order
	 * (info, text, body) must match the read order in case 13, because Parcel contents are
	 * positional and carry no field names.
	 */
	int sendRequest13(String info,String text,String body) throws RemoteException;
	String sendRequest14(String info) throws RemoteException;
	String sendRequest15(String info) throws RemoteException;
	
	String sendRequest16(String info) throws RemoteException;
	String sendRequest17(String info) throws RemoteException;
	String sendRequest18(String info) throws RemoteException;
	/**
	 * Abstract, so the serving side supplies the eighteen methods. Binder supplies the plumbing
	 * that delivers each incoming transaction to onTransact below.
	 */
	public abstract class Stub extends Binder implements MyService {

		/**
		 * A null binder yields null, so callers must check the result before use, for example when
		 * a service connection hands back no binder.
		 */
		public static MyService asInterface(IBinder obj) {
			if(obj == null){
				return null;
			}
			
			// The descriptor here must equal the one used in the token checks below.
			// queryLocalInterface returns non-null only for a binder living in this process that
			// has an interface attached under exactly this descriptor.
			IInterface iInterface = obj.queryLocalInterface("com.dratatix.plugin.service.IMyService");
			
			// The instanceof test guards the cast in case some other interface was attached under
			// the same descriptor.
			if(iInterface != null && iInterface instanceof MyService){
				return (MyService)iInterface;
			}
			// Not in this process: talk to the service through a proxy
			return new Proxy2(obj);
		}
		/**
		 * Runs for each incoming transaction. It returns true when the code was handled here and
		 * the reply has been filled.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {

			switch (code) {
			// Lets a caller ask which interface this binder implements. The answer is the
			// descriptor string, given without any token check.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.dratatix.plugin.service.IMyService");
				break;
			case 1:
				// Rejects a parcel whose leading token is not this descriptor by throwing
				// SecurityException before any argument is read. A call aimed at another interface
				// with the same code therefore never reaches sendRequest1.
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg0 = data.readString();
				String _result = this.sendRequest1(_arg0);
				// The no-exception header must come before the result, because the proxy calls
				// readException before readString. If the implementation throws, neither is
				// written here.
				reply.writeNoException();
				reply.writeString(_result);
				break;
			case 2:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg1 = data.readString();
				String _result1 = this.sendRequest2(_arg1);
				reply.writeNoException();
				reply.writeString(_result1);
				break;
			case 3:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg2 = data.readString();
				String _result2 = this.sendRequest3(_arg2);
				reply.writeNoException();
				reply.writeString(_result2);
				break;
			case 4:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg3 = data.readString();
				String _result3 = this.sendRequest4(_arg3);
				reply.writeNoException();
				reply.writeString(_result3);
				break;
			case 5:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg4 = data.readString();
				String _result4 = this.sendRequest5(_arg4);
				reply.writeNoException();
				reply.writeString(_result4);
				break;
			case 6:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg5 = data.readString();
				String _result5 = this.sendRequest6(_arg5);
				reply.writeNoException();
				reply.writeString(_result5);
				break;
			case 7:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg6 = data.readString();
				String _result6 = this.sendRequest7(_arg6);
				reply.writeNoException();
				reply.writeString(_result6);
				break;
			case 8:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg7 = data.readString();
				String _result7 = this.sendRequest8(_arg7);
				reply.writeNoException();
				reply.writeString(_result7);
				break;
			case 9:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg8 = data.readString();
				String _result8 = this.sendRequest9(_arg8);
				reply.writeNoException();
				reply.writeString(_result8);
				break;
			case 10:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg9 = data.readString();
				String _result9 = this.sendRequest10(_arg9);
				reply.writeNoException();
				reply.writeString(_result9);
				break;
			case 11:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg10 = data.readString();
				String _result10 = this.sendRequest11(_arg10);
				reply.writeNoException();
				reply.writeString(_result10);
				break;
			case 12:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg11 = data.readString();
				String _result11 = this.sendRequest12(_arg11);
				reply.writeNoException();
				reply.writeString(_result11);
				break;
			case 13:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				// Strings are read in the order info, text, body, matching the three writeString
				// calls in the proxy. Swapping these lines would silently shift the arguments.
				String _arg12 = data.readString();
				String _arg21 = data.readString();
				String _arg31 = data.readString();
				int _result12 = this.sendRequest13(_arg12,_arg21,_arg31);
				reply.writeNoException();
				// The result goes back with writeInt, paired with readInt in the proxy. Reading it
				// as a string on the other side would misparse the reply.
				reply.writeInt(_result12);
				break;
			case 14:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg13 = data.readString();
				String _result13 = this.sendRequest14(_arg13);
				reply.writeNoException();
				reply.writeString(_result13);
				break;
			case 15:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg14 = data.readString();
				String _result14 = this.sendRequest15(_arg14);
				reply.writeNoException();
				reply.writeString(_result14);
				break;
			case 16:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg15 = data.readString();
				String _result15 = this.sendRequest16(_arg15);
				reply.writeNoException();
				reply.writeString(_result15);
				break;
			case 17:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg16 = data.readString();
				String _result16 = this.sendRequest17(_arg16);
				reply.writeNoException();
				reply.writeString(_result16);
				break;
			case 18:
				data.enforceInterface("com.dratatix.plugin.service.IMyService");
				String _arg17 = data.readString();
				String _result17 = this.sendRequest18(_arg17);
				reply.writeNoException();
				reply.writeString(_result17);
				break;
			default:
				// An unknown code, such as 19, falls through to Binder's handling, which deals
				// with its own system codes and otherwise reports the transaction as not handled.
				return super.onTransact(code, data, reply, flags);
			}

			// Reached only after a matched case has written its full reply.
			return true;
		}
		/**
		 * Client-side object used when the service lives elsewhere. It holds only the binder
		 * reference, and each call obtains its own pair of parcels.
		 */
		private static class Proxy2 implements MyService{

			private IBinder remote;
			
			/**
			 * Receives the binder from asInterface, which has already returned null for a null
			 * binder, so no check is made here.
			 */
			Proxy2(IBinder remote){
				this.remote = remote;
			}
			/**
			 * Returns the wrapped binder, so callers can, for instance, link to its death
			 * notification or pass it on to another component.
			 */
			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String sendRequest1(String info) throws RemoteException {
				// Both parcels come from Android's parcel pool. They must be handed back in
				// finally even when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					// The token goes first and the arguments after it, because the stub's
					// enforceInterface reads the token before its readString. This order mirrors
					// case 1 of onTransact.
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					// Flags 0 makes the call synchronous: the calling thread waits until the
					// remote onTransact has finished and filled reply. If the service process has
					// died, transact throws instead.
					remote.transact(1, data, reply, 0);
					// Rethrows on this side any exception the service wrote into the reply.
					// Otherwise it consumes the no-exception header, so the next read is the
					// result.
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					// Recycling happens after the result string has already been read out, so the
					// returned value is unaffected. Neither parcel may be used after this point.
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public String sendRequest2(String info) throws RemoteException {
				// Same pattern as sendRequest1 but with code 2. Each proxy code must stay in step
				// with the case labels in onTransact, so code 2 reaches case 2 and sendRequest2.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					remote.transact(2, data, reply, 0);
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public String sendRequest3(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					remote.transact(3, data, reply, 0);
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public String sendRequest4(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					remote.transact(4, data, reply, 0);
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public String sendRequest5(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					remote.transact(5, data, reply, 0);
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public String sendRequest6(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					remote.transact(6, data, reply, 0);
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public String sendRequest7(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					remote.transact(7, data, reply, 0);
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public String sendRequest8(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					remote.transact(8, data, reply, 0);
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public String sendRequest9(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					remote.transact(9, data, reply, 0);
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public String sendRequest10(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					remote.transact(10, data, reply, 0);
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public String sendRequest11(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					remote.transact(11, data, reply, 0);
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public String sendRequest12(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					remote.transact(12, data, reply, 0);
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public int sendRequest13(String info, String text, String body) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					// Written in the order info, text, body, which case 13 reads back one by one.
					// For example, a call ("a", "b", "c") arrives as info "a", text "b", body "c".
					data.writeString(info);
					data.writeString(text);
					data.writeString(body);
					remote.transact(13, data, reply, 0);
					reply.readException();
					// readInt, not readString, pairs with the writeInt in case 13. A service that
					// throws leaves no int here, and readException has already raised the error.
					int _result = reply.readInt();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public String sendRequest14(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					remote.transact(14, data, reply, 0);
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public String sendRequest15(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					remote.transact(15, data, reply, 0);
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public String sendRequest16(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					remote.transact(16, data, reply, 0);
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public String sendRequest17(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					remote.transact(17, data, reply, 0);
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public String sendRequest18(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.dratatix.plugin.service.IMyService");
					data.writeString(info);
					remote.transact(18, data, reply, 0);
					reply.readException();
					String _result = reply.readString();
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			

		}
	}
}
