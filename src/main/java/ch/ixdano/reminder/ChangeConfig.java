/*
 * Shows a settings screen with one GPS checkbox and keeps a binding to the reminder service while
 * it is open. On save it stores the new choice in Configuration. Only if the value changed and the
 * service is bound does it ask the service to reload. Cancel just closes the screen.
 */
package ch.ixdano.reminder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import ch.ixdano.common.UiUtils;

public class ChangeConfig extends Activity {

	private ServiceConnection connection;

	private IRemoteReminder service;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.connection = new ChangeConfigServiceConnection();
		// The intent uses the interface's class name as its action and is limited to this app's
		// package. BIND_AUTO_CREATE starts the service if needed, and onDestroy releases the
		// binding.
		bindService(new Intent(IRemoteReminder.class.getName()).setPackage(getPackageName()), connection,
				BIND_AUTO_CREATE);

		setContentView(R.layout.change_config);

		// hide the ad area
		UiUtils.removeAdArea(this, R.id.change_config_content);

		updateUi();
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		super.onDestroy();
	}

	private void updateUi() {
		final CheckBox useGps = (CheckBox) findViewById(R.id.change_config_use_gps);
		useGps.setChecked(
				Configuration.getInstance().useGps());

		final Button saveButton = (Button) findViewById(
				R.id.change_config_save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final boolean useGpsValue = useGps.isChecked();
				if (Configuration.getInstance()
						.useGps() != useGpsValue) {
					Configuration.getInstance().setUseGps(
							useGpsValue);
					// If Save is tapped before onServiceConnected has run, service is still null:
					// the preference is stored but no reload is requested.
					if (service != null) {
						try {
							service.reloadService();
						} catch (RemoteException e) {
							// A failed remote call is only logged; the activity still closes
							// below.
							Log.e("reminder", "Remote problems", e);
						}
					}
				}
				finish();
			}
		});

		final Button cancelButton = (Button) findViewById(
				R.id.change_config_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class ChangeConfigServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			service = IRemoteReminder.Stub.asInterface(binder);
		}

		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	}
}
