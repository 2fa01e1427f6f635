/*
 * Keeps one process-wide Configuration that reads and writes the last-access time and the GPS flag
 * in the superclass's preferences, committing each change as soon as it is set.
 */
package ch.ixdano.reminder;

import android.content.Context;
import android.content.SharedPreferences;

import ch.ixdano.common.IxdanoConfiguration;

import java.util.Date;

public class Configuration extends IxdanoConfiguration {
	
	private static Configuration instance;
	
	public static void initInstance(Context context) {
		// Later calls keep the first instance, so only the first context passed in is used.
		if (instance == null) {
			instance = new Configuration(context);
		}
	}
	
	public static Configuration getInstance() {
		// Returns null until initInstance has been called.
		return instance;
	}

	private Configuration(Context context) {
		super(context);
	}

	private static final String LAST_ACCESS = "last_access";
	private static final String USE_GPS = "use_gps";

	public Date getLastAccess() {
		// With no stored value the default 0 yields a Date at the epoch.
		return new Date(getPreferences().getLong(LAST_ACCESS, 0));
	}
	
	public void updateLastAccess(Date lastAccess) {
		final SharedPreferences.Editor editor = getPreferences().edit();
		editor.putLong(LAST_ACCESS, lastAccess.getTime());
		editor.commit();
	}
	
	public boolean useGps() {
		// Defaults to false when the flag was never saved.
		return getPreferences().getBoolean(USE_GPS, false);
	}
	
	public void setUseGps(boolean gps) {
		final SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean(USE_GPS, gps);
		editor.commit();
	}

}
