/*
 * Stand-in for the Google Maps add-on's MapActivity, which no registry serves: a plain Activity
 * that asks its subclass whether routes are shown.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
