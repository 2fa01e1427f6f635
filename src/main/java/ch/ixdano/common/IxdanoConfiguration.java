package ch.ixdano.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of an application's configuration: holds its shared preferences and remembers whether the
 * user has already confirmed the first usage.
 */
public class IxdanoConfiguration {

    /**
     * Name of the shared preferences that hold the configuration.
     */
    private static final String CONFIGURATION_PREFS_NAME = "ixdano_configuration";

    /**
     * Set once the user confirmed the first usage.
     */
    private static final String IN_USE = "in_use";

    private final SharedPreferences preferences;

    public IxdanoConfiguration(final Context context) {
        this.preferences = context.getSharedPreferences(CONFIGURATION_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return this.preferences;
    }

    public boolean isFirstUsage() {
        return !this.preferences.getBoolean(IN_USE, false);
    }

    public void setInUse() {
        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(IN_USE, true);
        editor.commit();
    }
}
