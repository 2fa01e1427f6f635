/*
 * Lists the user's time and location reminders in one alphabetical list and lets the user edit,
 * remove or add them. onCreate binds to the IRemoteReminder service. Once it connects, setupUi
 * loads both reminder arrays into a RemindersCursor, which wraps each reminder in an Entry and
 * feeds a SimpleCursorAdapter; RemindersViewBinder turns the icon and triggered columns into an
 * image and a visibility. The activity then registers a ReminderChangeStub, and each notifyUpdates
 * is posted to the UI thread, where the cursor is rebuilt and the adapter redraws. Tapping a row
 * stores its Entry in currentEntry and opens an action dialog that edits or removes it.
 */
package ch.ixdano.reminder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import ch.ixdano.common.IxdanoActivity;
import ch.ixdano.common.UiUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Activity shows existing reminders. New reminders can be created (or
 * registered). Existing reminders can be edited or deleted.
 * 
 */
public class Reminders extends IxdanoActivity
{
    /**
     * Hides whether a row is a time or a location reminder, so the cursor, the list click handler
     * and the action dialog can treat both alike. Each implementation forwards to its wrapped
     * reminder and picks the matching edit screen and service call.
     */
    private interface Entry
    {
        long getId();

        int getIcon();

        String getTitle();

        boolean isTriggered();

        Intent createModifyIntent(Context context);

        /**
         * Asks the service to delete the reminder; a RemoteException is only logged, so the caller
         * gets no sign that it failed.
         */
        void remove(IRemoteReminder service);
    }

    private static class LocationEntry
            implements
                Entry
    {
        /**
         * Wrapped reminder; id, name and triggered flag are read from it on each call.
         */
        private LReminder reminder;

        public LocationEntry(LReminder reminder)
        {
            this.reminder = reminder;
        }

        @Override
        public long getId()
        {
            return reminder.getId();
        }

        @Override
        public boolean isTriggered()
        {
            return reminder.isTriggered();
        }

        @Override
        public String getTitle()
        {
            return reminder.getName();
        }

        @Override
        public int getIcon()
        {
            // Resource id of the row icon; the cursor hands it out as a decimal string and
            // RemindersViewBinder parses it back to an int.
            return R.drawable.ic_location_reminder;
        }

        @Override
        public Intent createModifyIntent(Context context)
        {
            Intent intent = new Intent(context, LocationReminder.class);
            // LocationReminder reads this key back to decide between editing and creating.
            intent.putExtra(LocationReminder.REMINDER, reminder);

            return intent;
        }

        @Override
        public void remove(IRemoteReminder service)
        {
            try
            {
                service.removeLocationReminder(reminder);
            }
            catch (RemoteException re)
            {
                Log.e("reminder", "Remote problems", re);
            }
        }
    }

    /**
     * Time counterpart of LocationEntry: same forwarding, but it opens TimeReminder and calls
     * removeTimeReminder.
     */
    private static class TimeEntry
            implements
                Entry
    {
        private TReminder reminder;

        public TimeEntry(TReminder reminder)
        {
            this.reminder = reminder;
        }

        @Override
        public long getId()
        {
            return reminder.getId();
        }

        @Override
        public String getTitle()
        {
            return reminder.getName();
        }

        @Override
        public int getIcon()
        {
            return R.drawable.ic_time_reminder;
        }

        @Override
        public boolean isTriggered()
        {
            return reminder.isTriggered();
        }

        @Override
        public Intent createModifyIntent(Context context)
        {
            // TimeReminder sees the REMINDER extra and switches to edit mode, keeping this
            // reminder's id and triggered flag when saving.
            Intent intent = new Intent(context, TimeReminder.class);
            intent.putExtra(TimeReminder.REMINDER, reminder);

            return intent;
        }

        @Override
        public void remove(IRemoteReminder service)
        {
            try
            {
                service.removeTimeReminder(reminder);
            }
            catch (RemoteException re)
            {
                Log.e("reminder", "Remote problems", re);
            }
        }
    }

