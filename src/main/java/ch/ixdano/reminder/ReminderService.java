/*
 * Background service that owns the store and the ReminderListener and exposes both to clients
 * through an AIDL binder. Each reminder change goes to the store first, then to the listener, and
 * then to every registered change listener. The listeners list is shared between binder calls and
 * ReminderListener's notification path, guarded by its own lock.
 */
package ch.ixdano.reminder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ReminderService extends Service {
	private class RemoteReminderStub extends IRemoteReminder.Stub {
		private ReminderStore store;
		private ReminderListener reminderListener;

		public RemoteReminderStub(ReminderStore store, ReminderListener reminderListener) {
			this.store = store;
			this.reminderListener = reminderListener;
		}
		
		@Override
		public LReminder[] getLocationReminders(long mostDelayedTriggered) throws RemoteException {
			// Reminders triggered before the given millisecond time are left out.
			return store.getLocationReminders(new Date(mostDelayedTriggered));
		}

		@Override
		public TReminder[] getTimeReminders(long mostDelayedTriggered) throws RemoteException {
			return store.getTimeReminders(new Date(mostDelayedTriggered));
		}

		@Override
		public void addLocationReminder(LReminder reminder) throws RemoteException {
			long newId = store.addLocationReminder(reminder);
			// The id from the insert is set before the listener sees the reminder, because the
			// listener matches later updates and removals by id.
			reminder.setId(newId);
			reminderListener.addLocationReminder(reminder);
			notifyUpdates();
		}

		@Override
		public void updateLocationReminder(LReminder reminder) throws RemoteException {
			store.updateLocationReminder(reminder);
			reminderListener.updateLocationReminder(reminder);
			notifyUpdates();
		}

		@Override
		public void removeLocationReminder(LReminder reminder) throws RemoteException {
			store.deleteLocationReminder(reminder);
			reminderListener.removeLocationReminder(reminder);
			notifyUpdates();
		}

		@Override
		public void addTimeReminder(TReminder reminder) throws RemoteException {
			long newId = store.addTimeReminder(reminder);
			reminder.setId(newId);
			reminderListener.addTimeReminder(reminder);
			notifyUpdates();
		}

		@Override
		public void updateTimeReminder(TReminder reminder) throws RemoteException {
			store.updateTimeReminder(reminder);
			reminderListener.updateTimeReminder(reminder);
			notifyUpdates();
		}

		@Override
		public void removeTimeReminder(TReminder reminder) throws RemoteException {
			store.deleteTimeReminder(reminder);
			reminderListener.removeTimeReminder(reminder);
			notifyUpdates();
		}

		@Override
		public void addPlace(Place place) throws RemoteException {
			// Place changes do not call notifyUpdates.
			store.addPlace(place);
		}

		@Override
		public Place[] getPlaces() throws RemoteException {
			return store.getPlaces();
		}

		@Override
		public void reloadService() throws RemoteException {
			reminderListener.reload();
		}

		@Override
		public void deregisterListener(IRemoteReminderChangeListener listener) throws RemoteException {
			// A remote client's listener comes as a new proxy on each call, so it is matched by its
			// binder.
			synchronized (listeners) {
				// The loop keeps going after a match, so every entry sharing the binder is
				// removed. A null listener skips the loop.
				for (Iterator<IRemoteReminderChangeListener> it = listeners.iterator(); listener != null && it.hasNext();) {
					if (it.next().asBinder() == listener.asBinder()) {
						it.remove();
					}
				}
			}
		}

		@Override
		public void registerListener(IRemoteReminderChangeListener listener) throws RemoteException {
			synchronized (listeners) {
				// Duplicates are not checked, so a listener registered twice is notified twice.
				if (listener != null) {
					listeners.add(listener);
				}
			}
		}
	}

	private ReminderListener reminderListener;

	private RemoteReminderStub remoteReminderBinder;
	
	private List<IRemoteReminderChangeListener> listeners;
	
	public void onCreate() {
		super.onCreate();
		// Must come before ReminderListener is built, since registering location providers reads
		// Configuration.
		Configuration.initInstance(this);
		
		ReminderStore store = new ReminderStore(this);
		reminderListener = new ReminderListener(this, store);
		listeners = new ArrayList<IRemoteReminderChangeListener>();

		remoteReminderBinder = new RemoteReminderStub(store, reminderListener);
	}
	
	public void onDestroy() {
		// Stops the timer and location updates before the service goes away.
		reminderListener.stop();
		super.onDestroy();
	}
	
	public void notifyUpdates() {
		synchronized (listeners) {
			for (IRemoteReminderChangeListener listener : listeners) {
				// A failing listener is logged and stays registered, and the remaining listeners
				// are still notified.
				try {
					listener.notifyUpdates();
				} catch (RemoteException e) {
					Log.e("reminder", "Remote Problems", e);
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only an intent whose action is IRemoteReminder's fully qualified class name gets the
		// binder. Any other action gets null.
		return IRemoteReminder.class.getName().equals(intent.getAction()) ? remoteReminderBinder : null;
	}
}
