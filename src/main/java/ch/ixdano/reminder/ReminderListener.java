/*
 * Decides when reminders fire and tells the user about it. One in-memory state is kept per
 * reminder: it is loaded from the store at construction and then kept in step through the add,
 * update and remove calls. Every state is checked on a one-minute timer tick and on each location
 * fix, and both paths hold the lock on reminderStates. A state that fires is marked in the store
 * and never fires again in memory. Any firing during a pass posts one notification and asks the
 * service to notify its listeners. Timer and location updates keep running until stop is called.
 */
package ch.ixdano.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReminderListener extends TimerTask implements LocationListener {
	/**
	 * checkTrigger returns false once hasTriggered is set, so each state object fires at most
	 * once. The update methods of the subclasses do not reset this flag.
	 */
	private abstract class ReminderState {
		private boolean hasTriggered = false;
		
		public boolean checkTrigger(Location currentLocation) {
			if (hasTriggered) {
				return false;
			}
			return checkTriggerInternal(currentLocation);
		}
		public void trigger() {
			// The flag is set before triggerInternal, so the state stays silent even if writing to
			// the store throws.
			hasTriggered = true;
			triggerInternal();
		}
		protected abstract boolean checkTriggerInternal(Location currentLocation);
		protected abstract void triggerInternal();
		
		public abstract long getId();
	}
	
	private class LocationReminderState extends ReminderState {
		private LReminder reminder;
		private Location reminderLocation;
		
		public LocationReminderState(LReminder reminder) {
			this.reminder = reminder;
			
			// One Location object is created here, and update changes its coordinates in place
			// rather than replacing it.
			this.reminderLocation = new Location("ME");
			this.reminderLocation.setLatitude(reminder.getLatitude());
			this.reminderLocation.setLongitude(reminder.getLongitude());
		}
		
		public void update(LReminder reminder) {
			this.reminder = reminder;
			this.reminderLocation.setLatitude(reminder.getLatitude());
			this.reminderLocation.setLongitude(reminder.getLongitude());
		}
		
		/**
		 * Timer ticks pass null, so a location reminder fires only on a real fix. distanceTo gives
		 * meters and the test is strict: with a threshold of 100, a fix 99.5 m away fires and one
		 * exactly 100.0 m away does not.
		 */
		public boolean checkTriggerInternal(Location currentLocation) {
			boolean isTriggered = false;
			if (currentLocation != null) {
				float distance = currentLocation.distanceTo(reminderLocation);
				if (distance < reminder.getThresholdMeter()) {
					isTriggered = true;
				}
			}
			return isTriggered;
		}
		
		public void triggerInternal() {
			store.markReminderAsTriggered(reminder);
		}
		
		public long getId() {
			return reminder.getId();
		}
	}
	
	private class TimeReminderState extends ReminderState {
		private TReminder reminder;
		private Date date;
		
		public TimeReminderState(TReminder reminder) {
			this.reminder = reminder;
			this.date = reminder.getDate();
		}
		
		public void update(TReminder reminder) {
			this.reminder = reminder;
			this.date = reminder.getDate();
		}
		
		/**
		 * The location is ignored, so this fires on whichever path runs first after the date has
		 * passed. For a date of 10:00:30 with ticks at 10:00:00 and 10:01:00 and no fixes in
		 * between, it fires at 10:01:00.
		 */
		public boolean checkTriggerInternal(Location currentLocation) {
			boolean isTriggered = false;
			if (date.before(new Date())) {
				isTriggered = true;
			}
			return isTriggered;
		}
		
		public void triggerInternal() {
			store.markReminderAsTriggered(reminder);
		}
		
		public long getId() {
			return reminder.getId();
		}
	}
	
	private static final int REMINDER_NOTIFIER_ID = 8906;

	private ReminderService reminderService;
	private LocationManager locationManager;
	private ReminderStore store;

	private List<ReminderState> reminderStates;
	private Timer timer;
	private NotificationManager notificationManager;
	
	public ReminderListener(ReminderService reminderService, ReminderStore store) {
		this.reminderService = reminderService;
		this.store = store;
		
		notificationManager = (NotificationManager)reminderService.getSystemService(Context.NOTIFICATION_SERVICE);

		// The store query keeps rows whose done stamp is null or not before now. Because marking
		// writes the current time, these are in practice the reminders not yet triggered.
		reminderStates = new ArrayList<ReminderState>();
		Date now = new Date();
		for (LReminder reminder : store.getLocationReminders(now)) {
			addLocationReminder(reminder);
		}
		for (TReminder reminder : store.getTimeReminders(now)) {
			addTimeReminder(reminder);
		}

		registerLocationServices();
		
	    timer = new Timer();
	    // The first run is immediate and later runs follow every 60,000 ms. This object is itself
	    // the TimerTask, so it can only be scheduled once.
	    timer.schedule(this, new Date(), 1000*60);
	}
	
	private void registerLocationServices() {
		locationManager = (LocationManager)reminderService.getSystemService(Context.LOCATION_SERVICE);
		// Each provider reports at most every 60 s and only after 10 m of movement. All providers
		// deliver to the same onLocationChanged.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000*60/*min-time*/, 10/*min-meter*/, this);
		locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000*60/*min-time*/, 10/*min-meter*/, this);
		if (Configuration.getInstance().useGps()) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000*60/*min-time*/, 10/*min-meter*/, this);
		}
	}
	
	/**
	 * A cancelled Timer cannot be reused, so after stop a new ReminderListener is needed.
	 */
	public void stop() {
	    locationManager.removeUpdates(ReminderListener.this);
		timer.cancel();
	}

	public void addLocationReminder(LReminder reminder) {
		synchronized (reminderStates) {
			reminderStates.add(new LocationReminderState(reminder));
		}
	}
	
	/**
	 * Acts as an upsert. Matching also checks the subclass, because location and time reminders
	 * have ids from separate tables and the same id can occur in both. Calling addLocationReminder
	 * inside the lock works because Java monitors are reentrant.
	 */
	public void updateLocationReminder(LReminder reminder) {
		synchronized (reminderStates) {
			boolean isFound = false;
			for (ReminderState state : reminderStates) {
				if (state instanceof LocationReminderState && state.getId() == reminder.getId()) {
					LocationReminderState localState = (LocationReminderState)state;
					localState.update(reminder);
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				addLocationReminder(reminder);
			}
		}
	}
	
	public void removeLocationReminder(LReminder reminder) {
		synchronized (reminderStates) {
			for (ReminderState state : reminderStates) {
				if (state instanceof LocationReminderState && state.getId() == reminder.getId()) {
					// Breaking right after remove keeps the iterator from advancing over a changed
					// list, which would throw ConcurrentModificationException. An unknown id
					// leaves the list unchanged.
					reminderStates.remove(state);
					break;
				}
			}
		}
	}
	
	public void addTimeReminder(TReminder reminder) {
		synchronized (reminderStates) {
			reminderStates.add(new TimeReminderState(reminder));
		}
	}
	
	public void updateTimeReminder(TReminder reminder) {
		synchronized (reminderStates) {
			boolean isFound = false;
			for (ReminderState state : reminderStates) {
				if (state instanceof TimeReminderState && state.getId() == reminder.getId()) {
					TimeReminderState localState = (TimeReminderState)state;
					localState.update(reminder);
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				addTimeReminder(reminder);
			}
		}
	}
	
	public void removeTimeReminder(TReminder reminder) {
		synchronized (reminderStates) {
			for (ReminderState state : reminderStates) {
				if (state instanceof TimeReminderState && state.getId() == reminder.getId()) {
					reminderStates.remove(state);
					break;
				}
			}
		}
	}
	
	/**
	 * Timer path. With a null location, only time states can fire here.
	 */
	public void run() {
		checkUpdates(null);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		checkUpdates(location);
	}

	private void checkUpdates(Location location) {
		boolean isUpdated = false;
		synchronized (reminderStates) {
			for (ReminderState state : reminderStates) {
				if (state.checkTrigger(location)) {
					state.trigger();
					isUpdated = true;
				}
			}
		}
		// A single notification is built per pass however many states fired, and it is built after
		// the lock is released.
		if (isUpdated) {
	        Intent notificationIntent = new Intent(reminderService, Reminders.class);
	        // Tapping the notification opens the Reminders activity. Auto-cancel removes the
	        // notification afterwards.
	        PendingIntent contentIntent = PendingIntent.getActivity(reminderService, 0, notificationIntent, 0);

	        Notification notification = new Notification.Builder(reminderService).setSmallIcon(R.drawable.notification)
	                .setTicker(reminderService.getString(R.string.app_name)).setWhen(System.currentTimeMillis())
	                .setContentTitle(reminderService.getString(R.string.notification_title))
	                .setContentText(reminderService.getString(R.string.notification_message))
	                .setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).build();
	        // Reusing the same id makes each new notification replace the previous one.
	        notificationManager.notify(REMINDER_NOTIFIER_ID, notification);
			reminderService.notifyUpdates();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Removing before registering avoids duplicate registrations and lets a changed GPS setting
	 * take effect.
	 */
	public void reload() {
		locationManager.removeUpdates(this);
		registerLocationServices();
	}
}
