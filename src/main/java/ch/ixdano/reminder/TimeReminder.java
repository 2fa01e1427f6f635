/*
 * Lets the user create a time-based reminder, or edit one passed in the REMINDER intent extra,
 * then saves it through the IRemoteReminder service and closes. onCreate starts binding to the
 * service and fills the form, while the connection sets or clears service asynchronously. The save
 * handler checks, in order, for a non-empty title, a parseable date and a connected service,
 * showing the matching dialog and staying on screen at the first failure. The date moves through
 * the text field both ways: the picker writes it with setReminderDate and saving reads it back
 * with getReminderDate, both using the same default-locale format.
 */
package ch.ixdano.reminder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import ch.ixdano.common.DateTimePickerDialog;
import ch.ixdano.common.IxdanoActivity;
import ch.ixdano.common.UiUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Screen to collect all information to define a new time based reminder. The
 * new reminder is created and then registered with the Service. Then we return
 * to the main screen.
 * 
 */
public class TimeReminder extends IxdanoActivity
{
    /**
     * Only tracks the proxy; nothing waits for the connection, so a save before it connects ends
     * in the database-problem dialog.
     */
    private class TimeReminderServiceConnection
            implements
                ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            service = IRemoteReminder.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            service = null;
        }
    }

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_DATABASE_PROBLEM = 5498;

    private static final int DIALOG_EMPTY_TITLE = 4563;

    private static final int DIALOG_INVALID_DATE = 3458;

    private static final int DIALOG_PICK_DATE = 45689;

    /**
     * Intent extra carrying the TReminder to edit; Reminders sets it, and its presence switches
     * both the form prefill and saving into edit mode.
     */
    public static final String REMINDER = "reminder";

    private IRemoteReminder service;

    private ServiceConnection connection;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        connection = new TimeReminderServiceConnection();
        // Binding is asynchronous, so service stays null until onServiceConnected runs.
        bindService(new Intent(IRemoteReminder.class.getName()).setPackage(getPackageName()), connection,
                BIND_AUTO_CREATE);

        setContentView(R.layout.time_reminder);
        UiUtils.removeAdArea(this, R.id.time_reminder_content);

        setUpUi();
    }

    @Override
    protected void onDestroy()
    {
        // Releases the binding made in onCreate, using the same connection object.
        unbindService(connection);

        super.onDestroy();
    }

    private void setUpUi()
    {
        ImageButton dateButton = (ImageButton) findViewById(R.id.time_reminder_pick_date);
        dateButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showDialog(DIALOG_PICK_DATE);
            }
        });

        Button saveButton = (Button) findViewById(R.id.time_reminder_save_button);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The checks are ordered so each failure shows exactly one dialog: an empty title
                // first, then an empty or unparseable date, then a missing service.
                EditText titleField = (EditText) findViewById(R.id.time_reminder_title);
                String title = titleField.getText().toString();
                if (title.length() == 0)
                {
                    showDialog(DIALOG_EMPTY_TITLE);
                }
                else
                {
                    Date date = getReminderDate();
                    if (date == null)
                    {
                        showDialog(DIALOG_INVALID_DATE);
                    }
                    else if (service == null)
                    {
                        showDialog(DIALOG_DATABASE_PROBLEM);
                    }
                    else
                    {
                        try
                        {
                            // Edit mode: the new reminder keeps the original id and triggered flag
                            // so the service updates the existing record; only title and date come
                            // from the form.
                            if (getIntent().hasExtra(REMINDER))
                            {
                                TReminder pattern = getIntent()
                                        .getParcelableExtra(REMINDER);
                                TReminder reminder = new TReminder(pattern
                                        .getId(), title, date,
                                        pattern.isTriggered());
                                service.updateTimeReminder(reminder);
                            }
                            else
                            {
                                // The two-argument constructor sets id to NO_KEY and triggered to
                                // false, and the service is asked to add it.
                                TReminder reminder = new TReminder(title, date);
                                service.addTimeReminder(reminder);
                            }
                        }
                        catch (RemoteException e)
                        {
                            Log.e("reminder", "Remote problems.", e);
                            showDialog(DIALOG_DATABASE_PROBLEM);

                            // Returns before finish so the user stays on the form and can retry.
                            return;
                        }

                        // Reached only after the service call succeeded.
                        finish();
                    }
                }
            }
        });

        Button cancelButton = (Button) findViewById(R.id.time_reminder_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        // Prefill for edit mode; the date goes through setReminderDate, so it appears in the same
        // format getReminderDate parses.
        if (getIntent().hasExtra(REMINDER))
        {
            TReminder reminder = getIntent().getParcelableExtra(REMINDER);

            EditText titleField = (EditText) findViewById(R.id.time_reminder_title);
            titleField.setText(reminder.getName());

            setReminderDate(reminder.getDate());
        }
    }

    /**
     * Parses the date field with DateFormat.getDateTimeInstance, the default-locale format also
     * used by setReminderDate. Returns null for an empty field or text that does not parse; the
     * save handler reports that as an invalid date, and the picker replaces it with the current
     * time.
     */
    private Date getReminderDate()
    {
        Date date = null;
        EditText dateField = (EditText) findViewById(R.id.time_reminder_date);
        String dateString = dateField.getText().toString();

        if (dateString.length() != 0)
        {
            try
            {
                date = DateFormat.getDateTimeInstance().parse(dateString);
            }
            catch (ParseException e)
            {
                Log.e("reminder", "Couldn't parse " + dateString, e);
            }
        }

        return date;
    }

    /**
     * The date must be non-null; the text written here is what getReminderDate later parses.
     */
    private void setReminderDate(Date date)
    {
        EditText dateField = (EditText) findViewById(R.id.time_reminder_date);
        dateField.setText(DateFormat.getDateTimeInstance().format(date));
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (id == DIALOG_EMPTY_TITLE)
        {
            builder.setMessage(R.string.reminder_empty_reminder_title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    dialog.cancel();
                                }
                            });
            dialog = builder.create();
        }
        else if (id == DIALOG_PICK_DATE)
        {
            // With managed dialogs this branch runs only the first time the picker is shown; later
            // openings reuse the same dialog instead of reading the field again.
            Calendar calendar = new GregorianCalendar();
            Date date = getReminderDate();

            // An empty, unparseable or past date makes the picker start at the current time, so
            // its first suggestion is not in the past.
            if ((date == null) || date.before(new Date()))
            {
                date = new Date();
            }

            calendar.setTime(date);
            // ignore current seconds
            calendar.set(Calendar.SECOND, 0);

            dialog = new DateTimePickerDialog(this,
                    new DateTimePickerDialog.OnDateTimeChangedListener()
                    {
                        @Override
                        public void onDateTimeChanged(
                                DateTimePickerDialog view, Calendar newDate)
                        {
                            // The chosen time is written to the field and not stored anywhere
                            // else, so saving reads it back through getReminderDate.
                            setReminderDate(newDate.getTime());
                        }
                    }, calendar);
        }
        else if (id == DIALOG_DATABASE_PROBLEM)
        {
            builder.setMessage(R.string.reminder_database_problem)
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    dialog.cancel();
                                }
                            });
            dialog = builder.create();
        }
        else if (id == DIALOG_INVALID_DATE)
        {
            builder.setMessage(R.string.time_reminder_invalid_date)
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    dialog.cancel();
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
}
