/*
 * Runs one screen in two modes, chosen by the language extra. Without it a list of the menu's
 * languages is shown, and a click starts this same screen again with that language's code. With
 * it, every field of R.string is read by reflection, sorted by name, and looked up in English and
 * in the chosen language, filling three lists that share one index. Previous and next move that
 * index, keepTranslation copies the edit field back before any move, save or send, and next on the
 * last entry sends every non-empty translation through a share chooser.
 */
package ch.ixdano.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user translate the application's texts. The first screen lists the languages of the
 * language menu; the screen started for a language walks through the string resources, the English
 * original above the text the application has for that language, and hands the translations on as
 * plain text, one "name=text" line each.
 */
public class TranslateApplication extends IxdanoActivity {

    /**
     * Extra holding the language to translate into; without it the language list is shown.
     */
    private static final String LANGUAGE = "language";

    /**
     * Saved-state keys; onSaveInstanceState writes them only in the item mode, and setUpItems
     * reads them back after a recreate.
     */
    private static final String POSITION = "translate_position";

    private static final String TRANSLATIONS = "translate_translations";

    /**
     * The languages of the language menu, in its order, and their names.
     */
    private static final String[] LANGUAGES = {"de", "en", "hu", "fr", "pl", "es", "ca", "nl", "pt"};

    /**
     * Must stay in the same order as LANGUAGES: setUpLanguages pairs the two arrays by index, and
     * the list position of a click picks the code from LANGUAGES.
     */
    private static final int[] LANGUAGE_NAMES = {R.string.menu_language_de, R.string.menu_language_en,
            R.string.menu_language_hu, R.string.menu_language_fr, R.string.menu_language_pl,
            R.string.menu_language_es, R.string.menu_language_ca, R.string.menu_language_nl,
            R.string.menu_language_pt};

    /**
     * names, originals and translations hold the same count in the same order, so one index names
     * a resource, its English text and its edited translation.
     */
    private final List<String> names = new ArrayList<String>();

    private final List<String> originals = new ArrayList<String>();

    /**
     * Stays null in the language list mode, which onSaveInstanceState checks.
     */
    private String[] translations;

    /**
     * Index into the three lists, kept between 0 and the last entry by move.
     */
    private int position;

