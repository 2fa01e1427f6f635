package ch.ixdano.reminder;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import geocode.GeocodeServer;

import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The host's part of the start, which Robolectric doesn't do by itself: it creates ReminderService
 * the way Android would and registers its binder for the intent the screens bind with. Screens
 * are then opened as Android opens them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    protected Application app;

    protected ServiceController<ReminderService> service;

    /** What a screen gets when it binds the service. */
    protected IRemoteReminder remote;

    @Before
    public void startService() throws Exception {
        // The configuration is a process-wide singleton; each test is a new process here.
        final Field instance = Configuration.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        this.app = RuntimeEnvironment.getApplication();
        this.service = Robolectric.buildService(ReminderService.class).create();
        final Intent intent = new Intent(IRemoteReminder.class.getName()).setPackage(this.app.getPackageName());
        final IBinder binder = this.service.get().onBind(intent);
        shadowOf(this.app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this.app, ReminderService.class), binder);
        this.remote = IRemoteReminder.Stub.asInterface(binder);
        // as on Android, unbinding doesn't call onServiceDisconnected
        shadowOf(this.app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @After
    public void stopService() {
        this.service.destroy();
    }

    /** Opens the screen for the intent and runs it to the front. */
    public static <T extends Activity> T open(final Class<T> screen, final Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T open(final Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Opens the screen that the given screen started last. */
    public static Activity next(final Activity from) throws ClassNotFoundException {
        final Intent intent = shadowOf(from).getNextStartedActivity();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Cuts every screen off the service, as when the service's process dies. */
    protected void loseService() {
        for (final ServiceConnection connection : shadowOf(this.app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(this.app, ReminderService.class));
        }
    }

    /** A position fix from the network provider at the given time. */
    protected void fix(final double latitude, final double longitude, final long time) {
        final Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setElapsedRealtimeNanos((SystemClock.elapsedRealtime() + time - System.currentTimeMillis()) * 1000000);
        shadowOf((LocationManager) this.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // the fix reaches the listeners through the main looper
        shadowMainLooper().idle();
    }

    /** Starts the geocoder stand-in and points the app's geocoder setting at it. */
    protected static HttpServer startGeocoder() throws IOException {
        final HttpServer server = GeocodeServer.start(0);
        System.setProperty("geocode.url", "http://127.0.0.1:" + server.getAddress().getPort()
                + "/maps/api/geocode/json");
        return server;
    }
}
