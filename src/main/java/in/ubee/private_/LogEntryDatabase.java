/*
 * Appends timestamped diagnostic messages to a one-table SQLite store, and first echoes each
 * message to the debug log. Every caller shares one helper. addEntry opens the database through
 * the parent's openDatabase and always pairs a successful open with releaseDatabase.
 */
package in.ubee.private_;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Verbose diagnostic log of the ad background work (receiver actions, geofencing, notifications):
 * timestamped lines in a small SQLite store.
 */
public final class LogEntryDatabase extends TimedDatabaseHelper {

    private static final String NAME = "log_entries";
    private static final String TABLE = "entries";
    /**
     * Built lazily under the class lock and then kept for the life of the process.
     */
    private static LogEntryDatabase instance;

    private LogEntryDatabase(Context context) {
        // The application context keeps the shared helper from holding on to an Activity or other
        // short-lived context.
        super(context.getApplicationContext(), NAME, null, 1, null);
    }

    private static synchronized LogEntryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LogEntryDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (time INTEGER NOT NULL, message TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void addEntry(Context context, String message) {
        LogHelper.debug("LogEntry", message);
        LogEntryDatabase helper = getInstance(context);
        SQLiteDatabase db = helper.openDatabase();
        // When openDatabase returns null, the message reaches only the debug log and nothing is
        // stored.
        if (db != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("time", System.currentTimeMillis());
                values.put("message", message);
                db.insert(TABLE, null, values);
            } finally {
                // The release runs in finally, so a throwing insert still releases the open
                // database.
                helper.releaseDatabase();
            }
        }
    }
}