    /**
     * Read-only in-memory cursor over a sorted Entry array, so SimpleCursorAdapter can show
     * reminders that come from the service rather than from a database. Only getLong for the id
     * column and getString for the other three columns return data; the other typed getters log
     * the call and return zero.
     */
    private class RemindersCursor
            extends
                AbstractCursor
    {
        /**
         * CursorAdapter needs a column named _id; getLong serves it, so the list's item ids are
         * the reminder ids.
         */
        private static final String ID = "_id";

        /**
         * Column names that setupUi uses to map columns onto the views of the row layout.
         */
        public static final String TITLE = "title";

        public static final String TYPE_ICON = "type_icon";

        public static final String TRIGGERED = "triggered";

        /**
         * These indices must match the order returned by getColumnNames; RemindersViewBinder also
         * uses the icon and triggered ones.
         */
        private static final int ID_COLUMN = 0;

        private static final int TITLE_COLUMN = 1;

        private static final int TYPE_ICON_COLUMN = 2;

        private static final int TRIGGERED_COLUMN = 3;

        /**
         * Current rows in display order; update replaces the whole array, and it is indexed both
         * by the cursor position and by list positions in the click handler.
         */
        private Entry[] reminders;

        public RemindersCursor(LReminder[] locationReminders,
                TReminder[] timeReminders)
        {
            update(locationReminders, timeReminders);
        }

        /**
         * Rebuilds the rows from fresh service arrays, and both arrays must be non-null. The
         * cursor position is not reset here, so notifyUpdates calls adapter.notifyDataSetChanged
         * right after.
         */
        private void update(LReminder[] locationReminders,
                TReminder[] timeReminders)
        {
            // Sized for both kinds so the two loops fill every slot; e.g. 2 location and 3 time
            // reminders give 5 rows, with time ones at 0–2 and location ones at 3–4 before
            // sorting.
            reminders = new Entry[locationReminders.length
                    + timeReminders.length];

            int pos = 0;

            for (TReminder tReminder : timeReminders)
            {
                reminders[pos++] = new TimeEntry(tReminder);
            }

            for (LReminder lReminder : locationReminders)
            {
                reminders[pos++] = new LocationEntry(lReminder);
            }

            // Sorts by title with String.compareTo, which is case-sensitive on UTF-16 code units,
            // so "Zoo" comes before "apple"; titles must be non-null. Arrays.sort on objects is
            // stable, so a time and a location reminder with the same title keep the time-first
            // order from the loops.
            Arrays.sort(reminders, new Comparator<Entry>()
            {
                @Override
                public int compare(Entry e1, Entry e2)
                {
                    return e1.getTitle().compareTo(e2.getTitle());
                }
            });
        }

        @Override
        public String[] getColumnNames()
        {
            // This order fixes the column indices ID_COLUMN to TRIGGERED_COLUMN, and
            // SimpleCursorAdapter looks up its from-columns by these names.
            return new String[]{ID, TITLE, TYPE_ICON, TRIGGERED};
        }

        @Override
        public int getCount()
        {
            return reminders.length;
        }

        @Override
        public double getDouble(int column)
        {
            // No column holds a double; the call is logged and 0.0 returned.
            Log.e("reminder", "Call for double column: " + column);

            return 0.0;
        }

        @Override
        public float getFloat(int column)
        {
            Log.e("reminder", "Call for float column: " + column);

            return 0.0f;
        }

        @Override
        public int getInt(int column)
        {
            Log.e("reminder", "Call for int column: " + column);

            return 0;
        }

        @Override
        public long getLong(int column)
        {
            long value = 0;

            // Only the id column is numeric; it reads the entry at the cursor's current position,
            // which the adapter moves as it binds each row.
            if (column == ID_COLUMN)
            {
                value = getEntry(getPosition()).getId();
            }
            else
            {
                Log.e("reminder", "Call for long column: " + column);
            }

            return value;
        }

        /**
         * Direct row access by index, bypassing the cursor position; the item click handler relies
         * on list positions matching array indices.
         */
        public Entry getEntry(int position)
        {
            return reminders[position];
        }

        @Override
        public short getShort(int column)
        {
            Log.e("reminder", "Call for short column: " + column);

            return 0;
        }

        @Override
        public String getString(int column)
        {
            String value = null;

            // Title, icon and triggered flag are all served as strings: the icon as its resource
            // id in decimal, the flag as "true" or "false", and RemindersViewBinder parses both
            // back. Any other column is logged and yields null.
            if (column == TITLE_COLUMN)
            {
                value = getEntry(getPosition()).getTitle();
            }
            else if (column == TYPE_ICON_COLUMN)
            {
                value = Integer.toString(getEntry(getPosition()).getIcon());
            }
            else if (column == TRIGGERED_COLUMN)
            {
                value = Boolean
                        .toString(getEntry(getPosition()).isTriggered());
            }
            else
            {
                Log.e("reminder", "Call for string column: " + column);
            }

            return value;
        }

        @Override
        public boolean isNull(int column)
        {
            // No value here is ever null, so the answer is false for every column.
            Log.e("reminder", "Call for null column: " + column);

            return false;
        }
    }

