/*
 * Stores location reminders, time reminders and places in three SQLite tables, where reminder rows
 * carry a nullable done column. A null done means not yet triggered; otherwise it holds the
 * millisecond time written when the reminder was marked. The two reminder queries take a minimum
 * time and return untriggered rows plus rows whose done stamp is at or after it. Writes clear
 * done, and only the mark methods set it. All statements are compiled once in the constructor and
 * rebound on every call.
 */
package ch.ixdano.reminder;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SQLite persistence for reminders and places. Each compiled statement is a shared field, so the
 * methods that bind and execute one are synchronized.
 */
public class ReminderStore {
	/**
	 * Opens the database file "db.reminders". SQLiteOpenHelper calls onCreate for a new file and
	 * onUpgrade when the stored version is lower than DATABASE_VERSION.
	 */
	private static class ReminderStoreOpenHelper extends SQLiteOpenHelper {
		public ReminderStoreOpenHelper(Context context) {
			super(context, "db.reminders", null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.w("reminder", "Create database.");

			// Each reminder table has its own INTEGER PRIMARY KEY, so ids are assigned per table.
			// done is the only nullable column.
			db.execSQL("CREATE TABLE " + LOCATION_REMINDER_TABLE + " (" + LRT_ID
					+ " INTEGER PRIMARY KEY, " + LRT_NAME + " TEXT NOT NULL, "
					+ LRT_LATITUDE + " DOUBLE NOT NULL, " + LRT_LONGITUDE + " DOUBLE NOT NULL, "
					+ LRT_THRESHOLD_METER + " INTEGER NOT NULL, "+ LRT_DONE + " LONG NULL"
					+ ");");

			// The date column holds Date.getTime() milliseconds, as written by addTimeReminder and
			// read back by getTimeReminders.
			db.execSQL("CREATE TABLE " + TIME_REMINDER_TABLE + " ("
					+ TRT_ID + " INTEGER PRIMARY KEY, "
					+ TRT_NAME + " TEXT NOT NULL, "
					+ TRT_DATE + " LONG NOT NULL, "
					+ TRT_DONE + " LONG NULL"
					+ ");");

			db.execSQL("CREATE TABLE " + PLACE_TABLE + " ("
					+ PT_ID + " INTEGER PRIMARY KEY, "
					+ PT_NAME + " TEXT NOT NULL, "
					+ PT_LATITUDE + " DOUBLE NOT NULL, "
					+ PT_LONGITUDE + " DOUBLE NOT NULL"
					+ ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("reminder", "Upgrading database from "+oldVersion+" to "+newVersion);
	        // For the one upgrade that can occur while DATABASE_VERSION is 2 (oldVersion 1,
	        // newVersion 2), the condition holds. Only the places table is created; the reminder
	        // tables are left as they are.
	        if (oldVersion <= 1 || newVersion > 1) {
				db.execSQL("CREATE TABLE " + PLACE_TABLE + " ("
						+ PT_ID + " INTEGER PRIMARY KEY, "
						+ PT_NAME + " TEXT NOT NULL, "
						+ PT_LATITUDE + " DOUBLE NOT NULL, "
						+ PT_LONGITUDE + " DOUBLE NOT NULL"
						+ ");");
	        }
		}
	}

	/**
	 * Raising this value makes existing databases go through onUpgrade the next time they are
	 * opened.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String LOCATION_REMINDER_TABLE = "location_reminders";
	private static final String TIME_REMINDER_TABLE = "time_reminders";
	private static final String PLACE_TABLE = "places";

	/**
	 * All three tables use the same column names, so each constant group is only valid with its
	 * own table.
	 */
	private static final String LRT_ID = "id";
	private static final String LRT_NAME = "name";
	private static final String LRT_LATITUDE = "latitude";
	private static final String LRT_LONGITUDE = "longitude";
	private static final String LRT_THRESHOLD_METER = "threshold_meter";
	private static final String LRT_DONE = "done";

	private static final String TRT_ID = "id";
	private static final String TRT_NAME = "name";
	private static final String TRT_DATE = "date";
	private static final String TRT_DONE = "done";

	private static final String PT_ID = "id";
	private static final String PT_NAME = "name";
	private static final String PT_LATITUDE = "latitude";
	private static final String PT_LONGITUDE = "longitude";

	private SQLiteDatabase db;
	private SQLiteStatement addLocationReminderStatement;
	private SQLiteStatement updateLocationReminderStatement;
	private SQLiteStatement deleteLocationReminderStatement;
	private SQLiteStatement markLocationReminderTriggeredStatement;

	private SQLiteStatement addTimeReminderStatement;
	private SQLiteStatement updateTimeReminderStatement;
	private SQLiteStatement deleteTimeReminderStatement;
	private SQLiteStatement markTimeReminderTriggeredStatement;

	private SQLiteStatement addPlaceStatement;
	
	public ReminderStore(Context context) {
		ReminderStoreOpenHelper openHelper = new ReminderStoreOpenHelper(context);
		// The first call creates or upgrades the file. The statements below depend on the
		// resulting schema.
		db = openHelper.getWritableDatabase();

		// The id column is left out so SQLite assigns it. executeInsert then returns that row id,
		// or -1 if the insert fails.
		addLocationReminderStatement = db.compileStatement("INSERT INTO "
				+ LOCATION_REMINDER_TABLE + "(" + LRT_NAME + ", " + LRT_LATITUDE
				+ ", " + LRT_LONGITUDE + ", " + LRT_THRESHOLD_METER + ", " + LRT_DONE
				+ ") values (?, ?, ?, ?, ?)");

		// Bind indexes follow the placeholder order here: 1 name, 2 latitude, 3 longitude, 4
		// threshold, 5 done, 6 id.
		updateLocationReminderStatement = db.compileStatement("UPDATE "
				+ LOCATION_REMINDER_TABLE + " SET " + LRT_NAME + " = ? , "
				+ LRT_LATITUDE + " = ? , " + LRT_LONGITUDE + " = ? , "
				+ LRT_THRESHOLD_METER + " = ? , " + LRT_DONE + " = ? WHERE " + LRT_ID + " = ?");

		deleteLocationReminderStatement = db.compileStatement("DELETE FROM "
				+ LOCATION_REMINDER_TABLE + " WHERE " + LRT_ID + " = ?");

		// Changes only done, so marking leaves the other fields untouched.
		markLocationReminderTriggeredStatement = db.compileStatement("UPDATE "
				+ LOCATION_REMINDER_TABLE + " SET " + LRT_DONE + " = ? WHERE " + LRT_ID + " = ?");

		addTimeReminderStatement = db.compileStatement("INSERT INTO "
				+ TIME_REMINDER_TABLE + "(" + TRT_NAME + ", " + TRT_DATE
				+ ", " + TRT_DONE
				+ ") values (?, ?, ?)");

		updateTimeReminderStatement = db.compileStatement("UPDATE "
				+ TIME_REMINDER_TABLE + " SET " + TRT_NAME + " = ? , "
				+ TRT_DATE + " = ? , " + TRT_DONE + " = ? WHERE " + TRT_ID + " = ?");

		deleteTimeReminderStatement = db.compileStatement("DELETE FROM "
				+ TIME_REMINDER_TABLE + " WHERE " + TRT_ID + " = ?");

		markTimeReminderTriggeredStatement = db.compileStatement("UPDATE "
				+ TIME_REMINDER_TABLE + " SET " + TRT_DONE + " = ? WHERE " + TRT_ID + " = ?");

		addPlaceStatement = db.compileStatement("INSERT INTO "
				+ PLACE_TABLE + "(" + PT_NAME + ", " + PT_LATITUDE
				+ ", " + PT_LONGITUDE
				+ ") values (?, ?, ?)");
	}
	
	/**
	 * The filter treats min as a cut-off on done. With a done of 1000, a min of 2000 drops the row
	 * and a min of 500 keeps it. Rows with a null done are always kept. Results are sorted by
	 * name.
	 */
	public LReminder[] getLocationReminders(Date min) {
		List<LReminder> reminders = new ArrayList<LReminder>();
		Cursor rsc = db.query(LOCATION_REMINDER_TABLE, new String[] {
				LRT_ID, LRT_NAME, LRT_LATITUDE, LRT_LONGITUDE, LRT_THRESHOLD_METER, LRT_DONE }, 
				LRT_DONE+" IS NULL OR "+LRT_DONE+" >= ?", new String[] { Long.toString(min.getTime()) }, null, null, 
				LRT_NAME + " asc");
		// moveToFirst is false on an empty result, and an empty array is returned.
		if (rsc.moveToFirst()) {
			do {
				// Column indexes follow the projection order given in the query.
				long id = rsc.getLong(0);
				String name = rsc.getString(1);
				double latitude = rsc.getDouble(2);
				double longitude = rsc.getDouble(3);
				int thresholdMeter = rsc.getInt(4);
				// The triggered flag only records whether a done stamp exists; the stamp itself is
				// not returned.
				boolean triggered = !rsc.isNull(5);
				
				reminders.add(new LReminder(id, name, latitude, longitude, thresholdMeter, triggered));
			} while (rsc.moveToNext());
		}
		if (!rsc.isClosed()) {
			rsc.close();
		}
		return reminders.toArray(new LReminder[reminders.size()]);
	}

	public TReminder[] getTimeReminders(Date min) {
		List<TReminder> reminders = new ArrayList<TReminder>();
		Cursor rsc = db.query(TIME_REMINDER_TABLE, new String[] {
				TRT_ID, TRT_NAME, TRT_DATE, TRT_DONE },
				TRT_DONE+" IS NULL OR "+TRT_DONE+" >= ?", new String[] { Long.toString(min.getTime()) }, null, null, 
				TRT_NAME + " asc");
		if (rsc.moveToFirst()) {
			do {
				long id = rsc.getLong(0);
				String name = rsc.getString(1);
				Date date = new Date(rsc.getLong(2));
				boolean triggered = !rsc.isNull(3);
				
				reminders.add(new TReminder(id, name, date, triggered));
			} while (rsc.moveToNext());
		}
		if (!rsc.isClosed()) {
			rsc.close();
		}
		return reminders.toArray(new TReminder[reminders.size()]);
	}

	public synchronized long addLocationReminder(LReminder reminder) {
		addLocationReminderStatement.bindString(1, reminder.getName());
		addLocationReminderStatement.bindDouble(2, reminder.getLatitude());
		addLocationReminderStatement.bindDouble(3, reminder.getLongitude());
		addLocationReminderStatement.bindLong(4, reminder.getThresholdMeter());
		// New reminders always start untriggered, whatever the flag on the passed object says.
		addLocationReminderStatement.bindNull(5);
		return addLocationReminderStatement.executeInsert();
	}
	
	public synchronized void updateLocationReminder(LReminder reminder) {
		updateLocationReminderStatement.bindString(1, reminder.getName());
		updateLocationReminderStatement.bindDouble(2, reminder.getLatitude());
		updateLocationReminderStatement.bindDouble(3, reminder.getLongitude());
		updateLocationReminderStatement.bindLong(4, reminder.getThresholdMeter());
		// Editing clears done, so an edited reminder counts as untriggered in the table again and
		// is returned by later queries.
		updateLocationReminderStatement.bindNull(5);
		updateLocationReminderStatement.bindLong(6, reminder.getId());
		// An id that matches no row changes nothing and raises no error.
		updateLocationReminderStatement.execute();
	}
	
	public synchronized void deleteLocationReminder(LReminder reminder) {
		deleteLocationReminderStatement.bindLong(1, reminder.getId());
		deleteLocationReminderStatement.execute();
	}
	
	public synchronized long addTimeReminder(TReminder reminder) {
		addTimeReminderStatement.bindString(1, reminder.getName());
		// The date must be non-null, since getTime is called on it directly.
		addTimeReminderStatement.bindLong(2, reminder.getDate().getTime());
		addTimeReminderStatement.bindNull(3);
		return addTimeReminderStatement.executeInsert();
	}
	
	public synchronized void updateTimeReminder(TReminder reminder) {
		updateTimeReminderStatement.bindString(1, reminder.getName());
		updateTimeReminderStatement.bindLong(2, reminder.getDate().getTime());
		updateTimeReminderStatement.bindNull(3);
		updateTimeReminderStatement.bindLong(4, reminder.getId());
		updateTimeReminderStatement.execute();
	}
	
	public synchronized void deleteTimeReminder(TReminder reminder) {
		deleteTimeReminderStatement.bindLong(1, reminder.getId());
		deleteTimeReminderStatement.execute();
	}

	public synchronized void markReminderAsTriggered(LReminder reminder) {
		// The stamp is the current time, which is what lets the queries separate reminders
		// triggered before a given moment.
		markLocationReminderTriggeredStatement.bindLong(1, (new Date()).getTime());
		markLocationReminderTriggeredStatement.bindLong(2, reminder.getId());
		markLocationReminderTriggeredStatement.execute();
	}
	
	public synchronized void markReminderAsTriggered(TReminder reminder) {
		markTimeReminderTriggeredStatement.bindLong(1, (new Date()).getTime());
		markTimeReminderTriggeredStatement.bindLong(2, reminder.getId());
		markTimeReminderTriggeredStatement.execute();
	}

	public synchronized long addPlace(Place place) {
		addPlaceStatement.bindString(1, place.getName());
		addPlaceStatement.bindDouble(2, place.getLatitude());
		addPlaceStatement.bindDouble(3, place.getLongitude());
		return addPlaceStatement.executeInsert();
	}

	/**
	 * No filter is applied and the id is not selected, so Place objects come back without ids,
	 * ordered by name.
	 */
	public Place[] getPlaces() {
		List<Place> places = new ArrayList<Place>();
		Cursor rsc = db.query(PLACE_TABLE, new String[] {
				PT_NAME, PT_LATITUDE, PT_LONGITUDE },
				null, null, null, null, 
				PT_NAME + " asc");
		if (rsc.moveToFirst()) {
			do {
				String name = rsc.getString(0);
				double latitude = rsc.getDouble(1);
				double longitude = rsc.getDouble(2);
				
				places.add(new Place(name, latitude, longitude));
			} while (rsc.moveToNext());
		}
		if (!rsc.isClosed()) {
			rsc.close();
		}
		return places.toArray(new Place[places.size()]);
	}
}
