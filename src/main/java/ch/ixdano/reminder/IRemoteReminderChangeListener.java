package ch.ixdano.reminder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for clients that want to hear of changes to the reminders. Stub is the
 * receiving side (the client) and Proxy the calling side (the service).
 */
public interface IRemoteReminderChangeListener extends IInterface {

	public abstract void notifyUpdates() throws RemoteException;


	public static abstract class Stub extends Binder implements
			IRemoteReminderChangeListener {
		private static final String DESCRIPTOR = "ch.ixdano.reminder.IRemoteReminderChangeListener";

		static final int TRANSACTION_notifyUpdates = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the local Stub in the same process, and a Proxy
		 * otherwise.
		 */
		public static IRemoteReminderChangeListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IRemoteReminderChangeListener) {
				return (IRemoteReminderChangeListener) iin;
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
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_notifyUpdates: {
				data.enforceInterface(DESCRIPTOR);
				this.notifyUpdates();
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRemoteReminderChangeListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void notifyUpdates() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_notifyUpdates, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

}
