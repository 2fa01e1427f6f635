package ch.ixdano.reminder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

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
}
