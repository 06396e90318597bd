/*
 * SQLite store for geofences in one table named geofences, at schema version 1. Each accessor
 * opens the database through getCheckedDatabase, works with it, then calls releaseDatabase. Any
 * Throwable goes to reportError, after which readers return null and writers do nothing.
 * toContentValues, both cursor readers and the CREATE TABLE statement share the same column names,
 * so renaming a column means changing it in all of them. Micro geofences are stored with type 1
 * and the macro geofence with type 2.
 */
package in.ubee.api.ads.geofencing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.ubee.private_.TimedDatabaseHelper;
import in.ubee.private_.Validator;

import java.util.ArrayList;
import java.util.List;

class GeofenceDatabase extends TimedDatabaseHelper {

    GeofenceDatabase(final Context context, final Thread.UncaughtExceptionHandler handler) {
        super(context, "sampleads_bxxuif", null, 1, handler);
    }

    /**
     * Maps each field to its column and leaves _id out, so SQLite assigns it. expiration_date
     * holds an absolute time in milliseconds, not a remaining duration.
     */
    private static ContentValues toContentValues(final SimpleGeofence geofence) {
        final ContentValues values = new ContentValues();
        values.put("type", geofence.type);
        values.put("category", geofence.category);
        values.put("geofence_id", geofence.id);
        values.put("latitude", geofence.latitude);
        values.put("longitude", geofence.longitude);
        values.put("radius", geofence.radius);
        values.put("expiration_date", geofence.expirationDate);
        values.put("in_poll_rate", geofence.inPollRate);
        values.put("out_poll_rate", geofence.outPollRate);
        values.put("transition_types", geofence.transitionTypes);
        return values;
    }

    /**
     * Builds one SimpleGeofence per row, starting from the first row; a cursor with no rows yields
     * an empty list. Column indexes are looked up once, before the loop, rather than once per row.
     */
    private static ArrayList<SimpleGeofence> readGeofences(final Cursor cursor) {
        final ArrayList<SimpleGeofence> geofences = new ArrayList<SimpleGeofence>();

        if (cursor.moveToFirst()) {
            final int typeIndex = cursor.getColumnIndex("type");
            final int categoryIndex = cursor.getColumnIndex("category");
            final int idIndex = cursor.getColumnIndex("geofence_id");
            final int latitudeIndex = cursor.getColumnIndex("latitude");
            final int longitudeIndex = cursor.getColumnIndex("longitude");
            final int radiusIndex = cursor.getColumnIndex("radius");
            final int expirationDateIndex = cursor.getColumnIndex("expiration_date");
            final int inPollRateIndex = cursor.getColumnIndex("in_poll_rate");
            final int outPollRateIndex = cursor.getColumnIndex("out_poll_rate");
            final int transitionTypesIndex = cursor.getColumnIndex("transition_types");

            do {
                final SimpleGeofence geofence = new SimpleGeofence(cursor.getInt(typeIndex), cursor.getString(categoryIndex), cursor.getString(idIndex), cursor.getDouble(latitudeIndex), cursor.getDouble(longitudeIndex),
                        cursor.getDouble(radiusIndex), cursor.getLong(expirationDateIndex), cursor.getLong(inPollRateIndex), cursor.getLong(outPollRateIndex), cursor.getInt(transitionTypesIndex));
                geofences.add(geofence);
            } while (cursor.moveToNext());
        }

        return geofences;
    }

    /**
     * Reads only the row the cursor is on, so the caller must first move it to a valid row.
     */
    private static SimpleGeofence readGeofence(final Cursor cursor) {
        final int typeIndex = cursor.getColumnIndex("type");
        final int categoryIndex = cursor.getColumnIndex("category");
        final int idIndex = cursor.getColumnIndex("geofence_id");
        final int latitudeIndex = cursor.getColumnIndex("latitude");
        final int longitudeIndex = cursor.getColumnIndex("longitude");
        final int radiusIndex = cursor.getColumnIndex("radius");
        final int expirationDateIndex = cursor.getColumnIndex("expiration_date");
        final int inPollRateIndex = cursor.getColumnIndex("in_poll_rate");
        final int outPollRateIndex = cursor.getColumnIndex("out_poll_rate");
        final int transitionTypesIndex = cursor.getColumnIndex("transition_types");

        return new SimpleGeofence(cursor.getInt(typeIndex), cursor.getString(categoryIndex), cursor.getString(idIndex), cursor.getDouble(latitudeIndex), cursor.getDouble(longitudeIndex), cursor.getDouble(radiusIndex),
                cursor.getLong(expirationDateIndex), cursor.getLong(inPollRateIndex), cursor.getLong(outPollRateIndex), cursor.getInt(transitionTypesIndex));
    }

