package ch.ixdano.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Helpers shared by the screens: keeping field contents in a Bundle across a recreate and
 * removing the ad area from a screen.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Stores the text of the field under the given key.
     */
    public static void storeField(final String key, final TextView field, final Bundle outState) {
        outState.putString(key, field.getText().toString());
    }

    /**
     * Writes the text stored under the given key back into the field.
     */
    public static void restoreField(final String key, final EditText field, final Bundle savedState) {
        field.setText(savedState.getString(key));
    }

    /**
     * Stores the checked state of the checkbox under the given key.
     */
    public static void storeCheckbox(final String key, final CheckBox checkBox, final Bundle outState) {
        outState.putBoolean(key, checkBox.isChecked());
    }

    /**
     * Sets the checkbox to the checked state stored under the given key.
     */
    public static void restoreCheckbox(final String key, final CheckBox checkBox, final Bundle savedState) {
        checkBox.setChecked(savedState.getBoolean(key));
    }

    /**
     * Removes the view with the id "ad" from the content view of the screen.
     */
    public static void removeAdArea(final Activity activity, final int contentId) {
        final ViewGroup content = (ViewGroup) activity.findViewById(contentId);
        final View ad = content.findViewById(R.id.ad);
        if (ad != null) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
    }
}
