/*
 * Checks the reminder rules end to end: queries and concurrent inserts on ReminderStore, calls and
 * listener notices carried over the AIDL binder, location fixes against stored location reminders,
 * and the order of checks on the two edit screens. Each test builds its own reminders, mostly
 * through the service object `this.remote`, and asserts on the counts, fields and dialog messages
 * that come back. Listener tests count notices with one shared kind of listener, and the binder
 * test wraps every binder so each call is marshalled through Parcels.
 */
package ch.ixdano.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.android.maps.MapView;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rules the jobs rest on: the store's queries, the binder contract, the reminder listener's
 * matching and firing, and the checks the edit screens make before saving.
 */
public class RulesTest extends Host {

    /**
     * One hour in milliseconds (3,600,000), used to place dates and query cut-offs after the
     * present.
     */
    private static final long HOUR = 3600000;

    /** Counts the change notices it gets. */
    private static class Counter extends IRemoteReminderChangeListener.Stub {
        /**
         * Incremented on each notifyUpdates call, so tests assert on deltas of this count.
         */
        int notices;

        @Override
        public void notifyUpdates() {
            this.notices++;
        }
    }

    /** Hands every call on through transact, so the caller's side becomes a Proxy. */
    private static IBinder remoteOnly(final IBinder target) {
        // This Binder has no local interface attached, so Stub.asInterface on it returns a Proxy.
        // Each call is then written to a Parcel and read back by the target's Stub, exercising the
        // same marshalling as a call from another process.
        return new Binder() {
            @Override
            protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                    throws RemoteException {
                return target.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void storeReturnsPendingAndRecentlyDoneByNameAndUpdateClearsDone() {
        // Time reminder b (date 1000) sorts after a (date 2000) only by name, so the order
        // asserted below is by name, not by date.
        final ReminderStore store = new ReminderStore(this.app);
        final TReminder b = new TReminder(store.addTimeReminder(new TReminder("b", new Date(1000))), "b",
                new Date(1000), false);
        store.addTimeReminder(new TReminder("a", new Date(2000)));
        final LReminder l = new LReminder(store.addLocationReminder(new LReminder("l", 1000000, 2000000, 5)), "l",
                1000000, 2000000, 5, false);
        // Taken before the two reminders are marked triggered: a query from `before` still
        // includes them, while a query from `later` (one hour on) leaves them out.
        final Date before = new Date();
        store.markReminderAsTriggered(b);
        store.markReminderAsTriggered(l);
        final Date later = new Date(System.currentTimeMillis() + HOUR);

        assertEquals(1, store.getTimeReminders(later).length);
        assertEquals("a", store.getTimeReminders(later)[0].getName());
        final TReminder[] all = store.getTimeReminders(before);
        assertEquals("a", all[0].getName());
        assertEquals("b", all[1].getName());
        assertFalse(all[0].isTriggered());
        assertTrue(all[1].isTriggered());
        assertEquals(0, store.getLocationReminders(later).length);
        assertTrue(store.getLocationReminders(before)[0].isTriggered());

        // Updating a triggered reminder clears its triggered flag, so both time reminders and the
        // location reminder count as pending again.
        store.updateTimeReminder(b);
        store.updateLocationReminder(l);
        assertEquals(2, store.getTimeReminders(later).length);
        assertEquals(1, store.getLocationReminders(later).length);
        // 1000000 microdegrees stored as the latitude come back as 1.0 degrees.
        assertEquals(1.0, store.getLocationReminders(later)[0].getLatitude(), 0);
    }

    @Test
    public void binderCarriesCallsValuesAndNullListenersAcrossProxyAndStub() throws Exception {
        final IRemoteReminder proxy = IRemoteReminder.Stub.asInterface(remoteOnly(this.remote.asBinder()));
        // Confirms asInterface built a Proxy rather than handing back the service object, so the
        // calls below really cross the binder.
        assertNotSame(this.remote, proxy);
        final Counter counter = new Counter();
        // A null listener must neither throw nor be counted.
        proxy.registerListener(null);
        proxy.registerListener(counter);
        final IRemoteReminderChangeListener listenerProxy = IRemoteReminderChangeListener.Stub
                .asInterface(remoteOnly(counter));
        assertNotSame(counter, listenerProxy);
        // Counter and listenerProxy both deliver to the same Counter, so while both are registered
        // each notice the service sends adds two to counter.notices.
        proxy.registerListener(listenerProxy);

        proxy.addTimeReminder(new TReminder("time", new Date(5000)));
        proxy.addLocationReminder(new LReminder("place", 47123456, 8123456, 30));
        proxy.addPlace(new Place("home", 1.5, 2.5));
        // 4 notices from two registrations means two of the three adds sent a notice.
        assertEquals(4, counter.notices);

        final TReminder time = proxy.getTimeReminders(0)[0];
        assertEquals("time", time.getName());
        assertEquals(5000, time.getDate().getTime());
        assertTrue(time.getId() > 0);
        final LReminder place = proxy.getLocationReminders(0)[0];
        // 47123456 microdegrees must arrive as 47.123456 degrees; the 1e-9 tolerance allows for
        // the division.
        assertEquals(47.123456, place.getLatitude(), 1e-9);
        assertEquals(8.123456, place.getLongitude(), 1e-9);
        assertEquals(30, place.getThresholdMeter());
        final Place home = proxy.getPlaces()[0];
        assertEquals("home", home.getName());
        assertEquals(2.5, home.getLongitude(), 0);

        proxy.removeTimeReminder(time);
        assertEquals(6, counter.notices);
        assertEquals(0, proxy.getTimeReminders(0).length);
        // Deregistering the local Counter leaves only listenerProxy, so the next notice adds one:
        // 6 becomes 7.
        proxy.deregisterListener(counter);
        proxy.reloadService();
        proxy.removeLocationReminder(place);
        assertEquals(7, counter.notices);
        proxy.deregisterListener(listenerProxy);
        proxy.addTimeReminder(new TReminder("unheard", new Date(5000)));
        // With both registrations gone, a further add leaves the count at 7.
        assertEquals(7, counter.notices);
    }

    @Test
    public void storeKeepsRowsWholeWhenThreadsAddAtOnce() throws Exception {
        final ReminderStore store = new ReminderStore(this.app);
        final Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            // The four threads use the disjoint date ranges 0–199, 1000–1199, 2000–2199 and
            // 3000–3199, so all 800 rows are distinct.
            final int first = t * 1000;
            threads[t] = new Thread(() -> {
                for (int date = first; date < first + 200; date++) {
                    store.addTimeReminder(new TReminder(Integer.toString(date), new Date(date)));
                }
            });
            threads[t].start();
        }
        for (final Thread thread : threads) {
            thread.join();
        }
        final TReminder[] all = store.getTimeReminders(new Date(0));
        assertEquals(800, all.length);
        for (final TReminder reminder : all) {
            // Each name was written from its own date, so a mismatch would show a row mixing
            // fields from two concurrent inserts.
            assertEquals(reminder.getName(), Long.toString(reminder.getDate().getTime()));
        }
    }

    @Test
    public void listenerMatchesKindAndIdFiresStrictlyCloserAndOnce() throws Exception {
        final Counter counter = new Counter();
        this.remote.registerListener(counter);
        final LReminder here = new LReminder("here", 47000000, 8000000, 100);
        this.remote.addLocationReminder(here);
        final TReminder later = new TReminder("later", new Date(System.currentTimeMillis() + HOUR));
        this.remote.addTimeReminder(later);
        // Time and location reminders number their ids separately, so the listener has to match on
        // kind as well as id.
        assertEquals(here.getId(), later.getId());
        final LReminder exact = new LReminder("exact", 46000000, 7000000, 0);
        this.remote.addLocationReminder(exact);
        // Removing the time reminder with the same id must leave the location reminder `here` in
        // place.
        this.remote.removeTimeReminder(later);
        final int before = counter.notices;

        final long now = System.currentTimeMillis();
        // A fix exactly on `exact` is 0 m away, which is not strictly closer than its 0 m
        // threshold.
        fix(46, 7, now);
        assertEquals("not strictly closer than 0 m", before, counter.notices);
        fix(47, 8, now + 61000);
        assertEquals(before + 1, counter.notices);
        // Index 1 is `here`, after `exact` in name order.
        assertTrue(this.remote.getLocationReminders(0)[1].isTriggered());
        // 0.0002 degrees of latitude is about 22 m, still inside 100 m, but `here` is already
        // triggered and must not fire again.
        fix(47.0002, 8, now + 122000);
        assertEquals("fires once", before + 1, counter.notices);
    }

    @Test
    public void timeReminderSaveChecksTitleThenDateThenService() throws Exception {
        final TimeReminder screen = open(TimeReminder.class);
        screen.findViewById(R.id.time_reminder_save_button).performClick();
        assertEquals(screen.getString(R.string.reminder_empty_reminder_title), dialogMessage());
        ((EditText) screen.findViewById(R.id.time_reminder_title)).setText("Call");
        ((EditText) screen.findViewById(R.id.time_reminder_date)).setText("tomorrow");
        screen.findViewById(R.id.time_reminder_save_button).performClick();
        // "tomorrow" cannot be parsed as a date, so the second check fails once the title is set.
        assertEquals(screen.getString(R.string.time_reminder_invalid_date), dialogMessage());
        ((EditText) screen.findViewById(R.id.time_reminder_date)).setText(DateFormat.getDateTimeInstance()
                .format(new Date()));
        // The date is now the present in the default date-time format, so only the service check
        // is left to fail.
        loseService();
        screen.findViewById(R.id.time_reminder_save_button).performClick();
        assertEquals(screen.getString(R.string.reminder_database_problem), dialogMessage());
        // On a service failure the screen stays open and nothing is stored.
        assertFalse(screen.isFinishing());
        assertEquals(0, this.remote.getTimeReminders(0).length);
    }

    @Test
    public void locationReminderSaveChecksTitleLocationThresholdThenService() throws Exception {
        final LocationReminder screen = open(LocationReminder.class);
        screen.findViewById(R.id.location_reminder_save_button).performClick();
        assertEquals(screen.getString(R.string.reminder_empty_reminder_title), dialogMessage());
        ((EditText) screen.findViewById(R.id.location_reminder_title)).setText("Shop");
        ((EditText) screen.findViewById(R.id.location_reminder_threshold_meter)).setText("100");
        screen.findViewById(R.id.location_reminder_save_button).performClick();
        assertEquals(screen.getString(R.string.location_reminder_missing_location), dialogMessage());

        final MapView map = (MapView) screen.findViewById(R.id.location_reminder_map);
        // An ACTION_UP at pixel (1, 1) becomes a GeoPoint that the map passes to its overlays,
        // which gives the reminder a location.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        for (final String threshold : new String[] {"", "ten"}) {
            ((EditText) screen.findViewById(R.id.location_reminder_threshold_meter)).setText(threshold);
            screen.findViewById(R.id.location_reminder_save_button).performClick();
            assertEquals(screen.getString(R.string.location_reminder_incorrect_threshold), dialogMessage());
            final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(threshold, dialog.isShowing());
            // Dismissing the dialog and idling the main looper before the next click keeps
            // getLatestAlertDialog pointing at the dialog for this threshold.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowMainLooper().idle();
        }
        ((EditText) screen.findViewById(R.id.location_reminder_threshold_meter)).setText("100");
        // The threshold is valid again, so only the lost service can stop the save.
        loseService();
        screen.findViewById(R.id.location_reminder_save_button).performClick();
        assertEquals(screen.getString(R.string.reminder_database_problem), dialogMessage());
        assertFalse(screen.isFinishing());
        assertEquals(0, this.remote.getLocationReminders(0).length);
    }
}
