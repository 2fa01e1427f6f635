/*
 * Shows a date picker above a time picker in one alert dialog, both preset from the given
 * calendar. OK reads both pickers into a new calendar and passes it to the listener together with
 * the dialog, while Cancel only closes it.
 */
package ch.ixdano.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Dialog to pick a date and a time together. Confirming hands the picked date and time to the
 * listener.
 */
public class DateTimePickerDialog extends AlertDialog {

    /**
     * Receives the date and time that the user confirmed.
     */
    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(DateTimePickerDialog view, Calendar newDate);
    }

    private final DatePicker datePicker;

    private final TimePicker timePicker;

    public DateTimePickerDialog(final Context context, final OnDateTimeChangedListener listener,
            final Calendar calendar) {
        super(context);

        this.datePicker = new DatePicker(context);
        // DatePicker months count from 0 like Calendar.MONTH, so the value passes through
        // unchanged; March, for example, is 2 in both.
        this.datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        this.timePicker = new TimePicker(context);
        // Follows the device's 12 or 24 hour setting, so the time picker shows AM and PM only
        // where the device does.
        this.timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(context));
        this.timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        this.timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(this.datePicker);
        layout.addView(this.timePicker);
        setView(layout);

        setButton(BUTTON_POSITIVE, context.getString(R.string.button_ok), new OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                listener.onDateTimeChanged(DateTimePickerDialog.this, getDateTime());
            }
        });
        // A null listener makes Cancel just dismiss the dialog, so the listener hears only of
        // confirmed picks.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.button_cancel), (OnClickListener) null);
    }

    /**
     * The picked date and time, seconds set to 0.
     */
    private Calendar getDateTime() {
        // Seconds and milliseconds come out as 0 and the default time zone applies; the calendar
        // given to the constructor is only read, never changed.
        return new GregorianCalendar(this.datePicker.getYear(), this.datePicker.getMonth(),
                this.datePicker.getDayOfMonth(), this.timePicker.getCurrentHour(),
                this.timePicker.getCurrentMinute());
    }
}
