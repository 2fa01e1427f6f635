package ch.ixdano.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;
import java.util.Set;

/**
 * Base Activity that keeps a user selected language in the shared preferences, handles the language and
 * translate menu entries, saves and restores the content of text fields and checkboxes and offers a load
 * data progress dialog.
 */
public class IxdanoActivity extends Activity {

    /**
     * The Ixdano preferences name, defines the name of the shared preferences objects to hold all information.
     */
    private static final String IXDANO_PREFS_NAME = "ixdano_prefs";

    /**
     * The language option in the preferences:
     */
    private static final String LANGUAGE = "language";

    /**
     * OnCreate applies the stored language, if the user has chosen one before.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SharedPreferences settings = getSharedPreferences(IXDANO_PREFS_NAME, MODE_PRIVATE);
        // Without a stored choice the system locale stays in effect; the "en" default is then
        // never used.
        if (settings.contains(LANGUAGE)) {
            setLanguage(settings.getString(LANGUAGE, "en"));
        }
    }

    /**
     * Whenever the user changes rotation or something else that makes it necessary to restore the instance we
     * will call this method.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        final Window window = getWindow();
        if (window != null) {
            final View view = window.getDecorView();
            saveInstanceState("field", view, outState);
        }

        // Call superclass to save any view hierarchy:
        super.onSaveInstanceState(outState);
    }

    /**
     * Utility method to save the view hierarchy, which calls itself recursively, it also distinguishes
     * between different types of views.
     */
    private void saveInstanceState(final String fieldBase, final View view, final Bundle outState) {
        // Key building must match findViewByStateStoreKey: each level appends "@" plus the child
        // index, starting from "field" at the decor view.
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                saveInstanceState(fieldBase + "@" + i, group.getChildAt(i), outState);
            }
        } else if (view instanceof CheckBox) {
            // A CheckBox is a TextView too, so it is tested first.
            final CheckBox checkBox = (CheckBox) view;
            UiUtils.storeCheckbox(fieldBase, checkBox, outState);
        } else if (view instanceof TextView) {
            final TextView edit = (TextView) view;
            UiUtils.storeField(fieldBase, edit, outState);
        }
    }

    /**
     * Restore all values in the views which were saved via this Activity.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        final Set<String> keys = savedInstanceState.keySet();
        // The bundle also holds keys written by the superclass; they either fail to resolve to a
        // view or resolve to a view type that is not restored, so they are left alone.
        for (final String key : keys) {
            try {
                final View view = findViewByStateStoreKey(key);
                if (view != null) {
                    // Only editable fields are written back, although every TextView was stored on
                    // save.
                    if (view instanceof EditText) {
                        final EditText edit = (EditText) view;
                        UiUtils.restoreField(key, edit, savedInstanceState);
                    } else if (view instanceof CheckBox) {
                        final CheckBox checkBox = (CheckBox) view;
                        UiUtils.restoreCheckbox(key, checkBox, savedInstanceState);
                    }
                }
            } catch (final NumberFormatException nfe) {
                // not one of our keys to restore
            }
        }
    }

    /**
     * Find a view via the key for restoring the state. The key holds the child positions, separated by "@",
     * from the decor view down to the view.
     */
    private View findViewByStateStoreKey(final String restoreKey) {
        final Window window = getWindow();
        if (window != null) {
            // Keys have the form "field@2@0@1": element 0 is the prefix and is skipped, each later
            // number picks a child index below the decor view (child 2, then its child 0, then its
            // child 1).
            final String[] elements = restoreKey.split("@");
            View view = window.getDecorView();

            // A key without "@" never enters this loop and yields the decor view itself, which is
            // a ViewGroup and so is never restored.
            for (int i = 1; i < elements.length; i++) {
                try {
                    final int pos = Integer.parseInt(elements[i]);
                    if (view instanceof ViewGroup) {
                        final ViewGroup group = (ViewGroup) view;
                        // An index out of range, for instance after the layout changed between
                        // save and restore, drops this key instead of restoring into a different
                        // view.
                        if ((pos >= 0) && (pos < group.getChildCount())) {
                            view = group.getChildAt(pos);
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } catch (final NumberFormatException e) {
                    return null;
                }
            }

            return view;
        }
        return null;
    }

    /**
     * Handles the translate and language menu entries. Your implementation should return if this method
     * returns true. If it returns false you should handle the menu item.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;

        if (R.id.menu_translate == item.getItemId()) {
            // the user wants to translate, so open the translation activity:
            startActivity(new Intent(this, TranslateApplication.class));
        } else {
            if (R.id.menu_language_de == item.getItemId()) {
                updateLanguage("de");
            } else if (R.id.menu_language_en == item.getItemId()) {
                updateLanguage("en");
            } else if (R.id.menu_language_hu == item.getItemId()) {
                updateLanguage("hu");
            } else if (R.id.menu_language_fr == item.getItemId()) {
                updateLanguage("fr");
            } else if (R.id.menu_language_pl == item.getItemId()) {
                updateLanguage("pl");
            } else if (R.id.menu_language_es == item.getItemId()) {
                updateLanguage("es");
            } else if (R.id.menu_language_ca == item.getItemId()) {
                updateLanguage("ca");
            } else if (R.id.menu_language_nl == item.getItemId()) {
                updateLanguage("nl");
            } else if (R.id.menu_language_pt == item.getItemId()) {
                updateLanguage("pt");
            } else {
                handled = false;
            }
        }

        return handled;
    }

    /**
     * private method to update the language via string shortcut. The language will be directly changed in the
     * activity after updating the shared preferences. We will re-start the activity.
     * 
     * @param lang
     *            The shortcut of the locale, like "de" for Deutsch or "en" for English.
     */
    private void updateLanguage(final String lang) {

        // store selected language
        final SharedPreferences settings = getSharedPreferences(IXDANO_PREFS_NAME, MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(LANGUAGE, lang);
        // commit writes synchronously, so the restarted activity reads the new value in onCreate.
        editor.commit();

        // load the selected language and translations
        setLanguage(lang);
        // Restarting with the same intent rebuilds all views so they load their strings in the new
        // locale.
        final Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Sets the language of the base context, it will not cause a re-start of the activity.
     * 
     * @param lang
     *            The shortcut of the locale, like "de" or "en".
     */
    public void setLanguage(final String lang) {

        // set default locale
        final Locale locale = new Locale(lang);
        // This changes the default locale for the whole process, not only for this activity.
        Locale.setDefault(locale);
        // use new locale for all the views, activities etc
        final Configuration config = new Configuration();
        config.locale = locale;
        // store change in base context
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Get the saved locale from the preferences.
     * 
     * @return The stored Locale, "en" if none was stored.
     */
    public Locale getLanguage() {
        final SharedPreferences settings = getSharedPreferences(IXDANO_PREFS_NAME, MODE_PRIVATE);
        // Falls back to "en" when nothing was stored, even if the device runs in another locale.
        return new Locale(settings.getString(LANGUAGE, "en"));
    }

    /**
     * Id of the load data progress dialog. Show it with showLoadDialog() and close it with closeLoadDialog().
     */
    public static final int DIALOG_LOAD_DATA = 80345;

    /**
     * Creates the load data dialog for showLoadDialog(); other ids go to the superclass. The
     * dialog is indeterminate and has an empty title.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        if (id == DIALOG_LOAD_DATA) {
            // We will default to the load data message
            return ProgressDialog.show(this, "", getString(R.string.load_data), true);
        }
        // else we will not handle the message here
        return super.onCreateDialog(id);
    }

    /**
     * Show the load dialog.
     */
    protected void showLoadDialog() {
        // Subclasses must not use DIALOG_LOAD_DATA for their own dialogs, or this id is shared.
        showDialog(DIALOG_LOAD_DATA);
    }

    /**
     * Close the load dialog again.
     */
    protected void closeLoadDialog() {
        try {
            // removeDialog drops the cached dialog, so the next showLoadDialog() creates a new
            // one. Any exception here is ignored, so closing is best effort.
            removeDialog(DIALOG_LOAD_DATA);
        } catch (final Exception e) {
            // if this does not work it is fine:
        }
    }
}
