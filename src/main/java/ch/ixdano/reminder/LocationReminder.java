/*
 * Lets the user pick a map point, a title and a distance in meters, then adds or updates a
 * location reminder through a bound remote service. onCreate only binds the service and sets the
 * layout. All view wiring happens in setUpUi, which runs from onServiceConnected, so the buttons,
 * search field and map marker work only once the connection is up. The overlay field holds the
 * single chosen point and is shared by the map tap, the place suggestions, the edit prefill, the
 * save handler and the store-place dialog. searchLocation asks a geocoding HTTP endpoint for the
 * typed text and recenters the map. Every problem is shown through dialogs built in
 * onCreateDialog, keyed by the int constants.
 */
package ch.ixdano.reminder;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.ixdano.common.UiUtils;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides a reminder entry by location.
 * 
 */
public class LocationReminder extends MapActivity {

    /**
     * Tag used in logging and key of the reminder extra.
     */
    public static final String REMINDER = "reminder";

    /**
     * Dialog asking for the name of a place.
     */
    private static final int DIALOG_REQUEST_LOCATION_NAME = 5678;

    /**
     * The service connection.
     */
    private ServiceConnection connection;

    /**
     * The remote service.
     */
    private IRemoteReminder service;

    /**
     * Routes are not displayed.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The connection is kept in a field so that onDestroy unbinds the very object bound here.
        this.connection = new LocationReminderServiceConnection();
        // Setting the package limits the intent to this app. BIND_AUTO_CREATE starts the service
        // if needed. Binding is asynchronous, so the service field stays null until
        // onServiceConnected assigns it.
        bindService(new Intent(IRemoteReminder.class.getName()).setPackage(getPackageName()), this.connection, BIND_AUTO_CREATE);

        // setUpUi looks up views in this layout, so the layout must be set before the connection
        // callback can run setUpUi.
        setContentView(R.layout.location_reminder);

        UiUtils.removeAdArea(this, R.id.location_reminder_content);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // Unbinds before super.onDestroy, using the same connection instance that onCreate
        // created.
        unbindService(this.connection);
        super.onDestroy();
    }

    /**
     * Sets up the UI components.
     */
    private void setUpUi() {
        // Runs from onServiceConnected, so the service field is non-null on entry, which the
        // getPlaces call further down relies on.
        final MapView mapView = (MapView) findViewById(R.id.location_reminder_map);
        mapView.setBuiltInZoomControls(true);
        // set default zoom factor
        mapView.getController().setZoom(14);

        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The last network fix can be null when none exists yet. In that case the map keeps its
        // default center and only the zoom of 14 applies.
        final Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (location != null) {
            // GeoPoint takes microdegrees. For example, a latitude of 47.3769 times 1e6 gives
            // 47376900. The int cast truncates any further decimals toward zero.
            final GeoPoint geoPoint = new GeoPoint((int) (location.getLatitude() * 1e6),
                    (int) (location.getLongitude() * 1e6));
            mapView.getController().setCenter(geoPoint);
        }

        final Drawable drawable = getResources().getDrawable(R.drawable.reminder_position);

        // Until this assignment the overlay field is null. The store-place dialog checks for that
        // before reading it.
        this.overlay = new ReminderLocationOverlay(drawable);

        mapView.getOverlays().add(this.overlay);

        // save button

        final Button saveButton = (Button) findViewById(R.id.location_reminder_save_button);
        // The checks run in a fixed order: title, marked location, threshold text, parsed
        // threshold, then service. The first failure shows its dialog and keeps the screen open.
        // Only a successful remote call reaches finish.
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                final EditText titleField = (EditText) findViewById(R.id.location_reminder_title);
                final String title = titleField.getText().toString();

                if (title.length() == 0) {
                    showDialog(DIALOG_EMPTY_TITLE);
                } else if (!LocationReminder.this.overlay.hasLocation()) {
                    showDialog(DIALOG_LOCATION_MISSING);
                } else {
                    final EditText thresholdMeterField = (EditText) findViewById(R.id.location_reminder_threshold_meter);
                    final String thresholdMeterValue = thresholdMeterField.getText().toString();

                    if (thresholdMeterValue.length() == 0) {
                        showDialog(DIALOG_INCORRECT_THRESHOLD);
                    } else {
                        final int thresholdMeter;

                        try {
                            // Only an optional sign followed by digits within int range parses.
                            // For example, "250" gives 250, while "2.5" or "99999999999" land in
                            // the catch and show the threshold dialog.
                            thresholdMeter = Integer.parseInt(thresholdMeterValue);
                        } catch (final NumberFormatException e) {
                            showDialog(DIALOG_INCORRECT_THRESHOLD);
                            return;
                        }

                        // The service is null again after onServiceDisconnected. Saving then
                        // reports the database problem instead of calling a dead binder.
                        if (LocationReminder.this.service == null) {
                            showDialog(DIALOG_DATABASE_PROBLEM);
                        } else {
                            try {
                                // The reminder extra decides the mode. With it, the save is an
                                // update. Without it, a new reminder is added.
                                if (getIntent().hasExtra(REMINDER)) {
                                    final LReminder pattern = getIntent().getParcelableExtra(REMINDER);

                                    // The update keeps the id and triggered flag from the passed
                                    // reminder. The name, the overlay coordinates (already in
                                    // microdegrees) and the threshold are replaced.
                                    final LReminder reminder = new LReminder(pattern.getId(), title,
                                            LocationReminder.this.overlay.getLocation().getLatitudeE6(),
                                            LocationReminder.this.overlay.getLocation().getLongitudeE6(), thresholdMeter,
                                            pattern.isTriggered());

                                    LocationReminder.this.service.updateLocationReminder(reminder);
                                } else {
                                    final LReminder reminder = new LReminder(title,
                                            LocationReminder.this.overlay.getLocation().getLatitudeE6(),
                                            LocationReminder.this.overlay.getLocation().getLongitudeE6(), thresholdMeter);

                                    // The add path passes no id or triggered flag; the constructor
                                    // without them is used.
                                    LocationReminder.this.service.addLocationReminder(reminder);
                                }
                            } catch (final RemoteException e) {
                                Log.e(REMINDER, "Remote problems.", e);
                                showDialog(DIALOG_DATABASE_PROBLEM);
                                // Returning here skips the finish call below, so the entered data
                                // stays on screen after a failed remote call.
                                return;
                            }

                            // go back to origin activity
                            finish();
                        }
                    }
                }
            }
        });

        // Cancel closes the activity without calling the service, so nothing is stored.
        final Button cancelButton = (Button) findViewById(R.id.location_reminder_cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // go back to origin activity
                finish();
            }
        });

        // search button

        final AutoCompleteTextView searchField = (AutoCompleteTextView) findViewById(R.id.location_reminder_search);

        try {
            // If getPlaces throws, the search field gets no adapter and no item listener. The
            // search button below is still wired, so geocoding works without suggestions.
            final Place[] places = this.service.getPlaces();
            // The names are built in the same order as the places array. The click listener finds
            // the picked name there, because the position it gets is one in the filtered list.
            final String[] names = new String[places.length];

            for (int i = 0; i < places.length; i++) {
                names[i] = places[i].getName();
            }

            searchField.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, names));
            searchField.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // The chosen string is mapped back through indexOf, which returns the first
                    // match. With names ["Home", "Work", "Home"], picking either "Home" selects
                    // places[0].
                    final Place place = places[Arrays.asList(names).indexOf(parent.getItemAtPosition(position))];
                    // Picking a stored place both sets the marker and centers the map. The search
                    // button, by contrast, only moves the map.
                    LocationReminder.this.overlay.setLocation(place.getGeoPoint());
                    mapView.getController().setCenter(place.getGeoPoint());
                }
            });
        } catch (final RemoteException e) {
            Log.e(REMINDER, "Remote problem", e);
        }

        final Button searchLocationButton = (Button) findViewById(R.id.location_reminder_search_button);
        searchLocationButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // An empty search term never reaches searchLocation; the empty-search dialog is
                // shown instead.
                final String searchTerm = searchField.getText().toString();
                if (searchTerm.length() == 0) {
                    showDialog(DIALOG_EMPTY_LOCATION_SEARCH);
                } else {
                    searchLocation(searchTerm);
                }
            }
        });

        // Fill UI controls with data from reminder - if any.
        if (getIntent().hasExtra(REMINDER)) {
            // In edit mode the fields and the marker are filled from the passed reminder. The save
            // check then finds a location without the user tapping the map.
            final LReminder reminder = getIntent().getParcelableExtra(REMINDER);

            final EditText titleField = (EditText) findViewById(R.id.location_reminder_title);
            titleField.setText(reminder.getName());

            final EditText thresholdMeterField = (EditText) findViewById(R.id.location_reminder_threshold_meter);
            // The stored int threshold is written back as text. The save handler parses it again,
            // so a value like 150 round-trips unchanged.
            thresholdMeterField.setText(Integer.toString(reminder.getThresholdMeter()));

            // Setting the marker also repopulates the overlay, so the point becomes visible right
            // away.
            this.overlay.setLocation(reminder.getGeoPoint());
            mapView.getController().setCenter(reminder.getGeoPoint());
        }
    }

    /**
     * Searches a geo location by name and updates UI accordingly.
     * 
     * @param searchValue
     *        the value to search for
     */
    protected void searchLocation(final String searchValue) {

        try {
            // The base URL can be replaced through the geocode.url system property. The
            // one-argument URLEncoder.encode uses the platform default charset and turns spaces
            // into '+'. For example, "Main Street 5" becomes "address=Main+Street+5".
            final String url = System.getProperty("geocode.url", "http://maps.googleapis.com/maps/api/geocode/json")
                    + "?sensor=false&address="
                    + URLEncoder.encode(searchValue);
            final HttpGet httpGet = new HttpGet(url);
            final HttpClient httpClient = new DefaultHttpClient();

            // The request runs synchronously inside the calling click handler. A response without
            // an entity skips everything below and shows no dialog.
            final HttpResponse response = httpClient.execute(httpGet);
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                // The body is read as UTF-8 and the lines are joined without separators. This is
                // harmless for JSON, since line breaks there are only whitespace.
                final BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
                final StringBuilder builder = new StringBuilder();
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    builder.append(line);
                }
                reader.close();
                httpClient.getConnectionManager().shutdown();
                final JSONObject data = new JSONObject(builder.toString());

                // Any status string other than "OK" is treated as no result.
                if (!"OK".equals(data.getString("status"))) {
                    showDialog(DIALOG_NO_LOCATION_FOUND);
                    return;
                }

                if (!data.has("results")) {
                    showDialog(DIALOG_NO_LOCATION_FOUND);
                    return;
                }

                final JSONArray results = data.getJSONArray("results");

                if (results.length() == 0) {
                    showDialog(DIALOG_NO_LOCATION_FOUND);
                    return;
                }

                // Only the first result is used, even when the service returns several matches.
                final JSONObject result = results.getJSONObject(0);
                final JSONObject geometry = result.getJSONObject("geometry");
                final JSONObject location = geometry.getJSONObject("location");
                // The latitude and longitude are converted to microdegrees with truncation, as for
                // the last known location above.
                final GeoPoint point = new GeoPoint((int) (location.getDouble("lat") * 1e6), (int) (location
                        .getDouble("lng") * 1e6));

                final MapView mapView = (MapView) findViewById(R.id.location_reminder_map);
                // Only the view moves. The overlay marker stays where it was, so the user still
                // taps the map to choose the reminder point.
                mapView.getController().setCenter(point);

                // determine zoom factor
                int zoom = 14;
                // A more precise location type gives a closer zoom: ROOFTOP gives 17,
                // RANGE_INTERPOLATED and GEOMETRIC_CENTER give 16, and APPROXIMATE or any other
                // value keeps 14. If the key is missing, getString throws after the map was
                // already centered, and the catch below still shows the no-location dialog.
                final String locationType = geometry.getString("location_type");
                if ("ROOFTOP".equals(locationType)) {
                    zoom = 17;
                } else if ("RANGE_INTERPOLATED".equals(locationType)) {
                    zoom = 16;
                } else if ("GEOMETRIC_CENTER".equals(locationType)) {
                    zoom = 16;
                } else if ("APPROXIMATE".equals(locationType)) {
                    zoom = 14;
                }

                mapView.getController().setZoom(zoom);

            }
        } catch (final ClientProtocolException e) {
            // Every failure type is handled the same way: it is logged under the reminder tag and
            // the no-location dialog is shown. JSONException also covers missing keys such as
            // geometry or location.
            Log.e(REMINDER, "Search problem", e);
            showDialog(DIALOG_NO_LOCATION_FOUND);
        } catch (final UnsupportedEncodingException e) {
            Log.e(REMINDER, "Search problem", e);
            showDialog(DIALOG_NO_LOCATION_FOUND);
        } catch (final IllegalStateException e) {
            Log.e(REMINDER, "Search problem", e);
            showDialog(DIALOG_NO_LOCATION_FOUND);
        } catch (final IOException e) {
            Log.e(REMINDER, "Search problem", e);
            showDialog(DIALOG_NO_LOCATION_FOUND);
        } catch (final JSONException e) {
            Log.e(REMINDER, "Search problem", e);
            showDialog(DIALOG_NO_LOCATION_FOUND);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Called through the activity's managed dialog mechanism, which creates each id once and
        // then reuses the dialog. Because the dialogs are not cancelable, only their buttons close
        // them.
        final Dialog dialog;
        final Builder builder = new AlertDialog.Builder(this);

        if (id == DIALOG_EMPTY_LOCATION_SEARCH) {
            builder.setMessage(R.string.location_reminder_empty_search_term).setCancelable(false)
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });

            dialog = builder.create();
        } else if (id == DIALOG_NO_LOCATION_FOUND) {
            builder.setMessage(R.string.location_reminder_no_location).setCancelable(false)
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });

            dialog = builder.create();
        } else if (id == DIALOG_EMPTY_TITLE) {
            builder.setMessage(R.string.reminder_empty_reminder_title).setCancelable(false)
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });

            dialog = builder.create();
        } else if (id == DIALOG_LOCATION_MISSING) {
            builder.setMessage(R.string.location_reminder_missing_location).setCancelable(false)
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });

            dialog = builder.create();
        } else if (id == DIALOG_DATABASE_PROBLEM) {
            builder.setMessage(R.string.reminder_database_problem).setCancelable(false)
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });

            dialog = builder.create();
        } else if (id == DIALOG_INCORRECT_THRESHOLD) {
            builder.setMessage(R.string.location_reminder_incorrect_threshold).setCancelable(false)
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });

            dialog = builder.create();
        } else if (id == DIALOG_REQUEST_LOCATION_NAME) {
            // The name dialog is built in code as a label above a single-line text field. Since
            // the dialog instance is reused, text typed earlier is still there when it opens
            // again.
            final LinearLayout locationView = new LinearLayout(this);
            locationView.setOrientation(LinearLayout.VERTICAL);
            final TextView locationNameLabel = new TextView(this);
            locationNameLabel.setText(R.string.location_reminder_store_location_name);
            locationView.addView(locationNameLabel);
            final EditText locationNameField = new EditText(this);
            locationNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            locationNameField.setSingleLine(true);
            locationNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            locationView.addView(locationNameField);

            builder.setView(locationView).setCancelable(false)
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    final String locationName = locationNameField.getText().toString();

                    // An empty name reuses the empty-search dialog instead of a dedicated message.
                    if (locationName.length() == 0) {
                        dialog.cancel();
                        showDialog(DIALOG_EMPTY_LOCATION_SEARCH);
                    } else if ((LocationReminder.this.overlay == null)
                            || !LocationReminder.this.overlay.hasLocation()) {
                        dialog.cancel();
                        showDialog(DIALOG_LOCATION_MISSING);
                    } else {
                        // Without a service the name is dropped silently, and a remote failure is
                        // only logged. In both cases the dialog closes as if the place had been
                        // stored.
                        if (LocationReminder.this.service != null) {
                            try {
                                // The place takes its coordinates from the overlay's getCenter in
                                // microdegrees. The suggestion list built in setUpUi is not
                                // refreshed, so the new name does not appear in this activity
                                // instance.
                                final Place place = new Place(locationName, LocationReminder.this.overlay.getCenter()
                                        .getLatitudeE6(), LocationReminder.this.overlay.getCenter().getLongitudeE6());
                                LocationReminder.this.service.addPlace(place);
                            } catch (final RemoteException e) {
                                Log.e(REMINDER, "Remote problem", e);
                            }
                        }

                        dialog.cancel();
                    }
                }
            }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });
            dialog = builder.create();
        } else {
            // Unknown ids fall through to the default handling of the superclass.
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Provides the number for the incorrect threshold dialog.
     */
    private static final int DIALOG_INCORRECT_THRESHOLD = 435;

    /**
     * Provides the number for empty location search terms.
     */
    private static final int DIALOG_EMPTY_LOCATION_SEARCH = 698;

    /**
     * Provides the number for the no location found dialog.
     */
    private static final int DIALOG_NO_LOCATION_FOUND = 9800;

    /**
     * Provides the number for the empty title dialog.
     */
    private static final int DIALOG_EMPTY_TITLE = 4563;

    /**
     * Provides the number for the location missing dialog.
     */
    private static final int DIALOG_LOCATION_MISSING = 4589;

    /**
     * Provides the number for the database problem dialog.
     */
    private static final int DIALOG_DATABASE_PROBLEM = 5498;

    /**
     * The overlay to display the place to set a reminder.
     */
    private ReminderLocationOverlay overlay;

    /**
     * The corresponding overlay.
     * 
     */
    private static class ReminderLocationOverlay extends ItemizedOverlay<OverlayItem> {

        /**
         * The location to set the reminder.
         */
        private GeoPoint location = null;

        /**
         * The location should be displayed with this overlay item.
         */
        private OverlayItem overlayItem = null;

        /**
         * Creates a new overlay with the image to display.
         * 
         * @param defaultMarker
         *        the image to display
         */
        public ReminderLocationOverlay(final Drawable defaultMarker) {
            // boundCenterBottom sets the marker bounds so the bottom middle of the image sits on
            // the point. populate runs once while size is 0, so the overlay starts without items.
            super(boundCenterBottom(defaultMarker));
            populate();
        }

        /**
         * Location exists.
         * 
         * @return true if the location exists
         */
        boolean hasLocation() {
            // This drives size(), so a null location means the overlay draws nothing.
            return this.location != null;
        }

        /**
         * The location to display.
         * 
         * @return the location
         */
        public GeoPoint getLocation() {
            return this.location;
        }

        /**
         * Replaces the single item. populate makes ItemizedOverlay call size and createItem again;
         * without it the marker would not move.
         */
        public void setLocation(final GeoPoint location) {
            this.location = location;
            this.overlayItem = new OverlayItem(location, "", "");
            populate();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onTap(final GeoPoint p, final MapView mapView) {
            // Any tap on the map moves the marker there before the default item tap handling runs.
            setLocation(p);
            return super.onTap(p, mapView);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected OverlayItem createItem(final int i) {
            // The index is ignored because size never exceeds 1.
            return this.overlayItem;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int size() {
            // Returns 1 only when a location is set, which keeps createItem from being asked for
            // the null item.
            return hasLocation() ? 1 : 0;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // The inflated menu supplies the store-place entry handled in onOptionsItemSelected.
        inflater.inflate(R.menu.location_reminder_menu, menu);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean consumed = true;

        switch (item.getItemId()) {
            case R.id.menu_store_place:
                // Storing a place opens the name dialog. The dialog itself checks that a point is
                // marked and that the service is present.
                showDialog(DIALOG_REQUEST_LOCATION_NAME);
                break;
            default:
                // Items not handled here go to the superclass, and its result tells whether the
                // item was consumed.
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    /**
     * Manages the connection to the reminder service.
     * 
     */
    private class LocationReminderServiceConnection implements ServiceConnection {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            // asInterface turns the binder into the remote interface. All view wiring is started
            // here, so the UI is only wired once the service is available.
            LocationReminder.this.service = IRemoteReminder.Stub.asInterface(service);
            setUpUi();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onServiceDisconnected(final ComponentName component) {
            // Only the service reference is cleared. The wired UI stays in place; saving then
            // shows the database problem dialog, and storing a place is skipped.
            LocationReminder.this.service = null;
        }
    }
}
