package in.ubee.private_;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import in.ubee.api.UbeeOptions;

import java.util.List;

/**
 * Base database for analytics and error types storage and backup.
 *
 */
abstract class EventDatabase extends TimedDatabaseHelper {

    /**
     * Tag for logging
     *
     */
    private static final String TAG = LogHelper.tagFor(EventDatabase.class);

    /**
     * If the given database object is enabled.
     *
     */
    private boolean enabled = true;

    /**
     * Build an error database on the internal sqlite storage.
     *
     * @param context  the application context
     * @param name     the database name
     * @param notifier the exception notifier
     */
    protected EventDatabase(Context context, String name, Thread.UncaughtExceptionHandler notifier) {
        // The schema version is 5. Raising it triggers onUpgrade, which drops every stored error.
        super(context, name, null, 5, notifier);
    }

    /**
     * Replaces spaces and tabs with underscores. The tag must not be null, or replace throws.
     */
    protected static String sanitizeTag(String tag) {
        return tag.replace(' ', '_')
                .replace('\t', '_');
    }

    /**
     * Insert a new error on the internal database.
     *
     * @param context      the application context
     * @param errorTag     a tag identifying the error, ideally a class or module name
     * @param errorMessage error message
     * @param stacktrace   stacktrace associated to the error
     * @return the row id code
     */
    synchronized long insertError(Context context, String errorTag, String errorMessage, String stacktrace) {
        long rowId = -1;
        if (enabled) {
            try {
                ContentValues values = new ContentValues();
                // The date is stored in epoch milliseconds.
                values.put("date", System.currentTimeMillis());
                values.put("tag", errorTag);
                values.put("error", errorMessage);
                values.put("stacktrace", stacktrace);
                // dev is set only in the development environment. Otherwise the column stays null,
                // not 0.
                if (UbeeOptions.getInstance(context).isDevelopmentEnvironment()) {
                    values.put("dev", 1);
                }
                SQLiteDatabase database = openDatabase();
                if (database != null) {
                    // SQLiteDatabase.insert returns -1 on failure, which is also the value
                    // returned when the store is disabled or the database cannot be opened.
                    rowId = database.insert("error", null, values);
                    releaseDatabase();
                }
            } catch (Throwable t) {
                reportError(t);
            }
        }
        return rowId;
    }

    /**
     * @param context the application context
     * @return a list with all the errors stored in the internal database
     */
    synchronized IdValueList fetchAllErrors(Context context) {
        // A limit of zero or less means no LIMIT clause, so every row is returned.
        return fetchErrors(context, -1);
    }

    /**
     * Loads entries from the error table, up to the given limit.
     *
     * @param context  the application context
     * @param maxLimit the max limit
     * @return the IdValueList with the correspondent error, or null on failure
     */
    synchronized IdValueList fetchErrors(Context context, int maxLimit) {
        IdValueList list = null;
        if (enabled) {
            try {
                SQLiteDatabase database = openDatabase();
                // A null database throws here and is caught below, so the caller gets null rather
                // than an empty list.
                Validator.checkNotNull(database, "Analytics Database");
                Cursor results = database.query("error", null, null, null, null,
                        null, null, maxLimit > 0 ? String.valueOf(maxLimit) : null);
                list = new IdValueList();
                int idColumn = results.getColumnIndex("_id");
                while (results.moveToNext()) {
                    list.add(results.getLong(idColumn), readRecord(context, results));
                }
                results.close();
                releaseDatabase();
            } catch (Throwable t) {
                reportError(t);
                // The result is null on any failure and an empty list when the table simply has no
                // rows.
                list = null;
            }
        }
        return list;
    }

    /**
     * Reads a database record as a String.
     *
     * @param context the application context
     * @param results cursor result set
     * @return a database record as String
     */
    protected abstract String readRecord(Context context, Cursor results);

    /**
     * Deletes the oldest entries so that at most 1000 remain.
     *
     */
    synchronized void trimOldEntries() {
        if (enabled) {
            try {
                SQLiteDatabase database = openDatabase();
                if (database != null) {
                    long totalEntries = DatabaseUtils.queryNumEntries(database, "error");
                    // Keeps at most 1000 rows by deleting the lowest ids. For example, 1250 rows
                    // gives a diff of 250, so the 250 oldest are removed.
                    if (totalEntries > 1000) {
                        long diff = totalEntries - 1000;
                        String statement = String.format("DELETE FROM %s WHERE %s IN (%s);", "error", "_id",
                                "SELECT _id FROM error ORDER BY _id ASC LIMIT " + diff);
                        database.execSQL(statement);
                    }
                    releaseDatabase();
                }
            } catch (Throwable t) {
                reportError(t);
            }
        }
    }

    /**
     * Delete the given list of row ids from the error's database.
     *
     * @param entryIds the row ids to delete
     */
    synchronized void deleteEntries(List entryIds) {
        if (enabled) {
            try {
                SQLiteDatabase database = openDatabase();
                if (database != null) {
                    String statement = String.format("DELETE FROM %s WHERE %s IN (%s);", "error", "_id", TextUtils.join(", ", entryIds));
                    database.execSQL(statement);
                    releaseDatabase();
                }
            } catch (Throwable t) {
                reportError(t);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        if (enabled) {
            try {
                database.execSQL("CREATE TABLE error(_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, tag TEXT, error TEXT, stacktrace TEXT, dev INTEGER);");
            } catch (Throwable t) {
                reportError(t);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (enabled) {
            try {
                // An upgrade discards all stored rows and recreates the table. No data is
                // migrated.
                database.execSQL("DROP TABLE IF EXISTS error");
                onCreate(database);
            } catch (Throwable t) {
                reportError(t);
            }
        }
    }
}