    /**
     * Every accessor opens the database here and calls releaseDatabase once it is done.
     */
    private SQLiteDatabase getCheckedDatabase() {
        final SQLiteDatabase database = super.openDatabase();
        Validator.checkNotNull(database, "Geofence Database");
        return database;
    }

    SimpleGeofence getGeofence(final String id) {
        try {
            // geofence_id has no unique constraint, so when several rows share the id only the
            // first row the query returns is read.
            final Cursor cursor = getCheckedDatabase().query("geofences", null, "geofence_id=?", new String[]{id}, null, null, null);
            final SimpleGeofence result = cursor.moveToFirst() ? readGeofence(cursor) : null;
            cursor.close();
            releaseDatabase();
            return result;
        } catch (final Throwable t) {
            reportError(t);
        }
        return null;
    }

    void clearGeofences() {
        try {
            // A null where clause deletes every row in the table.
            getCheckedDatabase().delete("geofences", null, null);
            releaseDatabase();
        } catch (final Throwable t) {
            reportError(t);
        }
    }

    void insertGeofences(final List<SimpleGeofence> geofences) {
        try {
            // An empty list returns before the database is opened.
            if (geofences.size() > 0) {
                final SQLiteDatabase database = getCheckedDatabase();
                // All inserts share one transaction and are committed together, because
                // setTransactionSuccessful comes before endTransaction.
                database.beginTransaction();
                for (final SimpleGeofence geofence : geofences) {
                    // Rows are appended without a lookup, so a geofence already stored under the
                    // same id gets a second row.
                    database.insert("geofences", null, toContentValues(geofence));
                }
                database.setTransactionSuccessful();
                database.endTransaction();
                releaseDatabase();
            }
        } catch (final Throwable t) {
            reportError(t);
        }
    }

    ArrayList<SimpleGeofence> getAllGeofences() {
        try {
            final Cursor cursor = getCheckedDatabase().query("geofences", null, null, null, null, null, null);
            // An empty table gives an empty list here, whereas getMicroGeofences returns null in
            // that case.
            final ArrayList<SimpleGeofence> geofences = readGeofences(cursor);
            cursor.close();
            releaseDatabase();
            return geofences;
        } catch (final Throwable t) {
            reportError(t);
        }
        return null;
    }

    List<SimpleGeofence> getMicroGeofences() {
        try {
            final Cursor cursor = getCheckedDatabase().query("geofences", null, "type=?", new String[]{String.valueOf(1)}, null, null, null);
            // Returns null rather than an empty list when no type 1 row exists.
            final List<SimpleGeofence> geofences = cursor.moveToFirst() ? readGeofences(cursor) : null;
            cursor.close();
            releaseDatabase();
            return geofences;
        } catch (final Throwable t) {
            reportError(t);
        }
        return null;
    }

    SimpleGeofence getMacroGeofence() {
        try {
            // The limit of "1" means at most one type 2 row is read, even if several are stored.
            final Cursor cursor = getCheckedDatabase().query("geofences", null, "type=?", new String[]{String.valueOf(2)}, null, null, null, "1");
            final SimpleGeofence result = cursor.moveToFirst() ? readGeofence(cursor) : null;
            cursor.close();
            releaseDatabase();
            return result;
        } catch (final Throwable t) {
            reportError(t);
        }
        return null;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        try {
            // The column order here does not matter to the readers, which look columns up by name.
            db.execSQL("CREATE TABLE geofences(_id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, type INTEGER, geofence_id TEXT, latitude REAL, longitude REAL, radius REAL, expiration_date INTEGER, in_poll_rate INTEGER, out_poll_rate INTEGER, transition_types INTEGER);");
        } catch (final Throwable t) {
            reportError(t);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        try {
            // An upgrade drops the table with every stored geofence, then recreates the current
            // schema.
            db.execSQL("DROP TABLE IF EXISTS geofences");
            onCreate(db);
        } catch (final Throwable t) {
            reportError(t);
        }
    }
}
