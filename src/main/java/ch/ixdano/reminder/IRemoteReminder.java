/*
 * Defines the binder contract between the reminder service and its clients. Stub runs on the
 * service side and turns each incoming transaction code into a call on the local implementation.
 * Proxy runs on the client side: it packs arguments into a Parcel, sends them with the matching
 * code and unpacks the reply. Both sides must use the same code per method and write and read
 * fields in the same order, because a mismatch misreads the parcel. Failures reach callers as
 * RemoteException, and listeners cross as binders, not as parcelled data.
 */
package ch.ixdano.reminder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IRemoteReminder extends IInterface {

	public abstract LReminder[] getLocationReminders(long mostDelayedTriggered) throws RemoteException;


	public abstract void addLocationReminder(LReminder r) throws RemoteException;


	public abstract void updateLocationReminder(LReminder r) throws RemoteException;


	public abstract void removeLocationReminder(LReminder r) throws RemoteException;


	public abstract TReminder[] getTimeReminders(long mostDelayedTriggered) throws RemoteException;


	public abstract void addTimeReminder(TReminder r) throws RemoteException;


	public abstract void updateTimeReminder(TReminder r) throws RemoteException;


	public abstract void removeTimeReminder(TReminder r) throws RemoteException;


	public abstract void addPlace(Place place) throws RemoteException;


	public abstract Place[] getPlaces() throws RemoteException;


	public abstract void reloadService() throws RemoteException;


	/**
	 * The listener travels as a live binder, so the receiving side gets an object it can call back
	 * on rather than a copy of data.
	 */
	public abstract void registerListener(
			IRemoteReminderChangeListener listener) throws RemoteException;


	public abstract void deregisterListener(
			IRemoteReminderChangeListener listener) throws RemoteException;


	public static abstract class Stub extends Binder implements
			IRemoteReminder {
		/**
		 * Written as a token at the start of every request and checked by enforceInterface on
		 * arrival, so the value must be identical on both sides.
		 */
		private static final String DESCRIPTOR = "ch.ixdano.reminder.IRemoteReminder";

		/**
		 * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, which is 1, so
		 * getLocationReminders is 1, addPlace is 9 and deregisterListener is 13; Proxy and Stub
		 * both read these constants and must agree on them.
		 */
		static final int TRANSACTION_getLocationReminders = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_addLocationReminder = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_updateLocationReminder = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_removeLocationReminder = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getTimeReminders = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_addTimeReminder = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_updateTimeReminder = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_removeTimeReminder = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_addPlace = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_getPlaces = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_reloadService = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_deregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 12);

		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is
			// what lets asInterface skip the Proxy within the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the object itself when the binder lives in this process
		 * and implements the interface, and otherwise a Proxy that marshals every call over the
		 * binder.
		 */
		public static IRemoteReminder asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IRemoteReminder) {
				return (IRemoteReminder) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// INTERFACE_TRANSACTION is the framework's request for the descriptor; it is answered
			// without checking any token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getLocationReminders: {
				// enforceInterface reads the token the proxy wrote first and throws
				// SecurityException if it names a different interface.
				data.enforceInterface(DESCRIPTOR);
				long _arg0;
				_arg0 = data.readLong();
				LReminder[] _result = this.getLocationReminders(_arg0);
				// writeNoException must come before any result, because the proxy calls
				// readException first and only then reads the array.
				reply.writeNoException();
				// PARCELABLE_WRITE_RETURN_VALUE tells each element it is written as a return
				// value; a null array is written as length -1 and comes back as null from
				// createTypedArray.
				reply.writeTypedArray(_result,
						Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			case TRANSACTION_addLocationReminder: {
				data.enforceInterface(DESCRIPTOR);
				LReminder _arg0;
				// The proxy writes 1 before a non-null object and 0 for null, so a 0 here passes
				// null to the implementation without reading any further fields.
				if ((0 != data.readInt())) {
					_arg0 = LReminder.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.addLocationReminder(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_updateLocationReminder: {
				data.enforceInterface(DESCRIPTOR);
				LReminder _arg0;
				if ((0 != data.readInt())) {
					_arg0 = LReminder.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.updateLocationReminder(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_removeLocationReminder: {
				data.enforceInterface(DESCRIPTOR);
				LReminder _arg0;
				if ((0 != data.readInt())) {
					_arg0 = LReminder.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.removeLocationReminder(_arg0);
				reply.writeNoException();
				return true;
			}
			// Mirrors the location case: a long in, a typed array of TReminder out.
			case TRANSACTION_getTimeReminders: {
				data.enforceInterface(DESCRIPTOR);
				long _arg0;
				_arg0 = data.readLong();
				TReminder[] _result = this.getTimeReminders(_arg0);
				reply.writeNoException();
				reply.writeTypedArray(_result,
						Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			case TRANSACTION_addTimeReminder: {
				data.enforceInterface(DESCRIPTOR);
				TReminder _arg0;
				if ((0 != data.readInt())) {
					_arg0 = TReminder.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.addTimeReminder(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_updateTimeReminder: {
				data.enforceInterface(DESCRIPTOR);
				TReminder _arg0;
				if ((0 != data.readInt())) {
					_arg0 = TReminder.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.updateTimeReminder(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_removeTimeReminder: {
				data.enforceInterface(DESCRIPTOR);
				TReminder _arg0;
				if ((0 != data.readInt())) {
					_arg0 = TReminder.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.removeTimeReminder(_arg0);
				reply.writeNoException();
				return true;
			}
			// Place uses the same 1 or 0 null marker, followed by its own fields read through
			// Place.CREATOR.
			case TRANSACTION_addPlace: {
				data.enforceInterface(DESCRIPTOR);
				Place _arg0;
				if ((0 != data.readInt())) {
					_arg0 = Place.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.addPlace(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getPlaces: {
				// No arguments follow the token, so nothing else is read before calling the
				// implementation.
				data.enforceInterface(DESCRIPTOR);
				Place[] _result = this.getPlaces();
				reply.writeNoException();
				reply.writeTypedArray(_result,
						Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			case TRANSACTION_reloadService: {
				data.enforceInterface(DESCRIPTOR);
				// No payload moves in either direction; the reply holds only the no-exception
				// marker.
				this.reloadService();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerListener: {
				data.enforceInterface(DESCRIPTOR);
				IRemoteReminderChangeListener _arg0;
				// readStrongBinder yields the client's binder, which Stub.asInterface wraps so the
				// implementation can call back into the client.
				_arg0 = IRemoteReminderChangeListener.Stub.asInterface(data
						.readStrongBinder());
				this.registerListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_deregisterListener: {
				data.enforceInterface(DESCRIPTOR);
				IRemoteReminderChangeListener _arg0;
				_arg0 = IRemoteReminderChangeListener.Stub.asInterface(data
						.readStrongBinder());
				this.deregisterListener(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above, including unknown ones, go to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRemoteReminder {
			/**
			 * The binder handed to asInterface; every proxy call goes through its transact.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Reports the same descriptor the Stub registers and checks.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public LReminder[] getLocationReminders(long mostDelayedTriggered)
					throws RemoteException {
				// Both parcels come from the framework pool and are recycled in the finally block
				// even when transact or readException throws, so none is leaked.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				LReminder[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(mostDelayedTriggered);
					// Flags 0 make this a blocking call that waits until the service side has
					// written its reply.
					mRemote.transact(Stub.TRANSACTION_getLocationReminders,
							_data, _reply, 0);
					// readException rethrows any exception the service side recorded, before the
					// result is read.
					_reply.readException();
					// createTypedArray reads the length written by writeTypedArray and rebuilds
					// each element through LReminder.CREATOR.
					_result = _reply.createTypedArray(LReminder.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public void addLocationReminder(LReminder r) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Example: for a non-null r the parcel holds the token, 1, then r's fields;
					// for null it holds the token and 0, matching the branch in onTransact.
					if ((r != null)) {
						_data.writeInt(1);
						r.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_addLocationReminder,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Sends the whole reminder in the same layout as addLocationReminder; only the
			 * transaction code differs.
			 */
			public void updateLocationReminder(LReminder r)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((r != null)) {
						_data.writeInt(1);
						r.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_updateLocationReminder,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * The whole reminder is sent, not only its id, in the same layout as add and update.
			 */
			public void removeLocationReminder(LReminder r)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((r != null)) {
						_data.writeInt(1);
						r.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_removeLocationReminder,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Same sequence as getLocationReminders, with TReminder.CREATOR rebuilding the reply.
			 */
			public TReminder[] getTimeReminders(long mostDelayedTriggered)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				TReminder[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(mostDelayedTriggered);
					mRemote.transact(Stub.TRANSACTION_getTimeReminders, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.createTypedArray(TReminder.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Uses the same null-marker layout as the location methods, with TReminder's own
			 * fields.
			 */
			public void addTimeReminder(TReminder r) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((r != null)) {
						_data.writeInt(1);
						r.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_addTimeReminder, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void updateTimeReminder(TReminder r) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((r != null)) {
						_data.writeInt(1);
						r.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_updateTimeReminder,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void removeTimeReminder(TReminder r) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((r != null)) {
						_data.writeInt(1);
						r.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_removeTimeReminder,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void addPlace(Place p) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((p != null)) {
						_data.writeInt(1);
						p.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_addPlace, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Only the token is sent; the reply is a typed array built through Place.CREATOR, or
			 * null if the service returned null.
			 */
			public Place[] getPlaces() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Place[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getPlaces, _data, _reply,
							0);
					_reply.readException();
					_result = _reply.createTypedArray(Place.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Sends only the token; the call still blocks until the service has finished reloading
			 * and replied.
			 */
			public void reloadService() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_reloadService, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void registerListener(IRemoteReminderChangeListener listener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null listener is sent as a null binder instead of failing on the client
					// side.
					_data.writeStrongBinder((((listener != null)) ? (listener
							.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_registerListener, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void deregisterListener(
					IRemoteReminderChangeListener listener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener != null)) ? (listener
							.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_deregisterListener,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

}
