/*
 * Drives whole user tasks end to end against the service that Host starts. Each test seeds
 * reminders or places through the remote interface, opens screens as Android would, clicks and
 * types, follows started intents with next, and checks both what the screens show and what the
 * service stores. The helpers read list rows straight from the adapter, pick entries of the action
 * dialog and run the main looper after clicks, so posted work lands before the asserts. Position
 * changes go through fix, and searches go to the local geocoder server, which is stopped in
 * finally blocks.
 */
package ch.ixdano.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import ch.ixdano.common.DateTimePickerDialog;
import ch.ixdano.common.TranslateApplication;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.sun.net.httpserver.HttpServer;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * One test a job of the app, each from the start, driving the screens as a user would.
 */
public class JobsTest extends Host {

    /**
     * Builds the row view straight from the adapter with no recycled view, so it reflects the
     * adapter's current data without a layout pass.
     */
    private static View row(final Reminders list, final int position) {
        final ListView results = (ListView) list.findViewById(R.id.reminders_results);
        return results.getAdapter().getView(position, null, results);
    }

    private static String title(final Reminders list, final int position) {
        return ((TextView) row(list, position).findViewById(R.id.reminder_entry_title)).getText().toString();
    }

    private static boolean triggered(final Reminders list, final int position) {
        return row(list, position).findViewById(R.id.reminder_entry_trigger_icon).getVisibility() == View.VISIBLE;
    }

    private static int count(final Reminders list) {
        return ((ListView) list.findViewById(R.id.reminders_results)).getAdapter().getCount();
    }

    /** Clicks the list row and picks the action at the given place of the action dialog. */
    private static void pickAction(final Reminders list, final int position, final int action) {
        final ListView results = (ListView) list.findViewById(R.id.reminders_results);
        // The item click needs no real view here; it opens the action dialog, whose entries
        // clickOnItem picks by place, 0 to edit and 1 to remove in the tests below.
        results.performItemClick(null, position, results.getItemIdAtPosition(position));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        // Runs work posted by the click before the caller asserts.
        shadowMainLooper().idle();
    }

    private static void click(final android.app.Activity screen, final int id) {
        screen.findViewById(id).performClick();
        shadowMainLooper().idle();
    }

