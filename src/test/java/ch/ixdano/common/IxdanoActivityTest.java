/*
 * Checks behaviour that the TimeReminder screen gets from its IxdanoActivity base: field contents
 * and checkbox states survive a recreate, a saved field is keyed with a "field@" prefix, restore
 * copes with keys that match no field, and the load dialog opens and is dropped. Each test starts
 * from the service set up by Host.
 */
package ch.ixdano.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import ch.ixdano.reminder.Host;
import ch.ixdano.reminder.TimeReminder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs and rules that every IxdanoActivity screen has: typed text survives a recreate, the
 * restore keys find their fields, and the load dialog shows and closes.
 */
public class IxdanoActivityTest extends Host {

    private static EditText title(final TimeReminder screen) {
        return (EditText) screen.findViewById(R.id.time_reminder_title);
    }

    @Test
    public void typedTextSurvivesRecreate() {
        final ActivityController<TimeReminder> controller = Robolectric.buildActivity(TimeReminder.class).setup();
        title(controller.get()).setText("Keep me");
        ((EditText) controller.get().findViewById(R.id.time_reminder_date)).setText("not a date");
        // Recreate runs the full save and restore cycle, so both the title and the unparsed date
        // text must come back exactly as typed.
        controller.recreate();
        assertEquals("Keep me", title(controller.get()).getText().toString());
        assertEquals("not a date",
                ((EditText) controller.get().findViewById(R.id.time_reminder_date)).getText().toString());
    }

    @Test
    public void restoreKeysLeadToTheSavedFieldAndOthersAreLeftAlone() {
        final TimeReminder screen = open(TimeReminder.class);
        title(screen).setText("Saved");
        final Bundle saved = new Bundle();
        screen.onSaveInstanceState(saved);
        String key = null;
        for (final String candidate : saved.keySet()) {
            // The key is found by its value, so the test holds whatever suffix the base class
            // gives the title field.
            if (candidate.startsWith("field@") && "Saved".equals(saved.get(candidate))) {
                key = candidate;
            }
        }
        assertNotNull(key);

        title(screen).setText("Typed later");
        final Bundle ours = new Bundle();
        ours.putString(key, "Saved");
        // Keys with an index past the fields, an extra suffix, a non-numeric suffix or no suffix
        // must neither throw nor disturb the title, which must end at the saved value rather than
        // the one typed later.
        ours.putString("field@99", "out of range");
        ours.putString(key + "@0", "below a field");
        ours.putString("field@x", "not a number");
        ours.putString("field", "the decor view");
        screen.onRestoreInstanceState(ours);
        assertEquals("Saved", title(screen).getText().toString());
    }

    @Test
    public void checkedStateOfACheckboxIsRestored() {
        final TimeReminder screen = open(TimeReminder.class);
        // A checkbox added at run time has no id of its own, yet its checked state still comes
        // back.
        final CheckBox box = new CheckBox(screen);
        ((ViewGroup) title(screen).getParent()).addView(box);
        box.setChecked(true);
        final Bundle saved = new Bundle();
        screen.onSaveInstanceState(saved);
        box.setChecked(false);
        screen.onRestoreInstanceState(saved);
        assertTrue(box.isChecked());
    }

    @Test
    public void loadDialogShowsAndCloses() {
        final TimeReminder screen = open(TimeReminder.class);
        screen.showLoadDialog();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.load_data), shadowOf((ProgressDialog) dialog).getMessage());
        screen.closeLoadDialog();
        // Robolectric's removeDialog drops the dialog without dismissing it, so what is seen here is
        // that the screen no longer holds it and the next one is new.
        assertNull(shadowOf(screen).getDialogById(IxdanoActivity.DIALOG_LOAD_DATA));
        screen.showLoadDialog();
        // A second show builds a new dialog, which shows that close dropped the old one.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
    }
}
