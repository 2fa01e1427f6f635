package ch.ixdano.reminder;

/**
 * Provides constant references to all resources.
 * 
 */
public final class R {
    /** Provides resource references to all attributes. */
    public static final class attr {
    }

    /** Provides resource references to all drawables. */
    public static final class drawable {
        public static final int bg = 0x7f020000;

        public static final int date = 0x7f020001;

        public static final int default_app_icon = 0x7f020002;

        public static final int dish_picker = 0x7f020003;

        public static final int ic_location_reminder = 0x7f020004;

        public static final int ic_menu_add_location = 0x7f020005;

        public static final int ic_menu_add_time = 0x7f020006;

        public static final int ic_menu_config = 0x7f020007;

        public static final int ic_menu_language = 0x7f020008;

        public static final int ic_reminder_triggered = 0x7f020009;

        public static final int ic_time_reminder = 0x7f02000a;

        public static final int icon = 0x7f02000b;

        public static final int install = 0x7f02000c;

        public static final int notification = 0x7f02000d;

        public static final int personal_library = 0x7f02000e;

        public static final int reminder = 0x7f02000f;

        public static final int reminder_position = 0x7f020010;

        public static final int shopping_card = 0x7f020011;

        public static final int sudoku = 0x7f020012;

        public static final int youtube_notifier = 0x7f020013;
    }

    /** Provides resource references to all id's. */
    public static final class id {
        public static final int ad = 0x7f070004;

        public static final int change_config_cancel_button = 0x7f070003;

        public static final int change_config_content = 0x7f070000;

        public static final int change_config_save_button = 0x7f070002;

        public static final int change_config_use_gps = 0x7f070001;

        public static final int location_reminder_cancel_button = 0x7f07000c;

        public static final int location_reminder_content = 0x7f070005;

        public static final int location_reminder_map = 0x7f070009;

        public static final int location_reminder_save_button = 0x7f07000b;

        public static final int location_reminder_search = 0x7f070007;

        public static final int location_reminder_search_button = 0x7f070008;

        public static final int location_reminder_threshold_meter = 0x7f07000a;

        public static final int location_reminder_title = 0x7f070006;

        public static final int menu_add_location = 0x7f070021;

        public static final int menu_add_time = 0x7f070022;

        public static final int menu_config = 0x7f070023;

        public static final int menu_language = 0x7f070024;

        public static final int menu_language_ca = 0x7f070029;

        public static final int menu_language_de = 0x7f070026;

        public static final int menu_language_en = 0x7f070025;

        public static final int menu_language_es = 0x7f070027;

        public static final int menu_language_fr = 0x7f07002a;

        public static final int menu_language_hu = 0x7f07002b;

        public static final int menu_language_nl = 0x7f07002c;

        public static final int menu_language_pl = 0x7f07002d;

        public static final int menu_language_pt = 0x7f07002e;

        public static final int menu_store_place = 0x7f070020;

        public static final int menu_translate = 0x7f070028;

        public static final int reminder_entry_title = 0x7f07000f;

        public static final int reminder_entry_trigger_icon = 0x7f07000e;

        public static final int reminder_entry_type_icon = 0x7f07000d;

        public static final int reminders_content = 0x7f070010;

        public static final int reminders_results = 0x7f070011;

        public static final int time_reminder_cancel_button = 0x7f070017;

        public static final int time_reminder_content = 0x7f070012;

        public static final int time_reminder_date = 0x7f070014;

        public static final int time_reminder_pick_date = 0x7f070015;

        public static final int time_reminder_save_button = 0x7f070016;

        public static final int time_reminder_title = 0x7f070013;

        public static final int translate_application_languages = 0x7f070018;

        public static final int translate_items_cancel_button = 0x7f07001f;

        public static final int translate_items_next_button = 0x7f07001e;

        public static final int translate_items_original = 0x7f07001b;

        public static final int translate_items_previous_button = 0x7f07001d;

        public static final int translate_items_to_translate_count = 0x7f07001a;

        public static final int translate_items_translated_count = 0x7f070019;

        public static final int translate_items_translation = 0x7f07001c;
    }

    /** Provides resource references to all layouts. */
    public static final class layout {
        public static final int change_config = 0x7f030000;

        public static final int location_reminder = 0x7f030001;

        public static final int reminder_entry = 0x7f030002;

        public static final int reminders = 0x7f030003;

        public static final int time_reminder = 0x7f030004;

        public static final int translate_application = 0x7f030005;

        public static final int translate_items = 0x7f030006;
    }

    /** Provides resource references to all menus. */
    public static final class menu {
        public static final int location_reminder_menu = 0x7f060000;

        public static final int menu = 0x7f060001;

        public static final int menu_pattern = 0x7f060002;
    }

    /** Provides resource references to resources in the raw directory. */
    public static final class raw {
        public static final int application = 0x7f040000;
    }

    /** Provides resource references to all strings. */
    public static final class string {
        public static final int app_name = 0x7f050011;

        public static final int button_cancel = 0x7f05000d;

        public static final int button_done = 0x7f05000e;

        public static final int button_no = 0x7f050010;

        public static final int button_ok = 0x7f05000c;

        public static final int button_save = 0x7f050012;

        public static final int button_yes = 0x7f05000f;

        public static final int change_config_use_gps = 0x7f05002c;

        public static final int change_config_use_gps_warning = 0x7f05002d;

        public static final int load_data = 0x7f05000b;

        public static final int location_reminder_empty_search_term = 0x7f05001c;

        public static final int location_reminder_incorrect_threshold = 0x7f050020;

        public static final int location_reminder_missing_location = 0x7f05001e;

        public static final int location_reminder_no_location = 0x7f05001d;

        public static final int location_reminder_search = 0x7f05001a;

        public static final int location_reminder_search_button = 0x7f05001b;

        public static final int location_reminder_store_location_name = 0x7f050021;

        public static final int location_reminder_threshold_meter = 0x7f05001f;

        public static final int market_description = 0x7f05002b;

        public static final int market_title = 0x7f05002a;

        public static final int menu_add_location = 0x7f050026;

        public static final int menu_add_time = 0x7f050027;

        public static final int menu_config = 0x7f050028;

        public static final int menu_language = 0x7f050000;

        public static final int menu_language_ca = 0x7f050001;

        public static final int menu_language_de = 0x7f050003;

        public static final int menu_language_en = 0x7f050002;

        public static final int menu_language_es = 0x7f050007;

        public static final int menu_language_fr = 0x7f050005;

        public static final int menu_language_hu = 0x7f050004;

        public static final int menu_language_nl = 0x7f050008;

        public static final int menu_language_pl = 0x7f050006;

        public static final int menu_language_pt = 0x7f050009;

        public static final int menu_store_place = 0x7f050029;

        public static final int menu_translate = 0x7f05000a;

        public static final int notification_message = 0x7f050025;

        public static final int notification_title = 0x7f050024;

        public static final int reminder_database_problem = 0x7f050019;

        public static final int reminder_empty_reminder_title = 0x7f050018;

        public static final int reminder_title = 0x7f050017;

        public static final int reminders_edit_item = 0x7f050016;

        public static final int reminders_first_usage = 0x7f050013;

        public static final int reminders_pick_action = 0x7f050014;

        public static final int reminders_remove_item = 0x7f050015;

        public static final int time_reminder_date = 0x7f050022;

        public static final int time_reminder_invalid_date = 0x7f050023;
    }
}