    private static void type(final android.app.Activity screen, final int id, final String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static AutoCompleteTextView search(final LocationReminder screen) {
        return (AutoCompleteTextView) screen.findViewById(R.id.location_reminder_search);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) this.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private void tapMapCentre(final LocationReminder screen) {
        final MapView map = (MapView) screen.findViewById(R.id.location_reminder_map);
        final float x = map.getWidth() / 2f;
        final float y = map.getHeight() / 2f;
        // A press and a release at the same point in the middle of the map; the tests use this tap
        // to set the reminder's position before saving.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void listShowsBothKindsByTitleWithTriggeredMarkerAndFirstUsageDialogUntilOk() throws Exception {
        // Seeds one reminder an hour ahead, one location reminder and one a minute overdue, added
        // out of title order so that the list is seen to sort by title.
        this.remote.addTimeReminder(new TReminder("b time", new Date(System.currentTimeMillis() + 3600000)));
        this.remote.addLocationReminder(new LReminder("a place", 47000000, 8000000, 100));
        this.remote.addTimeReminder(new TReminder("c due", new Date(System.currentTimeMillis() - 60000)));
        // Sends a fix at the current time; after it, only the overdue reminder is marked as
        // triggered.
        fix(0, 0, System.currentTimeMillis());

        final Reminders list = open(Reminders.class);
        final Menu menu = new PopupMenu(list, list.findViewById(R.id.reminders_results)).getMenu();
        list.onCreateOptionsMenu(menu);
        assertEquals(list.getString(R.string.menu_add_time), menu.findItem(R.id.menu_add_time).getTitle());
        // Nine language entries, one for each language TranslateApplication offers.
        assertEquals(9, menu.findItem(R.id.menu_language).getSubMenu().size());
        assertEquals(3, count(list));
        assertEquals("a place", title(list, 0));
        assertEquals("b time", title(list, 1));
        assertEquals("c due", title(list, 2));
        final ImageView typeIcon = (ImageView) row(list, 0).findViewById(R.id.reminder_entry_type_icon);
        assertEquals(R.drawable.ic_location_reminder, shadowOf(typeIcon.getDrawable()).getCreatedFromResId());
        final ImageView timeIcon = (ImageView) row(list, 1).findViewById(R.id.reminder_entry_type_icon);
        assertEquals(R.drawable.ic_time_reminder, shadowOf(timeIcon.getDrawable()).getCreatedFromResId());
        assertFalse(triggered(list, 0));
        assertFalse(triggered(list, 1));
        assertTrue(triggered(list, 2));

        assertEquals(list.getString(R.string.reminders_first_usage), dialogMessage());
        // A second list showing the same last dialog id means the first usage dialog comes back on
        // every open until OK is pressed.
        assertEquals("shown again until OK", shadowOf(list).getLastShownDialogId(),
                shadowOf(open(Reminders.class)).getLastShownDialogId());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        // Once OK is pressed, a fresh list shows no dialog at all, so the choice outlives the
        // screen.
        assertNull(shadowOf(open(Reminders.class)).getLastShownDialogId());
    }

    @Test
    public void addAndEditTimeReminder() throws Exception {
        final Reminders list = open(Reminders.class);
        shadowOf(list).clickMenuItem(R.id.menu_add_time);
        final TimeReminder add = (TimeReminder) next(list);
        type(add, R.id.time_reminder_title, "Dentist");
        // Confirms the picker with its preset values, so the date field gets that date as text.
        click(add, R.id.time_reminder_pick_date);
        ((DateTimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowMainLooper().idle();
        final String date = ((EditText) add.findViewById(R.id.time_reminder_date)).getText().toString();
        assertFalse(date.isEmpty());
        click(add, R.id.time_reminder_save_button);
        // Saving closes the add screen, and the open list updates without being reopened.
        assertTrue(add.isFinishing());
        assertEquals("Dentist", this.remote.getTimeReminders(0)[0].getName());
        assertEquals(1, count(list));

        pickAction(list, 0, 0);
        final TimeReminder edit = (TimeReminder) next(list);
        assertEquals("Dentist", ((EditText) edit.findViewById(R.id.time_reminder_title)).getText().toString());
        // The edit screen shows the stored reminder's date in the same text as when it was added.
        assertEquals(date, ((EditText) edit.findViewById(R.id.time_reminder_date)).getText().toString());
        type(edit, R.id.time_reminder_title, "Doctor");
        click(edit, R.id.time_reminder_save_button);
        final TReminder[] stored = this.remote.getTimeReminders(0);
        // Saving an edit replaces the reminder rather than adding a second one.
        assertEquals(1, stored.length);
        assertEquals("Doctor", stored[0].getName());
        assertEquals("Doctor", title(list, 0));
    }

    @Test
    public void removeReminderFromList() throws Exception {
        this.remote.addTimeReminder(new TReminder("Gone", new Date(System.currentTimeMillis() + 3600000)));
        final Reminders list = open(Reminders.class);
        assertEquals(1, count(list));
        // Action 1 removes the reminder from the service and from the open list.
        pickAction(list, 0, 1);
        assertEquals(0, this.remote.getTimeReminders(0).length);
        assertEquals(0, count(list));
    }

    @Test
    public void addAndEditLocationReminderByTappingTheMap() throws Exception {
        final Reminders list = open(Reminders.class);
        shadowOf(list).clickMenuItem(R.id.menu_add_location);
        final LocationReminder add = (LocationReminder) next(list);
        // No search is done, so the tap is the only source of the position saved below.
        tapMapCentre(add);
        type(add, R.id.location_reminder_title, "Office");
        type(add, R.id.location_reminder_threshold_meter, "200");
        click(add, R.id.location_reminder_save_button);
        assertTrue(add.isFinishing());
        final LReminder stored = this.remote.getLocationReminders(0)[0];
        assertEquals("Office", stored.getName());
        // The threshold typed as text is stored as a number of meters.
        assertEquals(200, stored.getThresholdMeter());
        assertEquals("Office", title(list, 0));

        pickAction(list, 0, 0);
        final LocationReminder edit = (LocationReminder) next(list);
        assertEquals("200", ((EditText) edit.findViewById(R.id.location_reminder_threshold_meter)).getText()
                .toString());
        type(edit, R.id.location_reminder_threshold_meter, "50");
        click(edit, R.id.location_reminder_save_button);
        final LReminder[] updated = this.remote.getLocationReminders(0);
        assertEquals(1, updated.length);
        // The edit changes the threshold of the one stored reminder from 200 to 50.
        assertEquals(50, updated[0].getThresholdMeter());
    }

    @Test
    public void searchLocationCentresTheMapWithTheZoomOfItsType() throws Exception {
        final HttpServer geocoder = startGeocoder();
        try {
            final LocationReminder screen = open(LocationReminder.class);
            final MapView map = (MapView) screen.findViewById(R.id.location_reminder_map);
            // Each pair is a search term and the zoom level the map must show after searching it;
            // terms of different kinds end at different levels.
            final String[][] searches = {{"Zürich Hauptbahnhof", "17"}, {"Langstrasse", "16"},
                    {"Bahnhofstrasse", "16"}, {"Bern", "14"}};
            for (final String[] search : searches) {
                type(screen, R.id.location_reminder_search, search[0]);
                click(screen, R.id.location_reminder_search_button);
                assertEquals(search[0], Integer.parseInt(search[1]), map.getZoomLevel());
            }
            // After the loop, the centre belongs to the last term searched.
            assertEquals(46947974, map.getMapCenter().getLatitudeE6());
            assertEquals(7447447, map.getMapCenter().getLongitudeE6());

            type(screen, R.id.location_reminder_search, "Atlantis");
            click(screen, R.id.location_reminder_search_button);
            assertEquals(screen.getString(R.string.location_reminder_no_location), dialogMessage());
            // A term with no result shows the no-location message and leaves the centre where it
            // was.
            assertEquals(46947974, map.getMapCenter().getLatitudeE6());
            type(screen, R.id.location_reminder_search, "");
            click(screen, R.id.location_reminder_search_button);
            // An empty term gets a message of its own.
            assertEquals(screen.getString(R.string.location_reminder_empty_search_term), dialogMessage());
        } finally {
            // Stopped in finally, so a failed assert doesn't leave the server running.
            geocoder.stop(0);
        }
    }

    @Test
    public void storedPlaceIsSuggestedAndPickingItMovesTheMarker() throws Exception {
        final HttpServer geocoder = startGeocoder();
        try {
            final LocationReminder first = open(LocationReminder.class);
            type(first, R.id.location_reminder_search, "Bern");
            click(first, R.id.location_reminder_search_button);
            // The tap at the centre after the Bern search gives the position that is then stored
            // as the place.
            tapMapCentre(first);
            final Menu menu = new PopupMenu(first, search(first)).getMenu();
            first.onCreateOptionsMenu(menu);
            assertEquals(first.getString(R.string.menu_store_place), menu.findItem(R.id.menu_store_place).getTitle());
            shadowOf(first).clickMenuItem(R.id.menu_store_place);
            final AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) ((ViewGroup) shadowOf(nameDialog).getView()).getChildAt(1)).setText("Home");
            nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowMainLooper().idle();
        } finally {
            geocoder.stop(0);
        }
        final Place[] places = this.remote.getPlaces();
        assertEquals(1, places.length);
        assertEquals("Home", places[0].getName());

        // A second place is added straight through the service, so the new screen offers two
        // suggestions.
        this.remote.addPlace(new Place("Gym", 47000000, 8000000));
        final LocationReminder second = open(LocationReminder.class);
        final AutoCompleteTextView search = search(second);
        assertEquals(2, search.getAdapter().getCount());
        // typing filters the suggestions off the main thread; the row picked is the filtered list's first
        type(second, R.id.location_reminder_search, "Ho");
        // Waits at most 100 rounds of 20 ms, about 2 seconds, for filtering to leave one row.
        for (int wait = 0; wait < 100 && search.getAdapter().getCount() > 1; wait++) {
            Thread.sleep(20);
            shadowMainLooper().idle();
        }
        assertEquals(1, search.getAdapter().getCount());
        search.showDropDown();
        final ListView dropDown = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Picking the single row, the stored Home place, moves the map centre to it.
        dropDown.performItemClick(dropDown.getAdapter().getView(0, null, dropDown), 0, 0);
        final GeoPoint centre = ((MapView) second.findViewById(R.id.location_reminder_map)).getMapCenter();
        // One microdegree of slack, because Place holds degrees as doubles and getGeoPoint
        // multiplies by 1E6 and cuts the result to an int, which can lose the last unit.
        assertEquals(46947974, centre.getLatitudeE6(), 1);
        type(second, R.id.location_reminder_title, "At home");
        type(second, R.id.location_reminder_threshold_meter, "100");
        click(second, R.id.location_reminder_save_button);
        final LReminder stored = this.remote.getLocationReminders(0)[0];
        // The saved reminder takes the place's position to within 1e-6 degrees.
        assertEquals(places[0].getLatitude(), stored.getLatitude(), 1e-6);
        assertEquals(places[0].getLongitude(), stored.getLongitude(), 1e-6);
    }

    @Test
    public void settingsSaveUseGpsAndServiceRegistersGpsOnlyWhenOn() throws Exception {
        final LocationManager locations = (LocationManager) this.app.getSystemService(Context.LOCATION_SERVICE);
        // Before any settings change, the service asks for no GPS updates.
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        final Reminders list = open(Reminders.class);
        shadowOf(list).clickMenuItem(R.id.menu_config);
        final ChangeConfig config = (ChangeConfig) next(list);
        click(config, R.id.change_config_use_gps);
        click(config, R.id.change_config_save_button);
        assertTrue(config.isFinishing());
        assertTrue(Configuration.getInstance().useGps());
        // With GPS on, the service asks both the GPS and the network provider for updates.
        assertFalse(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

        final ChangeConfig off = open(ChangeConfig.class);
        // Clicking the checkbox again turns the saved setting off, and the GPS requests go away.
        click(off, R.id.change_config_use_gps);
        click(off, R.id.change_config_save_button);
        assertFalse(Configuration.getInstance().useGps());
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void dueTimeReminderIsMarkedDoneWithOneNotificationAndTheListRefreshes() throws Exception {
        final Reminders list = open(Reminders.class);
        // A second list is opened and destroyed before the reminder exists, to check that a closed
        // list stops getting updates.
        final ActivityController<Reminders> closing = Robolectric.buildActivity(Reminders.class).setup();
        shadowMainLooper().idle();
        final Reminders closed = closing.destroy().get();
        this.remote.addTimeReminder(new TReminder("Due", new Date(System.currentTimeMillis() - 60000)));
        shadowMainLooper().idle();
        // Without a fix, the new overdue reminder is listed but not marked.
        assertFalse(triggered(list, 0));

        fix(0, 0, System.currentTimeMillis());
        // After the fix, the service's query returns no time reminder, and exactly one
        // notification carries the app's notification title.
        assertEquals(0, this.remote.getTimeReminders(System.currentTimeMillis() + 1000).length);
        assertEquals(1, notifications().size());
        assertEquals(list.getString(R.string.notification_title),
                notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(triggered(list, 0));
        // The destroyed list's adapter still has no rows, so it missed the update.
        assertEquals("a closed list no longer listens", 0, count(closed));
    }

    @Test
    public void locationReminderFiresOnlyForAFixCloserThanItsThreshold() throws Exception {
        this.remote.addLocationReminder(new LReminder("Station", 47378177, 8540192, 100));
        final Reminders list = open(Reminders.class);
        final long now = System.currentTimeMillis();
        // This fix lies 0.009 degrees of latitude north of the reminder, about 1000 m at roughly
        // 111 km per degree, far past the 100 m threshold, so nothing fires.
        fix(47.387177, 8.540192, now);
        assertEquals(0, notifications().size());
        assertFalse(this.remote.getLocationReminders(0)[0].isTriggered());

        // 61 seconds later, a fix 0.0004 degrees away, about 44 m, falls inside the threshold; the
        // reminder fires with one notification and the list marks it.
        fix(47.378577, 8.540192, now + 61000);
        assertTrue(this.remote.getLocationReminders(0)[0].isTriggered());
        assertEquals(1, notifications().size());
        assertTrue(triggered(list, 0));
    }

    @Test
    public void languageMenuRestartsTheListInEachLanguage() throws Exception {
        final int[] entries = {R.id.menu_language_de, R.id.menu_language_en, R.id.menu_language_hu,
                R.id.menu_language_fr, R.id.menu_language_pl, R.id.menu_language_es, R.id.menu_language_ca,
                R.id.menu_language_nl, R.id.menu_language_pt};
        // The opening word of the first usage message in each language, in the order of the
        // entries.
        final String[] firstUsage = {"Füge ", "Add ", "Emlékeztetőket ", "Ajoutez ", "Dodawaj ", "Añade ",
                "Afegeix ", "Voeg ", "Adicione "};
        Reminders list = open(Reminders.class);
        for (int i = 0; i < entries.length; i++) {
            shadowOf(list).clickMenuItem(entries[i]);
            // Each language entry finishes the list and starts a new one, whose first usage dialog
            // is then in that language.
            assertTrue(list.isFinishing());
            list = (Reminders) next(list);
            assertTrue(dialogMessage(), dialogMessage().startsWith(firstUsage[i]));
        }
        shadowOf(list).clickMenuItem(R.id.menu_language_de);
        open(Reminders.class);
        // A list opened fresh after picking German again still shows German, so the choice is kept
        // past the screen that made it.
        assertTrue(dialogMessage(), dialogMessage().startsWith(firstUsage[0]));
    }

    @Test
    public void translateSendsTypedTranslationsAndCancelSendsNothing() throws Exception {
        final Reminders list = open(Reminders.class);
        shadowOf(list).clickMenuItem(R.id.menu_translate);
        final TranslateApplication languages = (TranslateApplication) next(list);
        final ListView names = (ListView) languages.findViewById(R.id.translate_application_languages);
        assertEquals(9, names.getAdapter().getCount());
        names.performItemClick(null, 0, 0);
        final TranslateApplication items = (TranslateApplication) next(languages);
        // Position 0 is app_name, the first string resource by name, shown in English with its
        // German text preset.
        assertEquals("Reminder", ((TextView) items.findViewById(R.id.translate_items_original)).getText()
                .toString());
        assertEquals("Erinnerung", ((TextView) items.findViewById(R.id.translate_items_translation)).getText()
                .toString());
        type(items, R.id.translate_items_translation, "Merkzettel");
        click(items, R.id.translate_items_next_button);
        type(items, R.id.translate_items_translation, "Abbruch");
        click(items, R.id.translate_items_next_button);
        // Going back shows the text typed before, since every move keeps the edit field first.
        click(items, R.id.translate_items_previous_button);
        assertEquals("Abbruch", ((TextView) items.findViewById(R.id.translate_items_translation)).getText()
                .toString());
        // Clicks next through the remaining entries until the last one sends and finishes.
        while (!items.isFinishing()) {
            click(items, R.id.translate_items_next_button);
        }
        final Intent chooser = shadowOf(items).getNextStartedActivity();
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        final String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The sent text lists translations in name order, so the two edited ones come first.
        assertTrue(text, text.startsWith("app_name=Merkzettel\nbutton_cancel=Abbruch\n"));

        final TranslateApplication cancelled = open(TranslateApplication.class, new Intent(this.app,
                TranslateApplication.class).putExtra("language", "fr"));
        type(cancelled, R.id.translate_items_translation, "Rappel");
        click(cancelled, R.id.translate_items_cancel_button);
        assertTrue(cancelled.isFinishing());
        // Cancel closes the screen without starting any share.
        assertNull(shadowOf(cancelled).getNextStartedActivity());
    }
}