    /**
     * The next button's own label; on the last text it reads "done".
     */
    private CharSequence nextLabel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String language = getIntent().getStringExtra(LANGUAGE);
        if (language == null) {
            setUpLanguages();
        } else {
            setUpItems(language, savedInstanceState);
        }
    }

    private void setUpLanguages() {
        setContentView(R.layout.translate_application);

        final String[] languageNames = new String[LANGUAGES.length];
        for (int i = 0; i < LANGUAGES.length; i++) {
            languageNames[i] = getString(LANGUAGE_NAMES[i]);
        }
        final ListView languages = (ListView) findViewById(R.id.translate_application_languages);
        languages.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, languageNames));
        languages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
                // Starts a new instance for the chosen language; this list stays below it in the
                // back stack.
                startActivity(new Intent(TranslateApplication.this, TranslateApplication.class).putExtra(LANGUAGE,
                        LANGUAGES[pos]));
            }
        });
    }

    private void setUpItems(final String language, final Bundle savedInstanceState) {
        setContentView(R.layout.translate_items);

        final Resources english = resourcesFor(Locale.ENGLISH);
        final Resources translated = resourcesFor(new Locale(language));
        // Java gives no fixed order for getFields, so sorting by name makes the order the same on
        // every run; after a recreate, a saved translations array is matched to names by index and
        // depends on this.
        final Field[] fields = R.string.class.getFields();
        Arrays.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(final Field f1, final Field f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });
        final List<String> texts = new ArrayList<String>();
        for (final Field field : fields) {
            try {
                final int id = field.getInt(null);
                final String original = english.getString(id);
                // Both lookups happen before anything is added, so a resource missing in either
                // language skips the whole entry and the three lists stay aligned.
                final String text = translated.getString(id);
                this.names.add(field.getName());
                this.originals.add(original);
                // A text equal to the English one falls back to the default resources, so the
                // language has none of its own, unless it is English itself.
                texts.add("en".equals(language) || !text.equals(original) ? text : "");
            } catch (final Resources.NotFoundException e) {
                // named in R but not shipped: nothing to translate
            } catch (final IllegalAccessException e) {
                // R's fields are public
            }
        }
        this.translations = texts.toArray(new String[texts.size()]);
        if (savedInstanceState != null) {
            this.position = savedInstanceState.getInt(POSITION);
            // The saved edits replace the freshly read texts, and the position from the same
            // bundle indexes into them.
            this.translations = savedInstanceState.getStringArray(TRANSLATIONS);
        }

        ((Button) findViewById(R.id.translate_items_previous_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                move(-1);
            }
        });
        final Button nextButton = (Button) findViewById(R.id.translate_items_next_button);
        // Taken before show, which swaps in the done label on the last entry.
        this.nextLabel = nextButton.getText();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // On the last entry, next sends instead of moving; the edit field is kept first
                // because send reads only the array.
                if (TranslateApplication.this.position == TranslateApplication.this.translations.length - 1) {
                    keepTranslation();
                    send();
                } else {
                    move(1);
                }
            }
        });
        ((Button) findViewById(R.id.translate_items_cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        show();
    }

    private Resources resourcesFor(final Locale locale) {
        // A copy, so the screen's own configuration keeps its locale; the context made from it
        // returns texts for the given locale.
        final Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        return createConfigurationContext(config).getResources();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Null means the list mode, which has no edit field to keep and nothing to save.
        if (this.translations != null) {
            keepTranslation();
            outState.putInt(POSITION, this.position);
            outState.putStringArray(TRANSLATIONS, this.translations);
        }
        super.onSaveInstanceState(outState);
    }

    private void keepTranslation() {
        this.translations[this.position] = ((EditText) findViewById(R.id.translate_items_translation)).getText()
                .toString();
    }

    private void move(final int step) {
        keepTranslation();
        // Clamped: with 5 entries, next at position 4 gives min(4, 5) = 4, and previous at 0 gives
        // max(0, -1) = 0, so previous on the first entry just redraws it.
        this.position = Math.max(0, Math.min(this.translations.length - 1, this.position + step));
        show();
    }

    /**
     * Shows the text at the current position and the counts.
     */
    private void show() {
        ((TextView) findViewById(R.id.translate_items_original)).setText(this.originals.get(this.position));
        ((EditText) findViewById(R.id.translate_items_translation)).setText(this.translations[this.position]);

        // An empty string counts as untranslated; with translations "a", "" and "b" this shows 2
        // translated and 1 to translate.
        int translatedCount = 0;
        for (final String translation : this.translations) {
            if (translation.length() > 0) {
                translatedCount++;
            }
        }
        ((TextView) findViewById(R.id.translate_items_translated_count)).setText(Integer.toString(translatedCount));
        ((TextView) findViewById(R.id.translate_items_to_translate_count)).setText(Integer
                .toString(this.translations.length - translatedCount));
        ((Button) findViewById(R.id.translate_items_next_button))
                .setText(this.position == this.translations.length - 1 ? getText(R.string.button_done) : this.nextLabel);
    }

    /**
     * Hands the translations on as plain text and closes the screen.
     */
    private void send() {
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < this.translations.length; i++) {
            // Empty entries are left out; the name app_name with the text Merkzettel adds the line
            // app_name=Merkzettel.
            if (this.translations[i].length() > 0) {
                text.append(this.names.get(i)).append('=').append(this.translations[i]).append('\n');
            }
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject is the app name followed by the language code from the starting extra, such
        // as de.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getIntent().getStringExtra(LANGUAGE));
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(intent, getString(R.string.menu_translate)));
        // The screen closes right after starting the chooser; the edits are kept nowhere but in
        // the sent text.
        finish();
    }
}