    /**
     * Replaces SimpleCursorAdapter's default text binding for two columns: the type icon becomes
     * an image resource and the triggered flag sets the trigger icon's visibility. Returning
     * false, for other columns or for the icon column on a view that is not an ImageView, leaves
     * the adapter to bind the value as text itself.
     */
    private static class RemindersViewBinder
            implements
                SimpleCursorAdapter.ViewBinder
    {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex)
        {
            boolean result = false;

            if ((columnIndex == RemindersCursor.TYPE_ICON_COLUMN) && (view instanceof ImageView))
            {
                ImageView imageView = (ImageView) view;

                String resIdString = cursor.getString(columnIndex);
                int resId = 0;

                try
                {
                    // The string comes from RemindersCursor.getString as a decimal resource id; if
                    // parsing fails, the error is logged and the method returns false so the
                    // adapter falls back to default binding.
                    resId = Integer.parseInt(resIdString);
                }
                catch (NumberFormatException e)
                {
                    Log.e("reminder", "Couldn't find resource with id "
                            + resIdString);
                    return false;
                }

                imageView.setImageResource(resId);
                result = true;
            }
            else if (columnIndex == RemindersCursor.TRIGGERED_COLUMN)
            {
                String triggeredString = cursor.getString(columnIndex);
                // Boolean.parseBoolean is true only for "true", ignoring case, so null or any
                // other value hides the view.
                boolean triggered = Boolean.parseBoolean(triggeredString);
                result = true;

                if (triggered)
                {
                    view.setVisibility(View.VISIBLE);
                }
                else
                {
                    // GONE rather than INVISIBLE, so untriggered rows reserve no space for the
                    // icon.
                    view.setVisibility(View.GONE);
                }
            }

            return result;
        }
    }

    /**
     * Ties the screen to the binding: the list can only be filled once the service proxy exists,
     * because the reminder getters return empty arrays while service is null.
     */
    private class RemindersServiceConnection
            implements
                ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            // Stored in the activity field, which the getters, the action dialog's remove and
            // onDestroy's deregistration all read.
            service = IRemoteReminder.Stub.asInterface(binder);

            // first start to setup the UI
            setupUi();

            // then register as change listener
            try
            {
                // Registered only after setupUi has built the cursor and adapter that
                // notifyUpdates refreshes.
                service.registerListener(callback);
            }
            catch (RemoteException e)
            {
                Log.e("reminder", "Remote problems", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // The null check makes a second call harmless: onDestroy calls this method directly,
            // and service is cleared after the first call.
            if (service != null)
            {
                try
                {
                    service.deregisterListener(callback);
                }
                catch (RemoteException e)
                {
                    Log.e("reminder", "Remote problems", e);
                }

                service = null;
            }
        }
    }

    /**
     * Callback that the service invokes on a binder thread when reminders change. The work is
     * posted to handler, created on the UI thread in onCreate, because the adapter and its views
     * may only be touched there.
     */
    private class ReminderChangeStub
            extends
                IRemoteReminderChangeListener.Stub
    {
        @Override
        public void notifyUpdates() throws RemoteException
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Skips the reload if setupUi has not yet built the list.
                    if (adapter != null && cursor != null)
                    {
                        // Fetches both arrays again and rebuilds the sorted rows in place, so the
                        // adapter keeps the same cursor object.
                        cursor.update(getLocationReminders(),
                                getTimeReminders());
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    protected static final int DIALOG_SHOW_ACTIONS = 650;

    private static final int DIALOG_FIRST_USAGE = 9653;

    /**
     * Proxy to the reminder service; null before the binding connects and after a disconnect, and
     * then the getters return empty arrays.
     */
    private IRemoteReminder service;

    private ServiceConnection connection;

    private SimpleCursorAdapter adapter;

    private RemindersCursor cursor;

    /**
     * Row picked in the list, kept from the click until a button in the action dialog is chosen.
     */
    private Entry currentEntry;

    private Handler handler;

    private ReminderChangeStub callback;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Configuration must be initialized before setupUi and onDestroy use its singleton.
        Configuration.initInstance(this);
        // Created on the UI thread, so runnables posted by ReminderChangeStub run there.
        handler = new Handler();
        callback = new ReminderChangeStub();

        setContentView(R.layout.reminders);
        UiUtils.removeAdArea(this, R.id.reminders_content);

        if (connection == null)
        {
            connection = new RemindersServiceConnection();
            // Setting the package limits the action-based intent to this app's own service, and
            // BIND_AUTO_CREATE starts the service if needed. The list is filled later, in
            // onServiceConnected.
            bindService(new Intent(IRemoteReminder.class.getName()).setPackage(getPackageName()),
                    connection, BIND_AUTO_CREATE);
        }
        else
        {
            setupUi();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Stores now as the last access time; later getLocationReminders and getTimeReminders
        // calls pass this time to the service.
        Configuration.getInstance().updateLastAccess(new Date());
        // Deregisters the callback as a lost connection does, so the service drops this screen.
        connection.onServiceDisconnected(null);
        unbindService(connection);
        super.onDestroy();
    }

    /**
     * Builds a new cursor and adapter from the service's current contents; it is called once the
     * service has connected.
     */
    private void setupUi()
    {
        ListView results = (ListView) findViewById(R.id.reminders_results);

        cursor = new RemindersCursor(getLocationReminders(),
                getTimeReminders());
        // Maps the title, icon and triggered columns, in that order, onto the three views of each
        // row in R.layout.reminder_entry.
        adapter = new SimpleCursorAdapter(this, R.layout.reminder_entry,
                cursor, new String[]{RemindersCursor.TITLE,
                        RemindersCursor.TYPE_ICON, RemindersCursor.TRIGGERED},
                new int[]{R.id.reminder_entry_title,
                        R.id.reminder_entry_type_icon,
                        R.id.reminder_entry_trigger_icon});
        adapter.setViewBinder(new RemindersViewBinder());

        results.setAdapter(adapter);
        results.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The list position equals the index into the cursor's sorted array, since the
                // adapter shows rows in that order.
                currentEntry = cursor.getEntry(position);
                showDialog(DIALOG_SHOW_ACTIONS);
            }
        });

        // The first-usage dialog's OK button calls setInUse.
        if (Configuration.getInstance().isFirstUsage())
        {
            showDialog(DIALOG_FIRST_USAGE);
        }
    }

    /**
     * Returns the service's location reminders, passing the last access time in milliseconds since
     * the epoch. An empty array is returned when there is no service or the call fails, so the
     * cursor can still be built.
     */
    private LReminder[] getLocationReminders()
    {
        LReminder[] reminders;

        if (service == null)
        {
            reminders = new LReminder[0];
        }
        else
        {
            try
            {
                reminders = service.getLocationReminders(Configuration
                        .getInstance().getLastAccess().getTime());
            }
            catch (RemoteException e)
            {
                Log.e("reminder", "Remote problems", e);
                reminders = new LReminder[0];
            }
        }

        return reminders;
    }

    /**
     * Same pattern as getLocationReminders, for time reminders.
     */
    private TReminder[] getTimeReminders()
    {
        TReminder[] reminders;

        if (service == null)
        {
            reminders = new TReminder[0];
        }
        else
        {
            try
            {
                reminders = service.getTimeReminders(Configuration
                        .getInstance().getLastAccess().getTime());
            }
            catch (RemoteException e)
            {
                Log.e("reminder", "Remote problems", e);
                reminders = new TReminder[0];
            }
        }

        return reminders;
    }

    /**
     * With managed dialogs, Activity calls this once per id and reuses the result, so the actions
     * dialog reads currentEntry at click time instead of capturing it.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (id == DIALOG_FIRST_USAGE)
        {
            builder.setMessage(R.string.reminders_first_usage)
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    // Marks the app as in use. The dialog is not cancelable, so
                                    // this button is the only way to close it.
                                    Configuration.getInstance().setInUse();
                                    dialog.cancel();
                                }
                            });
            dialog = builder.create();
        }
        else if (id == DIALOG_SHOW_ACTIONS)
        {
            // Item positions are the pos values tested below: 0 edits, 1 removes, 2 cancels.
            CharSequence[] items = new CharSequence[3];
            items[0] = getString(R.string.reminders_edit_item);
            items[1] = getString(R.string.reminders_remove_item);
            items[2] = getString(R.string.button_cancel);

            builder.setTitle(R.string.reminders_pick_action);
            builder.setItems(items, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int pos)
                {
                    if (currentEntry != null)
                    {
                        if (pos == 0)
                        {
                            startActivity(currentEntry
                                    .createModifyIntent(Reminders.this));
                        }
                        else if (pos == 1)
                        {
                            // Removal goes straight to the service; the list changes only when the
                            // service calls notifyUpdates.
                            currentEntry.remove(service);
                        }

                        // Cleared for all three items, including cancel, so a later dialog cannot
                        // act on a stale entry.
                        currentEntry = null;
                    }
                }
            });

            dialog = builder.create();
        }
        else
        {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Returns true for the three items handled here and passes any other item to the superclass.
     * The two add items open their screens without a REMINDER extra, so those screens create a
     * reminder instead of editing one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;

        switch (item.getItemId())
        {
            case R.id.menu_add_location :
                Intent addLocationIntent = new Intent(Reminders.this,
                        LocationReminder.class);
                startActivity(addLocationIntent);
                break;

            case R.id.menu_add_time :
                Intent addTimeIntent = new Intent(Reminders.this,
                        TimeReminder.class);
                startActivity(addTimeIntent);
                break;

            case R.id.menu_config :
                Intent configIntent = new Intent(Reminders.this,
                        ChangeConfig.class);
                startActivity(configIntent);
                break;

            default :
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

}
